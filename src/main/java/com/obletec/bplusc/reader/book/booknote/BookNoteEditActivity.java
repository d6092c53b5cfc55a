/*
 * Shows a note's digest with its text in an edit box and saves it to the server, then carries the
 * saved change into the open reader. A click builds a request bundle from the intent extras plus
 * the edited text and sends it through a NotePresenter; the reply comes back on the handler, and
 * onSaved either puts the new note into the reader, dropping the notes it merged, or updates the
 * existing note there.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.NotePresenter;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.ErrorMessages;
import com.mirotra.client.R;

/**
 * 描述：笔记编辑页。Intent带笔记的内容ID、章节ID、笔记ID、摘录的起止位置、摘录、内容、"operate"（NoteOperation
 * 的名字）和clientVerType。保存时以NotePresenter的type 1（新建）或2（修改）发给服务端，成功后更新阅读页的笔记：
 * 新建的笔记取服务端给的笔记ID加入阅读页，被它合并的笔记标为已删除并从阅读页和服务端删除。
 */
public class BookNoteEditActivity extends Activity implements View.OnClickListener {
    private EditText contentEdit;

    private Button saveButton;

    private NotePresenter presenter;

    /**
     * The presenter's reply arrives here: msg.arg1 is the result code, turned into a string, and
     * msg.obj the result, which for a new note is its server ID.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onSaved(String.valueOf(msg.arg1), msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView digestView = new TextView(this);
        digestView.setText(getIntent().getStringExtra("digest"));
        contentEdit = new EditText(this);
        contentEdit.setText(getIntent().getStringExtra("content"));
        saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(this);
        layout.addView(digestView);
        layout.addView(contentEdit);
        layout.addView(saveButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // With no network nothing is sent and the button stays enabled.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // The request type is the constant's position in NoteOperation plus one, so reordering
        // NoteOperation changes which type is sent.
        bundle.putInt("type", NoteOperation.valueOf(intent.getStringExtra("operate")).ordinal() + 1);
        bundle.putString("contentId", intent.getStringExtra("CONTENT_ID_TAG"));
        bundle.putString("chapterId", intent.getStringExtra("CHAPTER_ID_TAG"));
        bundle.putString("noteId", intent.getStringExtra("NOTE_ID_TAG"));
        bundle.putInt("startPosition", intent.getIntExtra("startPosition", 0));
        bundle.putInt("endPosition", intent.getIntExtra("endPosition", 0));
        bundle.putString("digest", intent.getStringExtra("digest"));
        bundle.putString("content", contentEdit.getText().toString());
        bundle.putString("clientVerType", intent.getStringExtra("clientVerType"));
        // Stays disabled until onSaved runs, so a second tap cannot send the same note twice while
        // the reply is pending.
        saveButton.setEnabled(false);
        presenter = new NotePresenter(handler);
        presenter.sendRequest(bundle);
    }

    private void onSaved(String code, Object result) {
        saveButton.setEnabled(true);
        // Only "0" counts as success; on any other code the page stays open with the button
        // enabled again, so the user can retry.
        if (!"0".equals(code)) {
            Toast.makeText(this, ErrorMessages.getMessage(code), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getIntent();
        String content = contentEdit.getText().toString();
        BookReader reader = BookReader.getInstance();
        if (reader != null && NoteOperation.valueOf(intent.getStringExtra("operate")) == NoteOperation.add) {
            // The new note is taken from the reader's current note, not rebuilt from the extras,
            // so its overlapping list is the one the reader built.
            BookNote note = reader.getCurrentNote();
            if (note != null) {
                note.setNoteId((String) result);
                note.setContent(content);
                if (note.getOverlapping() != null) {
                    // Each merged note is marked deleted, taken out of the reader and deleted on
                    // the server with a type 3 request; that request has no handler, so its reply
                    // is not acted on.
                    for (Object item : note.getOverlapping()) {
                        BookNote merged = (BookNote) item;
                        merged.setDeleted(true);
                        reader.removeNote(merged);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 3);
                        bundle.putString("contentId", merged.getContentId());
                        bundle.putString("noteId", merged.getNoteId());
                        new NotePresenter(null).sendRequest(bundle);
                    }
                }
                // Added after the merged notes are removed, so the reader never holds the new note
                // together with the ones it replaces.
                reader.addNote(note);
            }
        }
        else if (reader != null) {
            // An edit keeps the note ID from the intent and updates only the digest and content.
            reader.updateNote(intent.getStringExtra("NOTE_ID_TAG"), intent.getStringExtra("digest"), content);
        }
        // Reached only on success.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Null if save was never pressed.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
