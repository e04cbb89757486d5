package com.cy.sfriend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.sfriend.R;

/**
 * ListView whose newest rows are at the bottom (it starts showing the bottom). When a scroll stops
 * at the top (finger lifted after a downward drag, or the scroll state going idle) with the first
 * row on screen, it asks once for older rows and shows a loading header (layout head, position 0,
 * zero height otherwise) until onFinishLoadHistory.
 */
public class LoadHistoryListView extends ListView {

	public interface OnLoadHistoryListener {
		void onLoadHistory();
	}

	private OnLoadHistoryListener mListener;
	private View mHeadContent;
	private boolean mLoading;
	/** 这次手势已经触发过加载 */
	private boolean mTried;
	private int mTouchSlop;
	private float mDownY;

	public LoadHistoryListView(Context context) {
		super(context);
		init(context);
	}

	public LoadHistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setStackFromBottom(true);

		View head = LayoutInflater.from(context).inflate(R.layout.head, this, false);
		mHeadContent = head.findViewById(R.id.head_contentLayout);
		head.findViewById(R.id.head_progressBar).setVisibility(View.VISIBLE);
		((TextView) head.findViewById(R.id.head_tipsTextView)).setText("正在加载...");
		mHeadContent.setVisibility(View.GONE);
		addHeaderView(head, null, false);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					checkLoadHistory();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnLoadHistoryListener(OnLoadHistoryListener listener) {
		mListener = listener;
	}

	public void onFinishLoadHistory() {
		mLoading = false;
		mHeadContent.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mTried = false;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// 内容不满一屏时列表不会滚动, 松手时自己检查
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - mDownY > mTouchSlop) {
			checkLoadHistory();
		}
		return handled;
	}

	private void checkLoadHistory() {
		if (mListener == null || mLoading || mTried) {
			return;
		}
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (dataCount <= 0 || getFirstVisiblePosition() != 0) {
			return;
		}
		mTried = true;
		mLoading = true;
		mHeadContent.setVisibility(View.VISIBLE);
		mListener.onLoadHistory();
	}
}
