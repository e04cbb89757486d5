/*
 * Shows a paged list of server records in one of three layouts, picked by an action type that
 * comes from the launching intent or from saved state. onCreate picks the layout and wires up the
 * list view. onResume and onRefresh empty the list and ask for page "0", while history and
 * load-more requests reuse the page tag kept from the last result. Network callbacks are forwarded
 * to mHandler, whose handleMessage merges the results into datas, switches between the list and
 * the empty image, and ends the list's loading state. Only FeedbackList sends a request in
 * getDataFromSer.
 */
package com.cy.sfriend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cy.sfriend.adapter.ListAdapter;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.FeedbackData;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.view.LoadHistoryListView;
import com.cy.sfriend.view.PullDownUpListView;

import java.util.ArrayList;
import java.util.List;

public class DataListActivity extends BaseActivity implements LoadHistoryListView.OnLoadHistoryListener,Handler.Callback, PullDownUpListView.OnRefreshOrLoadListener,AdapterView.OnItemClickListener{
	private ListView mListView;
	private ImageView imgEmpty;
	/**
	 * The same list object is held by the adapter: initData empties it and handleMessage appends
	 * to it.
	 */
	private List<BaseData> datas;
	private ListAdapter adapter;
	private Handler mHandler = new Handler(this);
	private String condition;
	private Constant.ActionType curActionType;
	/**
	 * Paging cursor taken from the last item of each result batch; null or empty means the first
	 * page, sent as "0".
	 */
	private String pageTag;

	@Override
	public boolean handleMessage(Message msg) {
		// The progress indicator is dismissed for every message, including codes the switch
		// ignores.
		dismissProgress();
		switch (msg.what) {
		case DONE_FEEDBACK_LIST:
		case DONE_CUSTOMER_LIST:
		case DONE_CUSTOMER_ORDER_LIST:
		case DONE_MY_ORDER_LIST:
			if (msg.obj != null) {
				BaseData[] results = (BaseData[]) msg.obj;
				int length =results.length;
				for (int i = 0; i < length; i++) {
					BaseData item = results[i];
					// Items that contains already finds in the list are skipped, so a page
					// delivered twice does not repeat rows.
					if (!datas.contains(item)) {
						if(item instanceof FeedbackData){
							// Feedback items are inserted at the front one by one, so a batch [a,
							// b, c] ends up as [c, b, a, ...older rows].
							datas.add(0,item);	
						} else {
							datas.add(item);
						}
					}
					// The page tag comes from the last element even when that element was a
					// duplicate; an empty batch leaves pageTag unchanged.
					if(i == length-1){
						pageTag = item.getPageTag();
					} 
				}
				adapter.setDatas(datas);	
			}
			mListView.setVisibility(datas.size()==0?View.GONE:View.VISIBLE);
			imgEmpty.setVisibility(datas.size()==0?View.VISIBLE:View.GONE);
			// Whichever custom list class the layout uses is told that loading has finished, so
			// its header or footer stops spinning.
			if (mListView instanceof LoadHistoryListView) {
				LoadHistoryListView listView = (LoadHistoryListView) mListView;
				listView.onFinishLoadHistory();
			} else if (mListView instanceof PullDownUpListView) {
				PullDownUpListView listView = (PullDownUpListView) mListView;
				listView.onFinishLoad();
				listView.onFinishRefresh();
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the type and condition come from the intent extras; after recreation
		// they come back from the keys written in onSaveInstanceState.
		if(savedInstanceState==null){
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			curActionType = (Constant.ActionType) bundle.getSerializable("ACTION_TYPE");
			condition = bundle.getString("ACTION_CONDITION");
		} else {
			curActionType = (Constant.ActionType) savedInstanceState.getSerializable("ACTION_TYPE");
			condition = savedInstanceState.getString("ACTION_CONDITION");
		}
		switch (curActionType) {
		case FeedbackList:
			setContentView(R.layout.feedbacklist);
			imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
			break;
		case CustomerOrderList:
			setContentView(R.layout.customer_order_list);
			break;
		case MyOrderList:
			setContentView(R.layout.my_order_list);
			break;
		default:
			break;
		}
		// initView must run after setContentView because it looks up R.id.listView in the chosen
		// layout.
		initView();
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("ACTION_TYPE", curActionType);
		outState.putString("ACTION_CONDITION", condition);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads from the first page, so returning from another screen shows current
		// data.
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		// Only the two order list types react to a row tap; feedback rows do nothing.
		if (curActionType == Constant.ActionType.MyOrderList	|| curActionType == Constant.ActionType.CustomerOrderList) {
			Intent intentOrderDetail = new Intent(this,
					OrderDetailActivity.class);
			startActivity(intentOrderDetail);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnNewFeedback:
			Intent intentNewFeedBack = new Intent(this, UserInfoSetActivity.class);
			intentNewFeedBack.putExtra("ACTION_TYPE", Constant.ActionType.Feedback);
			startActivity(intentNewFeedBack);
			break;
		default:
			break;
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);
		// The load listener is picked by the view's real class in the inflated layout.
		if (mListView instanceof LoadHistoryListView) {
			LoadHistoryListView listView = (LoadHistoryListView) mListView;
			listView.setOnLoadHistoryListener(this);
		} else if (mListView instanceof PullDownUpListView) {
			PullDownUpListView listView = (PullDownUpListView) mListView;
			listView.setOnRefreshOrLoadListener(this);
		}
		datas = new ArrayList<BaseData>();
		adapter = new ListAdapter(this, datas);
		mListView.setAdapter(adapter);
	}
	
	private void initData() {
		// Clearing the list and nulling pageTag makes the next request start again from page "0".
		datas.clear();
		adapter.setDatas(datas);
		pageTag = null;
		getDataFromSer();
	}

	public void getDataFromSer() {
		// For example, after initData pageTag is null, so "0" is sent; after a batch whose last
		// item gives a tag, that tag is sent instead.
		pageTag = TextUtils.isEmpty(pageTag)?"0":pageTag;
		switch (curActionType) {
		case FeedbackList:
			// Requests ten records per page.
			netUtil.feedbackList(this, pageTag, 10);
			showProgress();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadHistory() {
		getDataFromSer();
	}

	@Override
	public void onDataFinish(int actionId, String desc, Bundle b,	BaseData... results) {
		mHandler.obtainMessage(actionId, results).sendToTarget();
		super.onDataFinish(actionId, desc, b, results);
	}

	@Override
	public void onDataFail(int actionId, String errorMsg, Bundle b) {
		mHandler.obtainMessage(actionId, errorMsg).sendToTarget();
		super.onDataFail(actionId, errorMsg, b);
	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		getDataFromSer();
	}

}
