/*
 * Saves the bitmap of a long-pressed ImageView as a new PNG under Constant.PATH_ROOT, asks the
 * media scanner to index it, and tells the user where it went. onLongClick calls save, which
 * returns null on any failure, and turns that null into a failure toast.
 */
package com.cy.sfriend.func;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.ImageView;

import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 长按图片保存到 Constant.PATH_ROOT 下(PNG), 通知媒体库并提示保存位置
 */
public class ImageSaver implements View.OnLongClickListener {

	private final Activity mActivity;

	public ImageSaver(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		File file = save(v);
		if (file == null) {
			ToastUtil.show(mActivity, "图片保存失败");
		} else {
			MediaScannerConnection.scanFile(mActivity, new String[] { file.getAbsolutePath() },
					new String[] { "image/png" }, null);
			ToastUtil.show(mActivity, "图片已保存到" + file.getAbsolutePath());
		}
		// Returning true consumes the long press whether or not the save worked, so no ordinary
		// click follows.
		return true;
	}

	/** 保存 ImageView 的图片, 失败返回 null */
	private File save(View v) {
		if (!(v instanceof ImageView)) {
			return null;
		}
		Drawable drawable = ((ImageView) v).getDrawable();
		// Only BitmapDrawable images can be saved; any other drawable type returns null.
		if (!(drawable instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			return null;
		}
		File dir = new File(Constant.PATH_ROOT);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		// A millisecond timestamp gives each save its own file name.
		File file = new File(dir, "img_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				// A failed write deletes the file, so no broken image is left behind.
				file.delete();
				return null;
			}
			return file;
		} catch (IOException e) {
			file.delete();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
