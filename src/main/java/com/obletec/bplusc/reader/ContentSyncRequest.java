/*
 * Sends the reading position of the current content to the server as soon as the object is
 * constructed. It looks up the local bookmark row by the intent's CONTENT_ID_TAG and passes it, in
 * a list, to BookMarkSyncPresenter. The reply goes to callback on the main thread.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.presenter.BookMarkSyncPresenter;

import java.util.ArrayList;

/**
 * 描述：阅读页所读内容（Intent的CONTENT_ID_TAG）的云书签同步：本地书架上这本书的阅读位置经BookMarkSyncPresenter送到
 * 服务端，创建时即发出。结果（what 121，数据中user、sys为服务端的书签）在主线程交给callback。
 */
public class ContentSyncRequest {
    public ContentSyncRequest(Activity reader, Handler.Callback callback) {
        String contentId = reader.getIntent().getStringExtra("CONTENT_ID_TAG");
        BookMarkItem item = contentId == null ? null
                : BookMarkDbManager.getInstance().query("content_id=?", new String[] { contentId });
        // With no content id or no stored row, an empty list is still sent; the request is not
        // skipped.
        ArrayList<BookMarkItem> items = new ArrayList<BookMarkItem>();
        if (item != null) {
            items.add(item);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookmarkList", items);
        new BookMarkSyncPresenter(new Handler(Looper.getMainLooper(), callback)).sendRequest(bundle);
    }
}
