package com.mirotra.client.httpservice.aidl;

import android.os.Bundle;

/**
 * A plain Java interface, not Binder-backed; each result Bundle arrives with its serial.
 */
public interface ICallBack {
	/**
	 * 服务返回结果
	 * @param serial 序列号
	 * @param data 返回结果
	 */
	public void onResult(String serial, Bundle data);
}
