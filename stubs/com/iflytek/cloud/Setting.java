// Stand-in for the outside speech SDK's settings; not the vendor's code.
package com.iflytek.cloud;

/** Speech here sends no location anywhere. */
public final class Setting {
    private Setting() {
    }

    public static void setLocationEnable(boolean enable) {
    }
}
