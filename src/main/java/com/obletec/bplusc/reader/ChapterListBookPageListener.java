/*
 * Drives page changes of the book's chapter and note lists: a direct page jump, a step back and a
 * step forward. Each method first blocks the change when there is no network, unless an offline
 * book is open. It then moves mChapterPage or mNotePage according to mCurrentTab, keeps the old
 * value in mLastPage and asks the book to reload the chapter list or the notes. The step methods
 * clamp the page to 1 and mPageCount and send diagnostic reports through ErrorReporter.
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
final class ChapterListBookPageListener implements ScrollListener {

    /**
     * Paging for ChapterListViewBook. On the chapter tab mChapterPage is the current page; on the
     * note tab it is mNotePage. Tab 1 has no paging here.
     */
    final ChapterListViewBook book;

    ChapterListBookPageListener(final ChapterListViewBook book) {
        this.book = book;
    }

    /**
     * Offline, paging goes on only for an offline book (mIsOnline false and mComeFromOffline
     * set). Otherwise a toast is shown.
     */
    @Override
    public void onChapterChange(int page, int flag) {
        if (!NetworkManager.getInstance().isNetworkAvailable() && (book.mIsOnline || !book.mComeFromOffline)) {
            Toast.makeText(book.mContext, book.mContext.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        // A page equal to the current one does nothing, so repeated reports of the same page cause
        // no reload.
        if (book.mCurrentTab == 0) {// 章节列表
            if (book.mChapterPage != page) {
                book.showLoading();
                // mLastPage keeps the previous page before refreshChapterList runs; e.g. going
                // from 3 to 5 leaves mLastPage 3 and mChapterPage 5.
                book.mLastPage = book.mChapterPage;
                book.mChapterPage = page;
                // 刷新标题和UI
                book.refreshChapterList();
            }
        } else if (book.mCurrentTab == 2) {
            // 笔记列表
            if (book.mNotePage != page) {
                // The note tab works the same way with mNotePage and reloads through refreshNotes.
                book.showLoading();
                book.mLastPage = book.mNotePage;
                book.mNotePage = page;
                book.refreshNotes("0");
            }
        }
    }

    /**
     * Steps one page back on the current tab. The final report also runs after the offline toast
     * and on tab 1, where nothing moves, but not when a clamp returns early.
     */
    @Override
    public void gotoPrevChapter2() {
    	Logger.debug("ChapterListViewBook", "BookChapterList.gotoPrevChapter() entered, isOnLine=" + book.mIsOnline);
    	if (!NetworkManager.getInstance().isNetworkAvailable() && (book.mIsOnline || !book.mComeFromOffline)) {
            Toast.makeText(book.mContext, book.mContext.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        } else if (book.mCurrentTab == 0) {// 章节列表
            // mLastPage takes the old page even when the clamp below returns early.
            book.mLastPage = book.mChapterPage;
            // The page is decremented first and then clamped. From page 1 it becomes 0, is reset
            // to 1 and returns with no refresh or report, while mLastPage already holds 1.
            book.mChapterPage--;
            if (book.mChapterPage <= 0) {
                book.mChapterPage = 1;
                return;
            }
            // 跳转获取位置和页码
            book.mPageBar.setCurrentPage(book.mChapterPage);
            // 刷新标题和UI
            book.refreshChapterList();
            // This is checked after refreshChapterList; a null response is reported with error
            // code base plus 3.
            if (book.mChapterListRsp == null) {
                String events = AppConstants.ERROR_CODE_PREFIX
                        + (AppConstants.ERROR_CODE_BASE + 3);
                ErrorReporter.getInstance().report(book.mContext,
                        new ErrorInfo("Service", events),
                        "ChapterListViewBook gotoPrevChapter entered: gotoPrevChapter() mChapterListRsp is null");
            }
        } else if (book.mCurrentTab == 2) {// 笔记列表
            // Same step for notes: from note page 1 the index returns to 1 and nothing is
            // reloaded.
            book.mLastPage = book.mNotePage;
            book.mNotePage--;
            if (book.mNotePage <= 0) {
                book.mNotePage = 1;
                return;
            }
            // 跳转获取位置和页码
            book.mPageBar.setCurrentPage(book.mNotePage);
            book.refreshNotes("0");
        }
        // Reached after the toast, after either tab's step and for tab 1. It records both page
        // indexes with error code base plus 12.
        String events = AppConstants.ERROR_CODE_PREFIX
                + (AppConstants.ERROR_CODE_BASE + 12);
        ErrorReporter.getInstance().report(
                book.mContext,
                new ErrorInfo("Service", events),
                "ChapterListViewBook entered: gotoPrevChapter() start = " + book.mChapterPage
                        + " mNoteListCurrPageIndex = " + book.mNotePage);
    }

    /**
     * Steps one page forward on the current tab, mirroring gotoPrevChapter2. The toast case and
     * tab 1 also reach the final report, while a clamp at the last page returns before it.
     */
    @Override
    public void gotoNextChapter2() {
        if (!NetworkManager.getInstance().isNetworkAvailable() && (book.mIsOnline || !book.mComeFromOffline)) {
            Toast.makeText(book.mContext, book.mContext.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        } else if (book.mCurrentTab == 0) {// 章节列表
            // A page index of 0 or below is first raised to 1, so a step from 0 lands on 2, given
            // mPageCount is at least 2.
            if (book.mChapterPage <= 0) {
                book.mChapterPage = 1;
            }
            book.mLastPage = book.mChapterPage;
            book.mChapterPage++;
            // Past the end, e.g. 5 of 5 becomes 6, the index goes back to mPageCount with no
            // refresh.
            if (book.mChapterPage > book.mPageCount) {
                book.mChapterPage = book.mPageCount;
                return;
            }
            // 跳转获取位置和页码
            book.mPageBar.setCurrentPage(book.mChapterPage);
            // 刷新标题和UI
            book.refreshChapterList();
            // A null response after a forward step is reported with error code base plus 4.
            if (book.mChapterListRsp == null) {
                String events = AppConstants.ERROR_CODE_PREFIX
                        + (AppConstants.ERROR_CODE_BASE + 4);
                ErrorReporter.getInstance().report(book.mContext,
                        new ErrorInfo("Service", events),
                        "ChapterListViewBook entered: gotoNextChapter() mChapterListRsp is null");
            }
        } else if (book.mCurrentTab == 2) {// 笔记列表
            // As on the chapter tab, a note page of 0 or below is raised to 1 before the step.
            if (book.mNotePage <= 0) {
                book.mNotePage = 1;
            }
            book.mLastPage = book.mNotePage;
            book.mNotePage++;
            // The note page is bounded by mPageCount as well.
            if (book.mNotePage > book.mPageCount) {
                book.mNotePage = book.mPageCount;
                return;
            }
            // 跳转获取位置和页码
            book.mPageBar.setCurrentPage(book.mNotePage);
            book.refreshNotes("0");
        }
        // Logs the forward step with error code base plus 13 and both page indexes.
        String events = AppConstants.ERROR_CODE_PREFIX
                + (AppConstants.ERROR_CODE_BASE + 13);
        ErrorReporter.getInstance().report(
                book.mContext,
                new ErrorInfo("Service", events),
                "ChapterListViewBook entered: gotoNextChapter() start = " + book.mChapterPage
                        + " mNoteListCurrPageIndex = " + book.mNotePage);
    }

}
