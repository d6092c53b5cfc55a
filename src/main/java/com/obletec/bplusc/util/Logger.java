/*
 * Static wrappers that pass each message to android.util.Log at the matching level; d, log and e
 * forward to debug, info and error, so both names give the same output.
 */
package com.obletec.bplusc.util;

import android.util.Log;

/**
 * 描述：日志输出，按级别转交android.util.Log
 */
public final class Logger
{
    private Logger()
    {
    }

    public static void verbose(String tag, String msg)
    {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg)
    {
        debug(tag, msg);
    }

    public static void info(String tag, String msg)
    {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg)
    {
        info(tag, msg);
    }

    public static void warn(String tag, String msg)
    {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e)
    {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void e(String tag, String msg)
    {
        error(tag, msg);
    }
}
