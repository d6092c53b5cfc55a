package com.obletec.bplusc.reader.page;

/**
 * 一页的文字：its text, where it starts and how many characters of its source it covers (in the
 * offsets of its chapter, or the page number for a newspaper page). A downloaded book's loader
 * hands a whole chapter in the public fields instead.
 */
public class PageData implements com.neusoft.b.a.e {
    /** A chapter of a downloaded book (BookContentLoader): its id, name, neighbours, HTML content and where its text lies. */
    public String chapterId;
    public String chapterName;
    public char[] content;
    public String nextChapterId;
    public String nextChapterName;
    public String prevChapterId;
    public String prevChapterName;
    public java.util.Vector<com.obletec.bplusc.localbook.model.PageLocation> pageLocations;
    public int pageCount;
    /** The chapter's number in the book, from 1, and its index, from 0. */
    public int chapterNum;
    public int chapterIndex;

    private final int start;
    private final int length;
    private final CharSequence text;

    public PageData() {
        this(0, 0, null);
    }

    public PageData(int start, int length, CharSequence text) {
        this.start = start;
        this.length = length;
        this.text = text;
    }

    public final int getStart() {
        return start;
    }

    public final int getLength() {
        return length;
    }

    public final CharSequence getText() {
        return text;
    }
}
