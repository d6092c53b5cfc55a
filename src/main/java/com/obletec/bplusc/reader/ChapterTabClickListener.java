/*
 * Switches the book's list to the chapter tab when the host is not a BookReader or its chapter
 * list is ready. It sets mCurrentTab to 0, recolours the tabs, shows the chapter layout and list
 * and updates the view. Only inside a BookReader does it also reload chapters.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.book.BookReader;

final class ChapterTabClickListener implements View.OnClickListener {
    final ChapterListViewBook book;

    ChapterTabClickListener(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void onClick(View view) {
        if (book.mContext == null || !(book.mContext instanceof BookReader)
                || ((BookReader) book.mContext).isChapterListReady()) {
            book.mCurrentTab = 0;
            book.updateTabColors(book.mThemeMode);
            book.mChapterListLayout.setVisibility(View.VISIBLE);
            book.showList(0);
            ChapterListViewBook.onShow();
            book.updateView();
            if (book.mContext != null && book.mContext instanceof BookReader) {
                book.loadChapters();
            }
        }
    }
}
