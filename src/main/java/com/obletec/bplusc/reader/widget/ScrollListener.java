/*
 * Implemented by whatever moves the reader between chapters from the contents list.
 */
package com.obletec.bplusc.reader.widget;

/**
 * 描述：目录列表的翻页和跳转
 */
public interface ScrollListener {
    void onChapterChange(int position, int flag);

    void gotoPrevChapter2();

    void gotoNextChapter2();
}
