/*
 * Moves a TabView's pager to the tab index given at construction, then marks that tab selected;
 * selectTab runs even when neither pager is set.
 */
package com.neusoft.qixuetong.ui;

import android.view.View;

final class TabClickListener implements android.view.View.OnClickListener
{

    final TabView tabView;

    TabClickListener(TabView tabView,int index)
    {
        super();
        this.tabView = tabView;
        this.index = index;
    }

    public final void onClick(View view)
    {
        // The horizontal ViewPager takes precedence; the vertical pager is moved only when there
        // is no horizontal one.
        if(tabView.viewPager != null)
            tabView.viewPager.setCurrentItem(index);
        else
        if(tabView.verticalViewPager != null)
            tabView.verticalViewPager.setCurrentItem(index);
        tabView.selectTab(index);
    }

    private final int index;
}
