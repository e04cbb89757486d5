// Stand-in for the image library's list helper: shows a picture from the file cache, downloading it there first when missing.
package cy.lib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;

public class CyLibImageLoaderHelper {

	private final Context mContext;

	public CyLibImageLoaderHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The file is cacheDir (or the app's cache dir) + the url's last path segment. The ImageView's
	 * own tag keeps the url it wants, so a recycled row never gets an older picture. position is
	 * not needed for that.
	 */
	public void loadImage(int position, final ImageView imageView, final String url, String cacheDir) {
		if (imageView == null || url == null) {
			return;
		}
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null) {
			return;
		}
		String dir = cacheDir != null ? cacheDir : mContext.getCacheDir().getAbsolutePath();
		final File file = new File(dir, name);
		imageView.setTag(url);
		if (file.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(file.getPath());
			if (bm != null) {
				imageView.setImageBitmap(bm);
				return;
			}
			file.delete();
		}
		// 下载中不显示上一行的图片
		imageView.setImageDrawable(null);
		ImageLoader.POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = ImageLoader.download(url, file, null, imageView)
						? BitmapFactory.decodeFile(file.getPath()) : null;
				if (bm == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}
}
