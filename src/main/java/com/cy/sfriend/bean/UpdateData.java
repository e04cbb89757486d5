/*
 * Serializable update info; the whole object travels through an intent extra to AppUpdateActivity.
 */
package com.cy.sfriend.bean;

/**
 * 版本更新信息; updateStatus 0 无更新, 3/4 强制更新
 */
public class UpdateData extends BaseData {
	private static final long serialVersionUID = 1L;

	public int updateStatus;
	public String version;
	public String tips;
	public String updateUrl;
}
