package com.cy.sfriend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The title bar's right button (frag_main), whose background FragMain swaps.
 */
public class CyButton extends Button {

	public CyButton(Context context) {
		super(context);
	}

	public CyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
