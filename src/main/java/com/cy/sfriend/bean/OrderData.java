/*
 * Plain serializable order record that nests the ordered goods item as a GoodsData; counts and
 * amounts are kept as strings.
 */
package com.cy.sfriend.bean;

/**
 * 订单
 */
public class OrderData extends BaseData {
	private static final long serialVersionUID = 1L;

	public GoodsData objectGoods;
	public String orderNo;
	public String statusDes;
	public String goodsCount;
	public String totalValue;
	public String postName;
	public String postNo;
}
