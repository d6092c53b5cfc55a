/*
 * Handles an online chapter-list result by switching the book to online mode. The online loader
 * becomes mChapterLoader, the list is cleared, mIsOnline and mBookSource are set and the result is
 * processed. The loader then gets a fresh load callback and the list status is reset to -1.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.BookSourceType;
import com.obletec.bplusc.reader.book.chapter.ChapterListCallback;

final class ChapterListOnlineCallback implements ChapterListCallback {
    final ChapterListViewBook book;

    ChapterListOnlineCallback(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void onResult(ChapterListRsp rsp, int code) {
        // The loader is swapped first, so the setCallback call below is made on the online loader.
        book.mChapterLoader = book.mChapterLoaderOnline;
        book.mChapterListLayout.clearList();
        book.mIsOnline = true;
        book.mBookSource = BookSourceType.ONLINE;
        book.processChapterResult("0", rsp, false);
        // Replaces this loader's callback with a new one from createLoadCallback.
        book.mChapterLoader.setCallback(book.createLoadCallback());
        book.mChapterListLayout.setListStatus(-1);
    }

    @Override
    public void onError(String code, int requestType) {
        // While the reader is finishing, an error only clears the list status. Before that, it is also
        // passed on with type 67.
        if (book.mContext != null && book.mContext instanceof BookReader && ((BookReader) book.mContext).isFinishRequested()) {
            book.mChapterListLayout.setListStatus(-1);
        } else {
            book.handleResult(code, 67, null);
            book.mChapterListLayout.setListStatus(-1);
        }
    }
}
