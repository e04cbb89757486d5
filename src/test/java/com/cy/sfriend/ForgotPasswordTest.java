package com.cy.sfriend;

import static org.junit.Assert.assertEquals;

import com.cy.sfriend.constant.Config;

import org.junit.Test;

public class ForgotPasswordTest extends AppTest {

	@Test
	public void setsANewPasswordWithTheTextedCodeThatThenSignsIn() throws Exception {
		toSignIn();
		tap(R.id.btnLogin2Forget);
		type(R.id.edtPhone, "13800000001");
		tap(R.id.btnGet);
		String code = sms("13800000001");
		tap(dialog("请选择品牌"), "青禾果园");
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
	}
}
