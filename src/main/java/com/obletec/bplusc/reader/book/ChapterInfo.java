package com.obletec.bplusc.reader.book;

/**
 * The chapter ContentDisplayView reports through ReaderListener.onChanged when the page shown
 * enters another chapter.
 */
public final class ChapterInfo {
    public final String chapterId;
    public final String title;

    public ChapterInfo(String chapterId, String title) {
        this.chapterId = chapterId;
        this.title = title;
    }
}
