/*
 * Sends bookshelf events as broadcasts with the fixed ACTION string. The event number goes under
 * "what" and the object's string form under "obj".
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.httpservice.download.AppContext;

/**
 * 书架事件：以广播送给书架（Bookshelf），事件号为what，obj为其字符串形式（可为null）。6为回到书城。
 */
final class BookshelfEventCenter {
    static final String ACTION = "action_bookshelf_eventcom.mirotra.client";

    private static final BookshelfEventCenter instance = new BookshelfEventCenter();

    static BookshelfEventCenter getInstance() {
        return instance;
    }

    void post(Object obj, int what) {
        Context context = AppContext.getContext();
        // Without an application context nothing is sent, and the event is dropped silently.
        if (context != null) {
            Intent intent = new Intent(ACTION);
            intent.putExtra("what", what);
            // A non-null object is sent as String.valueOf, so receivers always get text: the
            // Integer 7 becomes "7".
            intent.putExtra("obj", obj == null ? null : String.valueOf(obj));
            context.sendBroadcast(intent);
        }
    }
}
