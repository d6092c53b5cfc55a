/*
 * When the loading screen is cancelled, marks the owner's request as cancelled, hides its hints
 * and redraws it with a null result.
 */
package com.obletec.bplusc.recentlyread;

import com.obletec.bplusc.reader.ui.mainscreen.LoadingScreenCallback;

/**
 * 描述：取消加载：去掉提示，显示本地的最近阅读；还在途中的应答到来时只重画
 */
final class RecentlyReadLoadingCallback implements LoadingScreenCallback
{
    final RecentlyReadView owner;

    RecentlyReadLoadingCallback(RecentlyReadView owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCancel()
    {
        owner.requestCancelled = true;
        owner.hideAllHints();
        owner.refreshView(null);
    }
}
