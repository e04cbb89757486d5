// Stand-in for the push service's client library: the actions/extras the app's receiver reads, a kept registration id and on/off state.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "push.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "push.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "push.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "push.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "push.intent.RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "push.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "push.extra.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "push.extra.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "push.extra.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "push.extra.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "push.extra.CONNECTION_CHANGE";

	private static final String SP_NAME = "push_client";
	private static final String KEY_REG_ID = "reg_id";
	private static final String KEY_STOPPED = "stopped";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	// 统计用的生命周期回调; the stand-in has no service to report to, so these do nothing.
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** 本机的注册id: made once per install (32 hex digits) and kept. */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = sp(context);
		String id = sp.getString(KEY_REG_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_REG_ID, id).commit();
		}
		return id;
	}

	public static void clearAllNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	public static boolean isPushStopped(Context context) {
		return sp(context).getBoolean(KEY_STOPPED, false);
	}

	/**
	 * This only records the flag read by isPushStopped. Unlike the real push library, which stops
	 * the push service, nothing else changes in this stub.
	 */
	public static void stopPush(Context context) {
		sp(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void resumePush(Context context) {
		sp(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}
}
