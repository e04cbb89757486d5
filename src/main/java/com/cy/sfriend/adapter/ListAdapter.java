/*
 * Drives one list that mixes feedback, order, channel, brand, column and message rows, all typed
 * as BaseData. getItemViewType maps each item's class to a layout slot. getView hands off to
 * getConvertView, which picks a branch with instanceof, inflates that branch's layout only when no
 * recycled row is given, and binds the item's fields. Column rows also read the selectedColumn
 * string, and message rows read selectMode, which setSelectMode toggles with a redraw.
 */
package com.cy.sfriend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.sfriend.R;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.BrandData;
import com.cy.sfriend.bean.ChannelData;
import com.cy.sfriend.bean.ColumnData;
import com.cy.sfriend.bean.FeedbackData;
import com.cy.sfriend.bean.MsgData;
import com.cy.sfriend.bean.OrderData;
import com.cy.sfriend.util.ViewHolderUtil;

import cy.lib.imageloader.CyLibImageLoaderHelper;

import java.util.List;

public class ListAdapter extends BaseAdapter {

	private List<BaseData> datas;
	private Context mContext;
	private CyLibImageLoaderHelper imgLoaderHelper;

	/**
	 * When true, message rows show a selection indicator drawn from each message's select flag;
	 * other row kinds ignore it.
	 */
	private boolean selectMode;

	/**
	 * Compared with each column item's type to decide which column row gets the left-edge
	 * highlight. setSelectedColumn does not redraw by itself, so the highlight only changes on the
	 * next notifyDataSetChanged or setter call.
	 */
	private String selectedColumn;

	public ListAdapter(Context con, List<BaseData> _datas) {
		this.mContext = con;
		this.datas = _datas;

		imgLoaderHelper = new CyLibImageLoaderHelper(con);
	}

