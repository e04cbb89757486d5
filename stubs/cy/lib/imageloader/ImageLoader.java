// Stand-in for the image library's loader: downloads a picture to a given path off the main thread and reports on the main thread.
package cy.lib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	public interface IconLoadFinishListener {
		void onIconLoadProgress(ImageView imageView, int percent);

		void onIconLoadFinished(ImageView imageView, Bitmap bitmap);
	}

	/** 下载线程池, shared with CyLibImageLoaderHelper. */
	static final ExecutorService POOL = Executors.newFixedThreadPool(3);

	private final IconLoadFinishListener mListener;

	public ImageLoader(Context context, IconLoadFinishListener listener) {
		mListener = listener;
	}

	/**
	 * true when the file is already at path; else downloads it there and returns false, then
	 * onIconLoadFinished gets the bitmap (null on failure). imageView may be null.
	 */
	public boolean loadIcon(final ImageView imageView, final String url, final String path) {
		final File file = new File(path);
		if (file.exists()) {
			return true;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = download(url, file, mListener, imageView) ? BitmapFactory.decodeFile(path) : null;
				final Bitmap result = bm;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mListener.onIconLoadFinished(imageView, result);
					}
				});
			}
		});
		return false;
	}

	/**
	 * Downloads url into file (through a temporary file, so a broken download leaves nothing).
	 * Progress goes to listener on the main thread when listener is not null.
	 */
	static boolean download(String url, File file, final IconLoadFinishListener listener, final ImageView imageView) {
		File dir = file.getAbsoluteFile().getParentFile();
		File tmp = null;
		HttpURLConnection conn = null;
		try {
			dir.mkdirs();
			tmp = File.createTempFile("dl_", ".tmp", dir);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return false;
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (listener != null && total > 0) {
						final int percent = (int) (done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									listener.onIconLoadProgress(imageView, percent);
								}
							});
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (tmp != null && tmp.exists()) {
				tmp.delete();
			}
		}
	}
}
