package com.cy.sfriend.listener;

/**
 *	@Description 弹出框点击事件监听
 */
public interface PopBackListener {

	/**
	 * 弹出框点击事件
	 */
	public interface OnPopBackListener{

		/**
		 * 弹出框返回
		 * @param type 用户选择的按钮类型
		 */
		void onPopBack(PopType type);
	}

	/**
	 * 弹框类型
	 */
	enum PopType{
		/**
		 * One constant per button a pop-up can offer; onPopBack returns the chosen one.
		 */
		Camera,//相机
		Photo,//相册
		Share2WeChat,//微信朋友圈
		Share2WeiXin,//微信
		Share2Sina,//新浪微博
		Share2QQ,//QQ
		Share2QZone,//QQ空间
		Channel,//分类
		Brand,//品牌专区
	}

}
