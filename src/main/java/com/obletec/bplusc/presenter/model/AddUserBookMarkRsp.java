/*
 * Pulls the bookmark id out of an add-bookmark response. A null root or a missing bookmark element
 * leaves the id null.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：加书签请求的应答：服务端给出的书签ID（bookmark元素的bookmarkId）。
 */
public class AddUserBookMarkRsp {
    private String bookmarkId;

    public AddUserBookMarkRsp(DescriptionResult root) {
        DescriptionResult bookmark = root == null ? null : root.getChild("bookmark");
        bookmarkId = bookmark == null ? null : bookmark.getAttribute("bookmarkId");
    }

    public String getBookmarkId() {
        return bookmarkId;
    }

    /**
     * Clears the id, so getBookmarkId returns null afterwards.
     */
    public void release() {
        bookmarkId = null;
    }
}
