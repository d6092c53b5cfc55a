/*
 * Saves the welcome pages through savePaperWelcome each time an image download reports back
 * successfully.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 描述：欢迎页图片的下载结果（what为1）。每下完一张试存一次，全部图片都在本地时欢迎页才写入数据库。
 */
final class UiHandler extends Handler {
    final LocalMainActivity activity;

    UiHandler(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only a message with what 1 and arg1 0 triggers a save; any other message is ignored.
        if (msg.what == 1 && msg.arg1 == 0) {
            LocalMainActivity.savePaperWelcome(activity);
        }
    }
}
