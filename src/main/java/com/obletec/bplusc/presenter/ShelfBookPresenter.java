/*
 * Adds or removes books on the server shelf. The delete flag given to the constructor picks both
 * the request type (123 for delete, 122 for add) and the action name.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：服务端书架上的书。加入（addShelfBook）：contentId、chapterId、position，syncPosition为1时已在书架上的书也改到这个
 * 位置，应答的bookmark元素带bookmarkId；移除（deleteShelfBooks）：contentId，可有多个。
 */
public class ShelfBookPresenter extends AbsPresenter {
    public static final int ADD_TYPE = 122;

    public static final int DELETE_TYPE = 123;

    /**
     * This field is final, so one instance always performs the same one of the two operations.
     */
    private final boolean delete;

    public ShelfBookPresenter(Handler handler, boolean delete) {
        super(handler);
        this.delete = delete;
    }

    @Override
    protected int getRequestType() {
        return delete ? DELETE_TYPE : ADD_TYPE;
    }

    @Override
    protected String getAction() {
        return delete ? "deleteShelfBooks" : "addShelfBook";
    }
}
