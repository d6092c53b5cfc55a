/*
 * Ends the welcome overlay by swapping in the main view, marking the welcome as shown, dismissing
 * the overlay and clearing it from the activity.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

/**
 * 描述：欢迎页结束（翻过最后一页、最后一页停留到时或单页时滑动）：换上主界面，关闭欢迎页。
 */
final class LocalWelcomeCallback {
    final LocalMainActivity activity;

    final Context context;

    LocalWelcomeCallback(LocalMainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    void finishWelcome() {
        // All four steps are skipped when the activity holds no overlay, so a call made without a
        // welcome page touches nothing.
        if (activity.overlay != null) {
            activity.refreshView();
            activity.hasShowWelcomeView = true;
            activity.overlay.dismiss();
            LocalMainActivity.clearWelcomeView(activity);
        }
    }
}
