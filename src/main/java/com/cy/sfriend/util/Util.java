/*
 * Groups static helpers: a connectivity check, password and phone number checks, QR code bitmaps
 * through ZXing, PNG encoding of a bitmap, and a check for open screens through MainApplication's
 * activity list.
 */
package com.cy.sfriend.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cy.sfriend.MainApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Util {

	private Util() {
	}

	public static boolean isConnect(Context context) {
		// Gives the same result as isConnectNetwork.
		return isConnectNetwork(context);
	}

	/**
	 * 当前有已连接的网络
	 */
	public static boolean isConnectNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 密码检查：合法返回 "success"，否则返回原因
	 */
	public static String userPwdIsLegal(String pwd) {
		if (TextUtils.isEmpty(pwd)) {
			return "密码不能为空";
		}
		// Length is checked before the characters, so "ab" reports the length rule even though its
		// characters are allowed.
		if (pwd.length() < 6 || pwd.length() > 16) {
			return "密码长度为6-16位";
		}
		if (!pwd.matches("[A-Za-z0-9_]+")) {
			return "密码只能由字母、数字和下划线组成";
		}
		return "success";
	}

	/**
	 * 11 位大陆手机号
	 */
	public static boolean isPhoneNum(String phone) {
		// Needs 1, then a digit from 3 to 9, then nine more digits: "13800000000" passes, and
		// "12800000000" fails on the second digit.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 生成二维码图片（白底黑块），失败返回 null
	 */
	public static Bitmap createImage(String text, int w, int h) {
		if (text == null) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// The UTF-8 hint lets non-ASCII text be encoded; the bitmap takes its size from the
			// returned matrix, not from w and h.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row: (x, y) goes to index y * width + x, so x=3,
					// y=2 in width 100 is index 203.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// 尺寸不合法
			return null;
		}
	}

	/**
	 * Bitmap 转 PNG 字节
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The quality value has no effect for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 本应用是否有界面开着: 打开着的界面列表(MainApplication)不空
	 */
	public static boolean isAppRunning(Context context) {
		return MainApplication.getActivityManager().hasActivity();
	}
}
