/*
 * The implementer must call finishRefresh afterwards, or further pulls stay blocked.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 描述：下拉刷新（PullRefreshLayout）拉到位放开时的回调
 */
public interface WebPageCallbacks {
    void pullRefreshStart();
}
