/*
 * Reads display metrics from the given Context to report the screen size and convert dp to pixels,
 * and looks up the status bar height in system resources.
 */
package com.cy.sfriend.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class DensityUtil {

	private DensityUtil() {
	}

	/**
	 * 屏幕宽高（px）：{width, height}
	 */
	public static int[] getSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3.3dp at density 1.5 is 4.95,
		// plus 0.5 is 5.45, which truncates to 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 状态栏高度（px），取不到时为 0
	 */
	public static int getStatusBarHeight(Context context) {
		// Uses the system resources because the dimension belongs to the android package, not to
		// the app.
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
