/*
 * Static log wrappers that forward to Android Log under one tag, but only while isDebug is true.
 */
package com.cy.sfriend.util;

import android.util.Log;

public class L {
	/**
	 * False by default, so all output is dropped.
	 */
	public static boolean isDebug = false;
	private static final String TAG = "SFriend";

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

	public static void v(String msg) {
		if (isDebug)
			Log.v(TAG, msg);
	}
}
