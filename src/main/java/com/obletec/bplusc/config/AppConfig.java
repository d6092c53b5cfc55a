/*
 * Gives static access to app settings kept in one SharedPreferences file. init or setContext
 * stores the application context and opens the preferences. Every stored setting is then read or
 * written through that one instance, so calling a getter or setter before a non-null context is
 * set throws NullPointerException. Getters return a fixed default when the key has never been
 * written, and setters write with apply, one edit per call.
 */
package com.obletec.bplusc.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * 描述：应用设置，保存在SharedPreferences "app_config"中。设置立即写入，save()等待写盘完成。
 * 服务器地址（getServerUrl）也是一项设置，默认为代码中的站点。
 */
public final class AppConfig {
    /**
     * Name of the preferences file; changing it would leave all existing settings behind.
     */
    private static final String PREFS_NAME = "app_config";

    /** 服务器地址的默认值 */
    public static final String DEFAULT_SERVER_URL = "http://wap.obletec.com/";

    /**
     * Holds the application context when one is available, so no activity is held statically.
     */
    private static Context context;

    /**
     * Set in setContext and null until then.
     */
    private static SharedPreferences prefs;

    private AppConfig() {
    }

    /**
     * 载入设置，使用前须先调用
     */
    public static void init(Context ctx) {
        // Same as setContext; it must run before any setting is read or written.
        setContext(ctx);
    }

