/*
 * Hosts the main screen's pages and switches them only from code. Both touch handlers return
 * false, so a finger swipe never turns the page, and touches reach the page content instead.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 描述：主界面的四页。各页一直保留；只由底部导航栏切换（setCurrentPage），不随手指滑动翻页，
 * 以免页内的横向滑动（书架、网页）被当作翻页。
 */
public final class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initPager() {
        // With four pages, a limit of three on each side keeps every page alive once it has been
        // created.
        setOffscreenPageLimit(3);
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        setAdapter(adapter);
    }

    public void setCurrentPage(int index) {
        // Passing false jumps straight to the page without the scroll animation.
        setCurrentItem(index, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
