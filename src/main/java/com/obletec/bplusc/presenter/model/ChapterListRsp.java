/*
 * Holds the table of contents for one book. The name and cover image are fixed at construction,
 * and callers fill the entry list through getChapterList.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：一本书的章节目录：书名、封面大图地址和目录项（ChapterListRsp_ChapterInfo）的列表。
 */
public class ChapterListRsp {
    private final String contentName;

    private final String bigLogo;

    private final List<ChapterListRsp_ChapterInfo> chapterList = new ArrayList<ChapterListRsp_ChapterInfo>();

    public ChapterListRsp(String contentName, String bigLogo) {
        this.contentName = contentName;
        this.bigLogo = bigLogo;
    }

    public String getContentName() {
        return contentName;
    }

    public String getBigLogo() {
        return bigLogo;
    }

    /**
     * Returns the live list, not a copy; adding to it is how entries get in.
     */
    public List<ChapterListRsp_ChapterInfo> getChapterList() {
        return chapterList;
    }

    /**
     * Empties the list in place, so anyone holding the getChapterList reference sees it empty.
     */
    public void release() {
        chapterList.clear();
    }
}
