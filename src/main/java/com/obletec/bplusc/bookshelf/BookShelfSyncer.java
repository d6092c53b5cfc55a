/*
 * Sends shelf add and remove requests through ShelfBookPresenter, handing each presenter a
 * main-looper handler whose callback is this object. send notifies onStart before the request, and
 * any message arriving on the handler ends as onStop with arg1 as the code.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.ShelfBookPresenter;

import java.util.ArrayList;

/**
 * 描述：把书架的变化告诉服务端：加入一本书（sync），移除书（deleteBook、deleteBooks）。请求的开始和结果交给setListener
 * 给出的监听者（在主线程上）。
 */
public final class BookShelfSyncer implements Handler.Callback {
    private final Handler handler;

    private BookShelfSyncListener listener;

    public BookShelfSyncer(Context context) {
        // Bound to the main looper, so handleMessage and thus onStop run on the main thread.
        handler = new Handler(context.getMainLooper(), this);
    }

    public void setListener(BookShelfSyncListener listener) {
        this.listener = listener;
    }

    /**
     * 把书加到服务端书架上，阅读位置为章节chapterId的position处；syncPosition为true时已在书架上的书也改到这个位置
     */
    public void sync(String contentId, int position, String chapterId, boolean syncPosition) {
        Bundle params = new Bundle();
        params.putString("contentId", contentId);
        params.putString("chapterId", chapterId);
        params.putInt("position", position);
        // The flag travels as an int: 1 for true, 0 for false.
        params.putInt("syncPosition", syncPosition ? 1 : 0);
        send(new ShelfBookPresenter(handler, false), params);
    }

    public void deleteBook(String contentId) {
        ArrayList<String> contentIds = new ArrayList<String>();
        contentIds.add(contentId);
        deleteBooks(contentIds);
    }

    /** 从服务端书架上移除这些内容编号的书；没有时不发请求 */
    public void deleteBooks(ArrayList contentIds) {
        if (contentIds.isEmpty()) {
            return;
        }
        Bundle params = new Bundle();
        params.putSerializable("contentId", contentIds);
        // The second presenter argument is true for removal and false for adding.
        send(new ShelfBookPresenter(handler, true), params);
    }

    private void send(ShelfBookPresenter presenter, Bundle params) {
        // The listener is optional; with none set, requests still go out.
        if (listener != null) {
            listener.onStart();
        }
        presenter.sendRequest(params);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (listener != null) {
            listener.onStop(msg.arg1);
        }
        return true;
    }
}
