package com.obletec.bplusc.reader.catalog.model;

/**
 * 本地书的一章：标题、位置和长度。
 * txt offsets count in characters from the start of the file, umd offsets from the start of the
 * book's text; epub chapters are found by href. Page offsets inside a chapter count from
 * baseOffset, which is chapterOffset for txt and 0 for epub and umd.
 */
public class ChapterItem {
    public String title;
    /** epub: the chapter file's path inside the zip */
    public String href;
    /** The id a reading position is saved under: href for epub, chapterOffset for txt and umd */
    public String chapterId;
    public int chapterOffset;
    public long baseOffset;
    /** Characters in the chapter */
    public long length;

    public ChapterItem(String title, String href) {
        this.title = title;
        this.href = href;
    }
}
