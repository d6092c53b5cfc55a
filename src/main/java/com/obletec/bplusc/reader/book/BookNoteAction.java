/*
 * Starts adding a note for the text selected on the current page, run as a login callback so it
 * fires once the user is logged in. It builds a note from the selection's chapter and positions,
 * stores it on the reader as currentNote, and opens the note editor in add mode with the note's
 * fields as extras. Auto page flipping is turned off afterwards in every case.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;
import com.obletec.bplusc.reader.book.booknote.NoteOperation;

final class BookNoteAction extends LoginCallback {
    final BookReader reader;

    BookNoteAction(BookReader bookReader) {
        this.reader = bookReader;
    }

    @Override // com.obletec.bplusc.login.LoginCallback
    public final void execute() {
        if (!(this.reader.pageCache == null || this.reader.currentPage == null)) {
            String chapterId = this.reader.chapterInfo2.getChapterId();
            // Selection indices from pageCache are mapped through currentPage.getPosition, so the
            // note stores page positions rather than raw selection indices.
            int startPosition = this.reader.currentPage.getPosition(this.reader.pageCache.getStartIndex());
            int endPosition = this.reader.currentPage.getPosition(this.reader.pageCache.getEndIndex());
            this.reader.currentNote = BookReader.createBookNote(this.reader, chapterId, startPosition, endPosition, this.reader.pageCache.getSelectedText());
            Intent intent = new Intent(this.reader, BookNoteEditActivity.class);
            intent.putExtra("CONTENT_ID_TAG", this.reader.contentId);
            intent.putExtra("startPosition", this.reader.currentNote.getStartPosition());
            intent.putExtra("endPosition", this.reader.currentNote.getEndPosition());
            intent.putExtra("digest", this.reader.currentNote.getDigest());
            intent.putExtra("content", this.reader.currentNote.getContent());
            intent.putExtra("operate", NoteOperation.add.toString());
            intent.putExtra("CHAPTER_ID_TAG", this.reader.currentNote.getChapterId());
            intent.putExtra("from_Where", "BookReader");
            intent.putExtra("clientVerType", "0");
            this.reader.startActivity(intent);
        }
        // This runs even when pageCache or currentPage is null and no editor opens.
        this.reader.disableAutoFlip();
    }
}
