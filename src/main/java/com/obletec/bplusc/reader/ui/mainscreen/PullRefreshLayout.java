/*
 * Wraps a content view under a header that starts at zero height and grows as the user drags down.
 * Interception begins only while the target view cannot scroll further up. From then on,
 * onTouchEvent sizes the header, and on release it either starts a refresh through the callbacks
 * or collapses the header. The refreshing flag blocks new drags until finishRefresh resets it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 描述：下拉刷新。target（列表或网页）已在顶部时向下拉出头部，拉过头部高度后放开即开始刷新
 * （callbacks.pullRefreshStart），刷新结束由finishRefresh收起头部。
 */
public final class PullRefreshLayout extends LinearLayout {
    private final LinearLayout header;

    private final int headerHeight;

    private final int touchSlop;

    private View target;

    private WebPageCallbacks callbacks;

    private float downY;

    private boolean dragging;

    private boolean refreshing;

    public PullRefreshLayout(Context context, View content, View target, WebPageCallbacks callbacks) {
        super(context);
        setOrientation(VERTICAL);
        this.target = target;
        this.callbacks = callbacks;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The refresh threshold in pixels is 60 dp, for example 120 px at density 2.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.addView(new ProgressBar(context));
        // At zero height the header is hidden until a drag resizes it through its layout params.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || target == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each gesture starts undecided; it becomes a drag only after a downward move past
                // the slop.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 目标已在顶部且向下拉过触摸阈值时接管
                if (ev.getY() - downY > touchSlop && !target.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child and routes it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The header height is half the finger travel, clamped between 0 and twice
                // headerHeight. With headerHeight at 120 px, a 300 px drag gives 150 px, and a 600
                // px drag stops at 240 px.
                setHeaderHeight((int) Math.min(Math.max(0, (ev.getY() - downY) / 2), headerHeight * 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The 300 px drag above leaves 150, which is at least 120, so the header snaps to
                // 120 and the refresh starts. A 200 px drag leaves 100, and the header collapses.
                // Without callbacks the header always collapses.
                if (header.getLayoutParams().height >= headerHeight && callbacks != null) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    callbacks.pullRefreshStart();
                }
                else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    /**
     * 刷新结束，收起头部
     */
    public void finishRefresh() {
        refreshing = false;
        dragging = false;
        setHeaderHeight(0);
    }

    public void release() {
        target = null;
        callbacks = null;
    }
}
