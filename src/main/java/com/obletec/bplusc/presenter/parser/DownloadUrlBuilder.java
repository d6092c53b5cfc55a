/*
 * Reads the first download element of a download-address reply into a DownloadUrlInfo by setting
 * its package-private fields directly. It also holds the lenient size parser that
 * BatchChapterParser reuses.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：从下载地址应答中取出download元素（属性url、fileSize、urlExtraInfo、downloadParam、
 * transactionId、fascicleType）
 */
public class DownloadUrlBuilder {
    private final DescriptionResult root;

    public DownloadUrlBuilder(DescriptionResult root) {
        this.root = root;
    }

    /**
     * 应答中没有download元素时为null
     */
    public DownloadUrlInfo build() {
        // A null root and a reply without a download element both give null. Absent attributes
        // leave their fields null, and the size 0.
        DescriptionResult item = root == null ? null : root.getChild("download");
        if (item == null) {
            return null;
        }
        DownloadUrlInfo info = new DownloadUrlInfo();
        info.url = item.getAttribute("url");
        info.urlExtraInfo = item.getAttribute("urlExtraInfo");
        info.fileSize = parseLong(item.getAttribute("fileSize"));
        info.downloadParam = item.getAttribute("downloadParam");
        info.transactionId = item.getAttribute("transactionId");
        info.fascicleType = item.getAttribute("fascicleType");
        return info;
    }

    /**
     * 字节数，缺少或不是数字时为0
     */
    static long parseLong(String value) {
        // Surrounding whitespace is trimmed, so " 1024 " gives 1024 and "-5" gives -5. "1.5k", ""
        // or a number beyond the long range throws NumberFormatException and gives 0.
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        }
        catch (NumberFormatException e) {
            return 0L;
        }
    }
}
