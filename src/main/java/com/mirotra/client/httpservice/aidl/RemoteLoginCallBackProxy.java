/*
 * Sends login callbacks across a Binder to another process. Each method packs its arguments into a
 * fresh Parcel after the interface token, calls transact with the code that
 * IRemoteLoginCallBack$Stub switches on, and rethrows any exception the far side reported.
 */
package com.mirotra.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteLoginCallBackProxy implements IRemoteLoginCallBack {
    private IBinder remote;

    RemoteLoginCallBackProxy(IBinder remote) {
        this.remote = remote;
    }

    public final IBinder asBinder() { return this.remote; }

    public final void onLoginStatus(boolean hasDevice, int needStep) throws RemoteException {
        Parcel data = Parcel.obtain();//数据载体
        Parcel reply = Parcel.obtain();//返回数据空载体

        try {
            data.writeInterfaceToken("com.mirotra.client.httpservice.aidl.IRemoteLoginCallBack");
            // hasDevice is sent as 1 or 0, the form the stub decodes with a nonzero test.
            byte parcelable = 0;
            if(hasDevice) {
                parcelable = 1;
            }

            data.writeInt(parcelable);
            data.writeInt(needStep);
            // Flags 0 makes the call synchronous, so this blocks until the receiver's onTransact
            // returns.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels come from a pool and go back in finally, even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }

    public final void onLoginResult(String opType, String result, boolean success, String errorMsg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.mirotra.client.httpservice.aidl.IRemoteLoginCallBack");
            data.writeString(opType);
            data.writeString(result);
            data.writeInt(success ? 1 : 0);
            data.writeString(errorMsg);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
