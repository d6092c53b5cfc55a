/*
 * LoginCallback used for personId 4 when not authenticated. Execute and the other hooks do
 * nothing, while onLoginSuccess starts a second checkLogin with RecentlyReadMoreCallback, so
 * RecentlyReadMoreActivity opens after the login.
 */
package com.obletec.bplusc.settings;

import com.obletec.bplusc.database.PersonalItem;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;

public final class ShowLoginCallback extends LoginCallback {
    final PersonalLayout personalLayout;
    PersonalItem personalItem;

    public ShowLoginCallback(PersonalLayout personalLayout,PersonalItem item) {
        this.personalLayout = personalLayout;
        this.personalItem = item;
    }

    @Override
    public void execute() {
    }

    @Override
    public void onNeedLogin() {
    }

    @Override
    public void onLoginSuccess() {
        LoginHelper.checkLogin(personalLayout.context, new RecentlyReadMoreCallback(personalLayout));
    }

    @Override
    public void onCancel() {

    }

}
