/*
 * Encodes bytes by delegating to android.util.Base64; there is no decode method.
 */
package com.cy.sfriend.util;

/**
 * Base64 编码（标准字母表，带补位，不换行）
 */
public class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
