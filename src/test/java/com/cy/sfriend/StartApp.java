/*
 * Starts the local API server on a free port, stores its address in the app's preferences, then
 * launches the app's launcher activity in a Robolectric Host. It pumps the host until the
 * described screen has not changed for 2 seconds, prints that description, and renders the top
 * activity plus any showing dialog to a PNG. The server is stopped in finally, so it stops even
 * when launching or drawing fails.
 */
package com.cy.sfriend;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import com.cy.sfriend.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * The start command (see README): the stand-in server on a free port, then the app from its
 * launcher under Robolectric, run until its screen settles; prints the screen and its texts and
 * draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server choose the port, so every later use of the address goes through
		// server.url().
		ApiServer server = ApiServer.start(0, new File("stubs/server/data.json"));
		System.out.println("server: " + server.url());
		try {
			Application app = RuntimeEnvironment.getApplication();
			// This is stored before the launch intent is started, so the address is already in
			// preferences when the first activity runs.
			SPUtil.saveStringToSpByName(app, "SP_SFRIEND_NOMAL", "SP_SER_URL", server.url());
			Host host = new Host();
			host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			String screen = "";
			long stable = System.currentTimeMillis();
			// The 2000 ms timer restarts whenever the description changes, so the loop ends only
			// after 2 s with no change. For example, a last change at 1.5 s moves the end to 3.5
			// s, and a screen that keeps changing keeps the loop running.
			while (System.currentTimeMillis() - stable < 2000) {
				host.pump();
				Thread.sleep(100);
				String now = describe(host.top());
				if (!now.equals(screen)) {
					screen = now;
					stable = System.currentTimeMillis();
				}
			}
			System.out.println(screen);
			draw(host.top(), new File("target/start.png"));
		} finally {
			server.stop();
		}
	}

	/**
	 * The description is the activity's simple class name and its visible texts, plus the latest
	 * dialog's texts while it is showing. Because the loop above compares these strings, any text
	 * change counts as the screen not yet settled.
	 */
	private static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("screen: " + activity.getClass().getSimpleName() + "\n");
		for (String text : Ui.texts(activity.getWindow().getDecorView())) {
			out.append("  ").append(text).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("dialog:\n");
			for (String text : Ui.texts(dialog.getWindow().getDecorView())) {
				out.append("  ").append(text).append('\n');
			}
		}
		return out.toString();
	}

	private static void draw(Activity activity, File png) {
		try {
			View root = activity.getWindow().getDecorView();
			// This needs a laid-out decor view, because a zero width or height makes createBitmap
			// throw. The catch below turns that into a "no picture" line.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			root.draw(canvas);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				View box = dialog.getWindow().getDecorView();
				// The page is dimmed with translucent black before the dialog is painted over it.
				canvas.drawColor(0x99000000);
				// A dialog with bottom gravity sits against the bottom edge and any other dialog
				// is centred vertically, while horizontal placement is always centred. For
				// example, a 1080x1920 root and a 1080x600 bottom dialog translate by (0, 1320).
				boolean bottom = (dialog.getWindow().getAttributes().gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
				canvas.translate((root.getWidth() - box.getWidth()) / 2f,
						bottom ? root.getHeight() - box.getHeight() : (root.getHeight() - box.getHeight()) / 2f);
				box.draw(canvas);
			}
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: " + png.getAbsolutePath());
		} catch (Throwable e) {
			System.out.println("no picture: " + e);
		}
	}
}
