/*
 * Declares the two login callbacks a service sends back: one for login status, one for an
 * operation's outcome.
 */
package com.mirotra.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 登录处理结果回调
 * 
 */
public interface IRemoteLoginCallBack extends IInterface {
	public void onLoginResult(String opType, String result, boolean success, String errorMsg) throws RemoteException;
	public void onLoginStatus(boolean hasDevice, int needStep) throws RemoteException;
}
