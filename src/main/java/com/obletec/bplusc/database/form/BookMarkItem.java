/*
 * Serializable row of the bookmark table: an online book's shelf entry, with its reading position
 * in the nested ChapterMark. ChapterMark is created together with each item.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;

/**
 * 描述：书签表的一行：在线书的书架条目（云书签）及其阅读位置
 */
public class BookMarkItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 阅读位置 */
    public static class ChapterMark implements Serializable {
        private static final long serialVersionUID = 1L;

        public String markId;

        public String chapterId;

        public String chapterName;

        /** 章内位置 */
        public int position;

        /** 更新时间，格式yyyyMMddHHmmss；从库中读出时为毫秒数 */
        public String updateTime;

        /** 是否偷读（is_steal） */
        public String isSteal;
    }

    public String contentId;

    public String contentName;

    public String contentType;

    public String authorName;

    public String coverUrl;

    public String smallCoverUrl;

    /** 本地封面路径 */
    public String localPath;

    /** 图片地址 */
    public String url;

    public String readProgress;

    /** 是否有更新（is_update） */
    public String isUpdate;

    public String category;

    public String sourceId;

    public String itemKey;

    /** 0为已同步，1为待同步 */
    public int status;

    /**
     * Created with the item, so chapterInfo starts non-null and callers can set its fields at
     * once; it serializes with the item because ChapterMark is Serializable too.
     */
    public ChapterMark chapterInfo = new ChapterMark();
}
