package com.cy.sfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.cy.sfriend.util.SPUtil;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void splashAsksToRetryOrQuitWhenTheServerCannotBeReached() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MainApplication);
		SPUtil.saveStringToSpByName(app, "SP_SFRIEND_NOMAL", "SP_SER_URL", "http://127.0.0.1:" + port + "/");

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		assertEquals(LoadingActivity.class, launcher);
		Robolectric.buildActivity(launcher, launch).setup();

		Dialog dialog = Ui.newDialog(null);
		String failure = Ui.text(dialog, R.id.message);
		assertTrue(failure, failure.contains("Connection refused"));
		assertEquals(failure, ShadowToast.getTextOfLatestToast());
		assertEquals("重试", Ui.text(dialog, R.id.positiveButton));
		assertEquals("退出", Ui.text(dialog, R.id.negativeButton));

		dialog.findViewById(R.id.positiveButton).performClick();
		Dialog again = Ui.newDialog(dialog);
		assertEquals(failure, Ui.text(again, R.id.message));
	}
}
