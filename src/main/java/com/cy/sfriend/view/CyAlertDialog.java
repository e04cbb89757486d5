/*
 * Builds and shows a modal dialog from the custom_dialog layout in one call. Title and message are
 * hidden when empty, and an optional content view fills the middle. Each of the two buttons shows
 * only when given text. Clicking a shown button calls its listener, if there is one, with the
 * dialog and the matching BUTTON_POSITIVE or BUTTON_NEGATIVE code, then dismisses the dialog.
 */
package com.cy.sfriend.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cy.sfriend.R;

/**
 * The app's alert: title, message, optional content and up to two buttons (layout custom_dialog).
 */
public class CyAlertDialog {

	public static void showChoiceDialog(Context context, String title, String msg, String positive,
			String negative, View content, DialogInterface.OnClickListener onPositive,
			DialogInterface.OnClickListener onNegative) {
		final Dialog dialog = new Dialog(context, R.style.PopDialog);
		dialog.setContentView(R.layout.custom_dialog);
		// 必须点按钮选择, 返回键和外部点击不关闭
		dialog.setCancelable(false);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.title);
		txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		txtTitle.setText(title);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
		txtMessage.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		txtMessage.setText(msg);
		FrameLayout layContent = (FrameLayout) dialog.findViewById(R.id.content);
		// The content view is added at full width and wrapped height; it must not already have a
		// parent, or addView throws.
		if (content != null) {
			layContent.addView(content, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layContent.setVisibility(View.VISIBLE);
		} else {
			layContent.setVisibility(View.GONE);
		}
		setButton(dialog, R.id.positiveButton, positive, onPositive, DialogInterface.BUTTON_POSITIVE);
		setButton(dialog, R.id.negativeButton, negative, onNegative, DialogInterface.BUTTON_NEGATIVE);
		dialog.show();
	}

	private static void setButton(final Dialog dialog, int id, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		TextView button = (TextView) dialog.findViewById(id);
		// Only null hides a button; an empty string still shows it, with no text.
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed, and the click still closes the dialog.
				if (listener != null) {
					listener.onClick(dialog, which);
				}
				dialog.dismiss();
			}
		});
	}
}
