/*
 * Receives results for PersonInfoManager on the handler's thread. Message 200 carries the raw
 * personal-info response bytes, and message 1 reports a finished image download. Either one
 * refreshes the settings view when it exists and the result is usable.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.bookshelf.LocalMainActivity;

/**
 * 处理个人信息请求和头像下载的结果
 */
 final class PersonInfoHandler extends Handler {
    final PersonInfoManager owner;

    PersonInfoHandler(final PersonInfoManager paramPersonInfoManager) {
        owner = paramPersonInfoManager;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // 200 is the request id that requestPersonInfo gives to HttpRequest. The refresh happens
        // only when parsePersonInfo returns true, meaning the session did not time out and the XML
        // parsed without error.
        if ((msg.what == 200) && (msg.obj != null)
                && (owner.parsePersonInfo((byte[]) msg.obj))
                && (LocalMainActivity.settingsView != null)) {
            LocalMainActivity.settingsView.onResume();
        }
        if (msg.what == 1) {
            Bundle bundle = msg.getData();
            String path = bundle.getString("image_path");
            String imgUri = bundle.getString("image_uri");
            // The URI is compared with the owner's current avatarUrl, so a download for an older
            // URL does not trigger a refresh. A null path also skips the refresh.
            if ((owner.avatarUrl.equals(imgUri)) && (path != null)
                    && (LocalMainActivity.settingsView != null)) {
                LocalMainActivity.settingsView.onResume();
            }
        }
        super.handleMessage(msg);
    }
}
