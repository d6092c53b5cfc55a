/*
 * Any broadcast this receiver gets makes it rescan the font directory. The intent's action and
 * extras are ignored.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A font plugin unpacked: the fonts are loaded again.
 */
final class FontChangeReceiver extends BroadcastReceiver {
    final ReaderSettingMoreActivity activity;

    FontChangeReceiver(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is a static call, so the activity held by the receiver is never used.
        ReaderSettingMoreActivity.initFontDirectory();
    }
}
