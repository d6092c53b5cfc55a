/*
 * Turns the result code of an update check, carried in arg1, into UI: an error dialog with a
 * retry, a toast, or the upgrade view. Each handled code dismisses the page's dialog first, while
 * codes not listed leave it showing. On success the update URL is stored in webPage.sendURL. The
 * upgrade view opens only when that URL is present.
 */
package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.view.ErrorDialog;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.util.ErrorMessages;
import com.mirotra.client.R;

/**
 * 检测更新异步操作
 */
class UpdateCheckHandler extends Handler
{
    final MainWebPage webPage;

    UpdateCheckHandler(MainWebPage page)
    {
        super();
        webPage = page;
    }

    /**
     * 监测更新响应消息处理
     */
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // arg1 is an int, so it is compared as its decimal string. For example, arg1 of 7016
        // becomes "7016" and takes the no-update branch.
        String errorCode = String.valueOf(msg.arg1);

        if (null != errorCode)
        {
            if (errorCode.equalsIgnoreCase("-1")
                    || errorCode.equalsIgnoreCase("7071"))
            {
                webPage.dismissDialog();
                // An error dialog opens only if none is already showing on the parent. Its resend
                // listener lets the user retry the check.
                if (!ErrorDialog.isShowing(webPage.mParent))
                {
                    ErrorDialog errorDialog = new ErrorDialog(webPage.mParent);
                    errorDialog.show(errorCode, new UpdateResendListener(this));
                }

            }
            else if (errorCode.equals("-2"))
            {
                webPage.dismissDialog();
                Toast.makeText(webPage.mParent, ErrorMessages.getMessage(errorCode), Toast.LENGTH_SHORT)
                     .show();
            }
            // 检查更新显示提示信息
            else if (errorCode.equalsIgnoreCase("7016"))
            {
                webPage.dismissDialog();
                Toast.makeText(webPage.mParent,
                        webPage.getResources().getString(R.string.help_abort_not_have_update),
                        Toast.LENGTH_SHORT).show();
            }
            else if (errorCode.equalsIgnoreCase("0"))
            {
                DescriptionResult regParam = (DescriptionResult) msg.obj;
                if (null == regParam)
                {
                    webPage.dismissDialog();
                    return;
                }

                // sendURL is assigned before the null check, so a reply without an update URL
                // leaves sendURL null. The dialog is then dismissed without opening the upgrade
                // view.
                Register_ClientInfo registerClientResult = AppContext.parseClientInfo(regParam);

                webPage.sendURL = registerClientResult.getUpdateUrl();
                if (webPage.sendURL == null)
                {
                    // 返回结果中，更新地址为空
                    webPage.dismissDialog();
                    return;
                }
                webPage.dismissDialog();
                if (registerClientResult.isForceUpdate())
                {
                    // 强制更新
                    webPage.startUpgradeView(1);
                }
                else
                {
                    webPage.startUpgradeView(3);
                }
            }
        }

    }
}
