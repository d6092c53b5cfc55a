package com.obletec.bplusc.reader.book.booknote;

import java.util.List;

/**
 * 描述：BookNoteHolder取到一本书的笔记后的回调，在主线程调用
 */
public interface NoteLoadListener {
    /**
     * @param code 结果码，"0"为成功
     * @param notes BookNote的列表，失败时为null
     */
    void onNotesLoaded(String code, List notes);
}
