/*
 * Background task that clears the stored user name and avatar URL when run with true. Afterwards,
 * on the main thread, it broadcasts a header-update intent if a user id is set.
 */
package com.obletec.bplusc.account;

import android.content.Intent;
import android.os.AsyncTask;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 描述：登录成功后更新本地的用户资料。换了帐号（参数为true）时先清掉上一帐号的名字和头像，
 * 之后通知个人页重新取当前帐号（AccountState.userId）的资料（UPDATE_HEADER广播）。
 */
public final class UserDataTask extends AsyncTask<Boolean, Void, Void> {
    @Override
    protected Void doInBackground(Boolean... changeUser) {
        // When called with no arguments or with false, nothing is cleared.
        if (changeUser.length > 0 && changeUser[0].booleanValue()) {
            AppConfig.setUserName(null);
            AppConfig.setAvatarUrl(null);
            AppConfig.save();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (AccountState.userId != null) {
            ErrorMessages.getContext().sendBroadcast(new Intent("UPDATE_HEADERcom.mirotra.client"));
        }
    }
}
