/*
 * Holds one goods item as sent by the server. equals and hashCode use only id, so items with the
 * same id match in hash-based collections whatever their price or name.
 */
package com.cy.sfriend.bean;

import android.text.TextUtils;

/**
 * 商品; 以 id 区分
 */
public class GoodsData extends BaseData {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String imgUrl;
	public String price;
	public String sprice;
	public String ShareUrl;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return o instanceof GoodsData && TextUtils.equals(id, ((GoodsData) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
