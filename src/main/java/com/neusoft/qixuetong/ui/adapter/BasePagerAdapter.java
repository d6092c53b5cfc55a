/*
 * Fragment-state pager adapter whose subclasses must supply each page's title as a String for the
 * tab bar.
 */
package com.neusoft.qixuetong.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * 描述：以片段为页的页签内容，各页带标题（页签上显示）
 */
public abstract class BasePagerAdapter extends FragmentStatePagerAdapter {
    public BasePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public abstract String getPageTitle(int position);
}
