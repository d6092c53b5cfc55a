/*
 * Selection callback for the chapter list: the chosen ChapterItem goes to selectChapter first, and
 * only afterwards is the list hidden.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;

/**
 * 章节选中监听器
 */
final class ChapterSelectListener implements ChapterListListener
{
    final LocalBookChapterList owner;

    ChapterSelectListener(LocalBookChapterList localBookChapterList){
        this.owner = localBookChapterList;
    }

    public final void onChapterSelected(ChapterItem info) {
        LocalBookChapterList.selectChapter(owner, info);
        LocalBookChapterList.hideChapterList(owner);
    }
}
