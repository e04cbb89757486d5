package com.cy.sfriend.constant;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {

	/** 应用在外部存储上的目录 */
	public static final String PATH_ROOT = Environment.getExternalStorageDirectory() + "/sfriend";
	/** 图片缓存目录 */
	public static final String PATH_IMG = PATH_ROOT + "/img";

	/** 页面动作, 作为 Intent 的 "ACTION_TYPE" 传递 */
	public enum ActionType {
		Login, Reg, ForgetPwd, ModifyPwd, Feedback, FeedbackList, CustomerOrderList, MyOrderList, UserCenter, QRCode, GoodQRCode
	}
}
