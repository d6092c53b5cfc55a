/*
 * Runs one of four note requests, chosen by the type in the request Bundle. The same type also
 * picks the action name, the message code and the parsing. sendRequest stores it, getAction
 * indexes ACTIONS with it, getRequestType adds it to 87 (0 gives 87, 3 gives 90), and parseResult
 * branches on it.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：服务端的读书笔记，参数type选请求，结果消息的what为87加type：
 * 0 getNotes（contentId）一本书的全部笔记，结果为BookNote的列表；
 * 1 addNote（contentId、chapterId、startPosition、endPosition、digest、content、clientVerType）新建，结果为笔记ID；
 * 2 modifyNote（同上，另有noteId）修改；3 deleteNote（contentId、noteId）删除，没有这条笔记时为4004。
 * 应答中的笔记为note元素：noteId、contentId、chapterId、startPosition、endPosition、digest、content、clientVerType。
 */
public class NotePresenter extends AbsPresenter {
    private static final String[] ACTIONS = { "getNotes", "addNote", "modifyNote", "deleteNote" };

    /**
     * Holds the type of the most recent sendRequest, and parseResult interprets by it. Use one
     * instance for only one type at a time while a response is pending.
     */
    private int type;

    public NotePresenter(Handler handler) {
        super(handler);
    }

    @Override
    public void sendRequest(Bundle params) {
        type = params.getInt("type");
        super.sendRequest(params);
    }

    @Override
    protected int getRequestType() {
        return 87 + type;
    }

    @Override
    protected String getAction() {
        // A type outside 0..3 makes this index throw ArrayIndexOutOfBoundsException.
        return ACTIONS[type];
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        if (type == 1) {
            DescriptionResult note = root.getChild("note");
            return note == null ? null : note.getAttribute("noteId");
        }
        // Types 2 and 3 (modify and delete) return the raw root, so the caller reads the code
        // itself.
        if (type != 0) {
            return root;
        }
        List<BookNote> notes = new ArrayList<BookNote>();
        for (DescriptionResult n : root.getChildren("note")) {
            // Positions are parsed with 0 as the fallback, and the last constructor argument is
            // null.
            BookNote note = new BookNote(n.getAttribute("contentId"), n.getAttribute("chapterId"),
                    StringUtils.parseInt(n.getAttribute("startPosition"), 0), StringUtils.parseInt(n.getAttribute("endPosition"), 0),
                    n.getAttribute("digest"), n.getAttribute("content"), null);
            note.setNoteId(n.getAttribute("noteId"));
            note.setClientVerType(n.getAttribute("clientVerType"));
            notes.add(note);
        }
        return notes;
    }
}
