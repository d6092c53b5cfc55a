/*
 * LoginCallback that, when executed, opens an item's url in CommonWebPage and passes its personId,
 * title and the isFromPersonal flag as extras; its other login hooks do nothing.
 */
package com.obletec.bplusc.settings;

import android.content.Intent;

import com.obletec.bplusc.database.PersonalItem;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.web.CommonWebPage;

public final class OpenItemCallback extends LoginCallback {
    final PersonalLayout personalLayout;
    PersonalItem personalItem;

    public OpenItemCallback(PersonalLayout personalLayout, PersonalItem item) {
        this.personalLayout = personalLayout;
        this.personalItem = item;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(personalLayout.context , CommonWebPage.class);
        intent.putExtra("PERSONAL_INT" , this.personalItem.personId);
        intent.putExtra("PERSONAL_INT_TITLE" , this.personalItem.title);
        intent.putExtra("URL", this.personalItem.url);
        intent.putExtra("isFromPersonal", true);
        // Only personId 6 also gets isFromSetting, the same extra ItemClickListener puts on its
        // SettingActivity intent.
        if (this.personalItem.personId == 6) {
            intent.putExtra("isFromSetting", true);
        }
        personalLayout.context.startActivity(intent);
    }

    /**
     * These hooks are empty: nothing happens when a login is needed, succeeds or is cancelled, and
     * only execute acts.
     */
    @Override
    public void onNeedLogin() {
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onCancel() {
    }
}
