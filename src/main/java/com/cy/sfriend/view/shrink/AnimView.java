/*
 * Pairs a view that moves and scales with the view it lands on, and caches their window positions
 * and size ratios once measured.
 */
package com.cy.sfriend.view.shrink;

import android.graphics.Point;
import android.view.View;

public class AnimView {
    public View startView;//需要移动，缩放的view
    public View endView;//移动到的view
    public Point startP;//需要移动，缩放view的原来位置
    public Point endP;//移动到view的位置
    public float scaleX;//startView到endView的缩放比
    public float scaleY;//startView到endView的缩放比
    public int id;

    public AnimView(View s, View e) {
        id = s.getId();
        startView = s;
        endView = e;
    }


    /**
     * Entries are equal when their start views share an id, so lists using contains skip a second
     * entry for that id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AnimView) {
            return id == ((AnimView) o).id;
        }
        return super.equals(o);
    }
}
