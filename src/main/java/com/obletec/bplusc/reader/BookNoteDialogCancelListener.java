/*
 * Detaches the online chapter loader on dialog cancel: when book.mChapterLoaderOnline exists, its
 * callback is set to null.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.view.CancelListener;

final class BookNoteDialogCancelListener implements CancelListener {
    final ChapterListViewBook book;

    BookNoteDialogCancelListener(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void cancel() {
        if (book.mChapterLoaderOnline != null) {
            book.mChapterLoaderOnline.setCallback(null);
        }
    }
}
