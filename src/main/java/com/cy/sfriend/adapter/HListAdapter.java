/*
 * Shows column names in the column_item layout and marks one selected row with a bottom-edge
 * background. setSelected stores the index and redraws, and getView compares each position with
 * it.
 */
package com.cy.sfriend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.sfriend.R;
import com.cy.sfriend.bean.ColumnData;
import com.cy.sfriend.util.ViewHolderUtil;

import java.util.List;

/**
 * 栏目列表，选中项显示底部标记
 */
public class HListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ColumnData> datas;

	/**
	 * Defaults to 0, so the first row shows as selected until setSelected is called; an index
	 * outside the list marks no row.
	 */
	private int selectPosition;

	public HListAdapter(Context con, List<ColumnData> _datas) {
		this.mContext = con;
		this.datas = _datas;

	}

	public void setDatas(List<ColumnData> newDatas) {
		datas = newDatas;
		notifyDataSetChanged();
	}

	public void setSelected(int p) {
		selectPosition = p;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ColumnData getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.column_item, null);
		}

		ColumnData data = getItem(position);

		// The 0 resource clears the background, because a recycled row may still carry the marker
		// from its previous position.
		convertView.setBackgroundResource(position == selectPosition ? R.drawable.shape_selected_bottom : 0);

		TextView txt = ViewHolderUtil.get(convertView, R.id.txt);
		txt.setText(data.name);

		return convertView;
	}
}
