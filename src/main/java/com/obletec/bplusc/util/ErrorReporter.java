/*
 * Writes error and info lines to the Android log through Logger, each prefixed by the ErrorInfo
 * and by the user id and msisdn last set on the single shared instance; set both after login and
 * call clearUser on logout so later lines name the right user.
 */
package com.obletec.bplusc.util;

import android.content.Context;

/**
 * 描述：错误上报，记录到日志中，附带当前用户
 */
public final class ErrorReporter
{
    private static final String TAG = "ErrorReporter";

    private static ErrorReporter instance;

    private String userId;

    private String msisdn;

    private ErrorReporter()
    {
    }

    public static synchronized ErrorReporter getInstance()
    {
        if (instance == null)
        {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setMsisdn(String msisdn)
    {
        this.msisdn = msisdn;
    }

    public void clearUser()
    {
        userId = null;
        msisdn = null;
    }

    public void report(Context context, ErrorInfo info, String detail)
    {
        Logger.error(TAG, describe(info, detail));
    }

    public void report(Context context, ErrorInfo info, String detail, String logMessage)
    {
        Logger.error(TAG, describe(info, detail) + " " + logMessage);
    }

    public void report(Context context, ErrorInfo info, String detail, Throwable e)
    {
        // The Throwable goes to Log.e separately, so its stack trace follows the line.
        Logger.error(TAG, describe(info, detail), e);
    }

    /**
     * 非错误的运行信息
     */
    public void reportInfo(Context context, ErrorInfo info, String detail)
    {
        Logger.info(TAG, describe(info, detail));
    }

    private String describe(ErrorInfo info, String detail)
    {
        // Example: info printing as X, userId "u1", no msisdn and detail "timeout" give "[X]
        // user=u1 msisdn=null timeout".
        return "[" + info + "] user=" + userId + " msisdn=" + msisdn + " " + detail;
    }
}
