/*
 * Hosts a ShrinkHeadView and a ShrinkContentView and turns vertical drags into header collapse.
 * onInterceptTouchEvent takes over a gesture once it passes the touch slop in the direction that
 * would change the header state, but only while the listener reports the content at its top.
 * onTouchEvent then feeds each move to the head and settles it open or closed when the finger
 * lifts or the gesture is cancelled. The content view is made to follow the head and is sized to
 * the screen after its first layout.
 */
package com.cy.sfriend.view.shrink;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.cy.sfriend.util.DensityUtil;
import com.cy.sfriend.util.L;

/**
 * 监听全局布局完成
 * 自重定义topbar
 * 注意：内容必须为 1:--> shrinkHeadView 2:-->ContentView
 * isClose
 * setPullDownEnable
 * onContentTopListener:headIsClose,isContentTop
 */
public class ShrinkParent extends LinearLayout {
    float down;
    private ShrinkHeadView headView;
    private Context mContext;
    private int statusBarHeight;
    private int titleBarHeight;
    private int touchSlop;
    /**
     * Called on every down and on moves past the slop, so it must be set before touches arrive.
     */
    private OnContentTopListener listener;

    public void setOnContentTopListener(OnContentTopListener listener) {
        this.listener = listener;
    }

    /**
     * isContentTop tells whether the content is at its top; headIsClose receives the header state
     * at each touch down.
     */
    public interface OnContentTopListener {
        boolean isContentTop();

        void headIsClose(boolean isClose);
    }

    public ShrinkParent(Context context) {
        this(context, null);
    }

    public ShrinkParent(final Context context,
                        AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        statusBarHeight = DensityUtil.getStatusBarHeight(mContext);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        L.i(">>touchSlop:" + touchSlop);
    }

    public void setTitleBarHeightByDp(int dp) {
        titleBarHeight = DensityUtil.dip2px(mContext, dp);
    }

    /**
     * Children are found by type; a head view must be present, since followMove is called on it,
     * and if several content views exist only the last one follows.
     */
    @Override
    protected void onFinishInflate() {
        View layContent = null;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (item instanceof ShrinkHeadView) {
                headView = (ShrinkHeadView) item;
            } else if (item instanceof ShrinkContentView) {
                layContent = item;
                // The listener removes itself on its first call, so change runs once, after the
                // content has been measured.
                item.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                item.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                change(item);
                            }
                        });
            }
        }
        headView.followMove(layContent);
        super.onFinishInflate();
    }

    public void change(View v) {
        int[] size = DensityUtil.getSize(mContext);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // The content fills the screen height below the status bar and title bar. Example: screen
        // 1920, status bar 75 and title bar 144 give 1701. setTitleBarHeightByDp must be called
        // before the first layout.
        params.height = size[1] - titleBarHeight - statusBarHeight;
        v.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down is never intercepted, so children still get the whole gesture until a move
                // qualifies.
                listener.headIsClose(headView.isClose());
                down = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float disY = ev.getY() - down;
                if (Math.abs(disY) > touchSlop) {
                    // down is reset each time the slop is passed, so disY measures from the last
                    // reset point.
                    down = ev.getY();
                    Log.i("TESt", ">>>onInterceptTouchEvent:" + listener.isContentTop() + "," + disY + "," + touchSlop + "," + isClose());
                    // Intercepts an upward drag while open or a downward drag while closed: with
                    // slop 24, disY -30 on an open header is taken.
                    if (listener.isContentTop() && (disY < -touchSlop && !isClose() || disY > touchSlop && isClose())) {
                        return true;
                    }
                }
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("TESt", ">>>onTouchEvent:" + event.getAction());
        // Positive for upward movement, matching move; the first event after interception measures
        // from the down set while intercepting.
        float disY = down - event.getY();
        down = event.getY();
        headView.move(disY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel snaps the header to the nearer end.
                headView.openOrClose();
                break;
        }
        return super.onTouchEvent(event);
    }

    public boolean isClose() {
        return headView.isClose();
    }

    /**
     * desc:是否允许下拉
     */
    public void setPullDownEnable(boolean able) {

    }
}
