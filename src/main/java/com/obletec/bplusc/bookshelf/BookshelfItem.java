/*
 * Pairs a shelf entry's kind code with its record. BookshelfManager fills in type and record, and
 * the shelf page flips selected while in manage mode.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.database.form.BookRecord;

/**
 * 书架上的一项。type：1书架书签（bookmark表），2在线书、3下载的内容、4本地文件（download表），5文件夹
 * （record.folderName为其名字）。
 */
public final class BookshelfItem {
    public int type;

    public BookRecord record;

    /** 整理模式下是否选中 */
    boolean selected;

    public BookshelfItem(int type, BookRecord record) {
        this.type = type;
        this.record = record;
    }
}
