/*
 * A plain request whose reply root is delivered unparsed.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：在服务端给内容加一个书签（addBookmark），参数contentID、chapterID、position；应答的bookmark元素带bookmarkId。
 */
public class AddBookmarkPresenter extends AbsPresenter {
    /**
     * The 'what' value of its result messages.
     */
    public static final int REQUEST_TYPE = 4;

    public AddBookmarkPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "addBookmark";
    }
}
