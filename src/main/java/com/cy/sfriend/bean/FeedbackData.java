/*
 * Holds one feedback entry with its submitted text and the reply. equals and hashCode use only id,
 * so two entries with null ids count as equal.
 */
package com.cy.sfriend.bean;

import android.text.TextUtils;

/**
 * 意见反馈; 以服务器的 id 区分
 */
public class FeedbackData extends BaseData {
	private static final long serialVersionUID = 1L;

	public String id;
	/** 0 处理中, 1 已处理 */
	public int status;
	public String statusDes;
	public String backContent;
	public String backTime;
	public String commitContent;
	public String commitTime;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return o instanceof FeedbackData && TextUtils.equals(id, ((FeedbackData) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
