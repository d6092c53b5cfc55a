/*
 * Serializable record with public mutable fields; every field is a String except status, an int
 * that defaults to 0.
 */
package com.obletec.bplusc.view;

import java.io.Serializable;

/**
 * 描述：最近阅读列表的一行：书、阅读到的章节和位置、进度文字、封面
 */
public class RecentlyReadItem implements Serializable {
    /**
     * Fixed so that serialized objects stay readable while the class stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /** contentId|markId */
    public String itemKey;

    public String contentId;

    public String bookId;

    public String contentType;

    public String contentName;

    public String author;

    public String chapterId;

    public String position;

    public String progressText;

    public String coverUrl;

    /** 封面的本地路径 */
    public String localPath;

    public int status;

    public String category;

    public String updateTime;
}
