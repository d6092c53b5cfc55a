/*
 * Requests download addresses for several chapters at once. The caller's record list is kept on
 * the object instead of being put into fields, so getParams does not include it.
 */
package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.database.form.BookRecord;

import java.util.ArrayList;

/**
 * 描述：一次取多章的下载地址（请求类型94）；应答为各章的地址
 */
public class batchDownloadChapter extends NativeRequest {
    private static final long serialVersionUID = 1L;

    public static final int REQUEST_TYPE = 94;

    private final ArrayList<BookRecord> batchDownloadDatas;

    public batchDownloadChapter(ArrayList<BookRecord> datas) {
        super(REQUEST_TYPE, "batchDownloadChapter");
        batchDownloadDatas = datas;
    }

    public ArrayList<BookRecord> getBatchDownloadDatas() {
        return batchDownloadDatas;
    }
}
