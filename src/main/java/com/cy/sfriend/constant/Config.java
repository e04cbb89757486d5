package com.cy.sfriend.constant;

import com.cy.sfriend.bean.BrandData;
import com.cy.sfriend.bean.ChannelData;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时配置(单例): 渠道地址, 当前品牌, 设备和位置信息, 服务器给的页面地址
 */
public class Config {

	/** 与 getIns() 为同一实例 */
	public static final Config mConfig = new Config();

	private String serUrl;
	private String webUrl;

	/** 当前品牌 */
	public BrandData curBrand;
	/** 渠道列表, 不为 null */
	public final List<ChannelData> channelList = new ArrayList<ChannelData>();
	public String serName;
	/** 推送打开时暂存的 "messageid,mid,type" */
	public String pushUrl;
	/** 推送的设备 id */
	public String imei;
	public double lat;
	public double lng;
	public String cityCode = "";
	public String urlAboutUs;
	public String urlMsg;
	public String urlRule;

	private Config() {
	}

	public static Config getIns() {
		return mConfig;
	}

	/**
	 * 注销时调用: 清掉与登录相关的选择(当前品牌, 渠道地址和名称, 待打开的推送).
	 * 初始化得到的渠道列表和页面地址, 设备 id 和位置保留: 随后的登录页要用渠道列表,
	 * 重新登录后不会再初始化.
	 */
	public void clear() {
		serUrl = null;
		webUrl = null;
		curBrand = null;
		serName = null;
		pushUrl = null;
	}

	public String getSerUrl() {
		return serUrl;
	}

	public void setSerUrl(String serUrl) {
		this.serUrl = serUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
}
