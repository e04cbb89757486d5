/*
 * Drives the home screen after sign-in: the goods wall and its column strip, the display modes,
 * goods pages, sharing, the sliding menu with its web pages, and the account actions reached
 * through app-scheme links. `view` and `texts` read `MainActivity`, while `page` finds the one
 * visible fragment so that `press`, `row` and `web` act on it. `swipe` builds touch gestures whose
 * event times always move forward. `started` pops the intent the app asked to start. Like
 * `FeedbackTest`, some tests write a changed data file and restart the server.
 */
package com.cy.sfriend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.sfriend.bean.GoodsData;
import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.frag.FragMain;
import com.cy.sfriend.service.NetUtil;
import com.cy.sfriend.util.SPUtil;
import com.cy.sfriend.view.DragLayout;
import com.cy.sfriend.wallfall.XListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {
	private MainActivity main;
	/**
	 * The time of the last event `swipe` sent, kept so that each new gesture starts after the
	 * previous one ended.
	 */
	private long time;
	private File data;

	@Override
	protected File dataFile() {
		return data != null ? data : super.dataFile();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private List<String> texts(int id) {
		return Ui.texts(view(id));
	}

	/**
	 * The resource the right button's background was made from; it shows the mode that the next
	 * tap selects.
	 */
	private int icon() {
		return shadowOf(view(R.id.btnRight).getBackground()).getCreatedFromResId();
	}

	/** A finger from (x0, y0) to (x1, y1) on the view; the same point is a tap. */
	private void swipe(View v, float x0, float y0, float x1, float y1) {
		// Takes the later of the last event and the clock, plus 10 ms: with the last up at 1200
		// and the clock at 1000, down is at 1210, the ten moves at 1220 to 1310, and up at 1320.
		long down = time = Math.max(time, SystemClock.uptimeMillis()) + 10;
		v.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// The i-th move is i/10 of the way: from y 20 to 320, the third move is at y 110.
			v.dispatchTouchEvent(MotionEvent.obtain(down, time += 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, time += 10, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** FragMain keeps one instance for the process (its mode and column): a test is a new process. */
	@Before
	public void newFragMain() throws Exception {
		// Sets the private static `frag` to null through reflection, so this test's `FragMain` is
		// built fresh.
		Field frag = FragMain.class.getDeclaredField("frag");
		frag.setAccessible(true);
		frag.set(null, null);
	}

	private DragLayout drawer() {
		return (DragLayout) view(R.id.dragLayout);
	}

	private Fragment page() {
		// Other pages stay added but hidden, so the first visible fragment is the shown page.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	/** Taps the view of that id on the shown page. */
	private void press(int id) {
		page().getView().findViewById(id).performClick();
		host.pump();
	}

	/** Opens the menu by the page's left button and taps the row. */
	private void row(int id) {
		// The page's left button opens the menu; the row's click then goes through the top
		// activity.
		press(R.id.btnLeft);
		tap(id);
	}

	private void key(int code) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		host.pump();
	}

	private WebView web() {
		return (WebView) page().getView().findViewById(R.id.webView);
	}

	/** The shown web page follows a link. */
	private boolean link(String url) {
		// Calls the page's `WebViewClient` directly; the result tells whether the app handled the
		// link itself.
		return shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
	}

	/** The screen the app asked for, taken before the host starts it (its layout comes with another issue). */
	private Intent started() {
		// Drops the application-level record of the start, then reads the intent from the
		// activity's for-result queue.
		shadowOf(app).getNextStartedActivity();
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** Signed in, the wall's first page shown. */
	private XListView wall() throws Exception {
		main = signIn("13800000001", "123456");
		final XListView list = (XListView) view(R.id.list);
		// Ten goods plus two extra children, which the refresh and paging asserts below also
		// count; the strip must also have its columns laid out.
		await(() -> list.getChildCount() == 10 + 2 && ((RecyclerView) view(R.id.recyclerView)).getChildCount() > 0);
		return list;
	}

	@Test
	public void showsTheBrandColumnsAndFirstPageThenRefreshesAndLoadsTheNextPage() throws Exception {
		final XListView list = wall();
		assertEquals("小麦生活馆", ((TextView) view(R.id.txtTitle)).getText().toString());
		await(() -> ((ImageView) view(R.id.imgBrand)).getDrawable() != null);
		assertEquals(3, ((RecyclerView) view(R.id.recyclerView)).getChildCount());
		assertTrue(texts(R.id.recyclerView).containsAll(Arrays.asList("新品", "热卖", "特价")));

		// A 300 px downward drag from the top refreshes: the header hint changes at once, then
		// returns to the idle text when the load ends.
		swipe(list, 100, 20, 100, 320);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		assertEquals("正在刷新...", hint.getText().toString());
		await(() -> "下拉刷新".equals(hint.getText().toString()));
		// A refresh replaces the page rather than appending to it, so the count is still ten plus
		// two.
		assertEquals(10 + 2, list.getChildCount());

		// A long upward drag reaches the end and loads the next page, which adds four goods.
		swipe(list, 100, 320, 100, -3000);
		await(() -> list.getChildCount() == 14 + 2);
		assertTrue(texts(R.id.list).contains("花生油 5L"));
	}

	@Test
	public void aColumnFromTheStripOrThePopupReloadsThatColumn() throws Exception {
		wall();
		tap(R.id.btnMore);
		// A column picked in the popup loads its goods into `listNormal`; the count there is four
		// goods plus two extra entries.
		tap(dialog("特价"), "特价");
		await(() -> texts(R.id.listNormal).contains("土鸡蛋 30枚"));
		assertFalse(texts(R.id.listNormal).contains("有机大米 5kg"));
		assertEquals(4 + 2, ((ListView) view(R.id.listNormal)).getCount());

		RecyclerView strip = (RecyclerView) view(R.id.recyclerView);
		// Tapping the strip's second item loads that column and gives the item the selected
		// background.
		strip.getChildAt(1).performClick();
		await(() -> texts(R.id.listNormal).contains("鲜榨橙汁 1L") && !texts(R.id.listNormal).contains("土鸡蛋 30枚"));
		assertEquals(R.drawable.shape_selected_bottom, shadowOf(strip.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theRightButtonAndAShakeCycleTheModesSkippingTheWallUnderTenGoods() throws Exception {
		// The accelerometer is added before sign-in, so the home screen finds a sensor for its
		// shake listener.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		wall();
		// ten goods: wall -> big -> normal -> wall, the button showing the next mode
		assertEquals(R.drawable.list_big, icon());
		tap(R.id.btnRight);
		assertEquals(View.GONE, view(R.id.list).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.listNormal).getVisibility());
		assertEquals(R.drawable.list_normal, icon());
		tap(R.id.btnRight);
		assertEquals(R.drawable.list_fallwall, icon());
		// A reading of 25 on one axis acts as a shake and moves to the next mode, as the button
		// does.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 25 }).build());
		host.pump();
		assertEquals(View.VISIBLE, view(R.id.list).getVisibility());
		assertEquals(R.drawable.list_big, icon());

		// five goods: the wall gives way to big, and normal points to big
		((RecyclerView) view(R.id.recyclerView)).getChildAt(1).performClick();
		await(() -> texts(R.id.listNormal).contains("鲜榨橙汁 1L"));
		assertEquals(View.GONE, view(R.id.list).getVisibility());
		assertEquals(R.drawable.list_normal, icon());
		tap(R.id.btnRight);
		assertEquals(R.drawable.list_big, icon());
		tap(R.id.btnRight);
		assertEquals(View.GONE, view(R.id.list).getVisibility());
		assertEquals(R.drawable.list_normal, icon());
	}

	@Test
	public void aTapOnAGoodOpensItsPage() throws Exception {
		XListView list = wall();
		View row = list.getChildAt(2);
		// The same start and end point make a tap; the third child is the first good, g01.
		swipe(list, row.getLeft() + 5, row.getTop() + 5, row.getLeft() + 5, row.getTop() + 5);
		Intent page = started();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("g01", ((GoodsData) page.getSerializableExtra("data")).id);
		assertEquals("有机大米 5kg", page.getStringExtra("INTENT_TITLE"));
		// The goods URL is the server's product path for the id, followed by query parameters that
		// start with appKey.
		assertTrue(page.getStringExtra("INTENT_URL").startsWith(server.url() + "web/product/g01?appKey="));

		// One tap switches to big mode, where position 1 of `listNormal` is that same first good.
		tap(R.id.btnRight);
		ListView big = (ListView) view(R.id.listNormal);
		big.performItemClick(big.getChildAt(1), 1, 0);
		assertEquals("g01", ((GoodsData) started().getSerializableExtra("data")).id);
	}

	@Test
	public void sharesTheBrandAndOpensTheInvitationCode() throws Exception {
		wall();
		// Waits for the brand picture, which the share below attaches as logo.png.
		await(() -> ((ImageView) view(R.id.imgBrand)).getDrawable() != null);
		tap(R.id.btnShare);
		assertEquals(Arrays.asList("分享商城首页到", "微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博"),
				Ui.texts(dialog("分享商城首页到").getWindow().getDecorView()));
		tap(dialog("分享商城首页到"), "微信好友");
		// `host.outside` records the intents sent to other apps; the first is a chooser wrapping
		// the `ACTION_SEND` in `EXTRA_INTENT`.
		Intent send = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("小麦生活馆,好货天天有 " + server.url() + "web/brand/1001", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File(Constant.PATH_IMG, "logo.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		view(R.id.btnInvi).performClick();
		Intent qr = started();
		assertEquals(Constant.ActionType.QRCode, qr.getSerializableExtra("ACTION_TYPE"));
		assertEquals(server.url() + "web/invite/WHEAT1", qr.getStringExtra("ACTION_CONDITION"));
	}

	@Test
	public void homeRestoredInANewProcessHasNoBrandAndItsInvitationButtonOpensNothing() throws Exception {
		wall();
		// Clears the in-memory user and config as a new process would, but keeps the host, so
		// `recreate` restores the home screen without a brand.
		UserData.getIns().clear();
		Config.getIns().clear();
		main = (MainActivity) host.recreate();
		// With no brand known, the invitation button starts nothing, so the home screen stays on
		// top.
		press(R.id.btnInvi);
		assertSame(main, host.top());
	}

	@Test
	public void anAccountPagesFileInputGetsTheCameraPhotoOrNothingWhenTheChoiceIsCancelled() throws Exception {
		// External storage is reported mounted, so the app can offer the camera and have the photo
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wall();
		row(R.id.menuOrder);
		List<Uri[]> chosen = new ArrayList<>();
		// Calls `onShowFileChooser` directly with `chosen::add` as the callback, so each answer
		// lands in `chosen` in order.
		shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), chosen::add, null);
		tap(dialog("相册"), "相机");
		Intent camera = host.outside.get(host.outside.size() - 1);
		File shot = takePhoto(camera);
		// The camera's OK result gives the callback the photo's file Uri.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertArrayEquals(new Uri[] { Uri.fromFile(shot) }, chosen.get(0));

		shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), chosen::add, null);
		// Cancelling the choice dialog answers the callback with null.
		dialog("相机").cancel();
		host.pump();
		assertNull(chosen.get(1));
	}

	@Test
	public void anEmptyColumnShowsTheEmptyPictureAndAFailureSaysWhy() throws Exception {
		data = File.createTempFile("data", ".json", new File("stubs/server"));
		data.deleteOnExit();
		String seed = new String(Files.readAllBytes(super.dataFile().toPath()), StandardCharsets.UTF_8);
		// Adds a column of type 9 after the type-3 column in the seed; the column has no goods.
		Files.write(data.toPath(), seed.replace("\"type\": \"3\" }", "\"type\": \"3\" }, { \"name\": \"空栏\", \"type\": \"9\" }")
				.getBytes(StandardCharsets.UTF_8));
		stopServer();
		startServer();

		XListView list = wall();
		tap(R.id.btnMore);
		tap(dialog("空栏"), "空栏");
		// An empty column shows its picture as the list's background, not through `imgEmpty`.
		await(() -> list.getBackground() != null);
		assertEquals(R.drawable.empty2, shadowOf(list.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, view(R.id.imgEmpty).getVisibility());

		// With the server stopped, a refresh fails: `imgEmpty` shows, the toast carries the
		// connection error, the list hides and its header hint returns to idle.
		server.stop();
		swipe(list, 100, 20, 100, 320);
		await(() -> view(R.id.imgEmpty).getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
	}

	@Test
	public void theMenuOpensByAnEdgeDragTheLeftButtonAndTheKeyAndShowsTodaysFigures() throws Exception {
		wall();
		DragLayout drawer = drawer();
		int[] self = new int[2];
		int[] strip = new int[2];
		drawer.getLocationInWindow(self);
		view(R.id.recyclerView).getLocationInWindow(strip);
		// Converts window coordinates into the drawer's own; a drag that starts on the column
		// strip leaves the menu closed.
		swipe(drawer, 10, strip[1] - self[1] + 10, 250, strip[1] - self[1] + 10);
		host.pump();
		assertFalse(drawer.isOpen());

		// The same drag lower down, at y 300, opens it.
		swipe(drawer, 10, 300, 250, 300);
		host.pump();
		assertTrue(drawer.isOpen());
		// Open, the content child is slid right by 70% of the drawer's width.
		await(() -> drawer.getChildAt(1).getTranslationX() == drawer.getWidth() * 0.7f);
		await(() -> Ui.texts(drawer.getChildAt(0)).containsAll(Arrays.asList("今日获得:480", "今日会员:35", "今日订单:12")));
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(drawer.isOpen());
		await(() -> drawer.getChildAt(1).getTranslationX() == 0);

		((TextView) view(R.id.txtMenuAccount)).setText("");
		press(R.id.btnLeft);
		assertTrue(drawer.isOpen());
		await(() -> "今日获得:480".equals(((TextView) view(R.id.txtMenuAccount)).getText().toString()));
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(drawer.isOpen());
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(drawer.isOpen());

		RoboMenu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals("设置", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void eachRowShowsItsAccountPageAndClosesTheMenuShownPagesAreKept() throws Exception {
		wall();
		// The three arrays are parallel: the row at index i opens the page with path i and title
		// i.
		int[] rows = { R.id.menuOrder, R.id.menuCustomer, R.id.menuAccount, R.id.menuPerfor, R.id.menuInfo };
		String[] paths = { "order/list?", "usercenter/TeamList?", "usercenter/MyAccount?", "usercenter/MyPerformance?",
				"usercenter/TaskList?" };
		String[] titles = { "我的订单", "我的会员", "我的帐户", "伙伴客", "商家资讯" };
		for (int i = 0; i < rows.length; i++) {
			row(rows[i]);
			assertFalse(drawer().isOpen());
			assertEquals(titles[i], ((TextView) page().getView().findViewById(R.id.txtTitle)).getText().toString());
			String url = shadowOf(web()).getLastLoadedUrl();
			assertTrue(url, url.startsWith(server.url() + "web/" + paths[i] + "appKey="));
			// Every page URL carries a sign and the current token.
			assertTrue(url, url.contains("&sign=") && url.contains("&token=" + UserData.getIns().token + "&"));
		}
		FragmentManager fragments = main.getSupportFragmentManager();
		Fragment info = page();
		row(R.id.menuMain);
		assertTrue(page() instanceof FragMain);
		assertTrue(info.isHidden());
		row(R.id.menuInfo);
		assertSame(info, page());
		assertTrue(fragments.findFragmentByTag("android:switcher:" + R.id.layContent + ":Main").isHidden());
		// Six fragments: the home page plus the five account pages, each kept after it is first
		// shown.
		assertEquals(6, fragments.getFragments().size());
	}

	@Test
	public void thePageButtonReloadsOrSendsARedPacketAndTheLinksOpenAndGoBack() throws Exception {
		wall();
		row(R.id.menuOrder);
		String url = shadowOf(web()).getLastLoadedUrl();
		// After the page has moved to another address, the right button reloads the address the
		// row first loaded.
		web().loadUrl(server.url() + "web/order/detail");
		press(R.id.btnRight);
		assertEquals(url, shadowOf(web()).getLastLoadedUrl());

		// A link marked __newframe opens in a new `WebViewActivity` carrying the full URL.
		link(server.url() + "web/order/detail?__newframe");
		Intent frame = started();
		assertEquals(WebViewActivity.class.getName(), frame.getComponent().getClassName());
		assertEquals(server.url() + "web/order/detail?__newframe", frame.getStringExtra("INTENT_URL"));
		// With two history entries, the closepage link is handled by the app and goes back once.
		shadowOf(web()).pushEntryToHistory(url);
		shadowOf(web()).pushEntryToHistory(server.url() + "web/order/detail");
		assertTrue(link("minipartner2015://closepage"));
		assertEquals(1, shadowOf(web()).getGoBackInvocations());

		// On the members page the right button has a label of its own and opens a web screen with
		// that title.
		row(R.id.menuCustomer);
		assertEquals("发红包", ((TextView) page().getView().findViewById(R.id.btnRight)).getText().toString());
		page().getView().findViewById(R.id.btnRight).performClick();
		Intent red = started();
		assertEquals("发红包", red.getStringExtra("INTENT_TITLE"));
		assertTrue(red.getStringExtra("INTENT_URL").startsWith(server.url() + "web/usercenter/MenuItem?"));
	}

	@Test
	public void infoProtectionShowsTheWallLocksTheMenuAndTheLeftButtonSignsIn() throws Exception {
		wall();
		row(R.id.menuAccount);
		// The togglepb link asks to turn on info protection; once confirmed, it is on in memory,
		// in preferences and as `&pb=1&` in every request's parameters.
		link("minipartner2015://togglepb");
		tap(dialog("开启信息保护"), "开启");
		assertTrue(UserData.getIns().isSafeMode);
		assertTrue(SPUtil.getBooleanFromSpByName(app, "SP_SFRIEND_NOMAL", "SP_NAME_SAFE_MODE", false));
		assertTrue(new NetUtil(null).getParams().contains("&pb=1&"));
		// After a restart the home page shows and a menu drag leaves the menu closed.
		main = (MainActivity) host.recreate();
		assertTrue(page() instanceof FragMain);
		swipe(drawer(), 10, 300, 250, 300);
		host.pump();
		assertFalse(drawer().isOpen());

		// The left button now leads to sign-in, where only the password is typed; signing in turns
		// protection off and unlocks the menu.
		press(R.id.btnLeft);
		assertTrue(host.top() instanceof UserInfoSetActivity);
		type(R.id.edtPwd, "123456");
		tap(R.id.btnLogin);
		await(MainActivity.class);
		assertFalse(UserData.getIns().isSafeMode);
		swipe(drawer(), 10, 300, 250, 300);
		host.pump();
		assertTrue(drawer().isOpen());
	}

	@Test
	public void changesThePasswordAfterItsChecksThenSignsOutAndInWithIt() throws Exception {
		wall();
		row(R.id.menuAccount);
		link("minipartner2015://cpasswd");
		await(UserInfoSetActivity.class);
		// The form checks in this order: an empty old password, a new password with a space in it,
		// a mismatched repeat; only then does the server refuse a wrong old password, and the form
		// stays open.
		tap(R.id.btnModifyPwd);
		assertEquals("旧密码不能为空", error(R.id.edtPwdOld));
		type(R.id.edtPwdOld, "000000");
		type(R.id.edtPwd, "new 12");
		tap(R.id.btnModifyPwd);
		assertEquals("密码只能由字母、数字和下划线组成", error(R.id.edtPwd));
		type(R.id.edtPwd, "new_12");
		type(R.id.edtRePwd, "new_13");
		tap(R.id.btnModifyPwd);
		assertEquals("两次输入不同!", error(R.id.edtRePwd));
		type(R.id.edtRePwd, "new_12");
		tap(R.id.btnModifyPwd);
		awaitToast("原密码错误");
		assertTrue(host.top() instanceof UserInfoSetActivity);
		type(R.id.edtPwdOld, "123456");
		tap(R.id.btnModifyPwd);
		await(MainActivity.class);
		awaitToast("修改成功");

		// The logout link, once confirmed, clears the token in memory and in preferences;
		// afterwards the old password is refused and the new one signs in.
		link("minipartner2015://logout");
		tap(dialog("确定要注销此帐号吗?"), "注销");
		await(UserInfoSetActivity.class);
		assertNull(UserData.getIns().token);
		assertEquals("", SPUtil.getStringFromSpByName(app, "SP_SFRIEND_NOMAL", "SP_USER_TOKEN"));
		type(R.id.edtUserName, "13800000001");
		type(R.id.edtPwd, "123456");
		tap(R.id.btnLogin);
		awaitToast("用户名或密码错误");
		type(R.id.edtPwd, "new_12");
		tap(R.id.btnLogin);
		tap(dialog("请选择代理品牌"), "青禾果园");
		await(MainActivity.class);
	}

	@Test
	public void backClosesTheMenuThenQuitsOnlyOnASecondPressWithinTwoSeconds() throws Exception {
		wall();
		press(R.id.btnLeft);
		// The toast count shows that the first back only closes the menu.
		int toasts = ShadowToast.shownToastCount();
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(drawer().isOpen());
		assertEquals(toasts, ShadowToast.shownToastCount());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		// Waiting more than two seconds makes the next back a first press again, with a second
		// toast.
		Thread.sleep(2100);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertSame(main, host.top());
		// A second press within two seconds finishes the screen, leaving no top activity.
		key(KeyEvent.KEYCODE_BACK);
		assertNull(host.top());
	}
}
