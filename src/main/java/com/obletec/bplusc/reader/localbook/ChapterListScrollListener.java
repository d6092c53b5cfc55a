/*
 * Scroll callback for the chapter list that forwards previous and next requests to scrollUp and
 * scrollDown and tracks the row currently in view.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.widget.ScrollListener;

/**
 * 目录列表滚动监听器
 */
final class ChapterListScrollListener implements ScrollListener
{
    final LocalBookChapterList owner;

    ChapterListScrollListener(LocalBookChapterList localBookChapterList) {
        owner = localBookChapterList;
    }

    public final void gotoPrevChapter2() {
        LocalBookChapterList.scrollUp(owner);
    }

    public final void gotoNextChapter2() {
        LocalBookChapterList.scrollDown(owner);
    }

    /**
     * 滑动的时候，记录当前所在的行值
     * @param row
     */
    public final void onChapterChange(int row,int offset) {
        // setPosition runs only when the reported row differs from currentPosition, so repeated
        // reports of the same row do nothing.
        if (owner.currentPosition != row)
            owner.setPosition(row);
    }
	
}
