/*
 * Requests every fascicle download address of one book, carrying the book record and sending its
 * contentId as a form field.
 */
package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.database.form.BookRecord;

/**
 * 描述：取一本分册书各分册的下载地址（请求类型77）；应答为分册的列表
 */
public class batchDownloadFascicle extends NativeRequest {
    private static final long serialVersionUID = 1L;

    public static final int REQUEST_TYPE = 77;

    private final BookRecord mDownloadData;

    public batchDownloadFascicle(BookRecord data) {
        super(REQUEST_TYPE, "batchDownloadFascicle");
        mDownloadData = data;
        // data must be non-null because its contentId is read here. A null contentId is not sent,
        // since put skips null values.
        put("contentId", data.contentId);
    }

    public BookRecord getmDownloadData() {
        return mDownloadData;
    }
}
