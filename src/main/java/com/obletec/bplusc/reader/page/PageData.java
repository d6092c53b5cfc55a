package com.obletec.bplusc.reader.page;

/**
 * 一页的文字：its text, where it starts and how many characters of its source it covers (in the
 * offsets of its chapter, or the page number for a newspaper page). A downloaded book's loader
 * hands a whole chapter in the public fields instead.
 */
public class PageData implements com.neusoft.b.a.e
{
    public String chapterId;
    public String chapterName;
    public int chapterIndex;
    public int chapterNum;
    public byte[] content;
    public String prevChapterId;
    public String prevChapterName;
    public String nextChapterId;
    public String nextChapterName;
    /** the chapter's page files (localbook.model.PageLocation) */
    public java.util.Vector pageLocations;
    public int pageCount;
    private final int start;
    private final int length;
    private final CharSequence text;

    public PageData()
    {
        this(0, 0, null);
    }

    public PageData(int start, int length, CharSequence text)
    {
        this.start = start;
        this.length = length;
        this.text = text;
    }

    public final int getStart()
    {
        return start;
    }

    public final int getLength()
    {
        return length;
    }

    public final CharSequence getText()
    {
        return text;
    }
}
