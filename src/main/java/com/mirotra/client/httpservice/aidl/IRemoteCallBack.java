/*
 * Declares a Binder interface whose one method delivers a block result together with its id.
 */
package com.mirotra.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteCallBack extends IInterface {
	/**
	 * 读取Block结果
	 * 
	 * @param block
	 * @param bid
	 */
	public void onBlockResult(BlockParcel block, String bid)
			throws RemoteException;
}
