/*
 * Applies one typeface loaded from assets to every TextView under an activity's content view by
 * walking the view tree recursively; the typeface is loaded once and cached in a static field.
 */
package com.cy.sfriend.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 给界面上所有 TextView 换成 assets/fonts/test.ttf 字体
 */
public class FontManager {

	private static Typeface sTypeface;

	private FontManager() {
	}

	public static void changeFonts(Activity activity) {
		if (sTypeface == null) {
			// Loads through the application context's assets, so the cached typeface is not tied
			// to the first activity.
			sTypeface = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/test.ttf");
		}
		changeFonts(activity.findViewById(android.R.id.content), sTypeface);
	}

	private static void changeFonts(View view, Typeface tf) {
		// Button and EditText extend TextView and get the font too; views that are neither
		// TextView nor ViewGroup are left unchanged.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(tf);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				changeFonts(group.getChildAt(i), tf);
			}
		}
	}
}
