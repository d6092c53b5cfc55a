/*
 * Collects device-specific helpers. isMiui reads two system properties through a getprop
 * subprocess. openAppDetailsSettings opens the system app-details screen, building the intent
 * differently by API level. showMiuiDialog builds a non-cancelable dialog whose OK button goes to
 * DialogOkListener, which in turn calls openAppDetailsSettings. The static helpers need no
 * instance; showMiuiDialog is an instance method reached through the lazily created singleton from
 * getInstance.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 描述：针对设备差异的帮助类
 * 
 */
public final class DeviceHelper
{
    private static DeviceHelper instance = null;
    private Context context              = null;

    private DeviceHelper()
    {

    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static DeviceHelper getInstance()
    {
        if (instance == null)
        {

            instance = new DeviceHelper();
        }
        return instance;
    }

    /**
     * 判断是否是miui系统
     * 
     * @return true 是、false 否
     */
    public static boolean isMiui()
    {
        // The result is true only when the version-name property is non-empty and one of two cases
        // holds: the SDK property parses to 19 (KITKAT) or more, or the SDK property is empty and
        // the version name is V6, ignoring case. For example, name V8 with SDK 23 gives true, and
        // name V5 with an empty SDK gives false.
        boolean bRet = false;
        String miuiVersionInfo = DeviceHelper.getSystemProperty("ro.miui.ui.version.name");
        String sdkVersionInfo = DeviceHelper.getSystemProperty("ro.build.version.sdk");
        if (!StringUtils.isEmpty(miuiVersionInfo))
        {
            if (!StringUtils.isEmpty(sdkVersionInfo))
            {
                if (Integer.parseInt(sdkVersionInfo) >= Build.VERSION_CODES.KITKAT)
                {
                    bRet = true;
                }
            }
            else
            {
                if (miuiVersionInfo.equalsIgnoreCase("V6"))
                {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    private static String getSystemProperty(String propertyName)
    {
        String str = null;
        BufferedReader reader = null;
        Process process = null;

        try
        {
            // Runs getprop as a separate process and keeps only the first line of its output.
            // readLine gives null when the output is empty, so the caller sees null both then and
            // on IOException.
            process = Runtime.getRuntime().exec("getprop " + propertyName);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);

            str = reader.readLine();
            reader.close();
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ignored)
                {
                }
            }
            // The finally block runs on both the normal and the IOException path. Closing an
            // already closed BufferedReader again does nothing, and destroy ends the getprop
            // process.
            if (process != null)
            {
                process.destroy();
            }
        }
        return str;
    }

    /**
     * 转到设置 - 应用列表 - 应用名
     */
    public static void openAppDetailsSettings(Context context, String packageName)
    {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and above use the public details action with a package: URI built from
        // packageName. Older levels target the settings component directly and pass the package
        // under the extra key that level expects.
        if (apiLevel >= 9)
        {
            // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        }
        else
        {
            // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 详情页面的包名参数键
            final String action = apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(action, packageName);
        }
        context.startActivity(intent);
    }

    /**
     * 显示MIUI下的后台窗口设置权限建议
     */
    public void showMiuiDialog(Context context)
    {
        if ((context == null))
        {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.miui_dialog_layout, null);

        TextView title = (TextView) view.findViewById(R.id.TitleText);
        title.setText(R.string.miui_windowmanager_dialog_title);
        TextView textView = (TextView) view.findViewById(R.id.DialogText);
        textView.setTextColor(ThemeColors.getColor(R.color.content_text_color));
        textView.setText(context.getResources().getString(R.string.miui_windowmanager_hint_info));
        LinearLayout lineLayout = (LinearLayout) view.findViewById(R.id.line_layout);
        lineLayout.setVisibility(View.VISIBLE);

        final ReaderAlertDialog dlg = new ReaderAlertDialog(context, 2);
        dlg.setCustomView(view);
        // Back presses and outside taps can't close the dialog; the listener on the OK button
        // dismisses it.
        dlg.setCancelable(false);
        dlg.show();

        view.findViewById(R.id.single_btn_ok).setOnClickListener(new DialogOkListener(context, dlg));
    }
}
