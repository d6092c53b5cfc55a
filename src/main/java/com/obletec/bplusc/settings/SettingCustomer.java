/*
 * Holds the most recently created instance in a static field. release clears that field only while
 * it still points to this instance, so an older screen's release leaves a newer one registered.
 */
package com.obletec.bplusc.settings;

import android.content.Context;

/**
 * 描述：设置界面打开期间的实例（getInstance不为null），供存储卡等提示在设置界面上显示
 */
public final class SettingCustomer {
    private static SettingCustomer instance;

    private Context context;

    SettingCustomer(Context context) {
        this.context = context;
        instance = this;
    }

    public static SettingCustomer getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    void release() {
        if (instance == this) {
            instance = null;
        }
        context = null;
    }
}
