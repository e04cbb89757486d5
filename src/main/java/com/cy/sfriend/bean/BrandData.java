/*
 * Holds one brand from the server. Two instances are equal when both id and storeId match, and
 * null matches null in either field.
 */
package com.cy.sfriend.bean;

import android.text.TextUtils;

/**
 * 品牌(仓库); 以 id 和 storeId 区分
 */
public class BrandData extends BaseData {
	private static final long serialVersionUID = 1L;

	public String id;
	public String storeId;
	public String brandName;
	public String logoUrl;
	public String qrCode;
	public String shareDes;
	public String shareUrl;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BrandData)) {
			return false;
		}
		BrandData other = (BrandData) o;
		return TextUtils.equals(id, other.id) && TextUtils.equals(storeId, other.storeId);
	}

	@Override
	public int hashCode() {
		// Combines both keys the same way equals compares them; for example, a null id with
		// storeId "a" gives 31 * 0 + "a".hashCode().
		return 31 * (id == null ? 0 : id.hashCode()) + (storeId == null ? 0 : storeId.hashCode());
	}
}
