/*
 * Holds the fixed plugin id list; the private constructor prevents instances.
 */
package com.obletec.bplusc.plugin;

/**
 * 描述：插件的常量
 */
public final class PluginConstants {
    /** 有模型类（plugin.model.Plugin+编号）的插件：视频、PDF、Office、男声、女声 */
    public static final String[] PLUGIN_IDS = { "0202", "0203", "0204", "0401", "0402" };

    private PluginConstants() {
    }
}
