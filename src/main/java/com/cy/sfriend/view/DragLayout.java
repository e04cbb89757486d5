package com.cy.sfriend.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 侧滑菜单: child 0 is the menu, child 1 the page. The page slides right by 70% of the width.
 * A drag to the right that starts in the left 30% opens it; a drag to the left or a tap on the
 * page closes it. On release it settles by a ValueAnimator.
 */
public class DragLayout extends FrameLayout {

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	private static final float RANGE_RATIO = 0.7f; // 页面滑动距离占宽度比例
	private static final float EDGE_RATIO = 0.3f; // 关闭时可开始拖动的左侧区域
	private static final int DURATION = 250;

	private DragListener mListener;
	private View mIgnoreView;
	private ImageView mArrow;
	private boolean mDragable = true;

	private float mRange;
	private float mOffset;
	private boolean mOpen; // 当前或正在前往的状态
	private boolean mNotifiedOpen; // 最后一次通知的状态
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final float mMinFling;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY;
	private float mDragStartX, mDragStartOffset;
	private boolean mCandidate; // 本次手势可能是拖动
	private boolean mOnPage; // 打开时按在页面上
	private boolean mDragging;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMinFling = 400 * context.getResources().getDisplayMetrics().density;
	}

	public void setDragListener(DragListener listener) {
		mListener = listener;
	}

	public void setIgnoreView(View view) {
		mIgnoreView = view;
	}

	public void setDrawerArrow(ImageView arrow) {
		mArrow = arrow;
		if (mArrow != null) {
			mArrow.setRotation(90 * getPercent());
		}
	}

	public void setDragable(boolean dragable) {
		mDragable = dragable;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void openOrClose() {
		settle(!mOpen);
	}

	public void close() {
		settle(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRange = w * RANGE_RATIO;
		cancelAnimator();
		setOffset(mOpen ? mRange : 0);
	}

	private float getPercent() {
		if (mRange <= 0) {
			return mOpen ? 1f : 0f;
		}
		return mOffset / mRange;
	}

	private void setOffset(float offset) {
		mOffset = offset;
		float percent = getPercent();
		View menu = getChildAt(0);
		View page = getChildAt(1);
		if (page != null) {
			page.setTranslationX(offset);
		}
		if (menu != null) {
			// 关闭时菜单不可见, 也不接收触摸
			menu.setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
			menu.setAlpha(0.3f + 0.7f * percent);
			menu.setTranslationX(-mRange / 4 * (1 - percent));
		}
		if (mArrow != null) {
			mArrow.setRotation(90 * percent);
		}
		if (mListener != null) {
			mListener.onDrag(percent);
		}
		if (percent >= 1f && !mNotifiedOpen) {
			mNotifiedOpen = true;
			if (mListener != null) {
				mListener.onOpen();
			}
		} else if (percent <= 0f && mNotifiedOpen) {
			mNotifiedOpen = false;
			if (mListener != null) {
				mListener.onClose();
			}
		}
	}

	private void cancelAnimator() {
		if (mAnimator != null) {
			ValueAnimator animator = mAnimator;
			mAnimator = null;
			animator.cancel();
		}
	}

	/** 动画移到打开或关闭的位置; 未布局时立即生效 */
	private void settle(boolean open) {
		cancelAnimator();
		mOpen = open;
		final float target = open ? mRange : 0;
		if (mRange <= 0 || mOffset == target) {
			setOffset(target);
			return;
		}
		long duration = (long) (DURATION * Math.abs(target - mOffset) / mRange);
		final ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target);
		animator.setDuration(Math.max(duration, 50));
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (mAnimator == animator) {
					setOffset((Float) animation.getAnimatedValue());
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator == animator) {
					mAnimator = null;
					setOffset(target);
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	/** 按下: 决定本次手势是否可能属于菜单 */
	private boolean onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mOnPage = mOffset > 0 && mDownX >= mOffset;
		mCandidate = mOnPage
				|| (mDragable && !mOpen && mDownX < getWidth() * EDGE_RATIO && !inIgnoreView(mDownX, mDownY));
		releaseTracker();
		return mCandidate;
	}

	/** 移动: 超过 touch slop 的水平移动开始拖动, 竖直移动放弃 */
	private boolean checkDragStart(MotionEvent ev) {
		if (!mCandidate || mDragging) {
			return mDragging;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		float adx = Math.abs(dx), ady = Math.abs(dy);
		if (adx > mTouchSlop && adx > ady && (mOnPage || dx > 0)) {
			cancelAnimator();
			mDragging = true;
			mDragStartX = ev.getX();
			mDragStartOffset = mOffset;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (ady > mTouchSlop && ady > adx && !mOnPage) {
			mCandidate = false;
		}
		return mDragging;
	}

	private boolean inIgnoreView(float x, float y) {
		if (mIgnoreView == null || !mIgnoreView.isShown()) {
			return false;
		}
		int[] self = new int[2];
		int[] other = new int[2];
		getLocationInWindow(self);
		mIgnoreView.getLocationInWindow(other);
		float left = other[0] - self[0];
		float top = other[1] - self[1];
		return x >= left && x < left + mIgnoreView.getWidth()
				&& y >= top && y < top + mIgnoreView.getHeight();
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void dragTo(float x) {
		float offset = mDragStartOffset + x - mDragStartX;
		setOffset(Math.max(0, Math.min(mRange, offset)));
	}

	private void releaseTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			trackVelocity(ev);
			// 打开时按在页面上的手势全部归菜单 (点击关闭)
			return mOnPage;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			return checkDragStart(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mCandidate = false;
			mDragging = false;
			releaseTracker();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 拦截了按下事件, 或没有子 View 消费它
			boolean take = onDown(ev);
			if (take) {
				trackVelocity(ev);
			}
			return take;
		case MotionEvent.ACTION_MOVE:
			if (!mCandidate) {
				return false;
			}
			trackVelocity(ev);
			if (checkDragStart(ev)) {
				dragTo(ev.getX());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				trackVelocity(ev);
				dragTo(ev.getX());
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				if (vx > mMinFling) {
					settle(true);
				} else if (vx < -mMinFling) {
					settle(false);
				} else {
					settle(mOffset > mRange / 2);
				}
			} else if (mOnPage) {
				// 点击页面关闭菜单
				settle(false);
			}
			mCandidate = false;
			mDragging = false;
			releaseTracker();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle(mOffset > mRange / 2);
			}
			mCandidate = false;
			mDragging = false;
			releaseTracker();
			return true;
		default:
			return mCandidate;
		}
	}
}
