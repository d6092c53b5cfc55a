/*
 * Forwards a bottom-tab selection to the main activity. The pager moves to the tab's page first,
 * then activity.onTabChanged runs with the same index.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.TabChangeListener;

/**
 * 描述：底部导航栏点选页签：翻到该页并切换标题栏等
 */
final class BottomTabChangeListener implements TabChangeListener {
    final LocalMainActivity activity;

    BottomTabChangeListener(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(int index) {
        activity.viewPager.setCurrentPage(index);
        activity.onTabChanged(index);
    }
}
