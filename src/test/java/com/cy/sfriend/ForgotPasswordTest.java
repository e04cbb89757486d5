/*
 * Follows the forgot-password path end to end. An unregistered number is refused, and a registered
 * one gets a code, which is read from the server's printed SMS line. The user then picks a brand,
 * sets a new password and signs in with it.
 */
package com.cy.sfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cy.sfriend.constant.Config;
import com.cy.sfriend.util.L;

import java.time.Duration;

import org.junit.Test;

public class ForgotPasswordTest extends AppTest {

	@Test
	public void setsANewPasswordWithTheTextedCodeThatThenSignsIn() throws Exception {
		// Turns app logging on, so `logged()` can show that no request carried the password in its
		// URL.
		L.isDebug = true;
		toSignIn();
		tap(R.id.btnLogin2Forget);
		type(R.id.edtPhone, "13900000009");
		tap(R.id.btnGet);
		awaitToast("该手机号未注册");
		assertFalse(dialogShown());
		// Advances the main looper 90 s of clock time, so timed tasks posted after the first
		// request run before the second tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		type(R.id.edtPhone, "13800000001");
		tap(R.id.btnGet);
		String code = sms("13800000001");
		tap(dialog("请选择品牌"), "青禾果园");
		// Picking a brand in the dialog sets `Config`'s `curBrand` to that brand's id.
		assertEquals("1002", Config.getIns().curBrand.id);

		type(R.id.edtPwd, "new_pw1");
		type(R.id.edtRePwd, "new_pw1");
		tap(R.id.btnSure);
		assertEquals("验证码不能为空", error(R.id.edtCode));
		type(R.id.edtCode, code);
		tap(R.id.btnSure);
		await(() -> host.top().findViewById(R.id.edtUserName) != null);

		type(R.id.edtUserName, "13800000001");
		type(R.id.edtPwd, "new_pw1");
		tap(R.id.btnLogin);
		tap(dialog("请选择代理品牌"), "小麦生活馆");
		await(MainActivity.class);
		assertFalse("the password is sent in no address", logged().contains("pwd="));
	}
}
