/*
 * Opens the bookmark tapped in the chapter list. It reads the bookmark's map at the tapped
 * position, builds an Intent with the content id, chapter id, block "-1" and a chapter number
 * parsed from the stored location, then asks the hosting ReaderListener to close the list and open
 * that chapter.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

    final ChapterListViewBook listView;

    BookmarkItemClickListener(final ChapterListViewBook listView) {
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mBookmarkList directly, and each entry is read as a raw Map whose keys
        // must match exactly, including the capitalised "chapterID".
        Map<?, ?> map = (Map<?, ?>) listView.mBookmarkList.get(position);
        // 阅读页面需要的参数
        String contentId = (String) map.get("contentId");
        String chapterId = (String) map.get("chapterID");
        String location = (String) map.get("location");
        // The chapter number comes from the bookmark's location string through parseNumber, not
        // from a stored number.
        int chapterNum = ChapterListViewBook.parseNumber(location);
        Intent intent = new Intent();
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("BLOCK_ID_TAG", "-1");
        intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
        intent.putExtra("isFromBookMarkList", true);
        ((ReaderListener) listView.mContext).dismissChapterList();
        ((ReaderListener) listView.mContext).openChapter(intent);
    }
}
