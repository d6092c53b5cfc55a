/*
 * Handles taps on the personal page's header. Without a network it only shows the
 * sendRequest_Error toast; otherwise it runs LoginHelper.checkLogin with OpenZlbjCallback, which
 * opens the notes web page.
 */
package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.mirotra.client.R;

final class LoginClickListener implements View.OnClickListener {
         /**
          * OpenZlbjCallback reaches the page context through this owner reference.
          */
         final PersonalLayout personalLayout;

        LoginClickListener(PersonalLayout personalLayout){
            this.personalLayout = personalLayout;
        }
        public void onClick(View v) {
            //在登录回调中开始登陆验证。
            if (!NetworkManager.getInstance().isNetworkAvailable()) {
                Toast.makeText(personalLayout.context, personalLayout.getResources().getString(R.string.sendRequest_Error), Toast.LENGTH_SHORT).show();
            } else {
                LoginHelper.checkLogin(personalLayout.context, new OpenZlbjCallback(this));
            }
        }
    }
