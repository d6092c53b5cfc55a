/*
 * Turns a click on a chapter entry of a book's list into an intent. The intent carries the book's
 * content id and block id, plus the entry's value as the chapter id. It then asks the hosting
 * context, cast to ReaderListener, to close the list before opening that chapter, so the list is
 * gone first.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;

/**
 * 描述：图书目录中章节项的点击监听器，关闭目录并打开所点的章节。mContext须实现ReaderListener。
 */
final class ChapterListItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterListViewBook book;

    ChapterListItemClickListener(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only entries of type 0x3 are chapters; other entries open nothing.
        ChapterListRsp_ChapterInfo info = (ChapterListRsp_ChapterInfo) parent.getItemAtPosition(position);
        if (info != null && info.getType() == ChapterListRsp_ChapterInfo.TYPE_CHAPTER) {
            Intent intent = new Intent();
            // The content id and block id come from the book; only the chapter id comes from the
            // clicked entry.
            intent.putExtra("CONTENT_ID_TAG", book.mContentId);
            intent.putExtra("CHAPTER_ID_TAG", info.getValue());
            intent.putExtra("BLOCK_ID_TAG", book.mBlockId);
            ((ReaderListener) book.mContext).dismissChapterList();
            ((ReaderListener) book.mContext).openChapter(intent);
        }
    }
}
