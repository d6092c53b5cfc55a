/*
 * Holds the bookmark list for the table of contents, each entry a map of strings; release empties
 * it in place.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * 描述：目录页中一本书的书签，每项为书签ID（bookmarkID）、章节ID（chapterID）、章节名和位置（location）。
 */
public class ChapterListRsp_Bookmark {
    private final ArrayList<Map<String, String>> bookmarks = new ArrayList<Map<String, String>>();

    public void release() {
        bookmarks.clear();
    }
}
