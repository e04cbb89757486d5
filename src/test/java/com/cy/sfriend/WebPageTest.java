package com.cy.sfriend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.sfriend.constant.Config;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.util.Base64;
import com.cy.sfriend.util.Util;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowToast;

public class WebPageTest extends AppTest {

	/** Signed in with one brand, then a tap on the first good of the wall. */
	private WebViewActivity goodsPage() throws Exception {
		// The rows arrive asynchronously, so await gets a lambda that returns null until some row
		// shows the goods name.
		final ViewGroup wall = (ViewGroup) signIn("13800000002", "abc123").findViewById(R.id.list);
		View row = await(() -> {
			for (int i = 0; i < wall.getChildCount(); i++) {
				if (Ui.texts(wall.getChildAt(i)).contains("有机大米 5kg")) {
					return wall.getChildAt(i);
				}
			}
			return null;
		});
		// A tap is sent as a raw DOWN and then an UP 50 ms later, 10 px inside the row's top-left
		// corner, through the list's own dispatch so its item click handling runs.
		long t = SystemClock.uptimeMillis();
		wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10, 0));
		wall.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 10, 0));
		// The host is pumped so queued work from the tap runs before await looks for the web
		// activity.
		host.pump();
		return await(WebViewActivity.class);
	}

	private static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.webView);
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/**
	 * This fails with an index error when no intent has been recorded yet.
	 */
	private Intent lastOutside() {
		return host.outside.get(host.outside.size() - 1);
	}

	/** What a share offers the target app (inside the chooser when the app is not installed). */
	private String shared() {
		// The last intent must be a chooser, because the ACTION_SEND sits inside it under
		// EXTRA_INTENT. On any other intent send is null.
		Intent send = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static String decodeQr(ImageView img) throws Exception {
		Bitmap code = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// The drawable must be a BitmapDrawable or the cast fails, and decode throws when no QR
		// code is found in the pixels.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void theGoodsPageShowsTitleProgressErrorsAndScriptDialogsAndOpensFrames() throws Exception {
		WebViewActivity page = goodsPage();
		WebView web = web(page);
		String url = shadowOf(web).getLastLoadedUrl();
		// The server url gets a query string appended, so only the prefix is checked.
		assertTrue(url, url.startsWith(server.url() + "web/product/g01?"));
		assertTrue(page.findViewById(R.id.btnRight).isShown());
		dialog("加载中...");

		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The clients are called directly as the WebView would call them. The title must reach the
		// title bar, and 100 % progress must close the loading dialog.
		chrome.onReceivedTitle(web, "有机大米 详情");
		chrome.onProgressChanged(web, 100);
		host.pump();
		assertEquals("有机大米 详情", text(R.id.txtTitle));
		assertFalse(dialogShown());
		// An error reported between start and finish must leave the empty image showing and the
		// WebView hidden once the page finishes.
		client.onPageStarted(web, url, null);
		client.onReceivedError(web, -2, "net::ERR_FAILED", url);
		client.onPageFinished(web, url);
		assertTrue(page.findViewById(R.id.imgEmpty).isShown());
		assertFalse(web.isShown());

		final List<Boolean> answers = new ArrayList<>();
		// onJsAlert must report the alert as handled and confirm the JsResult only when 确定 is
		// tapped. The receiver records the result flag, so [true] means exactly one confirm.
		assertTrue(chrome.onJsAlert(web, url, "已加入购物车", new JsResult(r -> answers.add(r.getResult()))));
		host.pump();
		tap(dialog("已加入购物车"), "确定");
		assertEquals(Arrays.asList(true), answers);
		// A null receiver is enough here because the cancel is read from the Robolectric shadow.
		JsResult confirm = new JsResult(null);
		assertTrue(chrome.onJsConfirm(web, url, "确定删除吗?", confirm));
		host.pump();
		tap(dialog("确定删除吗?"), "取消");
		assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());

		// The __newframe marker must open the url in a new web activity without the right button.
		// closepage in that activity must then return to the goods page.
		String cart = server.url() + "web/cart?__newframe";
		assertTrue(client.shouldOverrideUrlLoading(web, cart));
		host.pump();
		Activity frame = host.top();
		assertEquals(cart, shadowOf(web(frame)).getLastLoadedUrl());
		assertFalse(frame.findViewById(R.id.btnRight).isShown());
		assertTrue(shadowOf(web(frame)).getWebViewClient().shouldOverrideUrlLoading(web(frame), "minipartner2015://closepage"));
		host.pump();
		assertEquals(page, host.top());
	}

	@Test
	public void aPictureFromTheCameraOrTheAlbumIsCroppedAndHandedToThePage() throws Exception {
		// External storage is reported as mounted so the camera branch has somewhere to write its
		// photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WebViewActivity page = goodsPage();
		WebView web = web(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "minipartner2015://pickimage?guid=g7");
		tap(dialog("相册"), "相机");
		Intent camera = lastOutside();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// takePhoto provides the file the camera intent targets, and the crop intent must then
		// point at that same file.
		File shot = takePhoto(camera);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		host.pump();
		Intent crop = lastOutside();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(shot), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop result carries its bitmap under "data". The page must receive it as a
		// javascript: call with the guid and the Base64 of Util.bitmap2Bytes of that bitmap.
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:mp2015PickImage('g7','"));
		assertTrue(js.endsWith(",'" + Base64.encode(Util.bitmap2Bytes(cropped)) + "')"));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "minipartner2015://pickimage?guid=g8");
		tap(dialog("相机"), "相册");
		Intent album = lastOutside();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The picked content Uri must go to the crop step unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		host.pump();
		assertEquals("com.android.camera.action.CROP", lastOutside().getAction());
		assertEquals(picked, lastOutside().getData());

		// the page's file input takes the picture itself, or nothing when the camera is cancelled
		List<Uri[]> chosen = new ArrayList<>();
		// chosen records each callback value in order, so index 0 holds the album pick with no
		// crop step and index 1 holds the cancelled camera.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
		tap(dialog("相机"), "相册");
		shadowOf(page).receiveResult(lastOutside(), Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[] { picked }, chosen.get(0));
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
		tap(dialog("相册"), "相机");
		shadowOf(page).receiveResult(lastOutside(), Activity.RESULT_CANCELED, null);
		assertNull(chosen.get(1));
	}

	@Test
	public void theShareLinkOffersFiveTargetsWithItsTitleAndDecodedAddress() throws Exception {
		WebViewActivity page = goodsPage();
		// Each parameter is URL-encoded, and the address also carries an HTML &amp;. The expected
		// text therefore checks that the app URL-decodes the address and turns &amp; back into &.
		String link = "minipartner2015://shareweb?title=" + URLEncoder.encode("春季上新 5折", "utf-8") + "&des="
				+ URLEncoder.encode("全场", "utf-8") + "&url=" + URLEncoder.encode("http://h.example/p?a=1&amp;b=2", "utf-8");
		assertTrue(shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), link));
		assertEquals(Arrays.asList("分享到", "微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博"),
				Ui.texts(dialog("分享到").getWindow().getDecorView()));
		tap(dialog("分享到"), "QQ好友");
		// The shared text is the title, the decoded address and the current brand's logo url
		// joined by spaces, and des does not appear in it.
		assertEquals("春季上新 5折 http://h.example/p?a=1&b=2 " + Config.getIns().curBrand.logoUrl, shared());
	}

	@Test
	public void theInvitationCodeIsDrawnSavedOnALongPressAndShared() throws Exception {
		signIn("13800000002", "abc123");
		tap(R.id.btnInvi);
		ImageView img = (ImageView) await(UserInfoSetActivity.class).findViewById(R.id.img);
		assertEquals("我的二维码", text(R.id.txtTitle));
		String invite = server.url() + "web/invite/WHEAT1";
		assertEquals(invite, decodeQr(img));
		// After host.recreate the new activity must still show the same decodable code, 300 px
		// wide.
		img = (ImageView) host.recreate().findViewById(R.id.img);
		assertEquals(invite, decodeQr(img));
		assertEquals(300, img.getDrawable().getIntrinsicWidth());

		img.performLongClick();
		String saved = ShadowToast.getTextOfLatestToast();
		// The toast ends with the saved file's path, and cutting off the fixed prefix gives that
		// path to check.
		assertTrue(saved, saved.startsWith("图片已保存到" + Constant.PATH_ROOT));
		assertTrue(new File(saved.substring("图片已保存到".length())).isFile());

		tap(R.id.btnShareMe);
		tap(dialog("识别图中二维码"), "发送给微信好友");
		assertEquals("小麦生活馆 " + invite, shared());
		tap(R.id.btnShareMe);
		// Choosing 识别图中二维码 must open the invitation url in a web page.
		tap(dialog("识别图中二维码"), "识别图中二维码");
		assertEquals(invite, shadowOf(web(await(WebViewActivity.class))).getLastLoadedUrl());
	}

	@Test
	public void aGoodsCodeFetchesTheGoodsPictureBeforeSharing() throws Exception {
		goodsPage();
		tap(R.id.btnRight);
		ImageView img = (ImageView) await(UserInfoSetActivity.class).findViewById(R.id.img);
		assertEquals("分享商品", text(R.id.txtTitle));
		assertEquals(server.url() + "web/goods/g01", decodeQr(img));

		// The file is deleted first so that the check below shows the share step downloaded the
		// goods picture there itself.
		File picture = new File(Constant.PATH_IMG, "good1.png");
		picture.delete();
		tap(R.id.btnShareMe);
		tap(dialog("识别图中二维码"), "发送到新浪微博");
		assertTrue(picture.isFile());
		Intent send = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		// The weibo share must attach that file as EXTRA_STREAM alongside the goods name and goods
		// url.
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("有机大米 5kg " + server.url() + "web/goods/g01", shared());
	}
}
