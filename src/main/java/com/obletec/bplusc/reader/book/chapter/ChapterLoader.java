/*
 * Fetches a book's chapter list, either from the server in pages or whole on a worker thread for a
 * local book, and handles every result on the main thread in onLoaded. The first successful result
 * becomes mRsp and reaches the callback with code 0. Later pages, requested by loadRemaining from
 * the current size of mRsp's list, are appended to it and passed on alone with code 5. Errors go
 * to onError with the code as a string and request type 67; after cancel nothing reaches a
 * callback.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.bookcontent.BookContentLoader;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.model.ChapterListRsp;

import java.util.List;

/**
 * 描述：异步加载一本书的章节目录。在线图书向服务端分段取目录，每段PAGE_SIZE章，其余各段由loadRemaining续取
 * 并并入已取到的目录；本地图书在工作线程里从内容加载对象读出整个目录。结果在主线程交给回调。
 */
public class ChapterLoader {
    /** 章节目录的请求类型 */
    private static final int REQUEST_TYPE = 67;

    /** 每段的章节数 */
    private static final int PAGE_SIZE = 200;

    private final String mContentId;

    private ChapterListCallback mCallback;

    private ChapterListPresenter mPresenter;

    /** 已取到的目录 */
    private ChapterListRsp mRsp;

    private boolean mLoading;

    private boolean mFinished;

    private boolean mAllLoaded;

    private boolean mCancelled;

    /**
     * Every message is read as a result, with arg1 as the code (0 for success) and obj as the
     * response.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onLoaded(msg.arg1, msg.obj);
        }
    };

    /**
     * 在线图书：向服务端取第一段目录
     */
    public ChapterLoader(Context context, String contentId, ChapterListCallback callback) {
        mContentId = contentId;
        mCallback = callback;
        request(0);
    }

    /**
     * 本地图书：从内容加载对象读出整个目录
     */
    public ChapterLoader(Context context, String contentId, final BookContentLoader loader, ChapterListCallback callback) {
        mContentId = contentId;
        mCallback = callback;
        // A local list arrives whole, so mAllLoaded starts true and loadRemaining never requests
        // more.
        mLoading = true;
        mAllLoaded = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChapterListRsp rsp = loader == null ? null : loader.getChapterList();
                // When nothing is read, arg1 is -1 and the callback gets onError("-1", 67).
                mHandler.obtainMessage(REQUEST_TYPE, rsp == null ? -1 : 0, 0, rsp).sendToTarget();
            }
        }).start();
    }

    private void request(int start) {
        mLoading = true;
        Bundle bundle = new Bundle();
        bundle.putString("contentId", mContentId);
        bundle.putInt("start", start);
        bundle.putInt("count", PAGE_SIZE);
        // Each request gets a new presenter; only the latest is kept, so cancel can release it.
        mPresenter = new ChapterListPresenter(mHandler);
        mPresenter.sendRequest(bundle);
    }

    private void onLoaded(int code, Object obj) {
        if (mCancelled) {
            return;
        }
        mLoading = false;
        ChapterListCallback callback = mCallback;
        if (code != 0) {
            if (callback != null) {
                callback.onError(String.valueOf(code), REQUEST_TYPE);
            }
            return;
        }
        ChapterListRsp part = (ChapterListRsp) obj;
        List chapters = part == null ? null : part.getChapterList();
        // mFinished still tells whether an earlier result arrived: false marks the first page,
        // true marks a continuation.
        boolean remaining = mFinished;
        // 一段不足PAGE_SIZE章时目录已取完
        mAllLoaded = mAllLoaded || chapters == null || chapters.size() < PAGE_SIZE;
        if (!remaining) {
            mRsp = part;
            mFinished = true;
        }
        else if (chapters != null && chapters.size() > 0) {
            mRsp.getChapterList().addAll(chapters);
        }
        else {
            // An empty continuation is reported as null, meaning there are no more chapters.
            part = null;
        }
        if (callback != null) {
            callback.onResult(part, remaining ? 5 : 0);
        }
    }

    /**
     * 续取其余的章节，结果以code 5交给回调
     *
     * @param background 调用者不显示进度时为true，续取本身相同
     */
    public final void loadRemaining(boolean background) {
        if (mFinished && !mAllLoaded && !mLoading && mRsp != null) {
            request(mRsp.getChapterList().size());
        }
    }

    public final String getContentId() {
        return mContentId;
    }

    /**
     * @return 第一段目录是否已取到
     */
    public final boolean isFinished() {
        return mFinished;
    }

    public final boolean isLoading() {
        return mLoading;
    }

    public final boolean isAllLoaded() {
        return mAllLoaded;
    }

    /**
     * @return 是否已有取到的目录
     */
    public final boolean hasCache() {
        return mRsp != null;
    }

    public final ChapterListRsp getChapterListRsp() {
        return mRsp;
    }

    public final void setCallback(ChapterListCallback callback) {
        mCallback = callback;
    }

    /**
     * 取消加载，此后的结果不再交给回调
     */
    public final void cancel() {
        mCancelled = true;
        mLoading = false;
        mCallback = null;
        if (mPresenter != null) {
            mPresenter.release();
            mPresenter = null;
        }
    }
}
