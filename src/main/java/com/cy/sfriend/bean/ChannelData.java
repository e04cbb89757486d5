package com.cy.sfriend.bean;

/**
 * 渠道: 名称, 接口地址, 网页地址
 */
public class ChannelData extends BaseData {
	private static final long serialVersionUID = 1L;

	public String name;
	public String url;
	public String weburl;
}
