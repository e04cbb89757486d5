/*
 * Builds an ACTION_SEND intent with text, a link and optionally an image, aims it at one target
 * app by package name, and starts it. Each public method only picks the package and says whether
 * image is a local file path or a web address; the private share method does the work. If no
 * activity in that package handles the intent, the system chooser is shown instead.
 */
package com.cy.sfriend.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 系统分享（ACTION_SEND）发给指定应用，不用各家 SDK。
 * 应用未安装时弹出系统的分享选择框。
 */
public class ShareUtil {

	private static final String PKG_WECHAT = "com.tencent.mm";
	private static final String PKG_QQ = "com.tencent.mobileqq";
	private static final String PKG_QZONE = "com.qzone";
	private static final String PKG_SINA = "com.sina.weibo";

	private ShareUtil() {
	}

	/** 微信好友，image 为本地图片路径 */
	public static void share2WeChat(Context context, String text, String image, String url) {
		share(context, PKG_WECHAT, text, image, url, false);
	}

	/** 朋友圈，image 为本地图片路径 */
	public static void share2WeiXin(Context context, String text, String image, String url) {
		share(context, PKG_WECHAT, text, image, url, false);
	}

	/** QQ 好友，image 为图片网址 */
	public static void share2QQ(Context context, String text, String image, String url) {
		share(context, PKG_QQ, text, image, url, true);
	}

	/** QQ 空间，image 为图片网址 */
	public static void share2Qzone(Context context, String text, String image, String url) {
		share(context, PKG_QZONE, text, image, url, true);
	}

	/** 新浪微博，image 为本地图片路径 */
	public static void share2Sina(Context context, String text, String image, String url) {
		share(context, PKG_SINA, text, image, url, false);
	}

	private static void share(Context context, String pkg, String text, String image, String url,
			boolean imageIsUrl) {
		// Empty parts are skipped when joining; for example, "Hi" with an empty url gives just
		// "Hi".
		String content = join(text, url);
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imageIsUrl) {
			// 网络图片：放进文字里
			content = join(content, image);
			intent.setType("text/plain");
		} else if (!TextUtils.isEmpty(image) && new File(image).isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_TEXT, content);

		// A copy is aimed at the package, so the untargeted original can still feed the chooser.
		Intent target = new Intent(intent);
		target.setPackage(pkg);
		if (context.getPackageManager().queryIntentActivities(target, 0).isEmpty()) {
			// 没装该应用：交给系统选择
			target = Intent.createChooser(intent, "分享到");
		}
		// Starting an activity from a non-Activity context needs a new task.
		if (!(context instanceof Activity)) {
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(target);
	}

	/** 用空格连接两段非空文字 */
	private static String join(String a, String b) {
		if (TextUtils.isEmpty(a)) {
			return TextUtils.isEmpty(b) ? "" : b;
		}
		return TextUtils.isEmpty(b) ? a : a + " " + b;
	}
}
