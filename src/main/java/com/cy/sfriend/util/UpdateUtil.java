/*
 * Downloads an update package on a ThreadPoolManager worker and reports progress and the result
 * through UpdateListener on the main thread, using one main-looper Handler. startUpdate wraps
 * download() and turns any exception into a null file result. download() streams the body to a
 * fixed file, throttles progress posts and deletes the file on any failure.
 */
package com.cy.sfriend.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cy.sfriend.bean.UpdateData;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.service.ThreadPoolManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包; 在线程池里下载, 进度和结果在主线程回调
 */
public class UpdateUtil {

	/** 下载进度和结果(主线程) */
	public interface UpdateListener {
		/** total 未知时 <= 0 */
		void onUpdateProgress(long done, long total);

		/** 下载好的文件, 失败时为 null */
		void onUpdateFinish(File file);
	}

	private final Context mContext;
	private final UpdateListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateUtil(Context context, UpdateListener listener) {
		this.mContext = context.getApplicationContext();
		this.mListener = listener;
	}

	public void startUpdate(final UpdateData data) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				File file = null;
				try {
					file = download(data.updateUrl);
				} catch (Exception e) {
					// A failure of any kind, including a missing URL, ends in onUpdateFinish(null)
					// rather than an exception.
					L.e("update: " + e);
				}
				final File result = file;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onUpdateFinish(result);
					}
				});
			}
		});
	}

	private File download(String url) throws IOException {
		if (TextUtils.isEmpty(url)) {
			throw new IOException("no update url");
		}
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = new File(Constant.PATH_ROOT);
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// The file name is fixed, so each download overwrites the previous package.
		File file = new File(dir, "sfriend_update.apk");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			// getContentLength gives -1 when the server sends no length, which switches progress
			// reporting to the 64 KB rule.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			long lastPercent = -1;
			long lastPosted = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// 百分比变化时(长度未知时每 64KB)通知一次
				long percent = total > 0 ? done * 100 / total : -1;
				// For example, with total 1,000,000 the first chunk moves percent from -1 to 0 and
				// posts. The next post comes once done reaches 10,000 and percent becomes 1, so
				// there are about 100 posts in all.
				if ((total > 0 && percent != lastPercent) || (total <= 0 && done - lastPosted >= 65536)) {
					lastPercent = percent;
					lastPosted = done;
					postProgress(done, total);
				}
			}
			// Closed before the length check so the data is flushed; the later close in finally
			// then has no effect.
			out.close();
			if (total > 0 && done != total) {
				throw new IOException("incomplete: " + done + "/" + total);
			}
			// This final report makes the listener see the full count even if the last chunk did
			// not change the percent.
			postProgress(done, total);
			ok = true;
			return file;
		} finally {
			close(in);
			close(out);
			conn.disconnect();
			// ok is set only just before returning, so any exception or bad HTTP status removes
			// the partial file.
			if (!ok) {
				file.delete();
			}
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void postProgress(final long done, final long total) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onUpdateProgress(done, total);
			}
		});
	}
}
