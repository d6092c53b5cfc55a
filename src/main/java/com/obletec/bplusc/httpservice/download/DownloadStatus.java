/*
 * Download states, stored by ordinal, so reordering changes saved values.
 */
package com.obletec.bplusc.httpservice.download;

/**
 * 描述：下载状态；下载表的type列存其序号，已完成为3
 */
public enum DownloadStatus {
    DOWNLOAD_WAIT,
    DOWNLOAD_PAUSE,
    DOWNLOAD_STARTING,
    DOWNLOAD_FINISH,
    DOWNLOAD_FAIL,
    DOWNLOAD_ERROR_SDCARD_FULL
}
