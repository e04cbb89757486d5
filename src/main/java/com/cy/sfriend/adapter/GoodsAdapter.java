/*
 * Feeds goods rows to a list widget, drawing each row with one of three layouts picked by the
 * current ListType: Normal, Big, or the fall-wall layout for any other value. Callers replace the
 * data with setDatas and switch layouts with setListType, and both trigger a redraw. getView
 * reuses a recycled row only while the current type equals the type before the last setListType
 * call. Otherwise it inflates a fresh row, then binds the image, name, struck-through market price
 * and sale price.
 */
package com.cy.sfriend.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.sfriend.R;
import com.cy.sfriend.bean.GoodsData;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.frag.FragMain.ListType;
import com.cy.sfriend.util.DensityUtil;
import com.cy.sfriend.util.ViewHolderUtil;
import com.cy.sfriend.wallfall.ImageFetcher;
import com.cy.sfriend.wallfall.XListView;

import cy.lib.imageloader.CyLibImageLoaderHelper;

import java.util.LinkedList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	private Context mContext;

	private List<GoodsData> mInfos;
	private ImageFetcher mImageFetcher;
	private CyLibImageLoaderHelper imgLoaderHelper;
	private Typeface tf;

	/**
	 * mListType is the layout for rows being drawn; mPreListType keeps the value from before the
	 * last setListType call, and getView compares the two to tell whether a recycled row may have
	 * the wrong layout.
	 */
	private ListType mListType;
	private ListType mPreListType;

	public GoodsAdapter(Context context, XListView listView) {
		mContext = context;
		mInfos = new LinkedList<GoodsData>();

		DensityUtil.getSize(context);

		mImageFetcher = new ImageFetcher(context, listView);
		mImageFetcher.setLoadingImage(R.drawable.picreviewre_fresh_bg);

		imgLoaderHelper = new CyLibImageLoaderHelper(context);

		tf = Typeface.createFromAsset(context.getAssets(), "fonts/test.ttf");

		// Both fields start equal, so recycled rows are reused until setListType is called with a
		// different type.
		mListType = ListType.FallWall;
		mPreListType = mListType;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list show up on the next
	 * redraw.
	 */
	public void setDatas(List<GoodsData> goods) {
		mInfos = goods;
		notifyDataSetChanged();
	}

	public void setListType(ListType newLT) {
		mPreListType = mListType;
		mListType = newLT;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// After a switch to a different type, this stays true for every row, so each call inflates
		// a new row until setListType is called again with the same type.
		if (convertView == null || mListType != mPreListType) {
			switch (mListType) {
				case Normal:
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_list_item_normal, null);
					break;
				case Big:
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_list_item_big, null);
					break;
				default:
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_list_item_fallwall,
					                                                          null);
					break;
			}
		}

		ImageView img = ViewHolderUtil.get(convertView, R.id.img);
		TextView txtName = ViewHolderUtil.get(convertView, R.id.txtName);
		TextView txtPrice = ViewHolderUtil.get(convertView, R.id.txtPrice);
		TextView txtSPrice = ViewHolderUtil.get(convertView, R.id.txtSPrice);

		GoodsData info = mInfos.get(position);

		imgLoaderHelper.loadImage(position, img, info.imgUrl, Constant.PATH_IMG);

		txtName.setText(info.name);
		txtPrice.setText("市场价:" + info.price);
		// Sets the flags outright on every bind, so a recycled row always draws the market price
		// anti-aliased and struck through.
		txtPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		txtSPrice.setText("￥" + info.sprice);

		return convertView;
	}
}
