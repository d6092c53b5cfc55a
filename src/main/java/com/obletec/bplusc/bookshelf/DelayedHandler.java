/*
 * Handler for the welcome screen's timer. A message with what 0 ends the welcome screen through
 * the activity's state listener, and other messages are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 描述：欢迎页的停留计时（WelcomeView在最后一页时送来what 0）：到时结束欢迎页
 */
final class DelayedHandler extends Handler {
    final LocalMainActivity activity;

    DelayedHandler(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.stateListener.finishWelcome();
        }
    }
}
