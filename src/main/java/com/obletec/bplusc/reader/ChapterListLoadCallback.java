/*
 * Receives chapter-list load results for ChapterListViewBook and turns them into list states on
 * mChapterListLayout. For code 5 it chooses by whether a response arrived and whether
 * mChapterLoader has a cache. A cache with no response gives status 3, and a response is processed
 * from the loader's own data. Errors reset the status to -1 and clear the layout's loading state.
 * They are passed to handleResult with type 67 unless a BookReader host is finishing.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.chapter.ChapterListCallback;
import com.obletec.bplusc.reader.book.chapter.ChapterListLayout;

final class ChapterListLoadCallback implements ChapterListCallback {
    final ChapterListViewBook book;

    ChapterListLoadCallback(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void onResult(ChapterListRsp rsp, int code) {
        // Only code 5 is handled here. Any other code forwards rsp to handleResult with 67.
        switch (code) {
        case 5:
            // With no response and a cache, loading is hidden and status 3 is set. Without a cache
            // only status -1 is set, and loading is not hidden here.
            if (rsp == null) {
                if (book.mChapterLoader.hasCache()) {
                    book.hideLoading();
                    if (book.mChapterListLayout != null) {
                        book.mChapterListLayout.setListStatus(3);
                    }
                } else {
                    if (book.mChapterListLayout != null) {
                        book.mChapterListLayout.setListStatus(-1);
                    }
                }
            } else {
                if (book.mChapterLoader.hasCache()) {
                    // The list passed is the loader's own getChapterListRsp, not rsp; the last
                    // flag is true only when the loader has no cache.
                    book.processChapterResult("0", book.mChapterLoader.getChapterListRsp(), false);
                } else {
                    book.processChapterResult("0", book.mChapterLoader.getChapterListRsp(), true);
                }
                if (book.mChapterListLayout != null) {
                    book.mChapterListLayout.setListStatus(-1);
                }
            }
            break;
        default:
            book.handleResult("0", 67, rsp);
            if (book.mChapterListLayout != null) {
                book.mChapterListLayout.setListStatus(-1);
            }
            break;
        }
    }

    @Override
    public void onError(String code, int requestType) {
        // The static clearLoadingState runs only when the layout exists.
        if (book.mChapterListLayout != null) {
            book.mChapterListLayout.setListStatus(-1);
            ChapterListLayout.clearLoadingState();
        }
        // The error reaches handleResult only when mContext is not a finishing BookReader.
        if (book.mContext == null || !(book.mContext instanceof BookReader)
                || !((BookReader) book.mContext).isFinishRequested()) {
            book.handleResult(code, 67, null);
        }
    }
}
