/*
 * Batches reading-position saves: delayed saves wait in a static queue and are flushed as separate
 * requests ahead of the next immediate one.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：把内容的阅读位置存为服务端的系统书签（addSystemBookmark），参数contentID、chapterID、position，以contentId、
 * chapterId、position送出；应答的bookmark元素带bookmarkId。sendDelayedRequest的请求（每个内容只留最后一个）
 * 随下一次sendRequest一起送出。
 */
public class AddSystemBookmarkPresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 5;

    /**
     * This is static, so it is shared by all instances. It is keyed by contentID and keeps
     * insertion order; re-putting a key keeps its original slot.
     */
    private static final Map<String, Bundle> DELAYED = new LinkedHashMap<String, Bundle>();

    public AddSystemBookmarkPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "addSystemBookmark";
    }

    public void sendDelayedRequest(Bundle params) {
        synchronized (DELAYED) {
            // A later delayed save for the same content replaces the earlier one. params must not
            // be null.
            DELAYED.put(params.getString("contentID"), params);
        }
    }

    @Override
    public void sendRequest(Bundle params) {
        List<Bundle> queued;
        synchronized (DELAYED) {
            // The immediate save supersedes any delayed save for the same content. The rest are
            // taken out under the lock and then sent outside it.
            DELAYED.remove(params.getString("contentID"));
            queued = new ArrayList<Bundle>(DELAYED.values());
            DELAYED.clear();
        }
        queued.add(params);
        // Queued saves go first, in insertion order, and the current save goes last. Each is a
        // separate request with its own result message on this handler.
        for (Bundle b : queued) {
            Bundle form = new Bundle();
            form.putString("contentId", b.getString("contentID"));
            form.putString("chapterId", b.getString("chapterID"));
            form.putInt("position", b.getInt("position"));
            super.sendRequest(form);
        }
    }
}
