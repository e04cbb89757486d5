/*
 * Shows the order_detail layout and adds nothing beyond BaseActivity.
 */
package com.cy.sfriend;

import android.os.Bundle;

public class OrderDetailActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		
	}
}
