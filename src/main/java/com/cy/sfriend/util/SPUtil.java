/*
 * Wraps private SharedPreferences files by name: each call opens the named file and either reads a
 * key with a default or writes one key. Writes use commit, which blocks until the change is
 * stored, so a caller on the main thread waits for the write.
 */
package com.cy.sfriend.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，commit() 同步写入
 */
public class SPUtil {

	private SPUtil() {
	}

	private static SharedPreferences getSp(Context context, String spName) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	/**
	 * 没有该键时返回 ""
	 */
	public static String getStringFromSpByName(Context context, String spName, String key) {
		return getSp(context, spName).getString(key, "");
	}

	public static void saveStringToSpByName(Context context, String spName, String key, String value) {
		getSp(context, spName).edit().putString(key, value).commit();
	}

	public static boolean getBooleanFromSpByName(Context context, String spName, String key, boolean defValue) {
		return getSp(context, spName).getBoolean(key, defValue);
	}

	public static void saveBooleanToSpByName(Context context, String spName, String key, boolean value) {
		getSp(context, spName).edit().putBoolean(key, value).commit();
	}

	public static void clearSpByName(Context context, String spName) {
		// Removes every key in the named file, not just one.
		getSp(context, spName).edit().clear().commit();
	}
}
