/*
 * Keeps process-wide download settings in static fields and gives helpers to name, check and
 * delete download files. Channel id and screen size are plain setters read back by getters, while
 * the Context and network type are fetched on each call from ErrorMessages and NetworkManager.
 * Plugin download tasks live in a Properties map keyed "pluginId.key". The map is loaded from
 * plugin_tasks.properties in the app files directory on first use and written back in full after
 * every set or remove. All plugin-task methods lock the class, so map and file access is
 * serialized.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Context;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 描述：下载服务的全局信息：应用Context、渠道号、屏幕尺寸，下载文件的命名，以及插件下载任务的记录
 * （files/plugin_tasks.properties，键为“插件编号.项”）
 */
public final class AppContext {
    private static final String TAG = "AppContext";

    /**
     * Created by getInstance, which also loads the plugin tasks; the instance carries no fields of
     * its own.
     */
    private static AppContext instance;

    /**
     * Null until setChannelId; getChannelId and getCmParam both return it.
     */
    private static String channelId;

    /**
     * Zero until setScreenSize, so getScreenSize gives "0*0" before then.
     */
    private static int screenWidth;

    private static int screenHeight;

    /**
     * Null until init runs; every accessor calls init lazily when it is null.
     */
    private static Properties pluginTasks;

    private AppContext() {
    }

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
            init();
        }
        return instance;
    }

    public static Context getContext() {
        return ErrorMessages.getContext();
    }

    /**
     * 读入插件下载任务的记录
     */
    public static synchronized void init() {
        // A fresh map is built on each call, so a repeat call rebuilds the entries from the file
        // alone.
        pluginTasks = new Properties();
        File file = pluginTaskFile();
        // With no Context or no file yet, the map stays empty; a failed load is only logged.
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                pluginTasks.load(in);
            }
            catch (IOException e) {
                Logger.error(TAG, "load plugin tasks failed", e);
            }
        }
    }

    /**
     * Null when no Context is available, which makes both loading and saving skip the file.
     */
    private static File pluginTaskFile() {
        Context context = getContext();
        return context == null ? null : new File(context.getFilesDir(), "plugin_tasks.properties");
    }

    /**
     * 插件下载任务的一项（如status），没有时为null
     */
    public static synchronized String getPluginValue(String pluginId, String key) {
        if (pluginTasks == null) {
            init();
        }
        // For example, getPluginValue("42", "status") reads the entry "42.status".
        return pluginTasks.getProperty(pluginId + "." + key);
    }

    /**
     * 删去插件的下载任务记录
     */
    public static synchronized void removeDownloadTask(String pluginId) {
        if (pluginTasks == null) {
            init();
        }
        // The loop runs over a copy of the names, so entries can be removed inside it.
        List<String> keys = new ArrayList<String>(pluginTasks.stringPropertyNames());
        for (String key : keys) {
            // The trailing dot matters: removing plugin "4" uses prefix "4." and leaves
            // "42.status" alone.
            if (key.startsWith(pluginId + ".")) {
                pluginTasks.remove(key);
            }
        }
        savePluginTasks();
    }

    /**
     * 记下插件下载任务的一项（如status为PluginStatus的序号，totalSize为安装包的字节数）
     */
    public static synchronized void setPluginValue(String pluginId, String key, String value) {
        if (pluginTasks == null) {
            init();
        }
        pluginTasks.setProperty(pluginId + "." + key, value);
        // Each set rewrites the whole file, so several values for one plugin cost one write each.
        savePluginTasks();
    }

    private static void savePluginTasks() {
        File file = pluginTaskFile();
        if (file == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            pluginTasks.store(out, "plugin download tasks");
        }
        catch (IOException e) {
            // A failed save is only logged; the in-memory map keeps the change, so reads still see
            // it.
            Logger.error(TAG, "save plugin tasks failed", e);
        }
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static String getChannelId() {
        return channelId;
    }

    /**
     * 页面地址带的渠道参数cm
     */
    public static String getCmParam() {
        return channelId;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** 屏幕尺寸，如“480*800” */
    public static String getScreenSize() {
        // For example, setScreenSize(480, 800) gives "480*800".
        return screenWidth + "*" + screenHeight;
    }

    public static NetworkType getNetworkType() {
        return NetworkManager.getNetworkType();
    }

    /**
     * 名字的散列串，作下载和缓存文件名的主干
     */
    public static String getCacheKey(String name) {
        // String.hashCode gives a decimal int that may carry a minus sign.
        return name == null ? null : String.valueOf(name.hashCode());
    }

    /**
     * 下载文件名的主干：地址去掉“;”后的参数或查询串后的散列串。同一文件换了会话参数时仍得同一名字。
     */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        // If a URL has a ";", only the ";" branch runs and it cuts at the last ";". So
        // "h/a?x=1;s=2" becomes "h/a?x=1", while "h/a.pdf?t=1" becomes "h/a.pdf".
        if (path.contains(";")) {
            path = path.substring(0, path.lastIndexOf(";"));
        }
        else if (path.contains("?")) {
            path = path.substring(0, path.indexOf("?"));
        }
        return getCacheKey(path);
    }

    /**
     * 带扩展名（如“.gzip”）的下载文件名
     */
    public static String getFileName(String url, String extension) {
        String name = getFileName(url);
        // The extension is appended unchanged, so it must include its dot, as in ".gzip".
        return name == null ? null : name + extension;
    }

    /**
     * 缓存文件名的主干，缓存文件名以它开头
     */
    public static String getCacheFileName(String url) {
        // Unlike getFileName, this hashes the whole URL with its query, so changed parameters give
        // a new name.
        return getCacheKey(url);
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            // A missing file is not an error; a delete that fails is only logged.
            if (file.exists() && !file.delete()) {
                Logger.warn(TAG, "cannot delete " + path);
            }
        }
    }

    /**
     * 可供下载的地址：http或https开头的地址
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            URL parsed = new URL(url.trim());
            return ("http".equals(parsed.getProtocol()) || "https".equals(parsed.getProtocol()))
                    && parsed.getHost().length() > 0;
        }
        catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * 显示用的名字：去掉文件扩展名，如“指南.pdf”为“指南”
     */
    public static String formatName(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names starting with a dot whole: ".pdf" stays ".pdf", while "a.b.pdf"
        // becomes "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 升级检查应答中的客户端信息
     */
    public static Register_ClientInfo parseClientInfo(DescriptionResult root) {
        // A missing root or client child gives an info with a null URL and no forced update.
        DescriptionResult client = root == null ? null : root.getChild("client");
        if (client == null) {
            return new Register_ClientInfo(null, false);
        }
        // forceUpdate counts only when the attribute is exactly "1".
        return new Register_ClientInfo(client.getAttribute("updateUrl"), "1".equals(client.getAttribute("forceUpdate")));
    }
}
