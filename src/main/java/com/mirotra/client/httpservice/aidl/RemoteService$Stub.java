/*
 * Dispatches incoming RemoteService calls from a Binder to a subclass. onTransact checks the
 * interface token for each numbered code, decodes arguments, calls sendRequest, isRunning or
 * registerLoginCallBack, and writes the no-exception header before any result value.
 */
package com.mirotra.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteService$Stub extends Binder implements RemoteService {
    public RemoteService$Stub() {
        this.attachInterface(this, "com.mirotra.client.httpservice.aidl.RemoteService");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        RemoteRequest request = null;
        boolean handled;
        switch(code) {
        case 1:
            data.enforceInterface("com.mirotra.client.httpservice.aidl.RemoteService");
            // A 0 flag leaves request null, and sendRequest is then called with null.
            if(data.readInt() != 0) {
                request = (RemoteRequest)RemoteRequest.CREATOR.createFromParcel(data);
            }

            // the callback binder is read but not used
            IRemoteCallBack$Stub.asInterface(data.readStrongBinder());

            this.sendRequest(request);
            reply.writeNoException();
            handled = true;
            break;
        case 2:
            data.enforceInterface("com.mirotra.client.httpservice.aidl.RemoteService");
            boolean running = this.isRunning();
            // The no-exception header must precede the result int, since the caller reads the
            // exception status first.
            reply.writeNoException();
            reply.writeInt(running?1:0);
            handled = true;
            break;
        case 3:
            data.enforceInterface("com.mirotra.client.httpservice.aidl.RemoteService");
            // Code 3 reads and discards two strings and always answers a null string without
            // calling any service method.
            data.readString();
            data.readString();
            reply.writeNoException();
            reply.writeString(null);
            handled = true;
            break;
        case 4:
            data.enforceInterface("com.mirotra.client.httpservice.aidl.RemoteService");
            // asInterface gives null for a null Binder, so registerLoginCallBack can receive null.
            boolean registered = this.registerLoginCallBack(IRemoteLoginCallBack$Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            reply.writeInt(registered?1:0);
            handled = true;
            break;
        case 1598968902:
            reply.writeString("com.mirotra.client.httpservice.aidl.RemoteService");
            handled = true;
            break;
        default:
            // Unknown codes fall to Binder's default handling, which decides the returned flag.
            handled = super.onTransact(code, data, reply, flags);
        }

        return handled;
    }
}
