/*
 * An immutable table-of-contents entry, set once in the constructor.
 */
package com.obletec.bplusc.presenter.model;

/**
 * 描述：章节目录的一项：标题、类型（3为章节，可打开；2为分册的标题）和值（章节ID）。
 */
public class ChapterListRsp_ChapterInfo {
    /** 章节 */
    public static final int TYPE_CHAPTER = 3;

    private final String title;

    /**
     * Compare this with TYPE_CHAPTER (3) to find chapters that can be opened; 2 marks a fascicle
     * heading.
     */
    private final int type;

    private final String value;

    public ChapterListRsp_ChapterInfo(String title, int type, String value) {
        this.title = title;
        this.type = type;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
