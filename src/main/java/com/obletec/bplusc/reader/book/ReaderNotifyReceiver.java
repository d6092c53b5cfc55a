package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A login (AUTHENTICATE_SUCCESS) or a refresh of the web pages (WEB_VIEW_REFRESH_ACTION): the
 * book's server bookmarks are asked for again and the top bar is brought up to date.
 */
final class ReaderNotifyReceiver extends BroadcastReceiver {
    final BookReader reader;

    ReaderNotifyReceiver(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        reader.bookmarkRequesting = false;
        reader.requestBookmarks();
        reader.updateTopBar();
    }
}
