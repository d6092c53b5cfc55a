package com.obletec.bplusc.plugin;

/**
 * 描述：插件（语音包、字体、PDF等）的状态。插件下载任务记录（AppContext.getPluginValue(插件编号, "status")）存其序号，
 * 如1为下载中，6为等待
 */
public enum PluginStatus {
    /** 可以下载 */
    CAN_DOWNLOAD,
    /** 下载中 */
    DOWNLOADING,
    /** 安装（解压）中 */
    INSTALLING,
    /** 可以使用 */
    CAN_USE,
    /** 可以更新 */
    CAN_UPDATE,
    /** 暂停 */
    PAUSE,
    /** 等待 */
    WAITING,
    /** 使用中（已安装） */
    USING,
    /** 可以安装（安装包已下载） */
    CAN_INSTALL
}
