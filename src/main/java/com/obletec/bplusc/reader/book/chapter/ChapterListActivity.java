/*
 * Lists a book's chapters as BookChapterList does, but a chosen chapter always opens BookReader.
 */
package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.book.BookReader;

/**
 * 图书的章节目录：同BookChapterList，点一章总是打开图书阅读器
 */
public class ChapterListActivity extends BookChapterList {
    /**
     * Gives null when the shared list is absent or is not this type.
     */
    public static ChapterListActivity getInstance() {
        BookChapterList list = BookChapterList.getInstance();
        return list instanceof ChapterListActivity ? (ChapterListActivity) list : null;
    }

    @Override
    protected Class<?> getReaderClass() {
        return BookReader.class;
    }
}
