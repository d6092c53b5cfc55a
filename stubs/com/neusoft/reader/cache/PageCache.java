// Stand-in for the outside reading engine's selection cache type; not the vendor's code.
package com.neusoft.reader.cache;

/** The text selected on a page: where it starts and ends in the page text, and the text. */
public class PageCache {
    private final int startIndex;
    private final int endIndex;
    private final String selectedText;

    public PageCache(int startIndex, int endIndex, String selectedText) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.selectedText = selectedText;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public String getSelectedText() {
        return selectedText;
    }
}
