/*
 * Cancel callback for the chapter list that hides the list, dismisses the owner, then resets
 * chapter state, in that order, through the owner's static helpers.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.view.CancelListener;

/**
 * 章节选中取消监听器
 */
final class ChapterListCancelListener implements CancelListener
{
    final LocalBookChapterList owner;

    ChapterListCancelListener(LocalBookChapterList localBookChapterList) {
        this.owner = localBookChapterList;
    }

    public final void cancel() {
        LocalBookChapterList.hideChapterList(owner);
        owner.dismiss();
        LocalBookChapterList.resetChapterState(owner);
    }
}
