// Stand-in for the image library's cache utilities: size of a cache folder and emptying it.
package cy.lib.imageloader;

import java.io.File;

public class ImageUtil {

	/** Total bytes of the files under dir, 0 when it is absent. */
	public static long getFileSize(String dir) {
		return size(new File(dir));
	}

	/** Deletes the files under dir (the folder itself stays). */
	public static void deleteFileByPath(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFileByPath(f.getPath());
			}
			f.delete();
		}
	}

	private static long size(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long total = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				total += size(c);
			}
		}
		return total;
	}
}
