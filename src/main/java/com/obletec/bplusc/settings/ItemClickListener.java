/*
 * Routes taps on the personal page's item rows and on its login button. The login button is
 * recognised by its view id and opens LoginActivity. Any other view's tag is read as an index into
 * PersonalLayout.personalItems, and that item's personId, not the index, picks the action. Most
 * personIds go through LoginHelper.checkLogin with a LoginCallback that starts the target screen,
 * while personId 6 and 10 start their activities directly.
 */
package com.obletec.bplusc.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obletec.bplusc.database.PersonalItem;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.mirotra.client.R;
import com.obletec.bplusc.layout.LoginActivity;

final class ItemClickListener implements View.OnClickListener {
       /**
        * Shared page: its context starts every activity here, and its personalItems list is what
        * the row tags index into.
        */
       final PersonalLayout personalLayout;

        ItemClickListener(PersonalLayout personalLayout){
            this.personalLayout = personalLayout;
        }
        public void onClick(View v) {
            // The id is checked first because the login button carries no position tag; only the
            // item rows get Integer tags in PersonalLayout.
            if (v.getId() == R.id.user_login_btn) {
                Intent loginIntent = new Intent(personalLayout.context, LoginActivity.class);
                personalLayout.context.startActivity(loginIntent);
            } else {
                // A tag whose text is not a number leaves position at 0, so such a view behaves
                // like the first row.
                int position = 0;
                try{
                    position = Integer.parseInt (v.getTag().toString());
                }catch(NumberFormatException e){
                }
                // Example: the bookmark row is tagged 4, so personalItems.get(4) is read, and its
                // personId, which need not be 4, selects the case below.
                PersonalItem data = (PersonalItem) personalLayout.personalItems.get(position);
                switch (data.personId) {
                    case 4:
                        // Both branches go through checkLogin. When signed out, ShowLoginCallback
                        // waits for onLoginSuccess and then checks again with
                        // RecentlyReadMoreCallback; when signed in, RecentlyReadMoreCallback is
                        // passed at once.
                        if (!LoginModel.isAuthenticated()) {
                            //在登录回调中开始登陆验证。
                            LoginHelper.checkLogin(personalLayout.context, new ShowLoginCallback(personalLayout, data));
                            break;
                        } else {
                            // 已经登录
                            LoginHelper.checkLogin(personalLayout.context, new RecentlyReadMoreCallback(personalLayout));
                            break;
                        }
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 9:
                        Logger.debug("tester", "OnBtnClickListener enter type 2, data.personId="+data.personId);
                        //在登录回调中开始登陆验证。
                        LoginHelper.checkLogin(personalLayout.context, new OpenItemCallback(personalLayout, data));
                        break;
                    case 6:
                        // This item skips the login check and opens SettingActivity with the
                        // item's id and title, marked with isFromSetting.
                        Intent settingIntent = new Intent(personalLayout.context, SettingActivity.class);
                        settingIntent.putExtra("isFromSetting", true);
                        settingIntent.putExtra("PERSONAL_INT", data.personId);
                        settingIntent.putExtra("PERSONAL_INT_TITLE", data.title);
                        personalLayout.context.startActivity(settingIntent);
                        break;
                    case 10:
                        // When isClientInstalled returns true, the external package is started at
                        // its launcher entry in a new task, with an existing task reset if needed.
                        // Otherwise a fixed web address is opened with ACTION_VIEW.
                        if (ErrorMessages.isClientInstalled(personalLayout.context)) {
                            // 已安装客户端时直接启动
                            Intent qbIntent = new Intent("android.intent.action.MAIN", null);
                            qbIntent.addCategory("android.intent.category.LAUNCHER");
                            qbIntent.setPackage("com.ophone.reader.ui");
                            qbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            personalLayout.context.startActivity(qbIntent);
                        } else {
                            Uri uri = Uri.parse("http://u.books.example/rVniaYn");
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            personalLayout.context.startActivity(it);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
