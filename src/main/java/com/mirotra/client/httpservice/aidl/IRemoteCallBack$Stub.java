/*
 * Dispatches incoming Binder calls to an IRemoteCallBack and turns a raw Binder into one.
 * asInterface returns the local object when the Binder belongs to this process and otherwise wraps
 * it in RemoteCallBackProxy; onTransact unpacks code 1 and calls the subclass's onBlockResult.
 */
package com.mirotra.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteCallBack$Stub extends Binder implements IRemoteCallBack {
    public IRemoteCallBack$Stub() { this.attachInterface(this, "com.mirotra.client.httpservice.aidl.IRemoteCallBack"); }

    public static IRemoteCallBack asInterface(IBinder obj) {
        IRemoteCallBack asInterface = null;
        if(obj != null) {
        	IInterface in = obj.queryLocalInterface("com.mirotra.client.httpservice.aidl.IRemoteCallBack");
        	// queryLocalInterface finds the object registered by attachInterface in the
        	// constructor, so same-process calls skip marshalling.
        	asInterface = in != null && in instanceof IRemoteCallBack?(IRemoteCallBack)in:new RemoteCallBackProxy(obj);
        }

        return asInterface;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
        case 1:
            data.enforceInterface("com.mirotra.client.httpservice.aidl.IRemoteCallBack");
            BlockParcel block;
            // A leading 0 marks a null block; any other int means a BlockParcel follows in the
            // parcel.
            if(data.readInt() != 0) {
                block = (BlockParcel)BlockParcel.CREATOR.createFromParcel(data);
            } else {
                block = null;
            }

            this.onBlockResult(block, data.readString());
            reply.writeNoException();
            return true;
        // 1598968902 is the framework's interface-transaction code; the reply carries only the
        // descriptor string.
        case 1598968902:
            reply.writeString("com.mirotra.client.httpservice.aidl.IRemoteCallBack");
            return true;
        default:
            return super.onTransact(code, data, reply, flags);
        }
    }
}
