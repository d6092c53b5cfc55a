package com.obletec.bplusc.reader.book.booknote;

/**
 * 描述：笔记对话框上的操作
 */
public interface NoteActionListener {
    /** 分享笔记 */
    void onNoteSelected(BookNote note);

    /** 修改笔记 */
    void onNoteEdit(BookNote note);

    /** 删除笔记 */
    void onNoteDelete(BookNote note);
}
