/*
 * LoginCallback whose execute opens RecentlyReadMoreActivity from the personal page's context.
 * ItemClickListener passes it to checkLogin for personId 4, and ShowLoginCallback passes it after
 * a login succeeds.
 */
package com.obletec.bplusc.settings;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;

 final class RecentlyReadMoreCallback extends LoginCallback {
    final PersonalLayout personalLayout;

    RecentlyReadMoreCallback(PersonalLayout personalLayout){
        this.personalLayout = personalLayout;
    }
    @Override
    public void execute() {
        Intent intent = new Intent(personalLayout.context, RecentlyReadMoreActivity.class);
        personalLayout.context.startActivity(intent);
    }
}
