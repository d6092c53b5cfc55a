/*
 * Background thread started by PersonalLayout.onResume. While authenticated, it asks avatarLoader
 * for profile data when no avatar URL is stored, or downloads the avatar when the URL has no
 * cached file. It then always posts refreshTask to the layout's handler, because views may not be
 * changed from this thread.
 */
package com.obletec.bplusc.settings;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.PersonInfoManager;
import com.obletec.bplusc.util.StringUtils;

final class UpdateThread extends Thread {
    final PersonalLayout personalLayout;

    UpdateThread(PersonalLayout personalLayout){
            this.personalLayout = personalLayout;
    }
    @Override
    public void run() {
        if (LoginModel.isAuthenticated()) {
            if (StringUtils.isEmpty(AppConfig.getAvatarUrl())) {
                personalLayout.avatarLoader.requestPersonInfo();
            } else {
                // 本地如果没有下载过图片，则下载
                if (PersonInfoManager.findCachedFile(AppConfig.getAvatarUrl()) == null) {
                    personalLayout.avatarLoader.downloadAvatar(AppConfig.getAvatarUrl());
                }
            }
        }

        // 界面刷新
        personalLayout.handler.post(personalLayout.refreshTask);
    }
}
