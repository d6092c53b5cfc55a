/*
 * Stores the auto-brightness choice in AppConfig. It maps the 0 to 255 brightness scale onto the
 * window's 0 to 1 float and onto the system setting.
 */
package com.obletec.bplusc.settings;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.obletec.bplusc.config.AppConfig;

/**
 * 描述：屏幕亮度：自动/手动模式的保存和应用，系统亮度和当前窗口亮度的读写（0到255）
 */
public final class BrightSettings {
    /** 亮度条的进度需要重新提交时为true */
    static boolean needsReset;

    private BrightSettings() {
    }

    public static void setNeedsReset(boolean value) {
        needsReset = value;
    }

    /** 保存自动亮度模式 */
    public static void setBright(boolean auto) {
        AppConfig.setAutoBrightness(auto);
        AppConfig.save();
    }

    /** 把模式应用到界面：自动时跟随系统，手动时用保存的亮度 */
    public static void setBright(Activity activity, boolean auto) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // In auto mode the override-none value makes the window follow the system; in manual mode
        // the saved level is divided by 255, so 128 gives about 0.50.
        lp.screenBrightness = auto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            : AppConfig.getBrightness() / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public static int getSystemBrightness(Context context) {
        // 128 is returned when the system setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /** 当前窗口的亮度，窗口未设置时为系统亮度 */
    public static int getWindowBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative window value means no override, so the system level is returned; otherwise
        // 0.5 becomes 128, because 127.5 is rounded.
        return brightness < 0 ? getSystemBrightness(activity) : Math.round(brightness * 255);
    }

    /** 退出时写回系统的亮度：手动模式为阅读中设置的亮度，自动模式为系统当前亮度 */
    public static int getSavedBrightness(Context context) {
        return AppConfig.isAutoBrightness() ? getSystemBrightness(context) : AppConfig.getBrightness();
    }

    /** 把亮度写入系统设置 */
    public static void applyBrightness(Context context, int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
}
