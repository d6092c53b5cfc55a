package com.mirotra.client.httpservice.aidl;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

/**
 * Not a Binder interface; both execute variants take identical arguments and report through
 * ICallBack.
 */
public interface NativeService {
	/**
	 * 执行请求
	 * 
	 * @param req
	 *            请求参数
	 * @param callback
	 *            请求回调
	 */
	public void execute(NativeRequest req, ICallBack callback);

	/**
	 * 执行请求
	 * 
	 * @param req
	 *            请求参数
	 * @param callback
	 *            请求回调
	 */
	public void executeAsync(NativeRequest req, ICallBack callback);

	/**
	 * 服务是否就绪
	 */
	public boolean isReady();

	/**
	 * 释放服务
	 */
	public void release();
}
