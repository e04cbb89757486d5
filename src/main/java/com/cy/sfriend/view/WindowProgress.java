package com.cy.sfriend.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cy.sfriend.R;

/**
 * A small modal "加载中..." window.
 */
public class WindowProgress {
	private final Context mContext;
	private Dialog mDialog;

	public WindowProgress(Context context) {
		mContext = context;
	}

	/** 在主线程调用; 已显示时不重复显示 */
	public void showProgress() {
		if (mDialog == null) {
			mDialog = createDialog();
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismissProgress() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private Dialog createDialog() {
		float density = mContext.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad * 3 / 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackground(bg);

		ProgressBar bar = new ProgressBar(mContext);
		int size = (int) (32 * density);
		layout.addView(bar, new LinearLayout.LayoutParams(size, size));

		TextView text = new TextView(mContext);
		text.setText("加载中...");
		text.setTextColor(Color.WHITE);
		text.setTextSize(15);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = pad * 3 / 4;
		layout.addView(text, lp);

		Dialog dialog = new Dialog(mContext, R.style.PopDialog);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
