/*
 * Sends the bookmark request to the server and holds the state the sync pipeline shares. The
 * handler built here receives the reply, SyncMessageHandler starts a BookMarkSyncThread, and that
 * thread reads syncType, syncUtil and imageTask from this object and reports through
 * sendResultBroadcast.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.BookMarkSyncPresenter;
import com.obletec.bplusc.presenter.DownloadPresenter;

/**
 * 可以将云端的书签数据同步到本地，并更新本地书架和最近阅读的生读数据
 */
public final class BookMarkSyncManager {
    Handler handler;
    Context context;
    LocalBookMarkSyncUtil syncUtil;
    int syncType = 0;
    boolean cancelled = false;

    /** 从个人书签网络获取数据 */
    private BookMarkSyncPresenter bookMarkTask;
    /** 下载图片的异步任务 */
    DownloadPresenter imageTask;

    public BookMarkSyncManager(Context context) {
        this.context = context;
        syncUtil = new LocalBookMarkSyncUtil(this.context);
        // The handler is built with no Looper argument, so the manager must be constructed on a
        // thread that has a Looper, and replies are handled there.
        handler = new SyncMessageHandler(this);
    }

    public final void startSync(int syncType) {
        cancelled = false;
        this.syncType = syncType;
        // With no network nothing is sent and no result broadcast follows.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            Bundle bundle = new Bundle();
            if (bookMarkTask != null) {
                bookMarkTask.release();
                bookMarkTask = null;
            }
            bookMarkTask = new BookMarkSyncPresenter(handler);
            bookMarkTask.sendRequest(bundle);
        }
    }

    final void sendResultBroadcast(boolean result, int type) {
        if (context != null) {
            final String BROADCAST_ACTION = "action_localbookmark_update_datacom.mirotra.client";
            Intent intent = new Intent(BROADCAST_ACTION);
            intent.putExtra("result", result);
            // Passing -1, as the failure paths do, leaves the type extra out.
            if (type != -1) {
                intent.putExtra("type", type);
            }
            context.sendBroadcast(intent);
        }
    }

    public final void cancel() {
        // Only sets the flag. Requests already sent keep running, but the handler ignores their
        // replies.
        cancelled = true;
    }

    public final void release() {
        if (bookMarkTask != null) {
            bookMarkTask.release();
            bookMarkTask = null;
        }

        if (imageTask != null) {
            imageTask.release();
            imageTask = null;
        }
    }
}
