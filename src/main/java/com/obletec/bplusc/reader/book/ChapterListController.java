package com.obletec.bplusc.reader.book;

/**
 * 一页在章节中的位置：页首的字符偏移offset，和排版器重新排出这一页所用的位置position
 */
public final class ChapterListController {
    private final int offset;
    private final int position;

    public ChapterListController(int offset, int position) {
        this.offset = offset;
        this.position = position;
    }

    public int getOffset() {
        return offset;
    }

    public int getPosition() {
        return position;
    }
}
