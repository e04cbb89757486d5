/*
 * Shows the message list: each refresh asks the server for messages, stores them through DBHelper,
 * and then fills the list page by page from the local database. onRefresh clears the list, resets
 * pageTag and calls netUtil.getMsgList. onDataFinish caches the result and posts DONE_MSG_LIST to
 * mHandler, whose handleMessage reads the first page; onLoadMore reads later pages only from the
 * database. A manage mode, switched by btnRight, slides the bottom bar and puts the adapter in
 * select mode, where taps toggle items instead of opening them in WebViewActivity.
 */
package com.cy.sfriend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.cy.sfriend.adapter.ListAdapter;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.MsgData;
import com.cy.sfriend.db.DBHelper;
import com.cy.sfriend.frag.BaseFragment;
import com.cy.sfriend.frag.FragMsg;
import com.cy.sfriend.util.L;
import com.cy.sfriend.view.PullDownUpListView;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterActivity extends BaseActivity implements
		PullDownUpListView.OnRefreshOrLoadListener, Handler.Callback {

	/**
	 * Shared by all instances; created on the first newInstance call and reused after that.
	 */
	private static BaseFragment frag;
	/**
	 * Page index passed to DBHelper.getDatasByPage with a page size of 20; reset to 0 on refresh
	 * and raised by one on each load-more.
	 */
	private int pageTag;
	private List<BaseData> datas;
	private ListAdapter adapter;
	private PullDownUpListView mListView;
	private Handler mHandler = new Handler(this);

	private LinearLayout layBottom;
	private ImageView imgSelect;
	private ImageView imgEmpty;

	@Override
	public boolean handleMessage(Message msg) {
		dismissProgress();
		switch (msg.what) {
		case DONE_MSG_LIST:
			getDataFromLoc();
			break;
		case ERROR_MSG_LIST:
			toast(msg.obj.toString());
			break;
		default:
			break;
		}
		return false;
	}

	public static BaseFragment newInstance() {
		if (frag == null) {
			frag = new FragMsg();
		}
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_msg);
		datas = new ArrayList<BaseData>();
		initView();
	}

	private void getListSer() {
		netUtil.getMsgList();
	}

	@Override
	protected void onResume() {
		onRefresh();
		super.onResume();
	}

	private void initView() {
		imgSelect = (ImageView) findViewById(R.id.imgSelect);
		layBottom = (LinearLayout) findViewById(R.id.layBottom);

		mListView = (PullDownUpListView) findViewById(R.id.listView);
		mListView.setPullDownToRefreshEnable(true);
		mListView.setPullUpToLoadEnable(true);
		mListView.setOnRefreshOrLoadListener(this);
		imgEmpty = (ImageView) findViewById(R.id.imgEmpty);

		adapter = new ListAdapter(this, datas);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is reduced by one before indexing datas, so position 1 maps to the
				// first message.
				MsgData data = (MsgData) datas.get(position - 1);
				if (adapter.getSelectMode()) {
					data.select = !data.select;
					adapter.notifyDataSetChanged();
				} else {
					// 查看详情
					DBHelper.getIns(MsgCenterActivity.this).updateStatus(
							data.messageid, 1);
					// The message is marked with status 1 in the database before its url opens in
					// WebViewActivity.
					Intent intent = new Intent(MsgCenterActivity.this,
							WebViewActivity.class);
					intent.putExtra(WebViewActivity.INTENT_URL, data.url);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		L.i(">>>>onclick");
		switch (v.getId()) {
		case R.id.btnRight:
			L.i(">>>>onclick--btnRight");
			// 管理
			openOrCloseBottom();
			break;
		case R.id.imgSelect:
			Object o = imgSelect.getTag();
			// A null tag means select-all is off, so this click selects every message and stores
			// "select"; the next click finds the tag set and clears them all.
			boolean isSelect = o == null;
			for (BaseData data : datas) {
				MsgData d = (MsgData) data;
				d.select = isSelect;
			}
			adapter.notifyDataSetChanged();
			imgSelect.setBackgroundResource(isSelect ? R.drawable.danxuan_select
					: R.drawable.danxuan_nor);
			imgSelect.setTag(isSelect ? "select" : null);
			break;
		case R.id.btnDelete:
			// 删除事件
			List<MsgData> msgs = new ArrayList<MsgData>();
			for (BaseData data : datas) {
				MsgData d = (MsgData) data;
				msgs.add(d);
			}
			DBHelper.getIns(this).delete(msgs);
			// Resets the select-all toggle before manage mode is closed and the list is reloaded
			// from the server.
			imgSelect.setTag(null);
			imgSelect.setBackgroundResource(R.drawable.danxuan_nor);

			openOrCloseBottom();
			onRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * A null tag on layBottom means the bar is closed. Opening animates translationY from 0 to
	 * minus the bar height over 500 ms and closing animates it back; with a height of 120 that is
	 * 0 to -120, or -120 to 0. The adapter's select mode follows the same flag.
	 */
	private void openOrCloseBottom() {
		int h = layBottom.getHeight();
		Object o = layBottom.getTag();
		boolean isOpen = o == null;
		ObjectAnimator.ofFloat(layBottom, "translationY",
				isOpen ? 0 : -h, isOpen ? -h : 0).setDuration(500)
				.start();
		adapter.setSelectMode(isOpen);
		layBottom.setTag(isOpen ? "open" : null);
	}

	@Override
	public void onRefresh() {
		JPushInterface.clearAllNotifications(this);

		// Clearing here lets the DONE_MSG_LIST reply rebuild the list from page 0 instead of
		// adding to old rows.
		datas.clear();
		pageTag = 0;
		getListSer();
	}

	@Override
	public void onLoadMore() {
		// Later pages come only from the local cache, with no server request.
		pageTag++;
		getDataFromLoc();
	}

	private void getDataFromLoc() {
		List<MsgData> ms = DBHelper.getIns(this).getDatasByPage(pageTag, 20);
		for (MsgData msgData : ms) {
			datas.add(msgData);
		}

		L.i(">>>>size:" + datas.size());
		// Exactly one of the empty image and the list is visible.
		imgEmpty.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
		mListView.setVisibility(datas.size() == 0 ? View.GONE : View.VISIBLE);
		adapter.setDatas(datas);
		// Both indicators are finished because this method serves both refresh and load-more.
		mListView.onFinishRefresh();
		mListView.onFinishLoad();
	}

	@Override
	public void onDataFail(int type, String msg, Bundle bundle) {
		// Sent to the handler so that handleMessage dismisses the progress and shows msg.
		mHandler.obtainMessage(type, msg).sendToTarget();
		super.onDataFail(type, msg, bundle);
	}

	@Override
	public void onDataFinish(int type, String msg, Bundle bundle,
			BaseData... netDatas) {
		// 放到缓存中
		if (type == DONE_MSG_LIST) {
			// Messages are written to the database before the handler is notified, so the page
			// read that follows sees them.
			List<MsgData> dbDatas = new ArrayList<MsgData>();
			for (BaseData baseData : netDatas) {
				dbDatas.add((MsgData) baseData);
			}
			DBHelper.getIns(this).insertOrUpdate(dbDatas);
			mHandler.obtainMessage(type, netDatas).sendToTarget();
		}
		super.onDataFinish(type, msg, bundle, netDatas);
	}
}
