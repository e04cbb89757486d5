/*
 * Holds one message, read either from the server or from the local message table. Identity is
 * messageid alone, so status, select and the content fields do not affect equality or hashing.
 */
package com.cy.sfriend.bean;

import android.text.TextUtils;

/**
 * 消息; 以 messageid 区分. status: 0 未读, 1 已读; select: 列表里是否勾选
 */
public class MsgData extends BaseData {
	private static final long serialVersionUID = 1L;

	public String messageid;
	public String mid;
	public String title;
	public String des;
	public String time;
	public String url;
	public int type;
	public int status;
	/**
	 * Not a table column. DBHelper.delete removes only the entries where this flag is true.
	 */
	public boolean select;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return o instanceof MsgData && TextUtils.equals(messageid, ((MsgData) o).messageid);
	}

	@Override
	public int hashCode() {
		return messageid == null ? 0 : messageid.hashCode();
	}

	@Override
	public String toString() {
		return "MsgData [messageid=" + messageid + ", mid=" + mid + ", title=" + title
				+ ", des=" + des + ", time=" + time + ", url=" + url + ", type=" + type
				+ ", status=" + status + ", select=" + select + "]";
	}
}
