/*
 * Vertical layout with a TabView tab bar 44 dp high above a ViewPager that fills the rest.
 * setAdapter gives the page adapter to the pager, wraps it in a TabTitleAdapter for the tab bar,
 * and then sends TabVisibilityHandler a message chosen by the page count.
 */
package com.neusoft.qixuetong.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.neusoft.qixuetong.ui.adapter.BasePagerAdapter;

/**
 * 描述：上面是页签栏（tabBar），下面是页的内容（contentView）。只有一页时不显示页签栏。
 */
class TabViewPager extends LinearLayout
{
    final TabView tabBar;

    final ViewPager contentView;

    private final Handler visibilityHandler = new TabVisibilityHandler(this);

    TabViewPager(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        tabBar = new TabView(context);
        contentView = new ViewPager(context);
        // A generated id gives the pager a unique id, which fragment pager adapters use as the
        // container for their pages.
        contentView.setId(View.generateViewId());
        tabBar.viewPager = contentView;
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (44 * context.getResources().getDisplayMetrics().density)));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * 设置页的内容，页签取各页的标题
     */
    final void setAdapter(BasePagerAdapter adapter)
    {
        contentView.setAdapter(adapter);
        tabBar.setAdapter(new TabTitleAdapter(this, adapter));
        visibilityHandler.sendEmptyMessage(adapter.getCount() > 1 ? 3 : 0);
    }
}
