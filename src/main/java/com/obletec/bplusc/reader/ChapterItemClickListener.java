/*
 * Opens a chapter when a row of the comic reader's chapter list is tapped. For a row whose entry
 * type is TYPE_CHAPTER, it copies that entry's title and value into the layout's selected fields
 * and then calls openChapter. Rows of any other type are ignored.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;

/**
 * 描述：章节列表点击监听器
 */
final class ChapterItemClickListener implements AdapterView.OnItemClickListener
{

    /**
     * 章节布局管理者
     */
    final ChapterListLayoutForComicReader layout;

    ChapterItemClickListener(ChapterListLayoutForComicReader reader)
    {
        this.layout = reader;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        if (((ChapterListRsp_ChapterInfo) layout.chapterList.get(position)).getType() == ChapterListRsp_ChapterInfo.TYPE_CHAPTER)
        {
            layout.selectedTitle = ((ChapterListRsp_ChapterInfo) layout.chapterList.get((int) id)).getTitle();
            layout.selectedValue = ((ChapterListRsp_ChapterInfo) layout.chapterList.get((int) id)).getValue();

            // Both selected fields are set before this call, so openChapter reads the new
            // selection.
            layout.openChapter();
        }
    }

}
