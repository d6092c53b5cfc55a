/*
 * Holds the fields of a download-address reply. The fields are package-private, so only classes in
 * this package such as DownloadUrlBuilder set them, and everything else reads them through the
 * getters. It is Serializable.
 */
package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;

/**
 * 描述：下载地址应答（请求类型20）的内容：地址及其附加信息、文件大小、交易号和分册类型
 */
public class DownloadUrlInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    String url;

    String urlExtraInfo;

    /**
     * 0 when the reply had no usable size.
     */
    long fileSize;

    String downloadParam;

    String transactionId;

    String fascicleType;

    public String getUrl() {
        return url;
    }

    public String getUrlExtraInfo() {
        return urlExtraInfo;
    }

    /** 文件字节数 */
    public long getFileSize() {
        return fileSize;
    }

    public String getDownloadParam() {
        return downloadParam;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /** 分册类型，"2"为分册 */
    public String getFascicleType() {
        return fascicleType;
    }
}
