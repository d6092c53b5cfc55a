package com.obletec.bplusc.reader.book;

/**
 * Reading aloud has reached the next page's text: the reader turns to it.
 */
final class ReaderPageChangeListener implements PageChangeListener {
    final BookReader reader;

    ReaderPageChangeListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onPageChanged() {
        reader.onTtsTextEnd();
    }
}
