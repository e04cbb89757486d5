/*
 * Walks through sign-up from the sign-in screen: the phone check, the texted code and its
 * countdown, the form's checks in order, then the update prompt and home.
 */
package com.cy.sfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cy.sfriend.constant.Config;
import com.cy.sfriend.util.L;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

	@Test
	public void signsUpWithTheTextedCodeThenArrivesHome() throws Exception {
		L.isDebug = true;
		toSignIn();
		tap(R.id.btnLogin2Reg);
		TextView get = (TextView) host.top().findViewById(R.id.btnGet);

		type(R.id.edtPhone, "12345");
		tap(R.id.btnGet);
		assertEquals("手机号错误", error(R.id.edtPhone));

		type(R.id.edtPhone, "13900000009");
		tap(R.id.btnGet);
		// sms reads the code that the stub server texted to this number.
		String code = sms("13900000009");
		assertFalse(get.isClickable());
		// One second later the countdown reads 89, so it starts at 90.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("89秒后重新获取", get.getText().toString());

		type(R.id.edtCode, code);
		type(R.id.edtPwd, "pass99");
		type(R.id.edtRePwd, "pass98");
		tap(R.id.btnReg);
		// The invitation code is checked before the passwords are compared; the mismatch is
		// reported only once the code is filled in.
		assertEquals("邀请码不能为空", error(R.id.edtInvitationCode));
		type(R.id.edtInvitationCode, "GREEN2");
		tap(R.id.btnReg);
		assertEquals("两次输入不同!", error(R.id.edtRePwd));
		type(R.id.edtRePwd, "pass99");
		tap(R.id.btnReg);

		tap(dialog("是否进行更新"), "取消");
		assertEquals("注册成功", ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : null);
		await(MainActivity.class);
		// The new account arrives home with brand 1002 chosen.
		assertEquals("1002", Config.getIns().curBrand.id);
		assertFalse("the password is sent in no address", logged().contains("pwd="));
	}
}
