/*
 * Keeps the personal page's header in step with login broadcasts. It is registered by
 * PersonalLayout and receives only the actions in that filter. UPDATE_HEADER first asks
 * avatarLoader to request profile data. Both UPDATE_HEADER and AUTHENTICATE_SUCCESS then redraw
 * the name, id, avatar and login button from LoginModel and AppConfig, the same steps RefreshTask
 * performs. The other branches have no body.
 */
package com.obletec.bplusc.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

final class PersonalReceiver extends BroadcastReceiver {
    final PersonalLayout personalLayout;

    PersonalReceiver(PersonalLayout personalLayout){
        this.personalLayout = personalLayout;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.e("tester","first~~~~~~~~~~~~PersonalLayout BroadcastReceiver action: " +action);
        // These empty branches only absorb their actions; the identity and weather actions are not
        // in PersonalLayout's filter.
        if ("android.net.conn.CONNECTIVITY_CHANGEcom.mirotra.client".equalsIgnoreCase(action)) {

        } else if ("action_identity_changecom.mirotra.client".equalsIgnoreCase(action)) {

        } else if ("CHANGE_CITY_REFRESH_ACTIONcom.mirotra.client".equalsIgnoreCase(action)) {

        } else if ("WEATHER_REFRESH_ACTION_NEWSPAPER_ETcom.mirotra.client".equalsIgnoreCase(action)) {

        } else if ("UPDATE_HEADERcom.mirotra.client".equals(action)) {
            Logger.e("tester", "UPDATE_HEADER  action enter, and mRequestPersonInfo.requestPersonMsg() call");
            personalLayout.avatarLoader.requestPersonInfo();
        }
        // This is a separate if, not an else-if, so UPDATE_HEADER both requests fresh profile data
        // above and redraws from the values stored now.
        if ("AUTHENTICATE_SUCCESScom.mirotra.client".equals(action)
                || "UPDATE_HEADERcom.mirotra.client".equals(action)) {
            Logger.e("tester", "AUTHENTICATE_SUCCESS or  UPDATE_PERSONAL_INFO action enter , updatePersonalData() call");
            Logger.debug("personalInfo", "AUTHENTICATE_SUCCESScom.mirotra.client");
            Logger.e("tester", "finally!!!!!!!!!!!!!updatePersonalData enter ");
            String userId = null;
            if (LoginModel.isAuthenticated()) {
                if (AuthResult.current != null) {
                    userId = AuthResult.current.getUserId();
                }
            } else {
                userId = AppConfig.getUserId();
            }
            // Signed in: the id and arrow are shown and the login button hidden. An empty name or
            // id is set to an empty string so text from an earlier user does not stay.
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
                        // inSampleSize 2 halves each side of the decoded avatar, so a 200×200 file
                        // becomes 100×100 and uses a quarter of the memory. When no cached file
                        // exists, the default face is shown.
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
            // This runs last, so with no network the signed-out look wins even for an
            // authenticated user; the login info is kept.
            if (!NetworkManager.getInstance().isNetworkAvailable()) {
                personalLayout.showUnlandedState();
                personalLayout.faceImg.setImageResource(R.drawable.personal_face_default);

            }
        } else if ("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAYcom.mirotra.client".equalsIgnoreCase(action)) {

        }
    }
}
