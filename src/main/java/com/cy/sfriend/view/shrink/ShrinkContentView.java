/*
 * A plain LinearLayout that ShrinkParent finds by type, sizes after its first layout and moves
 * with the head.
 */
package com.cy.sfriend.view.shrink;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ShrinkContentView extends LinearLayout {

    public ShrinkContentView(Context context) {
        super(context);
    }

    public ShrinkContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
