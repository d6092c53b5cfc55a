package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.book.booknote.NoteLoadListener;

import java.util.List;

/**
 * The book's notes have come from the server: they are kept and drawn on the pages.
 */
final class BookNoteLoadListener implements NoteLoadListener {
    final BookReader reader;

    BookNoteLoadListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onNotesLoaded(String code, List notes) {
        if ("0".equals(code) && notes != null && reader.contentDisplayView != null) {
            reader.bookNotes = notes;
            reader.refreshNotes();
        }
    }
}
