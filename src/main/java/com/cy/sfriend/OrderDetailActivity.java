package com.cy.sfriend;

import android.os.Bundle;

public class OrderDetailActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.order_detail);
		
	}
}
