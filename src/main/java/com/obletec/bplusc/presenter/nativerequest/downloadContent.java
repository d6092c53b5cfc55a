/*
 * Builds the native request of type 20 that asks the server for a download address, and doubles as
 * an item in the download queue. The constructor copies the record's content id, chapter id and
 * content type into the request parameters. The queue action type and the record can be changed
 * afterwards, but the URL is fixed at construction.
 */
package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.request.HttpRequestType;

/**
 * 描述：下载一本书（或一章）。向服务端请求下载地址（请求类型20），也是下载队列的一项：带队列请求类型
 * （开始、暂停、删除……）和下载记录。
 */
public class downloadContent extends NativeRequest {
    private static final long serialVersionUID = 1L;

    public static final int REQUEST_TYPE = 20;

    private HttpRequestType mDownloadType;

    private final String requestURL;

    private BookRecord mDownloadData;

    public downloadContent(HttpRequestType type, String url, BookRecord data) {
        super(REQUEST_TYPE, "downloadContent");
        mDownloadType = type;
        requestURL = url;
        mDownloadData = data;
        // With a null record no contentId, chapterId or contentType parameter is added.
        if (data != null) {
            put("contentId", data.contentId).put("chapterId", data.chapterId).put("contentType", data.contentType);
        }
    }

    /** 队列请求类型 */
    public HttpRequestType getRequestMsgType() {
        return mDownloadType;
    }

    /**
     * Changing the queue action (start, pause, delete and so on) leaves the parameters put in the
     * constructor untouched.
     */
    public void setmDownloadType(HttpRequestType type) {
        mDownloadType = type;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public BookRecord getmDownloadData() {
        return mDownloadData;
    }

    /**
     * Replacing the record does not refresh the contentId, chapterId and contentType parameters,
     * which still come from the record given to the constructor.
     */
    public void setmDownloadData(BookRecord data) {
        mDownloadData = data;
    }
}
