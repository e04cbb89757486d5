/*
 * Collapses a header by moving it up as the user drags, while registered views shrink and slide
 * onto target views, other views fade and text turns from black to white. move applies a drag
 * offset directly, and openOrClose then animates to fully open or fully closed. Both use a
 * progress fraction, moveY over locY, where locY is the largest vertical gap between a start view
 * and its end view, measured by prepare. Positions and size ratios are measured lazily on each
 * AnimView, so they are only correct once layout has run. An optional follow view gets the same
 * vertical translation.
 */
package com.cy.sfriend.view.shrink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.sfriend.util.DensityUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * moveY 整体移动的Y值
 * move 通过移动和手势操作
 * openOrClose 是否关闭
 * addAnimView 添加会移动和缩放的View
 */
public class ShrinkHeadView extends RelativeLayout {
    private GestureDetectorCompat checkDetector;
    private List<AnimView> animViews;
    private List<View> alphaViews;
    private List<TextView> txts;
    private List<AnimView> scrollXViews;
    private View followView;
    /**
     * moveY is the current translation, from -locY when closed to 0 when open.
     */
    float moveY, down;
    /**
     * Largest upward distance in pixels from a start view to its end view; progress is measured
     * against it.
     */
    private int locY;
    private int statusBarHeight;
    private boolean isClose;

    public ShrinkHeadView(Context context) {
        super(context);
        init(context);
    }

