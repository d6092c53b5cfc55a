/*
 * Redraws the personal page's header from LoginModel, AuthResult and AppConfig. UpdateThread posts
 * it through PersonalLayout.handler, so it runs on that handler's thread, where the views may be
 * touched; PersonalReceiver repeats the same steps inline.
 */
package com.obletec.bplusc.settings;

import android.graphics.BitmapFactory;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.AuthResult;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.PersonInfoManager;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.mirotra.client.R;

import java.io.File;

final class RefreshTask implements Runnable {
    final PersonalLayout personalLayout;

    RefreshTask(PersonalLayout personalLayout){
            this.personalLayout = personalLayout;
     }

    @Override
    public void run() {
        Logger.e("tester","finally!!!!!!!!!!!!!updatePersonalData enter ");
        // While authenticated, userId is read from AuthResult.current. It stays null when there is
        // no current result and is then shown as an empty string.
        String userId = null;
        if (LoginModel.isAuthenticated()) {
            if (AuthResult.current != null) {
                userId = AuthResult.current.getUserId();
            }
        } else {
            userId = AppConfig.getUserId();
        }
        // Authenticated: the id and arrow are visible and the login button is gone. A missing name
        // or id clears the text instead of leaving an earlier value.
        if (LoginModel.isAuthenticated()) {
            personalLayout.userIdTxt.setVisibility(View.VISIBLE);
            personalLayout.rightArrow.setVisibility(View.VISIBLE);
            personalLayout.loginBtn.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(AppConfig.getUserName())) {
                personalLayout.userNameTxt.setText(AppConfig.getUserName());
            } else {
                personalLayout.userNameTxt.setText("");
            }
            if (!StringUtils.isEmpty(userId)) {
                personalLayout.userIdTxt.setText(userId);
            } else {
                personalLayout.userIdTxt.setText("");
            }
            if (!StringUtils.isEmpty(AppConfig.getAvatarUrl())) {
                File cacheFile = PersonInfoManager.findCachedFile(AppConfig.getAvatarUrl());
                if (cacheFile != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Sample size 2 decodes at half width and half height, for example 300×300 to
                    // 150×150. When no URL is stored, or no cached file exists for it, the default
                    // face is used.
                    options.inSampleSize = 2;
                    personalLayout.faceImg.setImageBitmap(BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options));
                } else {
                    personalLayout.faceImg.setImageResource(R.drawable.personal_face_default);
                }
            } else {
                personalLayout.faceImg.setImageResource(R.drawable.personal_face_default);
            }
        } else if (LoginModel.getInstanceWithActivity().getLoginType() == 4) {
            personalLayout.showUnlandedState();
            AppConfig.setLoginInfo("");
            AppConfig.save();
            personalLayout.faceImg.setImageResource(R.drawable.personal_face_default);
        }
        // This is checked after the login branches, so an unavailable network always ends with the
        // signed-out header and the default face.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            personalLayout.showUnlandedState();
            personalLayout.faceImg.setImageResource(R.drawable.personal_face_default);

        }
    }
}
