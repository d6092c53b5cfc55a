/*
 * Handles each queued download message on the download thread. It reads the request and its record
 * from the "download" extra, fills HttpDownloadQueue's current fields (request, record, type, URL,
 * total size), then calls startDownload and runDownload. The three special codes only clear the
 * queue's static pause, delete or pause-all flags. After each attempt the connection is closed,
 * and a cloned request with a cloned record goes to the queue's notifyHandler, so the receiver
 * does not share the object the download thread keeps changing. The current record is cleared once
 * its status is no longer STARTING.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.Logger;

import java.io.IOException;

/**
 * 描述：下载线程上的消息处理。一条下载消息下载一段（请求头Range），没下完时HttpDownloadQueue把下一段
 * 排到队首；每段之后把下载记录的副本交给通知Handler。777777、888888、999999是暂停、删除、全部暂停
 * 之后的收尾消息，排在已在队中的下载之后，清除对应的标志。下载结束后当前下载记录清空。
 */
final class DownloadCallback implements Handler.Callback {
    private final HttpDownloadQueue queue;

    DownloadCallback(HttpDownloadQueue queue) {
        this.queue = queue;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // These codes return before the extra is read, so they need no record.
        switch (msg.what) {
        case 777777:
            HttpDownloadQueue.pauseRequested = false;
            return true;
        case 888888:
            HttpDownloadQueue.deleteRequested = false;
            return true;
        case 999999:
            HttpDownloadQueue.allPaused = false;
            HttpDownloadQueue.pausedCount = 0;
            HttpDownloadQueue.pauseContext = null;
            return true;
        default:
            break;
        }
        downloadContent content = (downloadContent) msg.getData().getSerializable("download");
        // A message without a payload is consumed and nothing is sent.
        if (content == null || content.getmDownloadData() == null) {
            return true;
        }
        BookRecord data = content.getmDownloadData();
        queue.request = content;
        queue.downloadData = data;
        queue.requestType = content.getRequestMsgType();
        // Fascicle downloads get their URL from getFascicleUrl. Other downloads take the URL and
        // total size from the record; an unparsable size becomes 0.
        if (queue.requestType == HttpRequestType.DOWNLOAD_START_FASCICLE) {
            queue.url = queue.getFascicleUrl(data);
        }
        else {
            queue.url = data.url;
            queue.totalSize = parseSize(data.totalSize);
        }
        // Without a URL nothing is downloaded and no progress is posted.
        if (queue.url == null) {
            return true;
        }
        // 全部暂停后，队中余下的下载不再连接，直接记为暂停
        if (HttpDownloadQueue.allPaused && queue.requestType != HttpRequestType.DOWNLOAD_UPDATE) {
            data.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
            data.paused = true;
            data.singlePause = false;
            queue.removeFromDownloadList(queue.url);
            notifyProgress(content);
            return true;
        }
        try {
            if (queue.startDownload()) {
                queue.runDownload();
            }
        }
        catch (IOException | RuntimeException e) {
            Logger.error("DownloadCallback", "download " + queue.url + " failed", e);
            data.status = DownloadStatus.DOWNLOAD_FAIL.ordinal();
            queue.removeFromDownloadList(queue.url);
        }
        finally {
            // Runs after success, failure, or a false startDownload; the all-paused branch returns
            // before the try.
            queue.httpConnection.disconnect();
        }
        notifyProgress(queue.request);
        // 下载结束（完成、失败、暂停）后不再是当前下载，同一内容可再次开始
        if (data.status != DownloadStatus.DOWNLOAD_STARTING.ordinal()) {
            queue.downloadData = null;
        }
        return true;
    }

    private static long parseSize(String size) {
        try {
            // " 12 " trims to 12; null or non-numeric text such as "abc" gives 0.
            return size == null ? 0L : Long.parseLong(size.trim());
        }
        catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * 把请求及下载记录的副本交给通知Handler
     */
    private void notifyProgress(downloadContent content) {
        Handler handler = queue.notifyHandler;
        if (handler == null) {
            return;
        }
        // If either clone throws, the error is logged and the message carries whatever copy holds
        // at that point.
        downloadContent copy = content;
        try {
            copy = (downloadContent) content.clone();
            copy.setmDownloadData((BookRecord) content.getmDownloadData().clone());
        }
        catch (CloneNotSupportedException e) {
            Logger.error("DownloadCallback", "clone failed", e);
        }
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putSerializable("download", copy);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