    public ShrinkHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public ShrinkHeadView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        checkDetector = new GestureDetectorCompat(context, new YCheckScrollDetector());
        statusBarHeight = DensityUtil.getStatusBarHeight(context);
        animViews = new ArrayList<AnimView>();
        alphaViews = new ArrayList<View>();
        scrollXViews = new ArrayList<AnimView>();
        txts = new ArrayList<TextView>();
        isClose = false;
    }

    /**
     * The end view is only a position target, so it is hidden; a duplicate id is not added again,
     * but its end view is still hidden.
     */
    public void addAnimView(View s, View e) {
        AnimView anim = new AnimView(s, e);
        e.setVisibility(View.INVISIBLE);
        if (!animViews.contains(anim))
            animViews.add(anim);
    }

    public void addAlpha(View e) {
        alphaViews.add(e);
    }

    public void addTextView(TextView e) {
        txts.add(e);
    }

    /**
     * These views animate like the anim views, but prepare does not count them when working out
     * locY.
     */
    public void addScrollXView(View s, View e) {
        AnimView anim = new AnimView(s, e);
        e.setVisibility(View.INVISIBLE);
        if (!scrollXViews.contains(anim))
            scrollXViews.add(anim);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Forwards each scroll step to move, then reports whether the step is mostly vertical.
     */
    class YCheckScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            move(distanceY);
            Log.d("TEST", ">>check:" + (distanceY != 0) + "," + (Math.abs(distanceY) > Math.abs(distanceX)));
            return Math.abs(distanceY) > 0 && Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    /**
     * Settles to whichever end is nearer: with locY 200, moveY -80 is above -100 and opens to 0,
     * while moveY -150 closes to -200.
     */
    public void openOrClose() {
        boolean isAuto = moveY > -locY * 0.5;
        isClose = !isAuto;
        smoothScrollY(moveY, isAuto ? 0 : -locY);
    }

    private void smoothScrollY(float start, float end) {
        // Two milliseconds per pixel left to travel: 120 pixels give 240 ms.
        long ts = (long) (2 * Math.abs(start - end));
        ObjectAnimator.ofFloat(this, "translationY", start, end).setDuration(ts).start();
        // moveY jumps to the target at once, so a drag during the animation starts from the end
        // state.
        moveY = end;
        boolean isOpen = end == 0;
        // Progress at the start, from 0 when open to 1 when closed, so every animation starts from
        // what move last applied.
        float scale = Math.abs(start) / locY;
        smoothAlpha(scale, ts, isOpen);
        smoothColor(scale, ts, isOpen);
        smoothScrollX(scale, ts, isOpen);
        for (AnimView av : animViews) {
            checkInit(av);
            int offX = av.endP.x - av.startP.x;
            // Final translation when closed: with offX 100 and scaleX 0.5, tx is 100 - 25 = 75.
            float tx = offX - (offX - offX * av.scaleX) / 2;
            AnimatorSet as = new AnimatorSet();
            as.playTogether(
                    ObjectAnimator.ofFloat(av.startView, "scaleX", 1 - (1 - av.scaleX) * scale, isOpen ? 1 : av.scaleX),
                    ObjectAnimator.ofFloat(av.startView, "scaleY", 1 - (1 - av.scaleY) * scale, isOpen ? 1 : av.scaleY),
                    ObjectAnimator.ofFloat(av.startView, "translationX", offX * scale - (offX - offX * av.scaleX) / 2 * scale, isOpen ? 0 : tx)
            );
            as.setDuration(ts).start();

        }
        if (followView != null) {
            ObjectAnimator.ofFloat(followView, "translationY", start, end).setDuration(ts).start();
        }
    }

    /**
     * Called on every move; positions already cached are kept. With a start view at y 300 and its
     * end view at y 60, locY becomes 240. tempMax starts at 0, so end views below their start
     * views add nothing.
     */
    public void prepare() {
        int tempMax = 0;
        for (AnimView animView : animViews) {
            if (animView.startP == null) {
                int[] loc = new int[2];
                animView.startView.getLocationInWindow(loc);
                animView.startP = new Point(loc[0], loc[1]);
            }
            if (animView.endP == null) {
                int[] loc = new int[2];
                animView.endView.getLocationInWindow(loc);
                animView.endP = new Point(loc[0], loc[1]);
            }
            tempMax = Math.max(animView.startP.y - animView.endP.y, tempMax);
        }
        locY = tempMax;
    }

    public void followMove(View v) {
        followView = v;
    }

    public boolean isClose() {
        return isClose;
    }

    public void move(float dy) {
        prepare();
        // dy is positive for an upward drag, so subtracting it moves the header up with negative
        // translation.
        moveY += -dy;
        // Past the closed limit only the state is clamped; the views keep what the previous call
        // applied.
        if (moveY < -locY) {
            isClose = true;
            moveY = -locY;
        } else {
            isClose = false;
            if (moveY > 0)
                moveY = 0;
            ViewHelper.setTranslationY(this, moveY);
            if (followView != null)
                ViewHelper.setTranslationY(followView, moveY);
            float scale = Math.abs(moveY) / locY;
            alpha(scale);
            color(scale);
            scrollX(scale);
            for (AnimView av : animViews) {
                checkInit(av);
                int offX = av.endP.x - av.startP.x;
                // Scale goes linearly from 1 at progress 0 to the cached ratio at progress 1.
                ViewHelper.setScaleX(av.startView, 1 - (1 - av.scaleX) * scale);
                ViewHelper.setScaleY(av.startView, 1 - (1 - av.scaleY) * scale);
                // With offX 100, scaleX 0.5 and progress 0.4, tx is 40 - 10 = 30; at progress 1 it
                // matches the closed value used in smoothScrollY.
                float tx = offX * scale - (offX - offX * av.scaleX) / 2 * scale;
                ViewHelper.setTranslationX(av.startView, tx);
            }
        }
    }

    /**
     * A ratio of 0 counts as not yet measured. Example: an end view 60 wide over a start view 120
     * wide gives scaleX 0.5.
     */
    private void checkInit(AnimView av) {
        if (av.startP == null) {
            int[] loc = new int[2];
            av.startView.getLocationInWindow(loc);
            av.startP = new Point(loc[0], loc[1]);
        }
        if (av.endP == null) {
            int[] loc = new int[2];
            av.endView.getLocationInWindow(loc);
            av.endP = new Point(loc[0], loc[1]);
        }
        if (av.scaleX == 0)
            av.scaleX = av.endView.getWidth() / (float) av.startView
                    .getWidth();
        if (av.scaleY == 0)
            av.scaleY = av.endView.getHeight() / (float) av.startView
                    .getHeight();
    }

    private void alpha(float scale) {
        for (View v : alphaViews) {
            // The 1.5 factor fades views out fully at two thirds of the way: progress 0.4 gives
            // alpha 0.4.
            float ps = 1f - 1.5f * scale;
            if (ps < 0)
                ps = 0;
            ViewHelper.setAlpha(v, ps);
        }
    }

    private void color(float scale) {
        // Text goes from black when open to white when closed; progress 0.5 gives gray 127.
        int a = (int) (255 * scale);
        int c = Color.rgb(a, a, a);
        for (TextView txt : txts)
            txt.setTextColor(c);
    }

    /**
     * Applies to scroll X views the same scale and translation formulas that move uses for anim
     * views.
     */
    private void scrollX(float scale) {
        for (AnimView av : scrollXViews) {
            checkInit(av);
            int offX = av.endP.x - av.startP.x;
            ViewHelper.setScaleX(av.startView, 1 - (1 - av.scaleX) * scale);
            ViewHelper.setScaleY(av.startView, 1 - (1 - av.scaleY) * scale);
            float tx = offX * scale - (offX - offX * av.scaleX) / 2 * scale;
            ViewHelper.setTranslationX(av.startView, tx);
        }
    }

    private void smoothAlpha(float start, long ts, boolean isOpen) {
        // Starts from the alpha that alpha() gives at this progress, so the fade carries on
        // without a jump.
        float ps = 1f - 1.5f * start;
        if (ps < 0)
            ps = 0;
        for (View v : alphaViews) {
            ObjectAnimator.ofFloat(v, "alpha", ps, isOpen ? 1 : 0).setDuration(ts).start();
        }
    }

    private void smoothColor(float scale, long ts, boolean isOpen) {
        int a = (int) (255 * scale);
        int sc = Color.rgb(a, a, a);
        // The end colors equal what color() gives at progress 0 and 1.
        int ec = isOpen ? Color.BLACK : Color.WHITE;
        for (TextView txt : txts) {
            ObjectAnimator aColor = ObjectAnimator.ofInt(txt, "textColor", sc, ec).setDuration(ts);
            // textColor is a packed ARGB int, so each channel must be blended on its own rather
            // than the whole int at once.
            aColor.setEvaluator(new ArgbEvaluator());
            aColor.start();
        }
    }

    private void smoothScrollX(float scale, long ts, boolean isOpen) {
        for (AnimView av : scrollXViews) {
            checkInit(av);
            int offX = av.endP.x - av.startP.x;
            float tx = offX - (offX - offX * av.scaleX) / 2;
            AnimatorSet as = new AnimatorSet();
            as.playTogether(
                    ObjectAnimator.ofFloat(av.startView, "scaleX", 1 - (1 - av.scaleX) * scale, isOpen ? 1 : av.scaleX),
                    ObjectAnimator.ofFloat(av.startView, "scaleY", 1 - (1 - av.scaleY) * scale, isOpen ? 1 : av.scaleY),
                    ObjectAnimator.ofFloat(av.startView, "translationX", offX * scale - (offX - offX * av.scaleX) / 2 * scale, isOpen ? 0 : tx)
            );
            as.setDuration(ts).start();

        }
    }
}
