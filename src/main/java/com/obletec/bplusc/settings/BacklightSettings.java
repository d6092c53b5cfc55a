/*
 * Writes a positive timeout in milliseconds to the system screen-off setting; zero or negative
 * values, such as -1, leave the setting unchanged.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.provider.Settings;

/**
 * 描述：屏幕背光时间（毫秒）。-1为跟随系统，不改系统设置；其余写入系统的熄屏时间。
 */
public final class BacklightSettings {
    private BacklightSettings() {
    }

    public static void apply(Context context, int time) {
        if (time > 0) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
        }
    }
}
