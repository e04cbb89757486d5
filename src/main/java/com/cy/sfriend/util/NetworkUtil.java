/*
 * Labels the active connection by type, using ConnectivityManager's active network info.
 */
package com.cy.sfriend.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 当前网络类型
 */
public class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * "WIFI"、"MOBILE"（或移动网络的子类型名，如 "LTE"）、其他类型名，无连接时 "NONE"
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No manager, no active network, or a network that is not yet connected all give "NONE".
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String sub = info.getSubtypeName();
			return TextUtils.isEmpty(sub) ? "MOBILE" : sub;
		}
		// Any other connected type returns the platform's own type name.
		return info.getTypeName();
	}
}
