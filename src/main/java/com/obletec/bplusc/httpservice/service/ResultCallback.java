/*
 * Links the download error dialog back to the download controller. A retry resends the request of
 * the stored type what, and a refusal only closes the controller's progress.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.login.ResendCallback;

/**
 * 描述：下载请求出错对话框的回调：用户选择重试时重发类型为what的请求
 */
final class ResultCallback implements ResendCallback
{
    private final DownloadResultHandler handler;

    private final int what;

    ResultCallback(DownloadResultHandler handler, int what)
    {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void resendRequest(boolean bResend)
    {
        if (bResend)
        {
            handler.controller.resend(what);
        }
        else
        {
            handler.controller.dismissProgress();
        }
    }
}
