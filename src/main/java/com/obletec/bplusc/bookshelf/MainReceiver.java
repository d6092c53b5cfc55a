/*
 * Marks the bookstore tab as having new content when the recommendation broadcast arrives, by
 * setting a flag on the activity's tab bar and redrawing it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 描述：主界面的广播：取到推荐消息（GET_RECOMMENDMSG_SUCCESS）时书城页签标出新内容
 */
final class MainReceiver extends BroadcastReceiver {
    /**
     * The action the receiver reacts to; a broadcast with any other action is ignored.
     */
    static final String ACTION_RECOMMEND = "GET_RECOMMENDMSG_SUCCESScom.mirotra.client";

    final LocalMainActivity activity;

    MainReceiver(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check covers a broadcast that arrives before the tab bar exists; the flag is
        // set before refresh so the redraw sees it.
        if (ACTION_RECOMMEND.equals(intent.getAction()) && activity.bottomNavigationView != null) {
            activity.bottomNavigationView.hasNewContent = true;
            activity.bottomNavigationView.refresh();
        }
    }
}
