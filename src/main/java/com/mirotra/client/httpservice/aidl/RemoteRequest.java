/*
 * Carries a request action string and a Bundle of parameters across Binder; writeToParcel and
 * RemoteRequestCreator must agree on field order.
 */
package com.mirotra.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * IPC请求类
 *
 */
public class RemoteRequest implements Parcelable {
    protected String action = null;//请求动作
    protected Bundle extras = null; //参数数据

    /**
     * 获取请求方法
     * @return 方法标识
     */
    public final String getAction() {
        return this.action;
    }

    public final Bundle getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Action goes first, then extras, the order RemoteRequestCreator reads them back; either
        // may be null.
        parcel.writeString(action);
        parcel.writeBundle(extras);
    }

    public static final Creator CREATOR = new RemoteRequestCreator();
}
