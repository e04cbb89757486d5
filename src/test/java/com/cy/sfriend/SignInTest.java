/*
 * Drives the sign-in screen against the stub server: the field checks, a refused password, the
 * brand choice for users with one or several brands, and the switch between server lines.
 */
package com.cy.sfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cy.sfriend.constant.Config;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.SPUtil;


import org.junit.Test;

public class SignInTest extends AppTest {

	@Test
	public void checksTheFieldsShowsARefusalThenChoosesABrandAndGoesHome() throws Exception {
		// Debug logging is switched on before the final check that no logged text holds pwd=.
		L.isDebug = true;
		toSignIn();
		// An empty user name is refused on its field.
		tap(R.id.btnLogin);
		assertEquals("用户名不能为空", error(R.id.edtUserName));

		type(R.id.edtUserName, "13800000001");
		type(R.id.edtPwd, "12");
		tap(R.id.btnLogin);
		assertEquals("密码长度为6-16位", error(R.id.edtPwd));

		type(R.id.edtPwd, "654321");
		tap(R.id.btnLogin);
		// A wrong password shows a toast and leaves the sign-in screen in place.
		awaitToast("用户名或密码错误");
		assertTrue(host.top() instanceof UserInfoSetActivity);

		type(R.id.edtPwd, "123456");
		tap(R.id.btnLogin);
		// This user has several brands, so a choice is asked for; picking this one gives brand
		// 1002 and store 2002, and both are saved.
		tap(dialog("请选择代理品牌"), "青禾果园");
		await(MainActivity.class);
		assertEquals("1002", Config.getIns().curBrand.id);
		assertEquals("2002", SPUtil.getStringFromSpByName(app, "SP_SFRIEND_NOMAL", "SP_STORE_ID"));
		assertFalse("the password is sent in no address", logged().contains("pwd="));
	}

	@Test
	public void aSingleBrandIsTakenWithoutAsking() throws Exception {
		toSignIn();
		type(R.id.edtUserName, "13800000002");
		type(R.id.edtPwd, "abc123");
		tap(R.id.btnLogin);
		await(MainActivity.class);
		assertFalse(dialogShown());
		// User 13800000002 has a single brand, 1001, which is saved without a dialog.
		assertEquals("1001", SPUtil.getStringFromSpByName(app, "SP_SFRIEND_NOMAL", "SP_S_ID"));
	}

	@Test
	public void aKeptBrandTheUserNoLongerHasIsAskedForAgain() throws Exception {
		// A saved brand 1002 that this user does not have is not used, and the choice is asked for
		// again.
		SPUtil.saveStringToSpByName(app, "SP_SFRIEND_NOMAL", "SP_S_ID", "1002");
		SPUtil.saveStringToSpByName(app, "SP_SFRIEND_NOMAL", "SP_STORE_ID", "2002");
		toSignIn();
		type(R.id.edtUserName, "13800000002");
		type(R.id.edtPwd, "abc123");
		tap(R.id.btnLogin);
		tap(dialog("请选择代理品牌"), "小麦生活馆");
		await(MainActivity.class);
		assertEquals("1001", Config.getIns().curBrand.id);
	}

	@Test
	public void theChannelChoiceSwitchesServerAndWebAddress() throws Exception {
		toSignIn();
		TextView channel = (TextView) host.top().findViewById(R.id.txtChannel);
		assertEquals(View.VISIBLE, channel.getVisibility());
		assertEquals("默认线路↓", channel.getText().toString());

		tap(R.id.txtChannel);
		Dialog pop = dialog("请选择专属通道");
		tap(pop, "备用线路");
		assertEquals("备用线路↓", channel.getText().toString());
		assertFalse(pop.isShowing());
		// The alternate line switches the web address to web/line2/ on the stub server and saves
		// it.
		assertEquals(server.url() + "web/line2/", Config.getIns().getWebUrl());
		assertEquals(server.url() + "web/line2/", SPUtil.getStringFromSpByName(app, "SP_SFRIEND_NOMAL", "SP_WEB_URL"));
		// Choosing a line sets no error on the user name field.
		assertNull(error(R.id.edtUserName));
	}
}
