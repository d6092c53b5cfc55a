/*
 * A serializable data holder for one plugin. It joins local display and install state with the
 * download details taken from the plugin list reply. It has no behaviour of its own, so the code
 * that fills and reads the fields decides how they stay consistent.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginStatus;

import java.io.Serializable;

/**
 * 描述：一个插件的信息：模型类（Plugin+编号）给出名字、图标、路径和安装、下载状态，插件列表应答给出下载地址、大小和版本
 */
public class PluginInfoData implements Serializable {
    /**
     * A fixed value keeps serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 插件的形式：解压即用的zip包，或要由系统安装的apk */
    public enum PluginType {
        ZIP_PLUG_IN, APK_PLUG_IN
    }

    /** 插件编号，前两位为种类：02插件，03字体，04语音 */
    public String pluginId;

    /** 名字的字符串资源 */
    public int name;

    /** 名字 */
    public String pluginName;

    /** 提示框的说明文字 */
    public String description;

    /**
     * A new entry counts as a zip package until this is set otherwise.
     */
    public PluginType type = PluginType.ZIP_PLUG_IN;

    public boolean installed;

    public int installedIcon;

    public int uninstalledIcon;

    /**
     * A freshly created entry starts as downloadable.
     */
    public PluginStatus status = PluginStatus.CAN_DOWNLOAD;

    /** 下载地址，来自插件列表应答 */
    public String url;

    /** 安装包的字节数 */
    public String totalSize = "0";

    /** 已下载的字节数 */
    public String downloadedSize = "0.0";

    /** 显示的大小，如“1.2 MB” */
    public String sizeText = "";

    public String versionCode = "0";

    /** 安装包下载后存放的路径 */
    public String downloadPath;

    /** zip包解压到的目录 */
    public String unzipPath;

    /** 安装后的文件（目录），卸载时删除 */
    public String installPath;

    /** apk插件的包名 */
    public String packageName;
}
