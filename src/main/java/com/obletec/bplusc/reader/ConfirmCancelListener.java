/*
 * A two-method callback, one method for confirm and one for cancel.
 */
package com.obletec.bplusc.reader;

/**
 * 描述：确认取消事件监听器
 */
public interface ConfirmCancelListener {
	public void onConfirm();
	public void onCancel();
}
