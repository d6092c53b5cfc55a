/*
 * Handles the chapter list's back button: it logs a statistic when hosted by a BookReader, then
 * asks the hosting ReaderListener to go back and hides the loading state.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.book.BookReader;

final class ChapterListBackClickListener implements View.OnClickListener {
    final ChapterListViewBook book;

    ChapterListBackClickListener(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void onClick(View view) {
        // Only the statistic depends on this check; the back step below runs in every case.
        if (book.mContext != null && book.mContext instanceof BookReader) {
            book.logStatistics("book_list_clickBack", "");
        }
        {
            ((ReaderListener) book.mContext).goBack();
            book.hideLoading();
        }
    }
}
