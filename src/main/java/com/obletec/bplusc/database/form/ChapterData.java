/*
 * Serializable download state of one chapter or fascicle: its source address, saved path, bytes
 * received so far, speed and status ordinal.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;

/**
 * 描述：书的一章（或一个分册）的下载记录，保存在下载表中带章节编号的行里
 */
public class ChapterData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String contentId;

    public String chapterId;

    public String chapterName;

    /** 下载地址 */
    public String url;

    public String filePath;

    /** 文件总大小（字节） */
    public String fileSize;

    public int downloadedSize;

    public String speed;

    /** DownloadStatus的序号 */
    public int status;
}
