package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.page.PageContent;

/**
 * The read-aloud text's source: the page after the one on screen, synthesised ahead; after a page
 * switch reading starts again at the top of the page on screen.
 */
final class ReaderPageChangeListener implements PageSwitchListener {
    final BookReader reader;

    ReaderPageChangeListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final PageContent getPageContent() {
        return reader.chapterAdapter == null ? null : reader.chapterAdapter.nextPageOf(reader.currentPage);
    }

    @Override
    public final void resetReadPosition() {
        reader.startSpeaking();
    }
}
