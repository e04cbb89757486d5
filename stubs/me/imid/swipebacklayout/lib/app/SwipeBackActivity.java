// Stand-in for the swipe-back library's activity: a swipe to the right from the left edge closes the screen.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

public class SwipeBackActivity extends FragmentActivity {

	private static final float EDGE_DP = 20;

	private boolean mSwipeBackEnable = true;
	private boolean mTracking;
	private float mDownX;
	private float mDownY;

	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackEnable = enable;
		mTracking = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mSwipeBackEnable) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mTracking = mDownX <= EDGE_DP * getResources().getDisplayMetrics().density;
				break;
			case MotionEvent.ACTION_UP:
				if (mTracking) {
					mTracking = false;
					float dx = ev.getX() - mDownX;
					float dy = Math.abs(ev.getY() - mDownY);
					int width = getWindow().getDecorView().getWidth();
					// Unlike the real swipe-back library, where the page slides with the finger,
					// this stub only closes the screen when the finger lifts.
					if (dx > width / 3f && dx > dy) {
						// 子控件收到取消, 不会当作点击
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(ev);
						finish();
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mTracking = false;
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
