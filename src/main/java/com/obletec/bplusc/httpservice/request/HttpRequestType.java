/*
 * Request kinds in download messages; fascicle starts resolve URLs per part, and update downloads
 * ignore pause-all.
 */
package com.obletec.bplusc.httpservice.request;

/**
 * 描述：下载服务的请求类型
 */
public enum HttpRequestType {
    /** 通用的HTTP请求 */
    GENERALIZATION_HTTP,
    /** 下载图片 */
    DOWNLOAD_IMAGE_HTTP,
    /** 开始下载内容 */
    DOWNLOAD_START,
    /** 开始下载分册 */
    DOWNLOAD_START_FASCICLE,
    /** 下载客户端升级包 */
    DOWNLOAD_UPDATE,
    DOWNLOAD_PAUSE,
    DOWNLOAD_DELETE,
    DOWNLOAD_ALL_PAUSE,
    DOWNLOAD_PLUGIN,
    DOWNLOAD_PLUGIN_PAUSE,
    DOWNLOAD_PLUGIN_ALL_PAUSE,
    DOWNLOAD_PLUGIN_DELETE
}
