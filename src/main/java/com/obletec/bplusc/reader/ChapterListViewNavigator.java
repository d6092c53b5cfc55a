/*
 * Handles page changes for ChapterListView, where mLoadState holds the current page, mToolsBar the
 * previous one and mTotalPages the count. Each method acts only online, showing a toast otherwise,
 * and only when mRefreshState is 0. It then moves the page, updates the page bar for the step
 * methods and starts a refresh. A report is sent only when mChapterListRsp is null after a step.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.widget.ScrollListener;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.mirotra.client.R;

// 分页
final class ChapterListViewNavigator implements ScrollListener {
    final ChapterListView listView;

    ChapterListViewNavigator(final ChapterListView listView) {
        this.listView = listView;
    }

    /**
     * Jumps to the given page. It is ignored while a refresh is running (mRefreshState != 0) or
     * when page is already the current page. Offline it only shows a toast.
     */
    @Override
    public void onChapterChange(int page, int flag) {
        if(NetworkManager.getInstance().isNetworkAvailable()) {
            if (listView.mRefreshState == 0 && listView.mLoadState != page) {
                // Unlike the step methods, a direct jump resets the list and does not set the page
                // bar.
                listView.resetList();
                listView.mToolsBar = listView.mLoadState;
                listView.mLoadState = page;
                // 进入刷新状态
                listView.refresh();
            }
        } else {
            Toast.makeText(listView.mContext, listView.mContext.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void gotoPrevChapter2() {
    	Logger.debug("ChapterListView", "BookChapterList.gotoPrevChapter() entered, isOnLine=" + listView.mIsOnline);
    	
    	if (NetworkManager.getInstance().isNetworkAvailable()) {
            if (listView.mRefreshState == 0) {// 完成更新后才响应加载
                listView.mToolsBar = listView.mLoadState;
                // From page 1 the step gives 0, which is set back to 1 with no refresh, while
                // mToolsBar has already become 1.
                listView.mLoadState--;
                if (listView.mLoadState <= 0) {
                    listView.mLoadState = 1;
                    return;
                }
                // 跳转获取位置和页码
                listView.mPageBar.setCurrentPage(listView.mLoadState);
                // 进入刷新状态
                listView.refresh();
                // This is checked right after the refresh starts; a null response is reported with
                // error code base plus 3.
                if (listView.mChapterListRsp == null) {
                    String events = AppConstants.ERROR_CODE_PREFIX
                            + (AppConstants.ERROR_CODE_BASE + 3);
                    ErrorReporter.getInstance().report(listView.mContext,
                            new ErrorInfo("Service", events),
                            "ChapterListView gotoPrevChapter entered: gotoPrevChapter() mChapterListRsp is null");
                }
            }
        } else {
            Toast.makeText(listView.mContext, listView.mContext.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void gotoNextChapter2() {
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            if (listView.mRefreshState == 0) {// 完成更新后才响应加载
                // A page of 0 or below counts as 1, so the first forward step reaches page 2.
                if (listView.mLoadState <= 0)
                    listView.mLoadState = 1;

                listView.mToolsBar = listView.mLoadState;
                listView.mLoadState++;
                // Past the last page, e.g. 4 of 4 becoming 5, the page returns to mTotalPages and
                // nothing refreshes.
                if (listView.mLoadState > listView.mTotalPages) {
                    listView.mLoadState = listView.mTotalPages;
                    return;
                }
                // 跳转获取位置和页码
                listView.mPageBar.setCurrentPage(listView.mLoadState);
                listView.refresh();// 进入刷新状态
                // A null response after a forward step is reported with error code base plus 4.
                if (listView.mChapterListRsp == null) {
                    String events = AppConstants.ERROR_CODE_PREFIX
                            + (AppConstants.ERROR_CODE_BASE + 4);
                    ErrorReporter.getInstance().report(listView.mContext,
                            new ErrorInfo("Service", events),
                            "ChapterListView entered: gotoNextChapter() mChapterListRsp is null");
                }
            }
        } else {
            Toast.makeText(listView.mContext, listView.mContext.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        }
    }
}
