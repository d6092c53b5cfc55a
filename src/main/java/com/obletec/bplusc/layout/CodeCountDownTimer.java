/*
 * Drives the countdown view of the SMS password screen, ticking once a second for sixty seconds
 * and handing the end to stopCountdown.
 */
package com.obletec.bplusc.layout;

import android.os.CountDownTimer;

/**
 * 重新获取验证码前的60秒倒计时：每秒显示剩余秒数，结束时显示“重新获取”
 */
final class CodeCountDownTimer extends CountDownTimer {
    private final SMSCodeRetrievePassword activity;

    CodeCountDownTimer(SMSCodeRetrievePassword activity) {
        super(60000, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds by integer division, so 5400 ms left shows 5.
        activity.countdownView.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        SMSCodeRetrievePassword.stopCountdown(activity);
    }
}
