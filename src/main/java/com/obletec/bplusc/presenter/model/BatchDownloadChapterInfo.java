/*
 * Holds one entry of a batch download response as an immutable value. Every field is final and set
 * once in the constructor, and only getters are offered. The class is Serializable with a fixed
 * serialVersionUID, so the stored form stays compatible as long as the field layout does not
 * change.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * 描述：多章（或分册）下载地址应答中的一项
 */
public class BatchDownloadChapterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String chapterId;

    private final String chapterName;

    private final String url;

    private final String urlExtraInfo;

    private final String downloadParam;

    private final String dataType;

    /**
     * Held as a long so that sizes above Integer.MAX_VALUE fit.
     */
    private final long fileSize;

    public BatchDownloadChapterInfo(String chapterId, String chapterName, String url, String urlExtraInfo,
            String downloadParam, String dataType, long fileSize) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.url = url;
        this.urlExtraInfo = urlExtraInfo;
        this.downloadParam = downloadParam;
        this.dataType = dataType;
        this.fileSize = fileSize;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlExtraInfo() {
        return urlExtraInfo;
    }

    public String getDownloadParam() {
        return downloadParam;
    }

    /** 内容类型：1为章节，2为分册，5为其他 */
    public String getDataType() {
        return dataType;
    }

    public long getFileSize() {
        return fileSize;
    }
}
