/*
 * Turns the status code that a device-binding request posts in msg.arg1 into feedback shown
 * through the owner's context. Each branch first sends the personal-page broadcast with
 * showLoadingHint false. Codes -1 and 7071 then open an ErrorDialog whose retry runs through
 * BindRetryCallback, 0 adds UNBIND_SUCCESS to the broadcast and shows a toast, and any other code
 * goes to owner.showErrorMessage.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;

/**
 * 设备绑定结果的handler.
 *
 **************************************************************************/
final class BindResultHandler extends Handler {
    PersonalBindController owner;

    BindResultHandler(PersonalBindController container) {
        this.owner = container;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // One intent serves every branch; only the success branch adds an extra to it before it is
        // sent.
        Intent intent = new Intent("PERSONAL_PAGE_BIND_BROADCASTcom.mirotra.client");
        intent.putExtra("showLoadingHint", false);

        String responseCode = String.valueOf(msg.arg1); // 状态码,如果是0,表示业务成功.
        if (responseCode != null && (responseCode.equalsIgnoreCase("-1") || responseCode
                .equalsIgnoreCase("7071"))) {
            owner.context.sendBroadcast(intent);
            // No new dialog is opened while ErrorDialog reports one already showing for this
            // context.
            if (!ErrorDialog.isShowing(owner.context)) {
                ErrorDialog dialog =
                        new ErrorDialog(owner.context);
                dialog.show(
                        responseCode,
                        new BindRetryCallback(BindResultHandler.this));
            }
        } else {
            if (responseCode.equals("0")) {
                intent.putExtra("UNBIND_SUCCESS", true);
                owner.context.sendBroadcast(intent);
                Toast.makeText(owner.context, R.string.unbind_success,
                        Toast.LENGTH_SHORT).show();
            } else {
                owner.context.sendBroadcast(intent);
                owner.showErrorMessage(responseCode);
            }

        }

    }

}
