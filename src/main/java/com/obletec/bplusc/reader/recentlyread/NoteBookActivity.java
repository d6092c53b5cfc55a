/*
 * Lists the server notes of every book on the shelf, starting one BookNoteHolder load per book.
 * Each load's callback appends its notes to notes and a matching row to the adapter. A row shows
 * the book name and the note's digest, plus the content on a second line when it is not empty.
 * Tapping a row opens BookReader at that note's book and chapter, and all holders are released on
 * destroy.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteHolder;
import com.obletec.bplusc.reader.book.booknote.NoteLoadListener;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的笔记：书架上各本在线书在服务端的笔记（书名、摘录和笔记内容），点一条打开该书的那一章。
 */
public class NoteBookActivity extends CMActivity implements AdapterView.OnItemClickListener {
    /**
     * Kept in the same order as the adapter's rows, so a row position indexes the note it shows.
     */
    private final List<BookNote> notes = new ArrayList<BookNote>();

    /**
     * Kept only so that onDestroy can release every load.
     */
    private final List<BookNoteHolder> holders = new ArrayList<BookNoteHolder>();

    private ArrayAdapter<String> adapter;

    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_list);
        setTitleBarText(R.string.screens_notes_title);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.screens_list);
        emptyView = (TextView) findViewById(R.id.screens_list_empty);
        // Shows "loading" until a load answers; it is visible only while the list is empty.
        emptyView.setText(R.string.screens_notes_loading);
        list.setEmptyView(emptyView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        List<BookRecord> books = BookshelfManager.getInstance(this).getBooks();
        // With no books no callback will come, so the empty text is set at once.
        if (books.isEmpty()) {
            emptyView.setText(R.string.screens_notes_empty);
        }
        for (final BookRecord book : books) {
            holders.add(new BookNoteHolder(this, book.contentId, new NoteLoadListener() {
                @Override
                public void onNotesLoaded(String code, List loaded) {
                    // A null list counts as no notes, though the empty text is still updated.
                    for (Object item : loaded == null ? new ArrayList() : loaded) {
                        BookNote note = (BookNote) item;
                        notes.add(note);
                        adapter.add(book.contentName + "：" + note.getDigest()
                                + (note.getContent() == null || note.getContent().length() == 0 ? "" : "\n" + note.getContent()));
                    }
                    // After the first answer an empty list reads as "no notes", even if other
                    // books are still loading.
                    emptyView.setText(R.string.screens_notes_empty);
                }
            }));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid because each row was added together with its note.
        BookNote note = notes.get(position);
        Intent intent = new Intent(this, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", note.getContentId());
        intent.putExtra("CHAPTER_ID_TAG", note.getChapterId());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        for (BookNoteHolder holder : holders) {
            holder.release();
        }
        super.onDestroy();
    }
}
