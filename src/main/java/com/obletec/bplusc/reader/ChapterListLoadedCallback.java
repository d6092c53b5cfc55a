/*
 * Handles a loaded chapter list. It stores the response in mChapterListRsp, fills in the book name
 * if it is still null, sets a single page, refreshes the view and list, marks the current chapter
 * and sends a report. A null response or an error only hides the loading indicator.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.reader.book.chapter.ChapterListCallback;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;

final class ChapterListLoadedCallback implements ChapterListCallback {
    final ChapterListViewBook book;

    ChapterListLoadedCallback(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void onResult(ChapterListRsp rsp, int code) {
        // With a null rsp only hideLoading runs after showLoading.
        book.showLoading();
        book.mChapterListRsp = rsp;
        if (book.mChapterListRsp != null) {
            // An existing mBookName is kept; only a null one is taken from the response's content
            // name.
            if (book.mBookName == null) {
                book.mBookName = book.mChapterListRsp.getContentName();
            }
            // Total pages are fixed at 1 and copied into mSavedPage before updateView.
            book.mPageCount = 1;
            book.mSavedPage = book.mPageCount;
            book.updateView();
            // Both mLastPage and mCurrentPage take the current mChapterPage page.
            book.mLastPage = book.mChapterPage;
            book.refreshChapterList();
            book.setCurrentChapter(book.mCurrentChapterId);
            book.hideLoading();
            book.mCurrentPage = book.mChapterPage;
            // The report uses error code base plus 10 and includes mCurrentChapterId.
            String events = AppConstants.ERROR_CODE_PREFIX
                    + (AppConstants.ERROR_CODE_BASE + 10);
            ErrorReporter.getInstance().report(book.mContext,
                    new ErrorInfo("Service", events),
                    "ChapterListViewBook entered: mChapterListRsp is not null mCurChapterId" + book.mCurrentChapterId);
        } else {
            book.hideLoading();
        }
    }

    @Override
    public void onError(String code, int requestType) {
        book.hideLoading();
    }
}
