/*
 * Drives the app's push and message features end to end under Robolectric. Broadcasts act as the
 * push service, DBHelper seeds or reads the local message store, and the shared host runs the
 * screens; host.pump must follow each action so that any screens it started open. Helpers find
 * rows by adapter position, read which drawable a view was built from, and replay touch drags and
 * animation frames. Tests that need other server data write an edited copy of the seed file and
 * restart the stub server, which dataFile then points at.
 */
package com.cy.sfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cy.sfriend.bean.MsgData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.db.DBHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MsgTest extends AppTest {
	/**
	 * A message payload left without its closing brace, so each test appends either "}" or more
	 * fields such as the type before closing it.
	 */
	private static final String MSG = "{\"messageid\":\"50002\",\"mid\":\"1001\"";
	/**
	 * Stays null unless a test writes an edited seed; it is set before stopServer and startServer
	 * so that the restarted server is given this file.
	 */
	private File data;

	@Override
	protected File dataFile() {
		return data != null ? data : super.dataFile();
	}

	/** The push service's broadcast to the app's receiver. */
	private void push(String action, String extra) {
		// Setting the app's package sends the broadcast to the app's own receiver; the
		// notification id 7 is the same one the message-centre test posts.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Pumping launches any screen the receiver started, such as the message page for an opened
		// push.
		host.pump();
	}

	private List<MsgData> stored() {
		// Reads the first page of up to 50 rows; every test here stores fewer than that, so the
		// size is the whole store count.
		return DBHelper.getIns(app).getDatasByPage(0, 50);
	}

	private static MsgData msg(String id, String mid, String time, int status) {
		MsgData m = new MsgData();
		m.messageid = id;
		m.mid = mid;
		m.title = "t" + id;
		m.time = time;
		// The url ends in "?" so the app can append its query; a tapped row's page address is
		// checked to start with it.
		m.url = "http://web/" + id + "?";
		m.status = status;
		return m;
	}

	/** The list's shown rows (header and footer left out). */
	private static int rows(ListView list) {
		// The header and footer are adapter items too, so 22 adapter items mean 20 rows.
		return list.getAdapter().getCount() - 2;
	}

	private static View row(ListView list, int position) {
		// getChildAt counts only laid-out children from the first visible one, so the position
		// must be on screen.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		host.pump();
	}

	private static int icon(View row, int id) {
		// Returns the resource id the background was inflated from, which tells the gray icons
		// from the coloured ones.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Time for the bottom bar's slide (500 ms) to end, frame by frame. */
	private static void slide() {
		// Forty steps of 20 ms give 800 ms, past the 500 ms slide, and stepping lets each
		// animation frame run.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** A finger dragging the list from one height to another, eight times over. */
	private void drag(View list, float from, float to) {
		// Repeated eight times. Going from 400 to 0 pulls up to load the next page, and going from
		// 0 to 400 pulls down to reload, as the row counts in the tests show.
		for (int n = 0; n < 8; n++) {
			long t = SystemClock.uptimeMillis();
			// All events in one gesture share down time t; the ten moves are 10 ms apart in equal
			// steps, and the up comes at t+110.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
			for (int i = 1; i <= 10; i++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, to, 0));
			host.pump();
		}
	}

	@Test
	public void aPushedNotificationIsStoredUnread() throws Exception {
		signIn("13800000001", "123456");
		// The empty extra and the broken one are both ignored, so after the valid third push
		// exactly one row is stored, with status 0 (unread).
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{broken");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, MSG + "}");
		await(() -> stored().size() == 1);
		assertEquals("1001", stored().get(0).mid);
		assertEquals(0, stored().get(0).status);
	}

	@Test
	public void anOpenedPushShowsTheMessagePageOverTheOpenApp() throws Exception {
		signIn("13800000001", "123456");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, MSG + "}");
		await(() -> stored().size() == 1);
		// Type 1 is carried into the page address, and opening the push marks the stored row read
		// (status 1).
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, MSG + ",\"type\":1}");
		assertMessagePage(await(WebViewActivity.class));
		assertEquals(1, stored().get(0).status);
	}

	@Test
	public void anOpenedPushStartsTheAppAndHomeShowsTheMessagePageOnce() throws Exception {
		signIn("13800000001", "123456");
		// Ending every screen leaves the app with no task, so the opened push has to start it from
		// LoadingActivity.
		host.close();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, MSG + ",\"type\":1}");
		assertTrue(host.top() instanceof LoadingActivity);
		// The push is parked as messageid, mid and type joined by commas until home can show it.
		assertEquals("50002,1001,1", Config.getIns().pushUrl);
		tap(dialog("是否进行更新"), "取消");
		assertMessagePage(await(WebViewActivity.class));
		// Home clears the parked push, so the page is not shown a second time.
		assertNull(Config.getIns().pushUrl);
	}

	private void assertMessagePage(WebViewActivity web) {
		String url = web.getIntent().getStringExtra(WebViewActivity.INTENT_URL);
		assertTrue(url, url.startsWith(Config.getIns().getWebUrl() + "usercenter/MessageInfo?"));
		// Each parameter is matched with its trailing "&", so a value cannot pass as the prefix of
		// a longer one.
		assertTrue(url, url.contains("messageId=50002&") && url.contains("mid=1001&") && url.contains("type=1&"));
		assertTrue(url, url.contains("sign="));
	}

	@Test
	public void theMessageCentreStoresTheServersListAndShowsItNewestFirst() throws Exception {
		signIn("13800000001", "123456");
		DBHelper.getIns(app).insert("50002", "1001");
		DBHelper.getIns(app).updateStatus("50002", 1);
		// Adds eighteen local rows, 60010 to 60027, dated the 10th to the 27th; 50002 was already
		// stored and marked read.
		for (int i = 10; i < 28; i++) {
			DBHelper.getIns(app).insert(msg("600" + i, "1001", "2026-11-" + i, 0));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted with the same id 7 that a push uses; opening the centre has to clear it.
		nm.notify(7, new Notification.Builder(app, "push").build());

		host.start(new Intent(app, MsgCenterActivity.class));
		ListView list = await(MsgCenterActivity.class).findViewById(R.id.listView);
		// Waits until the server's list is stored and shown: 20 rows on the first page.
		await(() -> rows(list) == 20);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(Arrays.asList("系统公告", "新订单提醒", "活动通知", "新订单提醒"), Arrays.asList(
				Ui.texts(row(list, 1)).get(0), Ui.texts(row(list, 2)).get(0), Ui.texts(row(list, 3)).get(0), Ui.texts(row(list, 4)).get(0)));
		// A read row draws its title in translucent gray and its icon in the gray variant; row 4
		// is still unread.
		assertEquals(0x80999999, ((TextView) row(list, 3).findViewById(R.id.txtTitle)).getCurrentTextColor());
		assertEquals(R.drawable.msg_notify_gray, icon(row(list, 3), R.id.img));
		assertEquals(R.drawable.msg_order, icon(row(list, 4), R.id.img));

		// Tapping unread row 4 opens its page; after returning, the row's icon turns gray.
		tapRow(list, 4);
		String url = await(WebViewActivity.class).getIntent().getStringExtra(WebViewActivity.INTENT_URL);
		assertTrue(url, url.startsWith(Config.getIns().getWebUrl() + "usercenter/MessageInfo?") && url.contains("messageid=50001&"));
		host.top().finish();
		await(MsgCenterActivity.class);
		await(() -> rows(list) == 20 && icon(row(list, 4), R.id.img) == R.drawable.msg_order_gray);

		// The right button enters edit mode, and the bottom bar slides up by its own height.
		tap(R.id.btnRight);
		View bottom = host.top().findViewById(R.id.layBottom);
		slide();
		assertEquals(-bottom.getHeight(), bottom.getTranslationY(), 0);
		// The bar's select box ticks the rows too, so row 1 shows its box ticked.
		bottom.findViewById(R.id.imgSelect).performClick();
		host.pump();
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imgSelect).getVisibility());
		assertEquals(R.drawable.danxuan_select, icon(row(list, 1), R.id.imgSelect));
		drag(list, 400, 0);
		assertEquals(22, rows(list));
	}

	@Test
	public void theMessageCentreShowsTheEmptyImageAndSaysWhenTheServerFails() throws Exception {
		// The edited copy is created beside the seed under stubs/server, and deleteOnExit removes
		// it after the run.
		data = File.createTempFile("data", ".json", new File("stubs/server"));
		data.deleteOnExit();
		String seed = new String(Files.readAllBytes(super.dataFile().toPath()), StandardCharsets.UTF_8);
		// (?s) lets .*? run across lines; the notifications array is replaced by an empty one, so
		// the server returns no messages.
		Files.write(data.toPath(), seed.replaceAll("(?s)\"notifications\": \\[.*?\\]", "\"notifications\": []").getBytes(StandardCharsets.UTF_8));
		stopServer();
		startServer();
		signIn("13800000001", "123456");

		host.start(new Intent(app, MsgCenterActivity.class));
		await(() -> host.top().findViewById(R.id.imgEmpty).isShown());
		// With the server down, the second visit fails and the connection error reaches a toast.
		server.stop();
		host.start(new Intent(app, MsgCenterActivity.class));
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Connection refused"));
	}

	@Test
	public void theHomeMessagePageListsTenAPageReloadsOpensAndDeletesTickedRows() throws Exception {
		MainActivity home = signIn("13800000001", "123456");
		for (int i = 10; i < 22; i++) {
			DBHelper.getIns(app).insert(msg("600" + i, "1001", "2026-11-" + i, 0));
		}
		tap(R.id.menuMsgCenter);
		ListView list = home.findViewById(R.id.listView);
		// The home message page shows ten of the twelve rows per page; pulling up adds the other
		// two.
		assertEquals(10, rows(list));
		drag(list, 400, 0);
		assertEquals(12, rows(list));

		// This row is newer than all the others; the pull-down reload starts again from page one,
		// so the row heads the list and the count falls back to ten.
		DBHelper.getIns(app).insert(msg("60099", "1001", "2026-12-31", 0));
		drag(list, 0, 400);
		assertEquals(10, rows(list));
		assertEquals("t60099", Ui.texts(row(list, 1)).get(0));

		tap(R.id.btnRight);
		slide();
		// In edit mode a tap ticks the row instead of opening it; deleting the ticked 60099 leaves
		// 60021 on top and 12 rows stored.
		tapRow(list, 1);
		tap(R.id.btnDelete);
		assertEquals("t60021", Ui.texts(row(list, 1)).get(0));
		assertEquals(12, stored().size());

		// A second press leaves edit mode, so the next tap opens the row's own url with a
		// signature appended.
		tap(R.id.btnRight);
		slide();
		tapRow(list, 1);
		String url = await(WebViewActivity.class).getIntent().getStringExtra(WebViewActivity.INTENT_URL);
		assertTrue(url, url.startsWith("http://web/60021?") && url.contains("sign="));
	}

	@Test
	public void theStorePagesNewestFirstKeepsReadStateDeletesTickedRowsAndCountsABrandsUnread() {
		DBHelper db = DBHelper.getIns(app);
		// The same id is inserted twice, and the store keeps only one row for it, which is then
		// marked read.
		db.insert("1", "1001");
		db.insert("1", "1001");
		db.updateStatus("1", 1);
		MsgData first = msg("1", "1001", "2026-01-01", 0);
		first.title = "changed";
		// The update for id 1 has status 0 and a new title; the title changes but the read state
		// is kept.
		db.insertOrUpdate(Arrays.asList(first, msg("2", "1002", "2026-01-03", 0), msg("3", "1001", "2026-01-02", 0),
				msg("4", "1001", "2026-01-04", 1)));

		// Pages run newest first by time: 4 (Jan 4), 2 (Jan 3), 3 (Jan 2); page 1 of size 3 begins
		// with 1 (Jan 1).
		List<MsgData> page = db.getDatasByPage(0, 3);
		assertEquals(Arrays.asList(msg("4", "", "", 0), msg("2", "", "", 0), msg("3", "", "", 0)), page);
		MsgData last = db.getDatasByPage(1, 3).get(0);
		assertEquals("changed", last.title);
		assertEquals(1, last.status);
		// Brand 1001 has one unread row, 3, because 1 and 4 are read; brand 1002 has its row 2
		// unread.
		assertEquals(1, db.countUnread("1001"));
		assertEquals(1, db.countUnread("1002"));

		// Only the ticked row, id 2, is deleted from the given list, so brand 1002's unread count
		// drops to 0.
		page.get(1).select = true;
		db.delete(page);
		assertEquals(Arrays.asList(msg("4", "", "", 0), msg("3", "", "", 0), msg("1", "", "", 0)), db.getDatasByPage(0, 10));
		assertEquals(0, db.countUnread("1002"));
	}
}
