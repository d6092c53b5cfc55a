/*
 * Dispatches incoming login callback calls on the receiving side of a Binder. asInterface returns
 * the local object for a same-process Binder and a RemoteLoginCallBackProxy otherwise; onTransact
 * maps code 1 to onLoginStatus and code 2 to onLoginResult, reading arguments in the order the
 * proxy writes them.
 */
package com.mirotra.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteLoginCallBack$Stub extends Binder implements IRemoteLoginCallBack {
    public IRemoteLoginCallBack$Stub() { this.attachInterface(this, "com.mirotra.client.httpservice.aidl.IRemoteLoginCallBack"); }

    public static IRemoteLoginCallBack asInterface(IBinder obj) {
        IRemoteLoginCallBack asInterface = null;
        if(obj != null) {
            IInterface in = obj.queryLocalInterface("com.mirotra.client.httpservice.aidl.IRemoteLoginCallBack");
            asInterface = in != null && in instanceof IRemoteLoginCallBack?(IRemoteLoginCallBack)in:new RemoteLoginCallBackProxy(obj);
        }

        return asInterface;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
        case 1:
            data.enforceInterface("com.mirotra.client.httpservice.aidl.IRemoteLoginCallBack");
            // The boolean travels as an int; any nonzero value reads as true.
            boolean hasDevice = data.readInt() != 0;
            int needStep = data.readInt();
            this.onLoginStatus(hasDevice, needStep);
            reply.writeNoException();
            return true;
        case 2:
        	data.enforceInterface("com.mirotra.client.httpservice.aidl.IRemoteLoginCallBack");
        	// Java evaluates arguments left to right, so the reads match the proxy's write order:
        	// opType, result, success flag, errorMsg.
        	this.onLoginResult(data.readString(), data.readString(), data.readInt() != 0, data.readString());
        	reply.writeNoException();
        	return true;
        case 1598968902:
            reply.writeString("com.mirotra.client.httpservice.aidl.IRemoteLoginCallBack");
            return true;
        default:
            return super.onTransact(code, data, reply, flags);
        }
    }
}
