package com.cy.sfriend.wallfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cy.sfriend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Waterfall list: every adapter row is made at once (pages are small), measured at column width
 * and put in the currently shortest column (the leftmost of equals). Position 0 is the refresh
 * header (layout xlistview_header), then the rows (row i is position i + 1), then the load-more
 * footer (layout xlistview_footer). It scrolls with scrollTo by dragging.
 * <p>
 * A downward drag at scroll 0 is a pull: the header shows pull / 2 of itself; released once fully
 * shown (pull >= 2 x header height) it refreshes until stopRefresh. An upward drag that ends with the
 * footer on screen asks onLoadMore (pull-load enabled, rows present) once until stopLoadMore. A touch that
 * never moves beyond the touch slop is a tap on the row under it.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 手指移动距离 : 头部露出高度 */
	private static final int RATIO = 2;

	private IXListViewListener mListener;
	private int mColumnCount = 2;
	private boolean mPullLoadEnable;
	private final List<View> mItemViews = new ArrayList<View>();

	private View mHeaderView;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	/** 头部露出的高度 */
	private int mHeaderVisible;
	private boolean mRefreshing;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mLoading;

	/** 头部、所有条目和底部的总高度 */
	private int mContentHeight;

	private int mTouchSlop;
	private float mDownX, mDownY;
	private float mLastY;
	private boolean mDragging;
	private boolean mPulling;
	private float mPullDistance;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild(true);
		}

		@Override
		public void onInvalidated() {
			rebuild(true);
		}
	};

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		addView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		addView(mFooterView);
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		// 换了适配器 (或模式): 所有条目重新生成
		rebuild(false);
	}

	public void setShowColumnCount(int count) {
		mColumnCount = count;
		requestLayout();
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
			setHeaderVisible(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("上拉加载更多");
		}
	}

	/** 取出适配器的全部条目; reuse 时旧条目作为 convertView */
	private void rebuild(boolean reuse) {
		List<View> old = new ArrayList<View>(mItemViews);
		for (View v : old) {
			removeViewInLayout(v);
		}
		mItemViews.clear();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convert = reuse && i < old.size() ? old.get(i) : null;
			View child = mAdapter.getView(i, convert, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			mItemViews.add(child);
		}
		updateFooter();
		requestLayout();
		invalidate();
	}

	private void updateFooter() {
		mFooterContent.setVisibility(mPullLoadEnable && !mItemViews.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int colWidth = inner / mColumnCount;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		mHeaderView.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY), unspecified);
		mFooterView.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY), unspecified);
		for (View v : mItemViews) {
			if (v.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = v.getLayoutParams();
			int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: unspecified;
			v.measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY), heightSpec);
		}

		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = resolveSize(placeChildren(false), heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mContentHeight = placeChildren(true);
		scrollTo(0, clampScroll(getScrollY()));
	}

	/**
	 * Puts the header right above the rows, each row in the shortest column, the footer below the
	 * longest column. Returns the content height.
	 */
	private int placeChildren(boolean doLayout) {
		int left = getPaddingLeft();
		int inner = mHeaderView.getMeasuredWidth();
		int colWidth = inner / mColumnCount;
		int top = getPaddingTop() + mHeaderVisible;
		if (doLayout) {
			mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(), left + inner, top);
		}

		int[] columns = new int[mColumnCount];
		for (int c = 0; c < mColumnCount; c++) {
			columns[c] = top;
		}
		for (View v : mItemViews) {
			if (v.getVisibility() == View.GONE) {
				continue;
			}
			int shortest = 0;
			for (int c = 1; c < mColumnCount; c++) {
				if (columns[c] < columns[shortest]) {
					shortest = c;
				}
			}
			int x = left + shortest * colWidth;
			if (doLayout) {
				v.layout(x, columns[shortest], x + v.getMeasuredWidth(), columns[shortest] + v.getMeasuredHeight());
			}
			columns[shortest] += v.getMeasuredHeight();
		}

		int bottom = top;
		for (int c = 0; c < mColumnCount; c++) {
			bottom = Math.max(bottom, columns[c]);
		}
		if (doLayout) {
			mFooterView.layout(left, bottom, left + inner, bottom + mFooterView.getMeasuredHeight());
		}
		return bottom + mFooterView.getMeasuredHeight() + getPaddingBottom();
	}

	private int clampScroll(int y) {
		int max = Math.max(0, mContentHeight - getHeight());
		return Math.max(0, Math.min(y, max));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag();
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev.getX(), y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				if (Math.abs(y - mDownY) <= mTouchSlop) {
					break;
				}
				startDrag();
			}
			drag(y - mLastY);
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				endDrag(true);
			} else if (Math.abs(ev.getX() - mDownX) <= mTouchSlop) {
				tap(ev.getX(), y);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				endDrag(false);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void startGesture(float x, float y) {
		mDownX = x;
		mDownY = y;
		mLastY = y;
		mDragging = false;
		mPulling = false;
		mPullDistance = 0;
	}

	private void startDrag() {
		mDragging = true;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/** dy > 0: 手指往下 */
	private void drag(float dy) {
		if (mPulling || (getScrollY() == 0 && dy > 0 && !mRefreshing && !mLoading)) {
			mPulling = true;
			mPullDistance = Math.max(0, mPullDistance + dy);
			setHeaderVisible((int) (mPullDistance / RATIO));
			mHeaderHint.setText(mHeaderVisible >= mHeaderView.getMeasuredHeight() ? "松开刷新" : "下拉刷新");
			return;
		}
		scrollTo(0, clampScroll(getScrollY() - Math.round(dy)));
	}

	private void endDrag(boolean released) {
		mDragging = false;
		if (mPulling) {
			mPulling = false;
			int headerHeight = mHeaderView.getMeasuredHeight();
			if (released && mHeaderVisible >= headerHeight && mListener != null) {
				mRefreshing = true;
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderHint.setText("正在刷新...");
				setHeaderVisible(headerHeight);
				mListener.onRefresh();
			} else {
				mHeaderHint.setText("下拉刷新");
				setHeaderVisible(0);
			}
			return;
		}
		// 往上拖动后松手
		if (released && mLastY < mDownY) {
			checkLoadMore();
		}
	}

	private void checkLoadMore() {
		if (!mPullLoadEnable || mListener == null || mLoading || mRefreshing || mItemViews.isEmpty()) {
			return;
		}
		// 底部还没露出来
		if (getScrollY() + getHeight() <= mFooterView.getTop()) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		mListener.onLoadMore();
	}

	private void tap(float x, float y) {
		int cx = (int) x + getScrollX();
		int cy = (int) y + getScrollY();
		for (int i = 0; i < mItemViews.size(); i++) {
			View v = mItemViews.get(i);
			if (v.getVisibility() == View.VISIBLE && cx >= v.getLeft() && cx < v.getRight() && cy >= v.getTop()
					&& cy < v.getBottom()) {
				playSoundEffect(SoundEffectConstants.CLICK);
				performItemClick(v, i + 1, mAdapter.getItemId(i));
				return;
			}
		}
	}

	private void setHeaderVisible(int height) {
		mHeaderVisible = height;
		requestLayout();
	}
}
