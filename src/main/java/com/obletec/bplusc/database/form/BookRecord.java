/*
 * Serializable, cloneable record of one download-table row: a shelf book or a download with its
 * reading position, plus the download flags and timings carried alongside. Its fields are public
 * and mutable. clone gives a copy with its own chapter and fascicle lists, so adding or removing
 * entries on the copy leaves the original's lists unchanged.
 */
package com.obletec.bplusc.database.form;

import com.obletec.bplusc.httpservice.request.HttpRequestType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：下载表的一行：书架上的本地书或下载中的内容，及其阅读位置；下载过程中的状态也带在这里
 */
public class BookRecord implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** 行号（_id） */
    public int id;

    /** 显示名（name） */
    public String title;

    /** DownloadStatus的序号（type） */
    public int status;

    /** 文件总大小（size） */
    public String totalSize;

    /** 下载地址（uri） */
    public String url;

    public String contentId;

    public String contentName;

    public String contentType;

    public String chapterId;

    public String chapterName;

    /** 本地文件路径（path） */
    public String filePath;

    /** 下载请求的来源地址（send_url） */
    public String sourceUrl;

    public int downloadedSize;

    /** 封面的本地路径（image_path） */
    public String imagePath;

    /** 封面地址（image_uri） */
    public String coverUrl;

    public String backupCoverUrl;

    public String chargeMode;

    public String speed;

    /** 章内阅读位置（page），-1为未读 */
    public int page = -1;

    public String description;

    public long updateOrder;

    public String readProgress;

    /** 是否已订购（is_ordered） */
    public boolean ordered;

    public String authorName;

    public String lastChapterId;

    public String lastChapterName;

    public String extraInfo;

    public int fileType;

    public int drmFlag;

    public String bookmarkId;

    public String folderName;

    /** 章节的下载记录 */
    public List<ChapterData> chapters = new ArrayList<ChapterData>();

    /** 分册的下载记录 */
    public List<ChapterData> fascicleList = new ArrayList<ChapterData>();

    public HttpRequestType downloadType;

    public String downloadParam;

    public String urlExtraInfo;

    public String transactionId;

    public String resourceName;

    public String singleChapterFlag;

    public int operationType;

    public String fileName;

    public String chapterNum;

    public int versionCode;

    public boolean paused;

    /**
     * Starts true, unlike the other boolean flags here, which default to false.
     */
    public boolean singlePause = true;

    public boolean storageFull;

    public boolean queueIdle;

    public boolean batchNotify;

    public boolean batchHandled;

    public boolean firstInBatch;

    public boolean groupBoundary;

    public boolean groupStart;

    public boolean hasMore;

    public boolean fromDefaultData;

    public boolean needLocalRecord;

    public boolean multiBookDownload;

    public boolean useBookName;

    public boolean studyFile;

    public boolean downloadComplete;

    public int downloadProgress;

    public long startTime;

    public long endTime;

    public long finishTime;

    public long completeTime;

    public long duration;

    /**
     * super.clone copies every field shallowly, so the two lists are replaced; without that, the
     * copy and the original would share one list object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        BookRecord copy = (BookRecord) super.clone();
        // The new lists hold the same ChapterData objects, so editing an element through either
        // record changes it for both.
        copy.chapters = new ArrayList<ChapterData>(chapters);
        copy.fascicleList = new ArrayList<ChapterData>(fascicleList);
        return copy;
    }
}
