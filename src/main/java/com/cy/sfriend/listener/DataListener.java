package com.cy.sfriend.listener;

import android.os.Bundle;

import com.cy.sfriend.bean.BaseData;

/**
 *	@Description 	数据接口监听器
 */
public interface DataListener {

	/**
	 * 启动时检测用
	 * */
	final int DONE_CHECK_UPDATE		= 5000;
	/**
	 * Each ERROR code is the negation of its DONE code, so the sign gives the outcome and negating
	 * gives back the operation, e.g. ERROR_CHECK_UPDATE is -5000.
	 */
	final int ERROR_CHECK_UPDATE		= -DONE_CHECK_UPDATE;

	/**
	 * 	登录用
	 * */
	final int DONE_INIT				= DONE_CHECK_UPDATE+1;//初始化
	/**
	 * Each operation takes the next offset from DONE_CHECK_UPDATE, e.g. DONE_INIT is 5001 and
	 * ERROR_INIT is -5001.
	 */
	final int ERROR_INIT			= -DONE_INIT;
	final int DONE_USER_LOGIN		= DONE_CHECK_UPDATE+2;//用户登录
	final int ERROR_USER_LOGIN		= -DONE_USER_LOGIN;
	final int DONE_USER_REG			= DONE_CHECK_UPDATE+3;//用户注册
	final int ERROR_USER_REG		= -DONE_USER_REG;
	final int DONE_SEND_MSG			= DONE_CHECK_UPDATE+4;//发送短信
	final int ERROR_SEND_MSG		= -DONE_SEND_MSG;
	final int DONE_FORGET_PWD		= DONE_CHECK_UPDATE+5;//忘记密码
	final int ERROR_FORGET_PWD		= -DONE_FORGET_PWD;
	final int DONE_MODIFY_PWD		= DONE_CHECK_UPDATE+6;//修改密码
	final int ERROR_MODIFY_PWD		= -DONE_MODIFY_PWD;
	final int DONE_FEEDBACK			= DONE_CHECK_UPDATE+7;//意见反馈
	final int ERROR_FEEDBACK		= -DONE_FEEDBACK;
	final int DONE_FEEDBACK_LIST	= DONE_CHECK_UPDATE+8;//意见反馈——用户查询
	final int ERROR_FEEDBACK_LIST	= -DONE_FEEDBACK_LIST;
	final int DONE_CUSTOMER_LIST	= DONE_CHECK_UPDATE+9;//消费者信息列表
	final int ERROR_CUSTOMER_LIST	= -DONE_CUSTOMER_LIST;
	final int DONE_CUSTOMER_ORDER_LIST	= DONE_CHECK_UPDATE+10;//消费者订单信息
	final int ERROR_CUSTOMER_ORDER_LIST	= -DONE_CUSTOMER_ORDER_LIST;
	final int DONE_MY_ORDER_LIST	= DONE_CHECK_UPDATE+11;//我的消费记录
	final int ERROR_MY_ORDER_LIST	= -DONE_MY_ORDER_LIST;
	final int DONE_GOODS_LIST		= DONE_CHECK_UPDATE+12;//兑换专区
	final int ERROR_GOODS_LIST		= -DONE_GOODS_LIST;

	final int DONE_COLUMNS			= DONE_CHECK_UPDATE+13;//栏目列表
	final int ERROR_COLUMNS			= -DONE_COLUMNS;

	final int DONE_MSG_LIST			= DONE_CHECK_UPDATE+14;//站内信列表
	final int ERROR_MSG_LIST		= -DONE_MSG_LIST;

	final int DONE_DEVICE_TOKEN		= DONE_CHECK_UPDATE+15;//设备号

	final int DONE_DAILY		= DONE_CHECK_UPDATE+16;
	final int ERROR_DAILY		= -DONE_DAILY;

	/**
	 * A new code takes the next free offset (+18); reusing an offset would make two operations
	 * indistinguishable to listeners.
	 */
	final int DONE_LOGIN_TOKEN		= DONE_CHECK_UPDATE+17;//临时登录获取token
	final int ERROR_LOGIN_TOKEN		= -DONE_LOGIN_TOKEN;

	/**
	 * 网络连接错误用
	 * */
	final int ERROR_CONNECT_NETWORK = ERROR_CHECK_UPDATE+1;
	/**
	 * 9999 sits outside 5000..5017; check() reports it through onDataFinish when the server
	 * demands a forced update.
	 */
	final int DONE_APP_NEED_UPDATE	= 9999;

	/**
	 * 		数据获取成功
	 * @param code 操作标识
	 * @param message 成功返回接口message
	 * @param datas 返回的数据
	 */
	void onDataFinish(int code,String message,Bundle bundle,BaseData ... datas);

	/**
	 *		数据获取失败
	 * @param code 错误标识
	 * @param message 错误信息
	 */
	void onDataFail(int code,String message,Bundle bundle);

}
