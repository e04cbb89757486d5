/*
 * Holds the signed-in user's state in one process-wide instance reached through getIns; the
 * private constructor prevents any other instance.
 */
package com.cy.sfriend.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户(单例)
 */
public class UserData extends BaseData {
	private static final long serialVersionUID = 1L;

	private static final UserData ins = new UserData();

	public String token;
	public String phone;
	public boolean isLogin;
	/** 信息保护模式 */
	public boolean isSafeMode;
	/** 用户可选的品牌, 不为 null */
	public final List<BrandData> brandList = new ArrayList<BrandData>();
	/** 今日积分, 会员, 订单 */
	public String scores;
	public String customers;
	public String orders;

	private UserData() {
	}

	public static UserData getIns() {
		return ins;
	}

	/** 回到未登录的初始状态 */
	public void clear() {
		token = null;
		phone = null;
		isLogin = false;
		isSafeMode = false;
		// The final list is emptied in place rather than replaced, so any reference to brandList
		// held elsewhere sees the empty list.
		brandList.clear();
		scores = null;
		customers = null;
		orders = null;
	}
}
