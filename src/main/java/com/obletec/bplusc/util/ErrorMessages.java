/*
 * Static holder for the application context, session token, session key and phone number, plus
 * helpers built on them. init must run before getClientVersion, getScreenWidth and getUserAgent,
 * which dereference the context. getMessage returns null while the context is unset. The token and
 * phone number feed getCookieString, and getErrorPage fills a bundled HTML asset read through
 * readAsset.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.obletec.bplusc.config.AppConfig;
import com.mirotra.client.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 描述：应用的全局信息：应用Context、会话令牌、客户端版本、屏幕宽度，以及服务端结果码对应的提示文字
 */
public final class ErrorMessages
{
    /** 企业编号，页面地址中带上 */
    public static String enterpriseId = "1";

    private static Context context;

    /**
     * The setters store null as the empty string, so these getters never return null.
     */
    private static String token = "";

    private static String sessionKey = "";

    private static String phoneNumber = "";

    private ErrorMessages()
    {
    }

    public static void init(Context ctx)
    {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold on to an activity.
        context = ctx.getApplicationContext();
    }

    public static Context getContext()
    {
        return context;
    }

    /**
     * 结果码对应的提示文字，未知的结果码为null
     */
    public static String getMessage(String code)
    {
        if (code == null || context == null)
        {
            return null;
        }
        Resources res = context.getResources();
        // The two arrays are parallel: a code matched at index 2 returns result_messages[2].
        String[] codes = res.getStringArray(R.array.result_codes);
        for (int i = 0; i < codes.length; i++)
        {
            if (codes[i].equals(code))
            {
                return res.getStringArray(R.array.result_messages)[i];
            }
        }
        return null;
    }

    public static String getToken()
    {
        return token;
    }

    public static void setToken(String value)
    {
        token = value == null ? "" : value;
    }

    public static String getSessionKey()
    {
        return sessionKey;
    }

    public static void setSessionKey(String value)
    {
        sessionKey = value == null ? "" : value;
    }

    public static void setPhoneNumber(String value)
    {
        phoneNumber = value == null ? "" : value;
    }

    /**
     * 客户端版本号（清单中的versionName）
     */
    public static String getClientVersion()
    {
        try
        {
            // If the app cannot find its own package, this returns null, and getUserAgent then
            // prints null as the version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public static int getScreenWidth()
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getUserAgent()
    {
        // The agent ends with the package name, a slash and the client version.
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") " + context.getPackageName() + "/"
                + getClientVersion();
    }

    /**
     * 页面请求带的cookie：会话令牌和访客编号，没有令牌时为空串
     */
    public static String getCookieString()
    {
        // Without a token no cookie is sent at all, even when a visitor id exists.
        if (StringUtils.isEmpty(token))
        {
            return "";
        }
        // The phone number stays empty until setPhoneNumber runs.
        return "tokenid=" + token + ";userVistorId=" + AppConfig.getVisitorId() + ";msisdn=" + phoneNumber;
    }

    /**
     * 资费模板图片包的地址
     */
    public static String getTemplateImageUrl()
    {
        return AppConfig.getServerUrl() + "files/template/images.gzip";
    }

    /**
     * 本地错误页，页面中的{url}换成加载失败的地址
     */
    public static String getErrorPage(Context ctx, String url)
    {
        // Every {url} placeholder is replaced, and a null url becomes empty; a missing asset gives
        // an empty page because readAsset returns an empty string.
        return readAsset(ctx, "error.html").replace("{url}", url == null ? "" : url);
    }

    /**
     * 以UTF-8读出assets中的文本文件，读不出时为空串
     */
    public static String readAsset(Context ctx, String name)
    {
        InputStream in = null;
        try
        {
            in = ctx.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the stream in 4 KB chunks into memory until the end, then decodes all bytes at
            // once, so multi-byte characters split across chunks stay intact.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            Logger.error("ErrorMessages", "readAsset " + name, e);
            return "";
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    // A failure to close is ignored, since the result is already decided.
                    in.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }

    /**
     * 阅读客户端是否已安装
     */
    public static boolean isClientInstalled(Context ctx)
    {
        try
        {
            // Only whether the fixed package exists matters; the returned info is unused.
            ctx.getPackageManager().getPackageInfo("com.ophone.reader.ui", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
