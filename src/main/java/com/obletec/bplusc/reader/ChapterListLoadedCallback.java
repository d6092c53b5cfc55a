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
    public void onResult(ChapterListRsp rsp, int isOnLine) {
        // With a null rsp nothing runs after showProgress.
        book.showProgress();
        book.mChapterListRsp = rsp;
        if (book.mChapterListRsp != null) {
            if (book.mContentName == null) {
                book.mContentName = book.mChapterListRsp.getContentName();
            }
            // Total pages are fixed at 1 and copied into mPrevTotalPages before updatePageInfo.
            book.mTotalPages = 1;
            book.mPrevTotalPages = book.mTotalPages;
            book.updatePageInfo();
            // Both mPrevPageIndex and mSavedPageIndex take the current mToolsBar page.
            book.mPrevPageIndex = book.mToolsBar;
            book.updateChapterAdapter();
            book.scrollToChapter(book.mCurChapterId);
            book.hideProgress();
            book.mSavedPageIndex = book.mToolsBar;
            String events = AppConstants.ERROR_CODE_PREFIX
                    + (AppConstants.ERROR_CODE_BASE + 10);
            ErrorReporter.getInstance().report(book.mContext,
                    new ErrorInfo("Service", events),
                    "ChapterListViewBook entered: mChapterListRsp is not null mCurChapterId" + book.mCurChapterId);
        }
    }

    @Override
    public void onError(String strData, int requestType) {
        book.hideProgress();
    }
}
