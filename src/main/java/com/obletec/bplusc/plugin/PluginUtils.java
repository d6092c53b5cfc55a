/*
 * Static helpers for plugins. They build a plugin's builder or info by reflection from the class
 * name "com.obletec.bplusc.plugin.model.Plugin" plus an id, check whether plugin files exist at
 * fixed paths, delete files or folders recursively, and open the system uninstall screen for a
 * package.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obletec.bplusc.plugin.model.AbsPluginBuilder;
import com.obletec.bplusc.plugin.model.PluginInfoData;

import java.io.File;

public final class PluginUtils {

    /**
     * Builds the class name by appending the id, e.g. "0401" gives "...model.Plugin0401", and
     * instantiates it through its no-argument constructor.
     */
    public static AbsPluginBuilder createBuilder(String pluginId) {

        String pluginBuilderClass = "com.obletec.bplusc.plugin.model.Plugin" + pluginId;

        AbsPluginBuilder builder = null;

        try {
            Class builderCls = Class.forName(pluginBuilderClass);
            builder = (AbsPluginBuilder) builderCls.newInstance();

        } catch (Exception e) {
            // Any failure (missing class, wrong type, inaccessible constructor) is printed and
            // null is returned, so callers must handle null.
            e.printStackTrace();
        }
        return builder;
    }

    /* *********************************************************** 
     * Function: isVideoPluginInstalled
     * Description: 判断视频播放器插件是否已经安装
     * Input: 
     * Output: 
     * return: 是否安装标志
     * Others:
     **********************************************************/
    public static boolean isVideoPluginInstalled() {
        // Reports installed only when all three library files exist.
        File videoPlayerLib = new File("/data/data/com.mirotra.client/Plugins/video/libViewRightWebClient.so");
        File peFile = new File("/data/data/com.mirotra.client/Plugins/video/libPE.so");
        File peHttpFile = new File("/data/data/com.mirotra.client/Plugins/video/libPEHttpBase.so");
        return (videoPlayerLib.exists() && peFile.exists() && peHttpFile.exists());
    }

    /**
     * 判断 PDF播放器插件是否已经安装
     */
    public static boolean isPdfPluginInstalled() {
        File pdfPlayerLib = new File("/data/data/com.mirotra.client/Plugins/pdf/libfpdfembedsdk.so");
        return pdfPlayerLib.exists();
    }

    /**
     * 是否有插件（语音包、字体、PDF等）在等待或下载中
     */
    public static boolean isRunning() {
        // Delegates to PluginDownloader.hasActive.
        return PluginDownloader.hasActive();
    }

    /**
     * 判断语音是否已经安装
     */
    public static boolean isTtsInstalled() {
        // True when either voice resource file exists.
        return isMaleTtsInstalled() || isFemaleTtsInstalled();
    }

    /**
     * 判断男声是否已经安装
     */
    public static boolean isMaleTtsInstalled() {
        File maleTtsFile = new File("/sdcard/com.mirotra.client/TTS/Male/Resource_xiaofeng.irf");
        return maleTtsFile.exists();
    }

    /**
     * 判断女声是否已经安装
     */
    public static boolean isFemaleTtsInstalled() {
        File femaleTtsFile = new File("/sdcard/com.mirotra.client/TTS/Female/Resource_xiaoyan.irf");
        return femaleTtsFile.exists();
    }

    /**
     * Instantiates the builder class for the id by reflection and returns what its build produces
     * for the host context; returns null when one of the three caught exceptions occurs.
     */
    public static PluginInfoData getPluginInfo(Context host, String plugInId) {
        String pluginName = "com.obletec.bplusc.plugin.model.Plugin" + plugInId;

        Class pluginCls;
        PluginInfoData pluginInfo = null;
        try {
            pluginCls = Class.forName(pluginName);
            AbsPluginBuilder plugin = (AbsPluginBuilder) pluginCls.newInstance();
            pluginInfo = plugin.build(host);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return pluginInfo;
    }

    /**
     * 删除指定路径文件或者文件夹
     */
    public static void deleteFile(String path) {

        // A null path is ignored.
        if (path != null) {
            deleteRecursively(new File(path));
        }
    }

    /**
     * 递归删除文件及文件夹
     */
    private static void deleteRecursively(File fileOrDirectory) {
        // A path that does not exist is left alone.
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                // Children are removed first because File.delete cannot remove a non-empty
                // directory; a null listing is treated as empty.
                File[] children = fileOrDirectory.listFiles();
                for (File child : children == null ? new File[0] : children) {
                    deleteRecursively(child);
                }
            }
            // Deletion results are not checked, so a file that cannot be removed is left in place
            // without any error.
            fileOrDirectory.delete();
        }
    }

    /**
     * 打开卸载程序界面
     */
    public static void openUninstallPage(Context context, String pkgName) {
        // Asks the system to uninstall the given package by starting the ACTION_DELETE screen with
        // a "package:" URI.
        Uri packageUri = Uri.parse("package:" + pkgName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(uninstallIntent);
    }
}
