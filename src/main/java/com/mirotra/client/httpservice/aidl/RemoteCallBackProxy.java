package com.mirotra.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IRemoteCallBack; marshals onBlockResult as IRemoteCallBack$Stub reads it: a
 * marker int, the block when the marker is non-zero, then bid.
 */
final class RemoteCallBackProxy implements IRemoteCallBack {
    private IBinder remote;

    RemoteCallBackProxy(IBinder remote) {
        this.remote = remote;
    }

    public final IBinder asBinder() { return this.remote; }

    public final void onBlockResult(BlockParcel block, String bid) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.mirotra.client.httpservice.aidl.IRemoteCallBack");
            if (block != null) {
                data.writeInt(1);
                block.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(bid);
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
