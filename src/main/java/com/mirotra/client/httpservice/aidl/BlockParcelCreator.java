/*
 * Rebuilds BlockParcel objects from a Parcel, reading a string for the constructor and then a
 * Bundle into the extras field.
 */
package com.mirotra.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class BlockParcelCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel source) {
        BlockParcel blockParcel = new BlockParcel(source.readString());
        blockParcel.extras = source.readBundle();
        return blockParcel;
    }

    public final Object[] newArray(int size) {
        return new BlockParcel[size];
    }
}
