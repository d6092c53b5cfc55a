package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.widget.ScrollListener;

/**
 * Paging by chapter: the previous and next chapter of the book.
 */
final class ReaderScrollListener implements ScrollListener {
    final BookReader reader;

    ReaderScrollListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onChapterChange(int position, int flag) {
        // The reader pages by chapter only; a list position means nothing here.
    }

    @Override
    public final void gotoPrevChapter2() {
        reader.showPreviousChapter();
    }

    @Override
    public final void gotoNextChapter2() {
        reader.showNextChapter();
    }
}