    public static void setContext(Context ctx) {
        // A null context leaves the earlier context and preferences unchanged.
        if (ctx == null) {
            return;
        }
        // Falls back to the given context when getApplicationContext returns null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 等待已写入的设置落盘
     */
    public static void save() {
        // commit runs on the calling thread and returns after writing, unlike the apply used by
        // the setters; this edit itself carries no changes.
        prefs.edit().commit();
    }

    /**
     * 退出时清除只在本次运行中有效的标记
     */
    public static void clearOnExit() {
        // Removes three per-run flags (recommend loaded, login failure handled, refresh pending),
        // so their getters return their defaults on the next launch.
        prefs.edit().remove("recommend_loaded").remove("login_failure_handled").remove("refresh_pending").apply();
    }

    /**
     * 清除保存的用户资料
     */
    public static void clearUserData() {
        // Removes thirteen account keys in one edit, including the auto-login pair and both
        // tokens; device and reading settings stay.
        prefs.edit().remove("user_id").remove("user_name").remove("msisdn").remove("password")
                .remove("auto_login_msisdn").remove("auto_login_password").remove("login_account")
                .remove("login_name").remove("login_alias").remove("avatar_url").remove("token")
                .remove("tp_token").remove("last_login_type").apply();
    }

    public static void clearFirstTtsUse() {
        // Writing false makes isFirstTtsUse, whose default is true, report false from then on.
        putBoolean("first_tts_use", false);
    }

    public static void setMiuiDialogShown() {
        // Writes false to the key that needShowMiuiDialog reads with default true, so the dialog
        // then counts as no longer needed.
        putBoolean("miui_dialog_shown", false);
    }

    public static void setShortcutCreated() {
        // isShortcutCreated reads this key, which defaults to false.
        putBoolean("shortcut_created", true);
    }

    public static void resetLoginPage() {
        // Clears the flag that needResetLoginPage reads; false is also its default.
        putBoolean("reset_login_page", false);
    }

    public static void saveLoginTime() {
        // Stores the current wall-clock time in milliseconds.
        prefs.edit().putLong("login_time", System.currentTimeMillis()).apply();
    }

    /**
     * 重新读取字号，超出字号范围（12到60）时取最近的边界值保存
     */
    public static void updateFontSize() {
        // Clamps the stored size into 12 to 60: an unset size reads as 0 and becomes 12, 75
        // becomes 60, and 30 stays 30.
        putInt("font_size", Math.max(12, Math.min(60, getFontSize())));
    }

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusBarHeight() {
        // getIdentifier returns 0 when the platform has no such dimension, and that gives a height
        // of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /**
     * 下载文件的存放目录
     */
    public static String getDownloadPath() {
        // Defaults to the path of the public Downloads directory when no path is stored.
        return getString("download_path",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
    }

    public static String getAutoLoginMsisdn() {
        // Both auto-login keys default to null and are removed by clearUserData.
        return getString("auto_login_msisdn", null);
    }

    public static String getAutoLoginPassword() {
        return getString("auto_login_password", null);
    }

    public static String getAvatarUrl() {
        return getString("avatar_url", null);
    }

    public static int getBacklightTime() {
        // Returns -1 when never stored; several layout and reading getters below use -1 the same
        // way, so callers can tell an unset value apart.
        return getInt("backlight_time", -1);
    }

    public static int getBlueFilterPercent() {
        // Percentage defaults: 40 here and 30 for the brightness percent; stored values are not
        // range-checked.
        return getInt("blue_filter_percent", 40);
    }

    public static int getBookmarkRetryCount() {
        return getInt("bookmark_retry_count", 3);
    }

    public static int getBottomOffset() {
        return getInt("bottom_offset", 0);
    }

    public static int getBrightness() {
        // Defaults to 128; setBrightness writes the same key.
        return getInt("brightness", 128);
    }

    /** 工具条样式，未设过为0 */
    public static int getToolbarMode() {
        return getInt("toolbar_mode", 0);
    }

    public static int getBrightnessPercent() {
        return getInt("brightness_percent", 30);
    }

    public static String getCatalogKey() {
        // Empty string when unset, as with the timestamp and font string keys.
        return getString("catalog_key", "");
    }

    public static String getCatalogTimestamp() {
        return getString("catalog_timestamp", "");
    }

    public static String getChannelId() {
        return getString("channel_id", null);
    }

    public static int getCharacterInterval() {
        return getInt("character_interval", -1);
    }

    public static int getColorTemp() {
        return getInt("color_temp", 0);
    }

    public static int getCurrentIndex() {
        return getInt("current_index", 0);
    }

    public static int getFlipMode() {
        return getInt("flip_mode", 0);
    }

    public static int getFontColor() {
        // The default 0xff000000 is opaque black in ARGB.
        return getInt("font_color", 0xff000000);
    }

    public static String getFontName() {
        return getString("font_name", "");
    }

    public static String getFontSignature() {
        return getString("font_signature", "");
    }

    public static int getFontSize() {
        // Returns 0 when unset; updateFontSize clamps this value into 12 to 60.
        return getInt("font_size", 0);
    }

    public static int getFontSizeIndex() {
        return getInt("font_size_index", 0);
    }

    public static float getHorizontalSpace() {
        // Float settings default to -1f when unset; the matching setters write the same keys.
        return getFloat("horizontal_space", -1f);
    }

    public static String getIgnoredVersion() {
        return getString("ignored_version", "");
    }

    public static int getLastLoginType() {
        // Returns -1 when unset; clearUserData removes last_login_type, which brings it back to
        // -1.
        return getInt("last_login_type", -1);
    }

    public static String getLatestVersion() {
        return getString("latest_version", null);
    }

    public static float getLineSpacing() {
        return getFloat("line_spacing", -1f);
    }

    public static String getLoginImageId() {
        // Reads login_page_id, the key that setLoginPageId writes; the default "-1" is a string,
        // not a number.
        return getString("login_page_id", "-1");
    }

    public static String getMsisdn() {
        return getString("msisdn", null);
    }

    public static int getPageLeftMargin() {
        return getInt("page_left_margin", -1);
    }

    public static int getPageLeftRightMargin() {
        return getInt("page_left_right_margin", -1);
    }

    public static int getPageMode() {
        // Page mode defaults to 2; setPageMode writes the key.
        return getInt("page_mode", 2);
    }

    public static int getPageTopBottomMargin() {
        return getInt("page_top_bottom_margin", -1);
    }

    public static float getParagraphSpacing() {
        return getFloat("paragraph_spacing", -1f);
    }

    public static String getPassword() {
        return getString("password", null);
    }

    public static String getPushClientId() {
        return getString("push_client_id", "");
    }

    public static String getRandom() {
        return getString("random", "");
    }

    public static String getSavedVersion() {
        return getString("saved_version", null);
    }

    public static String getServerUrl() {
        // A stored server_url takes priority over DEFAULT_SERVER_URL; setServerUrl writes it.
        return getString("server_url", DEFAULT_SERVER_URL);
    }

    public static int getSpeedLevel() {
        // Speed level defaults to 5; setSpeedLevel writes the key.
        return getInt("speed_level", 5);
    }

    public static String getStorageType() {
        return getString("storage_type", "");
    }

    public static int getTheme() {
        return getInt("theme", 0);
    }

    public static int getThemeColor0() {
        // The four theme colours default to -1 each and are written by setThemeColor0 to
        // setThemeColor3.
        return getInt("theme_color0", -1);
    }

    public static int getThemeColor1() {
        return getInt("theme_color1", -1);
    }

    public static int getThemeColor2() {
        return getInt("theme_color2", -1);
    }

    public static int getThemeColor3() {
        return getInt("theme_color3", -1);
    }

    public static int getTint() {
        return getInt("tint", 0);
    }

    public static String getToken() {
        return getString("token", null);
    }

    public static int getTpAccountType() {
        return getInt("tp_account_type", 0);
    }

    public static String getTpToken() {
        return getString("tp_token", null);
    }

    public static int getTtsSpeed() {
        // TTS speed defaults to 50; setTtsSpeed writes it.
        return getInt("tts_speed", 50);
    }

    public static String getUserId() {
        // user_id, user_name, msisdn and password are all removed by clearUserData.
        return getString("user_id", null);
    }

    public static String getUserName() {
        return getString("user_name", null);
    }

    public static float getVerticalSpace() {
        return getFloat("vertical_space", -1f);
    }

    public static String getVisitorId() {
        return getString("visitor_id", "");
    }

    public static int getVoiceType() {
        return getInt("voice_type", 0);
    }

    public static boolean isAutoBrightness() {
        // Defaults to true, so brightness stays automatic until setAutoBrightness stores false.
        return getBoolean("auto_brightness", true);
    }

    public static boolean isAutoDownload() {
        return getBoolean("auto_download", false);
    }

    public static boolean isAutoLogin() {
        // Reads use_auto_login_password, which setUseAutoLoginPassword writes.
        return getBoolean("use_auto_login_password", false);
    }

    public static boolean isEyeProtectionOn() {
        return getBoolean("eye_protection", false);
    }

    public static boolean isFirstTtsUse() {
        // True until clearFirstTtsUse stores false.
        return getBoolean("first_tts_use", true);
    }

    public static boolean isLandscape() {
        return getBoolean("landscape", false);
    }

    public static boolean isMandatoryUpdate() {
        return getBoolean("mandatory_update", false);
    }

    public static boolean isNightMode() {
        return getBoolean("night_mode", false);
    }

    public static boolean isNotPrompt() {
        return getBoolean("not_prompt", false);
    }

    public static boolean isOnlineVoice() {
        // Online voice is on by default.
        return getBoolean("online_voice", true);
    }

    public static boolean isOrientationLocked() {
        return getBoolean("orientation_locked", false);
    }

    public static boolean isPluginGuideShown() {
        return getBoolean("plugin_guide_shown", false);
    }

    public static boolean isRefreshAfterSettingEnabled() {
        return getBoolean("refresh_after_setting", true);
    }

    public static boolean isRefreshPending() {
        // A per-run flag that clearOnExit removes; defaults to false.
        return getBoolean("refresh_pending", false);
    }

    public static boolean isRememberPassword() {
        return getBoolean("remember_password", false);
    }

    public static boolean isScreenMode() {
        return getBoolean("screen_mode", false);
    }

    public static boolean isShelfPromptDisabled() {
        return getBoolean("shelf_prompt_disabled", false);
    }

    public static boolean isShortcutCreated() {
        return getBoolean("shortcut_created", false);
    }

    public static boolean isThemeRefreshNeeded() {
        return getBoolean("theme_refresh_needed", false);
    }

    public static boolean isUpdateIgnored() {
        return getBoolean("update_ignored", false);
    }

    public static boolean isVolumeKeyPaging() {
        return getBoolean("volume_key_paging", false);
    }

    public static boolean needAuthenticate() {
        // True until setNeedAuthenticate stores false.
        return getBoolean("need_authenticate", true);
    }

    public static boolean needResetLoginPage() {
        return getBoolean("reset_login_page", false);
    }

    public static boolean needShowMiuiDialog() {
        // Reads miui_dialog_shown with default true; setMiuiDialogShown writes false to turn it
        // off.
        return getBoolean("miui_dialog_shown", true);
    }

    public static boolean needShowShelfPrompt() {
        // True until setNeedShowShelfPrompt stores false.
        return getBoolean("need_show_shelf_prompt", true);
    }

    public static boolean shouldResetControls() {
        return getBoolean("reset_controls", false);
    }

    public static void setAppExited(boolean value) {
        putBoolean("app_exited", value);
    }

    public static void setAutoBrightness(boolean value) {
        putBoolean("auto_brightness", value);
    }

    public static void setAutoLoginPassword(String value) {
        putString("auto_login_password", value);
    }

    public static void setAvatarUrl(String value) {
        putString("avatar_url", value);
    }

    public static void setBacklightTime(int value) {
        putInt("backlight_time", value);
    }

    public static void setBlueFilterPercent(int value) {
        putInt("blue_filter_percent", value);
    }

    public static void setBrightness(int value) {
        putInt("brightness", value);
    }

    public static void setBrightnessPercent(int value) {
        putInt("brightness_percent", value);
    }

    public static void setChannelId(String value) {
        putString("channel_id", value);
    }

    public static void setFilterColor(int value) {
        putInt("filter_color", value);
    }

    public static void setFirstInReader(boolean value) {
        putBoolean("first_in_reader", value);
    }

    public static void setFlipMode(int value) {
        putInt("flip_mode", value);
    }

    public static void setFontName(String value) {
        putString("font_name", value);
    }

    public static void setFontSignature(String value) {
        putString("font_signature", value);
    }

    public static void setFontSize(int value) {
        putInt("font_size", value);
    }

    public static void setHorizontalSpace(float value) {
        putFloat("horizontal_space", value);
    }

    public static void setIgnoredVersion(String value) {
        putString("ignored_version", value);
    }

    public static void setLandscape(boolean value) {
        putBoolean("landscape", value);
    }

    public static void setLastLoginType(int value) {
        // Removed again by clearUserData.
        putInt("last_login_type", value);
    }

    public static void setLineSpacing(float value) {
        putFloat("line_spacing", value);
    }

    public static void setLoggedOut(boolean value) {
        putBoolean("logged_out", value);
    }

    public static void setLoginAlias(String value) {
        putString("login_alias", value);
    }

    public static void setLoginFailureHandled(boolean value) {
        // login_failure_handled is one of the per-run flags that clearOnExit removes.
        putBoolean("login_failure_handled", value);
    }

    public static void setLoginInfo(String value) {
        putString("login_info", value);
    }

    public static void setLoginName(String value) {
        putString("login_name", value);
    }

    public static void setLoginPageId(String value) {
        putString("login_page_id", value);
    }

    public static void setMaskColor(int value) {
        putInt("mask_color", value);
    }

    public static void setNeedAuthenticate(boolean value) {
        putBoolean("need_authenticate", value);
    }

    public static void setNeedShowShelfPrompt(boolean value) {
        putBoolean("need_show_shelf_prompt", value);
    }

    public static void setNightMode(boolean value) {
        putBoolean("night_mode", value);
    }

    public static void setNotPrompt(boolean value) {
        putBoolean("not_prompt", value);
    }

    public static void setOfferWallEnabled(boolean value) {
        putBoolean("offer_wall_enabled", value);
    }

    public static void setOneKeyLogin(boolean value) {
        putBoolean("one_key_login", value);
    }

    public static void setOnlineVoice(boolean value) {
        putBoolean("online_voice", value);
    }

    public static void setPageMode(int value) {
        putInt("page_mode", value);
    }

    public static void setParagraphSpacing(float value) {
        putFloat("paragraph_spacing", value);
    }

    public static void setPassword(String value) {
        putString("password", value);
    }

    public static void setPasswordLogin(boolean value) {
        putBoolean("password_login", value);
    }

    public static void setProcessId(int value) {
        putInt("process_id", value);
    }

    public static void setReauthRequired(boolean value) {
        putBoolean("reauth_required", value);
    }

    public static void setRecommendLoaded(boolean value) {
        // recommend_loaded is also cleared by clearOnExit.
        putBoolean("recommend_loaded", value);
    }

    public static void setRecommendRefresh(boolean value) {
        putBoolean("recommend_refresh", value);
    }

    public static void setRefreshPending(boolean value) {
        // Cleared by clearOnExit, so the value lasts only until exit.
        putBoolean("refresh_pending", value);
    }

    public static void setSavedVersion(String value) {
        putString("saved_version", value);
    }

    public static void setScreenMode(boolean value) {
        putBoolean("screen_mode", value);
    }

    public static void setServerUrl(String value) {
        putString("server_url", value);
    }

    public static void setShelfCategory(String value) {
        putString("shelf_category", value);
    }

    public static void setStorageType(String value) {
        putString("storage_type", value);
    }

    public static void setSystemBrightness(int value) {
        putInt("system_brightness", value);
    }

    public static void setTheme(int value) {
        putInt("theme", value);
    }

    public static void setToken(String value) {
        // token is among the keys that clearUserData removes.
        putString("token", value);
    }

    public static void setThemeColor3(int value) {
        putInt("theme_color3", value);
    }

    public static void setThemeColor0(int value) {
        putInt("theme_color0", value);
    }

    public static void setThemeColor2(int value) {
        putInt("theme_color2", value);
    }

    public static void setThemeColor1(int value) {
        putInt("theme_color1", value);
    }

    public static void setTtsSpeed(int value) {
        putInt("tts_speed", value);
    }

    public static void setUpdateIgnored(boolean value) {
        putBoolean("update_ignored", value);
    }

    public static void setUpgradeCounter(String value) {
        putString("upgrade_counter", value);
    }

    public static void setUpgradeFlag(boolean value) {
        putBoolean("upgrade_flag", value);
    }

    public static void setUpgradeHintFlag(boolean value) {
        putBoolean("upgrade_hint_flag", value);
    }

    public static void setUseAutoLoginPassword(boolean value) {
        putBoolean("use_auto_login_password", value);
    }

    public static void setUserChanged(boolean value) {
        putBoolean("user_changed", value);
    }

    public static void setUserId(String value) {
        putString("user_id", value);
    }

    public static void setUserName(String value) {
        putString("user_name", value);
    }

    public static void setVerticalSpace(float value) {
        putFloat("vertical_space", value);
    }

    public static void setVoiceType(int value) {
        putInt("voice_type", value);
    }

    public static void setVolumeKeyPaging(boolean value) {
        putBoolean("volume_key_paging", value);
    }

    public static void setWindowBrightness(int value) {
        putInt("window_brightness", value);
    }

    public static String getVideoServerUrl() {
        // A stored video_server_url takes priority over the built-in default address.
        return getString("video_server_url", "http://203.0.113.53:8088/");
    }

    public static void setVideoServerUrl(String value) {
        putString("video_server_url", value);
    }

    public static void setSpeedLevel(int value) {
        putInt("speed_level", value);
    }

    public static void setEyeProtection(boolean value) {
        putBoolean("eye_protection", value);
    }

    public static void setMsisdn(String value) {
        putString("msisdn", value);
    }

    public static void setRememberPassword(boolean value) {
        putBoolean("remember_password", value);
    }

    public static void setLatestVersion(String value) {
        putString("latest_version", value);
    }

    public static void setMandatoryUpdate(boolean value) {
        putBoolean("mandatory_update", value);
    }

    private static String getString(String key, String defaultValue) {
        // Each reader is a plain SharedPreferences lookup with the caller's default; a key stored
        // under a different type throws ClassCastException.
        return prefs.getString(key, defaultValue);
    }

    private static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    private static float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    private static void putString(String key, String value) {
        // Each writer opens its own edit and applies it, at once in memory and later on disk; a
        // null string removes the key, so the getter returns its default.
        prefs.edit().putString(key, value).apply();
    }

    private static void putInt(String key, int value) {
        // One apply per call, so several settings changed together cost several separate edits.
        prefs.edit().putInt(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private static void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }
}
