package com.obletec.bplusc.reader.page;

/**
 * 一页的文字：its text and where it starts in its chapter's offsets. The engine's page data type
 * (com.neusoft.b.a.e) is what the page observers hand on.
 */
public class PageData extends com.neusoft.b.a.e
{
    private final int start;
    private final String text;

    public PageData(int start, String text)
    {
        this.start = start;
        this.text = text;
    }

    public final int getStart()
    {
        return start;
    }

    public final int getLength()
    {
        return text.length();
    }

    public final String getText()
    {
        return text;
    }
}
