/*
 * Android test case that is also the DataListener handed to NetUtil in setUp, so every network
 * callback lands in its two empty methods. The tests drive NetUtil calls (password change, init,
 * registration, login) and DBHelper inserts and paged reads. None of them contains an assertion,
 * so a test fails only if a call throws.
 */
package com.cy.sfriend.testunit;

import android.content.Intent;
import android.os.Bundle;
import android.test.AndroidTestCase;

import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.MsgData;
import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.db.DBHelper;
import com.cy.sfriend.listener.DataListener;
import com.cy.sfriend.service.MsgService;
import com.cy.sfriend.service.NetUtil;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.SPUtil;
import com.cy.sfriend.util.SecurityUtil;

import java.util.List;

public class TestNetUtil extends AndroidTestCase implements DataListener {
	NetUtil netUtil;

	@Override
	protected void setUp() throws Exception {
		netUtil = new NetUtil(this);
		super.setUp();
	}

	public void testGetGoodsList() {

	}

	// 测试忘记密码
	public void testForgetPwd() {

	}

	public void testGetAuthCode() {

	}

	public void testCheckUpdate() {

	}

	public void testInsert() {

		Intent it = new Intent(getContext(),MsgService.class);
		getContext().startService(it);
		
		DBHelper dbh = DBHelper.getIns(getContext());
		MsgData d = new MsgData();
		d.messageid = "11";
		d.mid = "11";
		d.type = 1;
		d.title = "title3";
		d.des = "des3";
		d.time = "time3";
		d.url = "http://www.baidu.com3";
		d.status = 1;
		dbh.insert(d);
	

	}

	public void testGetDatasByPage() {
		DBHelper dbh = DBHelper.getIns(getContext());
		// Page arguments are 0 and 10; each row is logged through L.i, which prints nothing unless
		// L.isDebug is true.
		List<MsgData> list = dbh.getDatasByPage(0, 10);
		for (MsgData d : list) {
			L.i(d.toString());
		}
	}

	public void testDelete() {
		DBHelper dbh = DBHelper.getIns(getContext());

	}

	public void testModifyPwd() {

		// Copies the saved login token from shared preferences into the UserData singleton before
		// modifyPwd runs.
		String token = SPUtil.getStringFromSpByName(getContext(),
				"SP_SFRIEND_NOMAL", "SP_USER_TOKEN");
		UserData.getIns().token = token;
		// Both passwords go out as MD5 digests from SecurityUtil rather than as plain text.
		netUtil.modifyPwd(getContext(), SecurityUtil.MD5Encryption("123123"),
				SecurityUtil.MD5Encryption("123456"));
	}

	public void testInit() {
		String token = "ExSj/M+eDiH1IfWyaF1sxkzCi4F8Q33iBgiD+ffC/FkF8AsGsOXJSL1DO1mnCQtHh5hMd02E1PFPgL9/FF9biyL+QjuOPH//47j4JyYY7tpA1Pqad5h62ENbT6r1kQoxTJuzX+SDWi7LQE/j9m0K5BlVUZLuPw993REcYnRtKG0=";
		// Puts a fixed token on UserData before init, without going through login.
		UserData.getIns().token = token;
		netUtil.init(getContext());
	}

	public void testUserReg() {
		netUtil.userReg(getContext(), "13900000000",
				SecurityUtil.MD5Encryption("123456"), "1234", "1234");
	}

	public void testUserLogin() {
		netUtil.userLogin(getContext(), "13900000000", SecurityUtil
				.MD5Encryption("123456"), true);
	}

	/**
	 * Results and failures are ignored, so the tests neither wait for nor check NetUtil replies.
	 */
	@Override
	public void onDataFinish(int type, String msg, Bundle b, BaseData... ds) {
	}

	@Override
	public void onDataFail(int type, String msg, Bundle b) {
	}
}
