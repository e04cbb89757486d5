package com.cy.sfriend.util;

import com.cy.sfriend.bean.UpdateData;

public class UpdateUtil {
	public void startUpdate(UpdateData data) {

	}
}
