/*
 * Refreshes whichever main-screen tab is selected, choosing what to refresh from the index
 * returned by getCurrentTab.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.RefreshCallback;

/**
 * 描述：刷新主界面当前的页：书架重读，书城网页和资讯当前栏目重新载入，个人页更新用户信息
 */
final class MainRefreshCallback implements RefreshCallback {
    final LocalMainActivity activity;

    MainRefreshCallback(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void refresh() {
        // Indices 0 to 3 map to the shelf, the web page, the news view and the settings view; any
        // other index refreshes nothing.
        switch (activity.getCurrentTab()) {
            case 0:
                BookshelfController.refresh();
                break;
            case 1:
                activity.webPage.refresh();
                break;
            case 2:
                activity.newsView.refresh();
                break;
            case 3:
                // The settings view is reached through a static field of the activity, and its
                // onResume serves as the refresh.
                LocalMainActivity.settingsView.onResume();
                break;
            default:
                break;
        }
    }
}
