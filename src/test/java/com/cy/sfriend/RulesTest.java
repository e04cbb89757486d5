/*
 * Checks the request signature, both as the test computes it and as the stub server verifies it,
 * and the rules for phone numbers and passwords.
 */
package com.cy.sfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cy.sfriend.service.NetUtil;
import com.cy.sfriend.util.SecurityUtil;
import com.cy.sfriend.util.Util;

import cy.lib.libhttpclient.CyHttpClient;
import cy.lib.libhttpclient.MyJSONObject;

import java.util.TreeMap;

import org.junit.Test;

public class RulesTest extends AppTest {

	@Test
	public void theSignIsTheMd5OfTheValuesInKeyOrderWithTheSecretAndTheServerChecksIt() throws Exception {
		TreeMap<String, String> login = new TreeMap<>();
		login.put("phone", "13800000002");
		login.put("pwd", SecurityUtil.MD5Encryption("abc123"));
		// getParams returns the query string for the given parameters with a sign field added.
		String query = new NetUtil(null).getParams(login);

		TreeMap<String, String> sent = new TreeMap<>();
		// Each pair is split at its first '=', so any '=' inside a value is kept.
		for (String pair : query.split("&")) {
			sent.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		String sign = sent.remove("sign");
		// The secret is added with the other keys before the sign is recomputed, so its value
		// takes its place in key order among them.
		sent.put("appSecret", "YOUR_APP_SECRET");
		StringBuilder values = new StringBuilder();
		for (String value : sent.values()) {
			values.append(value);
		}
		// The sign is the MD5 hex of the joined values, 32 characters long.
		assertEquals(SecurityUtil.MD5Encryption(values.toString()), sign);
		assertEquals(32, sign.length());

		assertEquals(1, CyHttpClient.get(server.url() + "login?" + query).getInt("status"));
		// Changing the phone without signing again makes the server refuse the request.
		MyJSONObject altered = CyHttpClient.get(server.url() + "login?" + query.replace("=13800000002", "=13800000001"));
		assertEquals(0, altered.getInt("resultCode"));
		assertEquals("签名错误", altered.getString("description"));
	}

	@Test
	public void phoneNumbersAndPasswords() {
		assertTrue(Util.isPhoneNum("13800000001"));
		// Eleven digits starting with 13 pass; a 12 prefix, ten digits and a letter are each
		// refused.
		assertFalse(Util.isPhoneNum("12800000001"));
		assertFalse(Util.isPhoneNum("1380000000"));
		assertFalse(Util.isPhoneNum("1380000000a"));

		// Passwords of 6 to 16 letters, digits or underscores pass; an empty one, 5 or 17
		// characters, and a space each get their own message.
		assertEquals("success", Util.userPwdIsLegal("abc_12"));
		assertEquals("密码不能为空", Util.userPwdIsLegal(""));
		assertEquals("密码长度为6-16位", Util.userPwdIsLegal("abcde"));
		assertEquals("密码长度为6-16位", Util.userPwdIsLegal("abcdefghijklmnopq"));
		assertEquals("密码只能由字母、数字和下划线组成", Util.userPwdIsLegal("abc 123"));
	}
}
