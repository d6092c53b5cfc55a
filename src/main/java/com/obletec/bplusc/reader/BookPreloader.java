/*
 * Starts a background download of a content through DownloadContentController, flagged IS_PRESET,
 * so the content is already local when opened.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.service.DownloadContentController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 预先在后台下载内容，打开时不必等网络
 */
public final class BookPreloader {
    private BookPreloader() {
    }

    /** 在后台（不显示等待框）下载内容contentId，从章节chapterId起 */
    public static void preload(String contentType, String contentId, String chapterId) {
        // These exact keys, with contentID and chapterID spelled with capital ID, are what
        // DownloadContentController.buildContent is given.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contentID", contentId);
        params.put("contentType", contentType);
        params.put("chapterID", chapterId);
        // One queue item in an ArrayList, which is Serializable and so can be put in the Bundle
        // under datas.
        ArrayList<Object> datas = new ArrayList<Object>();
        datas.add(DownloadContentController.buildContent(params, 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);
        bundle.putString("contentType", contentType);
        bundle.putBoolean("IS_PRESET", true);
        DownloadContentController.getInstance(AppContext.getContext()).startDownload(bundle);
    }
}