	public void setDatas(List<BaseData> newDatas) {
		datas = newDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public BaseData getItem(int position) {
		return datas.get(position);
	}

	public void setSelectedColumn(String newType) {
		selectedColumn = newType;
	}

	/**
	 * 设置进入多选模式
	 */
	public void setSelectMode(boolean sm) {
		selectMode = sm;
		notifyDataSetChanged();
	}

	public boolean getSelectMode() {
		return selectMode;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One view type per row layout, so a recycled row always has the views its item binds.
	 * Channel, brand and column rows share one layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		BaseData data = getItem(position);
		// Channel, brand, column and any other BaseData subclass map to 0. For example, a MsgData
		// item gives 3. Ids must stay below the 4 returned by getViewTypeCount.
		return data instanceof FeedbackData ? 1 : data instanceof OrderData ? 2 : data instanceof MsgData ? 3 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseData data = getItem(position);
		convertView = getConvertView(position, convertView, data);

		return convertView;
	}

	private View getConvertView(int position, View convertView, BaseData data) {

		// The first matching branch wins. An item matching no branch gets the recycled row back
		// unchanged.
		if (data instanceof FeedbackData) {
			// 反馈
			FeedbackData info = (FeedbackData) data;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.feedbacklist_item, null);
			}

			LinearLayout chatFrom = ViewHolderUtil.get(convertView, R.id.viewstubChatFrom);
			TextView txtBackContent = ViewHolderUtil.get(convertView, R.id.txtBackContent);
			TextView txtBackTime = ViewHolderUtil.get(convertView, R.id.txtBackTime);
			TextView txtCommitContent = ViewHolderUtil.get(convertView, R.id.txtContent);
			TextView txtCommitTime = ViewHolderUtil.get(convertView, R.id.txtTime);
			TextView txtStatus = ViewHolderUtil.get(convertView, R.id.txtStatus);

			// The reply section shows only when status is 1; any other value hides it with GONE,
			// so it takes no layout space.
			chatFrom.setVisibility(info.status == 1 ? View.VISIBLE : View.GONE);
			txtBackContent.setText(info.backContent);
			txtBackTime.setText(info.backTime);
			txtCommitContent.setText(info.commitContent);
			txtCommitTime.setText(info.commitTime);
			txtStatus.setText(info.statusDes);
		} else if (data instanceof OrderData) {
			// 订单
			OrderData info = (OrderData) data;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.customer_order_list_item, null);
			}

			TextView txtNo = ViewHolderUtil.get(convertView, R.id.txtNo);
			ImageView img = ViewHolderUtil.get(convertView, R.id.img);
			TextView txtName = ViewHolderUtil.get(convertView, R.id.txtName);
			TextView txtStatus = ViewHolderUtil.get(convertView, R.id.txtStatus);
			TextView txtCount = ViewHolderUtil.get(convertView, R.id.txtCount);
			TextView txtPrice = ViewHolderUtil.get(convertView, R.id.txtPrice);
			TextView txtPostName = ViewHolderUtil.get(convertView, R.id.txtPostName);

			// Reads objectGoods without a null check, so order items must carry their goods
			// object.
			imgLoaderHelper.loadImage(position, img, info.objectGoods.imgUrl, null);

			txtNo.setText(info.orderNo);
			txtName.setText(info.objectGoods.name);
			txtStatus.setText(info.statusDes);
			txtCount.setText(info.goodsCount);
			txtPrice.setText(info.totalValue);
			txtPostName.setText(info.postName + "," + info.postNo);
		} else if (data instanceof ChannelData) {
			// 频道
			ChannelData info = (ChannelData) data;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_channel_select_item, null);
			}

			TextView txt = ViewHolderUtil.get(convertView, R.id.txt);
			txt.setText(info.name);
		} else if (data instanceof BrandData) {
			// 品牌
			BrandData info = (BrandData) data;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_channel_select_item, null);
			}

			TextView txt = ViewHolderUtil.get(convertView, R.id.txt);
			txt.setText(info.brandName);
		} else if (data instanceof ColumnData) {
			// 栏目
			ColumnData info = (ColumnData) data;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_channel_select_item, null);
			}

			// selectedColumn must be set before column rows are drawn, since equals is called on
			// it. The 0 resource clears a highlight left on a recycled row.
			convertView.setBackgroundResource(selectedColumn.equals(info.type) ? R.drawable.shape_selected_left : 0);

			TextView txt = ViewHolderUtil.get(convertView, R.id.txt);
			txt.setText(info.name);
		} else if (data instanceof MsgData) {
			//消息
			MsgData info = (MsgData) data;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_item, null);
			}

			ImageView img = ViewHolderUtil.get(convertView, R.id.img);
			TextView txtTitle = ViewHolderUtil.get(convertView, R.id.txtTitle);
			TextView txtDes = ViewHolderUtil.get(convertView, R.id.txtDes);
			TextView txtTime = ViewHolderUtil.get(convertView, R.id.txtTime);
			ImageView imgSelect = ViewHolderUtil.get(convertView, R.id.imgSelect);

			final int color = 0x80999999;
			// Status 1 dims the title, description and time to the same 0x80999999 colour and
			// switches to the grey icons. Any other status uses black text and full-colour icons.
			txtTitle.setTextColor(info.status == 1 ? color : Color.BLACK);
			txtDes.setTextColor(info.status == 1 ? color : Color.BLACK);
			txtTime.setTextColor(info.status == 1 ? color : Color.BLACK);

			if (info.status == 1) {
				// Type 100 picks the msg_order icon pair; every other type gets the msg_notify
				// pair.
				img.setBackgroundResource(info.type == 100 ? R.drawable.msg_order_gray : R.drawable.msg_notify_gray);
			} else {
				img.setBackgroundResource(info.type == 100 ? R.drawable.msg_order : R.drawable.msg_notify);
			}

			// Outside select mode the indicator is hidden with GONE. Its background is still set
			// from the item's select flag, so it is already correct when the mode turns on.
			imgSelect.setVisibility(selectMode ? View.VISIBLE : View.GONE);
			imgSelect.setBackgroundResource(info.select ? R.drawable.danxuan_select : R.drawable.danxuan_nor);

			txtTitle.setText(info.title);
			txtDes.setText(info.des);
			txtTime.setText(info.time);
		}

		return convertView;
	}
}
