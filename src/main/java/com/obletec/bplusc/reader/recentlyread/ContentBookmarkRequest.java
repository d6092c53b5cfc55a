/*
 * Fetches a book's bookmarks from the server with the getContentBookmarks action, sending the
 * contentId as soon as the object is built. The reply goes to the given handler under request type
 * 68. parseBookmarks turns each bookmark child into a map whose keys are renamed for the reader.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：取一本书在服务端的书签（getContentBookmarks，参数contentId），创建时即发出，结果消息的what为68。
 * 应答的bookmark元素带bookmarkId、contentId、chapterId、chapterName、position。
 */
public class ContentBookmarkRequest extends AbsPresenter {
    public static final int REQUEST_TYPE = 68;

    public ContentBookmarkRequest(Context context, String contentId, Handler handler) {
        super(handler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        // The request goes out from the constructor, so building the object is enough to start the
        // fetch.
        sendRequest(bundle);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getContentBookmarks";
    }

    /**
     * @return 各书签，每个为bookmarkID、contentId、chapterID、chapterName、location的Map
     */
    public ArrayList<Map<String, String>> parseBookmarks(DescriptionResult root) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // A null root gives an empty list rather than an error.
        for (DescriptionResult b : root == null ? new ArrayList<DescriptionResult>() : root.getChildren("bookmark")) {
            Map<String, String> map = new HashMap<String, String>();
            // Keys are renamed: bookmarkId becomes bookmarkID, chapterId becomes chapterID, and
            // position becomes location.
            map.put("bookmarkID", b.getAttribute("bookmarkId"));
            map.put("contentId", b.getAttribute("contentId"));
            map.put("chapterID", b.getAttribute("chapterId"));
            map.put("chapterName", b.getAttribute("chapterName"));
            map.put("location", b.getAttribute("position"));
            list.add(map);
        }
        return list;
    }
}
