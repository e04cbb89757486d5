package com.cy.sfriend.wallfall;

import android.content.Context;

/**
 * Holds the placeholder picture of the waterfall list's rows (GoodsAdapter loads the pictures
 * itself).
 */
public class ImageFetcher {

	private int mLoadingImage;

	public ImageFetcher(Context context, XListView listView) {
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}
}
