/*
 * Handles taps on the menu panel that RecentlyReadView opens with the menu key, acting on the
 * tapped view's numeric tag. It acts only while owner.popupWindow is set. It first closes and
 * forgets the panel, then reloads the list, starts login with the view's login callback, asks to
 * confirm deletion, opens the help page or flips night mode.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.help.HelpMainPage;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;

final class RecentlyReadClickListener implements View.OnClickListener {

    final RecentlyReadView owner;

    RecentlyReadClickListener(final RecentlyReadView owner){
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        // A null popupWindow means the panel is already gone, so a late or repeated tap does
        // nothing.
        if (owner.popupWindow != null)
        {
            owner.popupWindow.dismiss();
            owner.popupWindow = null;
            // The tag must be present and hold decimal integer text, or this line throws. Tags
            // with no case are ignored once the panel has closed.
            switch (Integer.parseInt(v.getTag().toString()))
            {
                case 0:
                    // Setting needsReload first makes refresh() show the full loading hint rather
                    // than the login loading hint; refresh() clears the flag again.
                    owner.needsReload = true;
                    owner.refresh();
                    break;

                case 32:
                {
                    SuperAbstractActivity activity = owner.mParent;
                    LoginHelper.getLoginOption();
                    LoginHelper.startLogin(activity, owner.loginCallback);
                    break;
                }
                case 33:
                {
                    SuperAbstractActivity activity = owner.mParent;
                    LoginHelper.getLoginOption();
                    LoginHelper.startLogin(activity, owner.loginCallback);
                    break;
                }

                case 7:
                    owner.showDeleteConfirmDialog();
                    break;

                case 5:
                    Intent helpIntent = new Intent(owner.mParent, HelpMainPage.class);
                    owner.mParent.startActivity(helpIntent);
                    break;

                // NightModeManager and the AppConfig flag are switched together, so the stored
                // flag matches the current mode for the next toggle.
                case 46:
                    if (!AppConfig.isNightMode())
                    {
                        NightModeManager.getInstance().enableNightMode();
                        AppConfig.setNightMode(true);
                    }
                    else
                    {
                        NightModeManager.getInstance().disableNightMode();
                        AppConfig.setNightMode(false);
                    }
                    break;

                default:
                    break;
            }
        }

    }

}
