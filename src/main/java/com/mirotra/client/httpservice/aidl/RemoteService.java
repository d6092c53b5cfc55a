package com.mirotra.client.httpservice.aidl;

import android.os.IInterface;

/**
 * The stub dispatches code 1 to sendRequest, 2 to isRunning and 4 to registerLoginCallBack.
 */
public interface RemoteService extends IInterface {
	/**
	 * 注册登录结果回调
	 * @param loginCallBack
	 */
	public boolean registerLoginCallBack(IRemoteLoginCallBack loginCallBack);
	/**
	 * 服务发送请求
	 * @param request 请求参数
	 */
	public void sendRequest(RemoteRequest request);
	/**
	 * 服务是否已经运行
	 */
	public boolean isRunning();
}
