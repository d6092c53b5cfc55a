/*
 * Retry hook given to the error dialog. When the user chooses to resend, it reopens the progress
 * dialog and sends the check again through the presenter kept on the page. Declining does nothing.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.login.ResendCallback;

class UpdateResendListener implements ResendCallback
{
    final UpdateCheckHandler handler;

    UpdateResendListener(UpdateCheckHandler updatecheckhandler)
    {
        super();
        handler = updatecheckhandler;
    }

    /**
     * 重发请求
     * @param bResend 是否重发
     */
    @Override
    public void resendRequest(boolean bResend)
    {
        if (bResend)
        {
            handler.webPage.showProgressDialog();
            handler.webPage.mCheckUpdatePresenter.sendRequest(null);
        }
    }
}
