/*
 * Shows locally stored messages in a pull-to-refresh list that loads 10 rows per page from
 * DBHelper. onRefresh and onLoadMore set pageTag, and getDataFromSer appends that page to datas,
 * the same list the adapter and the item click handler read. The right button slides a bottom bar
 * into view and switches the adapter into select mode, in which taps toggle a message's select
 * flag instead of opening its url in WebViewActivity. The select-all image and the delete button
 * act on every loaded message, and deletion reloads from the first page.
 */
package com.cy.sfriend.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cy.sfriend.MainActivity;
import com.cy.sfriend.R;
import com.cy.sfriend.WebViewActivity;
import com.cy.sfriend.adapter.ListAdapter;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.MsgData;
import com.cy.sfriend.db.DBHelper;
import com.cy.sfriend.listener.DataListener;
import com.cy.sfriend.service.NetUtil;
import com.cy.sfriend.util.L;
import com.cy.sfriend.view.PullDownUpListView;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class FragMsg extends BaseFragment implements PullDownUpListView.OnRefreshOrLoadListener, DataListener {

	private static BaseFragment			frag;
	private PullDownUpListView			mListView;
	private ListAdapter					adapter;
	/**
	 * Index of the last page read from the database: 0 after a refresh, raised by one per
	 * load-more.
	 */
	private int							pageTag;

	/**
	 * Created once per instance in onCreate and kept across view re-creations; the adapter is
	 * given this same list.
	 */
	private List<BaseData>				datas;
	private NetUtil						netUtil;
	private ImageView					imgSelect;
	private LinearLayout				layBottom;

	/**
	 * The same instance is returned on every call until it is destroyed with its screen, so datas
	 * and pageTag are shared across view re-creations.
	 */
	public static BaseFragment newInstance() {
		if (null == frag)
			frag = new FragMsg();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netUtil = new NetUtil(this);
		datas = new ArrayList<BaseData>();
	}

	@Override
	public void onDestroy() {
		frag = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_msg, container, false);

		ImageView img = (ImageView) v.findViewById(R.id.btnLeft);
		((MainActivity) getActivity()).setDrawerArrow(img);

		imgSelect = (ImageView) v.findViewById(R.id.imgSelect);
		layBottom = (LinearLayout) v.findViewById(R.id.layBottom);

		mListView = (PullDownUpListView) v.findViewById(R.id.listView);
		mListView.setPullDownToRefreshEnable(true);
		mListView.setPullUpToLoadEnable(true);
		mListView.setOnRefreshOrLoadListener(this);
		adapter = new ListAdapter(getActivity(), datas);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// the pull-down header occupies list position 0
				MsgData data = (MsgData) datas.get(pos-1);
				// In select mode a tap only flips the flag and redraws; otherwise it opens the
				// message url with NetUtil's parameters appended.
				if (adapter.getSelectMode()) {
					data.select = !data.select;
					adapter.notifyDataSetChanged();
					return;
				}
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra(WebViewActivity.INTENT_URL, data.url + netUtil.getParams());
				startActivity(intent);
			}
		});
		// Load the first page each time the view is built; onRefresh clears datas first, so a
		// reused instance does not duplicate rows.
		onRefresh();
		
		return v;
	}

	@Override
	public void onReshow() {
	}

	@Override
	public void onClick(View v) {
		L.i(">>>>onclick");
		switch (v.getId()) {
		case R.id.btnRight:
			L.i(">>>>onclick--btnRight");
			openOrCloseBottom();
			break;
		case R.id.btnDelete:
			// Every loaded message is handed to DBHelper.delete; then the select-all toggle is
			// reset and the list reloads from page 0.
			List<MsgData> msgs = new ArrayList<MsgData>();
			for (BaseData node : datas) {
				msgs.add((MsgData) node);
			}
			DBHelper.getIns(getActivity()).delete(msgs);

			imgSelect.setTag(null);
			imgSelect.setBackgroundResource(R.drawable.danxuan_nor);

			onRefresh();
			break;
		case R.id.imgSelect:
			// A null tag means not all selected, so the tap selects every loaded message; the
			// "select" tag makes the next tap deselect them.
			Object tag = imgSelect.getTag();
			boolean toSelect = tag == null;

			for (BaseData node : datas) {
				MsgData data = (MsgData) node;
				data.select = toSelect;
			}
			adapter.notifyDataSetChanged();

			imgSelect.setBackgroundResource(toSelect ? R.drawable.danxuan_select : R.drawable.danxuan_nor);
			imgSelect.setTag(toSelect ? "select" : null);
			break;
		default:
			break;
		}
	}

	private void openOrCloseBottom() {
		// Height is read at tap time; opening animates translationY from 0 to -height, e.g. 0 to
		// -120 for a 120 px bar, and closing runs back over the same 500 ms.
		int height = layBottom.getHeight();
		Object tag = layBottom.getTag();
		boolean toOpen = tag == null;

		ObjectAnimator.ofFloat(layBottom, "translationY", toOpen ? 0f : -height, toOpen ? -height : 0f).setDuration(500).start();

		adapter.setSelectMode(toOpen);

		// The tag records the state for the next toggle: null is closed, "open" is open.
		layBottom.setTag(toOpen ? "open" : null);
	}

	@Override
	public void onRefresh() {
		// Clearing the list and resetting pageTag makes the next read start at the first page.
		datas.clear();
		pageTag = 0;
		getDataFromSer();
	}

	@Override
	public void onLoadMore() {
		pageTag++;
		getDataFromSer();
	}

	private void getDataFromSer() {
		// Read page pageTag with 10 rows per page; an empty page adds nothing.
		List<MsgData> msgs = DBHelper.getIns(getActivity()).getDatasByPage(pageTag, 10);
		for (MsgData node : msgs) {
			datas.add(node);
		}
		adapter.setDatas(datas);
		mListView.onFinishLoad();
		// Both loaders are finished because getDataFromSer serves refresh and load-more alike.
		mListView.onFinishRefresh();
	}

	@Override
	public void onFragPause() {
	}

}
