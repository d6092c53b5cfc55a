/*
 * Callback given to the 7071 session-timeout error dialog by PersonInfoManager. When the boolean
 * it receives is true, it sends the personal-info request again through its owner. Otherwise it
 * shows a short network-error toast.
 */
package com.obletec.bplusc.login;

import android.widget.Toast;

import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.mirotra.client.R;

/**
 * 登录过期后根据网络状态重新请求个人信息
 */
final class ResendListener implements ResendCallback {
    final PersonInfoManager owner;

    ResendListener(final PersonInfoManager paramPersonInfoManager) {
        owner = paramPersonInfoManager;
    }

    @Override
    public final void resendRequest(final boolean paramBoolean) {
        // A true value re-runs requestPersonInfo. If the session is still timed out,
        // handleUserJson can raise the 7071 dialog again.
        if (paramBoolean) {
            Logger.debug("dev_four",
                    "[RequestPersonInfo] resendPersonMsg() resendRequest isConnected = true");

            owner.requestPersonInfo();
        } else {
            Logger.debug("dev_four",
                    "[RequestPersonInfo] handler resendPersonMsg() resendRequest isConnected = false");
            // The toast context comes from ErrorMessages, not from the owner, so it can be shown
            // without an activity reference here.
            Toast.makeText(
                    ErrorMessages.getContext(),
                    ErrorMessages.getContext().getString(
                            R.string.network_error_hint),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
