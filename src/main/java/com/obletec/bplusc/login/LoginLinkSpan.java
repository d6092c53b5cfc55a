/*
 * Clickable text inside the login-failure dialogs that closes the shared dialog and opens a
 * follow-up screen chosen by type. Type 1, used for a wrong password, reopens LoginActivity. Type
 * 2, used for an account without a password, opens SMSCodeRetrievePassword. Any other type only
 * closes the dialog.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.layout.SMSCodeRetrievePassword;
import com.obletec.bplusc.util.Logger;
import com.mirotra.client.R;

/**
 * 登录失败对话框中的可点击链接
 */
final class LoginLinkSpan extends ClickableSpan {
    /**
     * This context is used both to start activities and to read the link color, so it must be one
     * that can start activities.
     */
    private Context context;
    // 1: "密码错误"->重新登录 2: "帐号未设密码"->去设置密码
    private int type = -1;

    public LoginLinkSpan(final Context paramContext, final int typeId) {
        context = paramContext;
        this.type = typeId;
    }

    @Override
    public final void onClick(final View view) {
        // The shared dialog is cancelled before navigating. currentDialog is assigned in
        // showLoginFailure before the dialog holding this span becomes clickable.
        if (LoginFailureDialogs.currentDialog.isShowing()) {
            LoginFailureDialogs.currentDialog.cancel();
        }
        switch (type) {
            case 1:
                Logger.error("dev_one",
                        "open LoginActivity activityAlertDialogForLogin:" + 886);
                Intent intent = new Intent(context,
                        LoginActivity.class);
                // LoginActivity receives the boolean extra clearEditText set to true.
                // RetryLoginClickListener starts the same activity without it.
                intent.putExtra("clearEditText", true);
                context.startActivity(intent);
                break;
            case 2:
                Intent it = new Intent(context, SMSCodeRetrievePassword.class);
                context.startActivity(it);
                break;
            // With the default type of -1 or any unknown value, the click only cancels the dialog.
            default:
                break;
        }
    }

    @Override
	public final void updateDrawState(final TextPaint textpaint) {
        // The color comes straight from resources, unlike NetworkSettingsSpan, which reads it
        // through ThemeColors. Underline is turned off, so the link stands out by color only.
        textpaint.setColor(context.getResources().getColor(
                R.color.offline_dns_dialog_link_color));
        textpaint.setUnderlineText(false);

    }
}
