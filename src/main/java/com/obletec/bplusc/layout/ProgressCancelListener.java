/*
 * Runs when the SMS screen's progress dialog is cancelled. It releases the pending presenter if
 * there is one, then uses the activity's static helpers to clear the presenter and dialog
 * references and enable the buttons again.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.CancelListener;

/**
 * 取消等待：丢弃尚未返回的请求，按钮恢复可用
 */
final class ProgressCancelListener implements CancelListener {
    private final SMSCodeRetrievePassword activity;

    ProgressCancelListener(SMSCodeRetrievePassword activity) {
        this.activity = activity;
    }

    @Override
    public void cancel() {
        if (activity.presenter != null) {
            activity.presenter.release();
        }
        SMSCodeRetrievePassword.clearPresenter(activity);
        SMSCodeRetrievePassword.clearProgressDialog(activity);
        SMSCodeRetrievePassword.enableButtons(activity);
    }
}
