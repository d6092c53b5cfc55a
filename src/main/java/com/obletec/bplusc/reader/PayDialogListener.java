/*
 * Receives the confirm and cancel choices of a purchase prompt dialog.
 */
package com.obletec.bplusc.reader;

/**
 * 描述：购买提示框的确定和取消
 */
public interface PayDialogListener {
    void onConfirmClick();

    void onCancelClick();
}
