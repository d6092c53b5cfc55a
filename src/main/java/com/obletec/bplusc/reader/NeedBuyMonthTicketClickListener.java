/*
 * Routes clicks from the missing month ticket dialog. With no listener, every button just
 * dismisses the dialog. Otherwise the ok button goes to onConfirmClick and any other view to
 * onCancelClick.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.mirotra.client.R;

/**
 * 描述：缺少月票提示框的按钮：确定交给监听器的onConfirmClick，取消交给onCancelClick；没有监听器时只关闭提示框
 */
final class NeedBuyMonthTicketClickListener implements View.OnClickListener {
    final NeedBuyMonthTicketDialog dialog;

    NeedBuyMonthTicketClickListener(NeedBuyMonthTicketDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.listener == null) {
            dialog.dismiss();
        }
        else if (v.getId() == R.id.monthticket_ok) {
            dialog.listener.onConfirmClick();
        }
        else {
            dialog.listener.onCancelClick();
        }
    }
}
