/*
 * Builds a new alert dialog for each note shown, with share, edit and delete buttons that all call
 * back into this object's onClick, which passes the note last shown to the matching listener
 * method.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mirotra.client.R;

/**
 * 描述：笔记对话框，显示一条笔记的摘录和内容，可分享、修改或删除，所选操作交给NoteActionListener
 */
public class NoteDialog implements DialogInterface.OnClickListener {
    private final Context context;

    private final NoteActionListener listener;

    private AlertDialog dialog;

    /**
     * The note last given to showNote; every button acts on it.
     */
    private BookNote note;

    public NoteDialog(Context context, NoteActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void showNote(BookNote note) {
        this.note = note;
        dialog = new AlertDialog.Builder(context).setTitle(note.getDigest()).setMessage(note.getContent())
                .setPositiveButton(R.string.note_share, this).setNeutralButton(R.string.note_edit, this)
                .setNegativeButton(R.string.note_delete, this).create();
        dialog.show();
    }

    public final boolean isShowing() {
        // False before the first showNote.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onNoteSelected(note);
        }
        else if (which == DialogInterface.BUTTON_NEUTRAL) {
            listener.onNoteEdit(note);
        }
        else {
            listener.onNoteDelete(note);
        }
    }
}
