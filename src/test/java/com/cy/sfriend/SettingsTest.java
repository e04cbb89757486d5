/*
 * Exercises the settings page reached from home's menu: the unread count, version and cache size,
 * the push switch, clearing the Weibo token and the cache, the about and feedback screens, and the
 * update download. Tests that need another server answer write an edited seed beside the original
 * and restart the stub server, which dataFile then points at.
 */
package com.cy.sfriend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.db.DBHelper;
import com.cy.sfriend.util.SPUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SettingsTest extends AppTest {
	/**
	 * Stays null unless a test writes an edited seed.
	 */
	private File data;

	@Override
	protected File dataFile() {
		return data != null ? data : super.dataFile();
	}

	/** Signed in, the wall's pictures cached, then the menu's last row. */
	private void settings() throws Exception {
		signIn("13800000002", "abc123");
		// Waits until both wall pictures are in the image folder before the menu opens.
		await(() -> new File(Constant.PATH_IMG, "good1.png").exists() && new File(Constant.PATH_IMG, "good2.png").exists());
		tap(R.id.menuMore);
		// The cache size is filled in after the page shows, so the test waits until it has text.
		await(() -> text(R.id.txtCacheSize).length() > 0);
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	@Test
	public void showsAndSwitchesTheSettingsAndOpensTheirScreens() throws Exception {
		// Adds one unread message each for brands 1001 and 1002; only one is counted, since this
		// user's brand is 1001.
		DBHelper.getIns(app).insert("m1", "1001");
		DBHelper.getIns(app).insert("m2", "1002");
		File cached = new File(Constant.PATH_IMG, "cached.png");
		cached.getParentFile().mkdirs();
		// Writes 1000 bytes of cache, so the size reads in kB.
		Files.write(cached.toPath(), new byte[1000]);
		// A stored token makes the Weibo row read as authorised.
		SPUtil.saveStringToSpByName(app, "SP_SFRIEND_NOMAL", "SP_NAME_SINA_TOKEN", "token");
		settings();
		assertEquals("1", text(R.id.txtUnreadCount));
		assertEquals("1.0.0", text(R.id.txtVersion));
		assertTrue(text(R.id.txtCacheSize).endsWith("kB"));

		tap(R.id.layPushSwitch);
		// Turning push off asks first; turning it back on happens at once, with no dialog.
		tap(dialog("关闭消息推送"), "关闭");
		assertTrue(JPushInterface.isPushStopped(app));
		assertEquals("已关闭", text(R.id.txtPushStatus));
		tap(R.id.layPushSwitch);
		assertFalse(dialogShown());
		assertFalse(JPushInterface.isPushStopped(app));
		assertEquals("已开启", text(R.id.txtPushStatus));

		assertEquals("已授权", text(R.id.txtSinaStatus));
		tap(R.id.layClearSina);
		tap(dialog("是否要清除新浪微博授权?"), "清除");
		assertEquals("未授权", text(R.id.txtSinaStatus));
		tap(R.id.layClearSina);
		// With no token left, the second clear says there is nothing to clear.
		awaitToast("无需清理");

		tap(R.id.layClear);
		await(() -> text(R.id.txtCacheSize).equals("0 B"));
		assertFalse(cached.exists());

		tap(R.id.layAbout);
		WebView about = (WebView) await(WebViewActivity.class).findViewById(R.id.webView);
		assertEquals(server.url() + "web/about.html", shadowOf(about).getLastLoadedUrl());
		// m1 is marked read while the about page is open; back on home, the unread count is
		// hidden.
		DBHelper.getIns(app).updateStatus("m1", 1);
		tap(R.id.btnBack);
		await(MainActivity.class);
		assertFalse(host.top().findViewById(R.id.txtUnreadCount).isShown());
		await(() -> text(R.id.txtCacheSize).equals("0 B"));
		tap(R.id.layClear);
		awaitToast("无需清理");

		tap(R.id.layFeedback);
		await(DataListActivity.class);
		tap(R.id.btnBack);
		// Unlike tap, performClick does not pump, so the started intent is still queued on the
		// screen and can be read here.
		host.top().findViewById(R.id.layMsg).performClick();
		assertEquals(MsgCenterActivity.class.getName(), shadowOf(host.top()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUpdateIsDownloadedForTheInstallerAndAFailedOneIsSaid() throws Exception {
		final List<Activity> opened = new ArrayList<>();
		// Records every screen that is created, so the update screen can still be inspected after
		// home is back on top.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				opened.add(a);
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		settings();
		tap(R.id.layUpdate);
		tap(dialog("发现新版本1.1.0:\n1.修复已知问题"), "更新");
		// The install intent matches no screen of the app, so the host keeps it in outside.
		await(() -> host.outside.size() == 1 && host.top() instanceof MainActivity);
		Activity update = opened.get(opened.size() - 1);
		assertEquals("新版本: 1.1.0", ((TextView) update.findViewById(R.id.txtVersion)).getText().toString());
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.progressBar)).getProgress());
		Intent install = host.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file matches the stub server's apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/sfriend.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		tap(R.id.layUpdate);
		Dialog again = dialog("发现新版本1.1.0");
		// Stopping the server after the dialog shows makes this download fail, and no second
		// install intent is handed out.
		server.stop();
		tap(again, "更新");
		awaitToast("下载失败,请稍后重试");
		await(MainActivity.class);
		assertEquals(1, host.outside.size());
	}

	@Test
	public void withNoNewerVersionStartupGoesOnAndSettingsSayItIsTheLatest() throws Exception {
		data = File.createTempFile("data", ".json", new File("stubs/server"));
		data.deleteOnExit();
		String seed = new String(Files.readAllBytes(super.dataFile().toPath()), StandardCharsets.UTF_8);
		// Every "1.1.0" in the seed becomes "1.0.0", the app's own version, so no update is
		// offered.
		Files.write(data.toPath(), seed.replace("\"1.1.0\"", "\"1.0.0\"").getBytes(StandardCharsets.UTF_8));
		stopServer();
		startServer();

		launch();
		await(UserInfoSetActivity.class);
		// No update dialog appears at startup, and loading goes on to sign-in.
		assertFalse(dialogShown());
		type(R.id.edtUserName, "13800000002");
		type(R.id.edtPwd, "abc123");
		tap(R.id.btnLogin);
		await(MainActivity.class);
		tap(R.id.menuMore);
		tap(R.id.layUpdate);
		awaitToast("当前为最新版本!");
		assertFalse(dialogShown());
	}
}
