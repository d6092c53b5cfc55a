/*
 * Opens the chapter and position of a clicked note. It reads the note from the book's note adapter
 * and builds an intent with the note's content id, chapter id and start position. Then it asks the
 * host context to close the list and open that intent.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.reader.book.booknote.BookNote;

/**
 * 描述：笔记项的点击监听器，关闭目录并打开笔记所在的章节和位置。mContext须实现ReaderListener。
 */
final class NoteItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterListViewBook book;

    NoteItemClickListener(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The note is taken from mNoteAdapter by position, not from parent, so the list must show
        // that adapter's items.
        BookNote note = (BookNote) book.mNoteAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("CONTENT_ID_TAG", note.getContentId());
        intent.putExtra("CHAPTER_ID_TAG", note.getChapterId());
        // Block id is always "-1" for notes; the position inside the chapter goes in
        // CHAPTER_NUM_TAG instead.
        intent.putExtra("BLOCK_ID_TAG", "-1");
        intent.putExtra("CHAPTER_NUM_TAG", note.getStartPosition());
        ((ReaderListener) book.mContext).dismissChapterList();
        ((ReaderListener) book.mContext).openChapter(intent);
    }
}
