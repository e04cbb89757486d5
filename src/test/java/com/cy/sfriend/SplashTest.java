/*
 * Tests startup from the loading screen: an unreachable server with retry and quit, location and
 * device id sent before the update offer, an update that closes the app, and a saved token that
 * goes straight home. Edited seeds are served by setting data and then restarting the stub server.
 */
package com.cy.sfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.jpush.android.api.JPushInterface;

import com.cy.sfriend.constant.Config;
import com.cy.sfriend.service.NetUtil;
import com.cy.sfriend.util.SPUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTest {
	private File data;

	@Override
	protected File dataFile() {
		return data != null ? data : super.dataFile();
	}

	@Test
	public void asksToRetryOrQuitWhenTheServerCannotBeReached() throws Exception {
		int port;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		SPUtil.saveStringToSpByName(app, "SP_SFRIEND_NOMAL", "SP_SER_URL", "http://127.0.0.1:" + port + "/");
		assertTrue(app instanceof MainApplication);
		assertTrue(launch() instanceof LoadingActivity);

		Dialog dialog = dialog("Connection refused");
		// The error shown in the dialog is also shown as a toast.
		assertEquals(Ui.texts(dialog.findViewById(R.id.message)).get(0), ShadowToast.getTextOfLatestToast());
		tap(dialog, "重试");
		Dialog again = dialog("Connection refused");
		// Retry builds a fresh dialog for the second failure.
		assertNotSame(dialog, again);
		tap(again, "退出");
		// Quit finishes every screen, leaving the host with no screens.
		assertNull(host.top());
	}

	@Test
	public void locatesSendsTheDeviceIdOffersTheUpdateThenSignsIn() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before launch, and the fix is simulated afterwards.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		launch();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(121.25);
		shadowOf(locations).simulateLocation(fix);

		Dialog update = dialog("发现新版本1.1.0");
		assertEquals(31.5, Config.getIns().lat, 0);
		// The location appears in the request parameters as lat and lng.
		assertTrue(new NetUtil(null).getParams().contains("lat=31.5&lng=121.25&"));
		// The device id that is sent is the push registration id.
		assertEquals(JPushInterface.getRegistrationID(app), Config.getIns().imei);

		tap(update, "更新");
		await(UserInfoSetActivity.class);
		// The install intent is handed outside, and startup goes on to sign-in.
		assertEquals("application/vnd.android.package-archive", host.outside.get(0).getType());
		assertTrue(host.top().findViewById(R.id.edtUserName).isShown());
	}

	@Test
	public void aForcedUpdateClosesTheAppWhenTheUpdateScreenReturns() throws Exception {
		data = File.createTempFile("data", ".json", new File("stubs/server"));
		data.deleteOnExit();
		String seed = new String(Files.readAllBytes(super.dataFile().toPath()), StandardCharsets.UTF_8);
		// replaceFirst turns only the first status of 1 into 3; with this data, the app ends when
		// the update screen returns.
		Files.write(data.toPath(), seed.replaceFirst("\"status\": 1", "\"status\": 3").getBytes(StandardCharsets.UTF_8));
		stopServer();
		startServer();

		launch();
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return host.top() == null;
			}
		});
		assertEquals("application/vnd.android.package-archive", host.outside.get(0).getType());
	}

	@Test
	public void aKeptTokenGoesStraightHome() throws Exception {
		signIn("13800000002", "abc123");
		// After a new process, the saved token takes startup past sign-in to home once the update
		// prompt is dismissed.
		newProcess();
		launch();
		tap(dialog("是否进行更新"), "取消");
		await(MainActivity.class);
	}
}
