/*
 * Opens the note dialog for a long-pressed note item, unless the host is a BookReader whose
 * chapter list is not ready yet.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.booknote.BookNote;

final class NoteItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChapterListViewBook book;

    NoteItemLongClickListener(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false after showing the dialog and true when the press is ignored, so only a
        // blocked long press is consumed.
        boolean ret = false;
        if (book.mContext == null || !(book.mContext instanceof BookReader)
                || ((BookReader) book.mContext).isChapterListReady()) {
            // The item comes from mNoteAdapter at the pressed position and is cast to BookNote.
            book.showNoteDialog((BookNote) book.mNoteAdapter.getItem(position));
        } else {
            // 消费长按事件
            ret = true;
        }

        return ret;
    }
}
