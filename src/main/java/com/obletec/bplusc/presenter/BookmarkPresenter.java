/*
 * A plain request; its reply root is the result.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：删除服务端的一个书签（deleteBookmark），参数bookmarkId；没有这个书签时结果码为4004
 */
public class BookmarkPresenter extends AbsPresenter {
    /**
     * The 'what' value of its result messages.
     */
    public static final int REQUEST_TYPE = 38;

    public BookmarkPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "deleteBookmark";
    }
}
