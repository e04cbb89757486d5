/*
 * Caches child views per row view in a SparseArray stored as the row's tag, so findViewById runs
 * only once for each id it finds.
 */
package com.cy.sfriend.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtil {

	private ViewHolderUtil() {
	}

	/**
	 * 从ViewHolder中读取控件，泛型省去了强转操作，使用方便
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int viewId) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView
				.getTag();
		// The tag must be null or this SparseArray; any other tag fails the cast above.
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}

		View childView = viewHolder.get(viewId);
		if (childView == null) {
			childView = convertView.findViewById(viewId);
			viewHolder.put(viewId, childView);
		}
		return (T) childView;
	}

}
