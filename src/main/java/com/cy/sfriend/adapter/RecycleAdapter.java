/*
 * Supplies column names to a RecyclerView, one column_item view per holder, and draws a
 * bottom-edge marker behind the row at selectPosition. Each holder registers itself as the click
 * and long-click listener of its own view. It forwards those events to the adapter's
 * AdapterView-style listeners, so callers can reuse list-style callbacks.
 */
package com.cy.sfriend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cy.sfriend.R;
import com.cy.sfriend.bean.ColumnData;

import java.util.List;

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.RecycleViewHolder> {

	/**
	 * Starts at 0, so the first row is marked until setSelected runs.
	 */
	private int selectPosition;

	private Context mContext;
	private List<ColumnData> datas;

	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;

	public RecycleAdapter(Context con, List<ColumnData> _datas) {
		this.mContext = con;
		this.datas = _datas;
	}

	public void setSelected(int p) {
		selectPosition = p;
		notifyDataSetChanged();
	}

	public void setDatas(List<ColumnData> columnDatas) {
		datas = columnDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	@Override
	public void onBindViewHolder(RecycleViewHolder holder, final int position) {
		// The 0 resource on rows that are not selected clears a marker that a reused holder may
		// still show.
		holder.convertView.setBackgroundResource(position == selectPosition ? R.drawable.shape_selected_bottom : 0);
		holder.tv.setText(datas.get(position).name);
	}

	@Override
	public RecycleViewHolder onCreateViewHolder(ViewGroup parent,
	                                           int viewType) {
		final View convertView = View.inflate(mContext, R.layout.column_item, null);
		return new RecycleViewHolder(convertView);
	}

	class RecycleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		public TextView tv;
		public View convertView;

		public RecycleViewHolder(View itemView) {
			super(itemView);
			tv = (TextView) itemView.findViewById(R.id.txt);
			convertView = itemView;

			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				// The callback gets a null parent and an id of 0, so only the view and the
				// holder's current position carry information.
				onItemClickListener.onItemClick(null, v, getPosition(), 0);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (onItemLongClickListener != null) {
				onItemLongClickListener.onItemLongClick(null, v, getPosition(), 0);
			}
			// Returns true even with no listener set, so the long press is consumed and no click
			// follows it.
			return true;
		}

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}
}
