package com.cy.sfriend.bean;

import java.io.Serializable;

/**
 * 服务器数据的基类; pageTag 由 Gson 从 JSON 的 "pageTag" 填入, 列表用它请求下一页
 */
public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String pageTag;

	public String getPageTag() {
		return pageTag;
	}
}
