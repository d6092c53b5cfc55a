/*
 * Horizontally scrolling strip of tabs built from a BaseTabAdapter. setAdapter registers a
 * TabDataObserver on the adapter and rebuilds the strip through refreshTabs. Each tab gets a
 * TabClickListener with its index. selectTab highlights one tab and scrolls it toward the middle,
 * and because TabViewPager sets viewPager, a rebuild reselects the pager's current page.
 */
package com.neusoft.qixuetong.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.neusoft.qixuetong.ui.adapter.BaseTabAdapter;
import com.mirotra.client.R;

/**
 * 描述：可横向滚动的页签栏。页签视图取自适配器，数据变化时重建；点选页签时翻到对应的页。
 */
final class TabView extends HorizontalScrollView
{
    private final LinearLayout tabs;

    private BaseTabAdapter adapter;

    /**
     * One observer kept for the view's lifetime, so the old adapter can be unregistered before a
     * new one is attached.
     */
    private final TabDataObserver observer = new TabDataObserver(this, (byte) 0);

    ViewPager viewPager;

    VerticalViewPager verticalViewPager;

    TabView(Context context)
    {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setBackgroundResource(R.color.title_bar_bg);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * tabAdapter must not be null, because it is registered and counted right away.
     */
    void setAdapter(BaseTabAdapter tabAdapter)
    {
        if (adapter != null)
        {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = tabAdapter;
        adapter.registerDataSetObserver(observer);
        refreshTabs();
    }

    /**
     * 按适配器重建全部页签
     */
    void refreshTabs()
    {
        tabs.removeAllViews();
        // 12 dp of side padding converted to pixels; at density 2.0 that is 24 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View tab = adapter.getView(i, null, tabs);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new TabClickListener(this, i));
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Keeps the highlight on the pager's current page after a rebuild; with no pager the first
        // tab is selected.
        selectTab(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    /**
     * 把第index个页签显示为选中，并滚到可见处
     */
    void selectTab(int index)
    {
        for (int i = 0; i < tabs.getChildCount(); i++)
        {
            View tab = tabs.getChildAt(i);
            tab.setSelected(i == index);
            // Unselected tabs are dimmed to 60% opacity.
            tab.setAlpha(i == index ? 1f : 0.6f);
            if (i == index)
            {
                // Centres the tab in the strip, clamped at 0: with left 500, tab width 100 and
                // strip width 400, the scroll x is 500 - 150 = 350. An index outside the range
                // selects nothing and does not scroll.
                smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
            }
        }
    }
}
