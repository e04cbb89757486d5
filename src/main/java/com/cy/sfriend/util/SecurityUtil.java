package com.cy.sfriend.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class SecurityUtil {

	private SecurityUtil() {
	}

	/**
	 * UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String MD5Encryption(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present
			throw new RuntimeException(e);
		}
	}
}
