/*
 * Runs after login to reset the note page and reload the notes. If the reader's notes were
 * modified, it asks the reader to reload them; otherwise, if isNoteLoadedFlag is false, the book
 * refreshes them itself.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.book.BookReader;

final class ChapterListRefreshTask extends LoginCallback {
    final ChapterListViewBook book;

    ChapterListRefreshTask(final ChapterListViewBook book) {
        super();
        this.book = book;
    }

    @Override
    public void execute() {
        // The page goes back to 1 unless more than 200 notes are held; e.g. with 201 notes the
        // current page is kept.
        if (book.mNoteList == null || book.mNoteList.size() <= 200) {
            book.mNotePage = 1;
        }

        // 处理等待状态
        book.showLoading();
        if (BookReader.getInstance() != null) {
            if (BookReader.getInstance().isNotesModified()) {
                BookReader.getInstance().reloadBookNotes();
            } else if (!BookReader.getInstance().isNoteLoadedFlag()) {
                book.refreshNotes("0");
            }
        }
    }
}
