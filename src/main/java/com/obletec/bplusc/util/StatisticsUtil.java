/*
 * Every public event method builds an event id and passes it to record, which logs it with the
 * label, params and current user and adds one to that id's counter; label and params are only
 * logged, never stored. The user id is a static field set and cleared through the singleton
 * instance, and enabled switches all recording on or off.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 描述：统计事件，只记在本地：每个事件编号一个计数，保存在SharedPreferences "statistics"中
 */
public final class StatisticsUtil
{
    private static final String TAG = "StatisticsUtil";

    private static final String PREFS_NAME = "statistics";

    /**
     * Public and static, so any caller can turn recording off; while false, record neither logs
     * nor counts.
     */
    public static boolean enabled = true;

    private static StatisticsUtil instance;

    /**
     * Static, shared by every record call; setUserId, clearUserId and release change it.
     */
    private static String userId;

    private StatisticsUtil()
    {
    }

    public static synchronized StatisticsUtil getInstance()
    {
        if (instance == null)
        {
            instance = new StatisticsUtil();
        }
        return instance;
    }

    public static void init()
    {
        getInstance();
    }

    public static void onEvent(Context context, String eventId, String label)
    {
        record(context, eventId, label, null);
    }

    public static void onEventWithParams(Context context, String eventId, String label, Map<String, String> params)
    {
        record(context, eventId, label, params);
    }

    public static void onEventStart(Context context, String eventId, String label, Map<String, String> params)
    {
        // Example: eventId "play" counts under "play_start" here and under "play_end" in
        // onEventEnd, two separate counters.
        record(context, eventId + "_start", label, params);
    }

    public static void onEventEnd(Context context, String eventId, String label)
    {
        record(context, eventId + "_end", label, null);
    }

    public static void recordEvent(Context context, String page, String button)
    {
        // Example: page "home" and button "search" count under "home_search" with an empty label.
        record(context, page + "_" + button, "", null);
    }

    private static void record(Context context, String eventId, String label, Map<String, String> params)
    {
        if (!enabled || context == null || eventId == null)
        {
            return;
        }
        Logger.debug(TAG, "event " + eventId + " label=" + label + " user=" + userId + (params == null ? "" : " " + params));
        SharedPreferences prefs = prefs(context);
        // The first event for an id reads the default 0 and stores 1; apply saves the new value
        // without blocking the caller.
        prefs.edit().putInt(eventId, prefs.getInt(eventId, 0) + 1).apply();
    }

    private static SharedPreferences prefs(Context context)
    {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setUserId(String id)
    {
        userId = id;
    }

    public void clearUserId()
    {
        userId = null;
    }

    public void release()
    {
        userId = null;
        instance = null;
    }
}
