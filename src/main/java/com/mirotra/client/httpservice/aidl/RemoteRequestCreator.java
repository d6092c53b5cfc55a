/*
 * Rebuilds a RemoteRequest from a Parcel by reading the action and then the extras, matching
 * RemoteRequest.writeToParcel.
 */
package com.mirotra.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteRequestCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel source) {
        RemoteRequest remoteRequest = new RemoteRequest();
        remoteRequest.action = source.readString();
        remoteRequest.extras = source.readBundle();
        return remoteRequest;
    }

    public final Object[] newArray(int size) {
        return new RemoteRequest[size];
    }
}
