package com.obletec.bplusc.reader.book.booknote;

/**
 * 描述：笔记编辑页的操作，随Intent的"operate"以名字传递
 */
public enum NoteOperation {
    /** 新建笔记 */
    add,
    /** 修改笔记 */
    modify
}
