package com.obletec.bplusc.httpservice.download;

/**
 * 描述：下载请求的方式；为null时是用户发起的普通下载
 */
public enum DownloadBehaviour {
    /** 离线下载：出错时不弹对话框 */
    OFFLINE_DOWNLOAD
}
