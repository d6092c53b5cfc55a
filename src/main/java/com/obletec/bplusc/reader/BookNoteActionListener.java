package com.obletec.bplusc.reader;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;
import com.obletec.bplusc.reader.book.booknote.NoteActionListener;
import com.obletec.bplusc.reader.book.booknote.NoteOperation;
import com.mirotra.client.R;

/**
 * Reacts to note actions from the note list. Every action first stores the note in
 * book.mCurrentNote.
 */
final class BookNoteActionListener implements NoteActionListener {
    final ChapterListViewBook book;

    BookNoteActionListener(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void onNoteSelected(final BookNote note) {
        // The note is stored before the login check so code run after login can read it from
        // mCurrentNote.
        book.mCurrentNote = note;
        // 登录拦截
        LoginHelper.checkLogin(book.mContext, book.mLoginCallback);
    }

    /**
     * 修改笔记
     *
     * @param note
     *            BookNote
     */
    @Override
    public void onNoteEdit(final BookNote note) {
        book.mCurrentNote = note;
        // A null note still replaces mCurrentNote above but opens nothing.
        if (note != null) {
            Intent intent = new Intent(book.mContext, BookNoteEditActivity.class);
            intent.putExtra("CONTENT_ID_TAG", note.getContentId());
            intent.putExtra("CHAPTER_ID_TAG", note.getChapterId());
            intent.putExtra("NOTE_ID_TAG", note.getNoteId());
            intent.putExtra("startPosition", note.getStartPosition());
            intent.putExtra("endPosition", note.getEndPosition());
            intent.putExtra("digest", note.getDigest());
            intent.putExtra("content", note.getContent());
            // The editor opens in modify mode with the note's positions, digest and content.
            intent.putExtra("operate", NoteOperation.modify.toString());
            intent.putExtra("clientVerType", note.getClientVerType());
            intent.putExtra("from_Where", "BookReader");
            book.mContext.startActivity(intent);
        }
    }

    /**
     * 删除笔记
     *
     * @param note
     *            BookNote
     */
    @Override
    public void onNoteDelete(final BookNote note) {
        // note must be non-null when the network is available, since its id is read below.
        book.mCurrentNote = note;
        // 检测网络可用性。
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            // 删除笔记
            book.showLoading();// 处理等待状态

            book.sendDeleteNoteRequest(book.mContentId, note.getNoteId());
        } else {
            // 无网络提示
            Toast.makeText(book.mContext, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
    }
}
