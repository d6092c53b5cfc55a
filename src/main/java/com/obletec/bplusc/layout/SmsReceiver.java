/*
 * Receiver held by the SMS recovery screen. It pulls a verification code out of incoming messages
 * through SmsCodeParser, matching the sender against RechargeWebPage.MOBILE_NUM.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.util.SmsCodeParser;
import com.obletec.bplusc.web.RechargeWebPage;

/**
 * 收到的短信：服务号码发来的验证码填入验证码输入框
 */
final class SmsReceiver extends BroadcastReceiver {
    private final SMSCodeRetrievePassword activity;

    SmsReceiver(SMSCodeRetrievePassword activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String code = SmsCodeParser.extractVerificationCode(bundle, RechargeWebPage.MOBILE_NUM, null);
        // An empty code means nothing matched, so the input keeps what was typed. The field is
        // checked before use.
        if (code.length() > 0 && activity.verifyCodeInput != null) {
            activity.verifyCodeInput.setText(code);
        }
    }
}
