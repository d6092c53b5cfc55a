package com.iflytek.cloud;

/** Stand-in for the outside speech SDK's settings; not the vendor's code. Speech here sends no location anywhere. */
public final class Setting {
    private Setting() {
    }

    public static void setLocationEnable(boolean enable) {
    }
}
