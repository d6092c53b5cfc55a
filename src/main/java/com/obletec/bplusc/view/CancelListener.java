/*
 * One-method callback that ErrorDialog.setCancelListener wraps into the progress dialog's cancel
 * listener.
 */
package com.obletec.bplusc.view;

/**
 * 描述：等待框被用户取消时的回调
 */
public interface CancelListener {
    void cancel();
}
