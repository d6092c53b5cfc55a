/*
 * Carries out the actions on a note. Sharing builds a ShareDialog from the note's digest and the
 * reader's book name and logo, and keeps it in reader.shareDialog. Editing first records the note
 * in reader.currentNote, then starts the edit activity with the note's ids, positions, digest and
 * text. Deleting sends a request and drops the note from the reader at once.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.presenter.NotePresenter;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;
import com.obletec.bplusc.reader.book.booknote.NoteActionListener;
import com.obletec.bplusc.reader.book.booknote.NoteOperation;

/**
 * A note tapped on the page: share it, edit it in BookNoteEditActivity, or delete it here and on
 * the server.
 */
final class ReaderNoteListener implements NoteActionListener {
    final BookReader reader;

    ReaderNoteListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onNoteSelected(BookNote note) {
        reader.shareDialog = new ShareDialog(reader, note.getDigest(), reader.bookName, reader.bigLogoUrl, "7",
                note.getContentId(), note.getChapterId(), null, "1");
        reader.shareDialog.show();
    }

    @Override
    public final void onNoteEdit(BookNote note) {
        reader.currentNote = note;
        Intent intent = new Intent(reader, BookNoteEditActivity.class);
        // These extra keys must match the names the edit activity looks up.
        intent.putExtra("CONTENT_ID_TAG", note.getContentId());
        intent.putExtra("CHAPTER_ID_TAG", note.getChapterId());
        intent.putExtra("NOTE_ID_TAG", note.getNoteId());
        intent.putExtra("startPosition", note.getStartPosition());
        intent.putExtra("endPosition", note.getEndPosition());
        intent.putExtra("digest", note.getDigest());
        intent.putExtra("content", note.getContent());
        intent.putExtra("operate", NoteOperation.modify.toString());
        intent.putExtra("clientVerType", note.getClientVerType());
        intent.putExtra("from_Where", "BookReader");
        reader.startActivity(intent);
    }

    @Override
    public final void onNoteDelete(BookNote note) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        bundle.putString("contentId", note.getContentId());
        bundle.putString("noteId", note.getNoteId());
        // The presenter gets no listener, so the server's answer is not handled here; the note
        // leaves the page in the next step whatever that answer is.
        new NotePresenter(null).sendRequest(bundle);
        reader.removeNote(note);
    }
}
