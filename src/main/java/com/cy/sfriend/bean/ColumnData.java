/*
 * Plain serializable holder for a goods column's name and type, with no behavior.
 */
package com.cy.sfriend.bean;

/**
 * 商品栏目
 */
public class ColumnData extends BaseData {
	private static final long serialVersionUID = 1L;

	public String name;
	public String type;
}
