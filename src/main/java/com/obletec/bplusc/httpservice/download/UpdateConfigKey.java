package com.obletec.bplusc.httpservice.download;

/**
 * 描述：客户端升级包下载进度文件（_update.cfg）的键
 */
public enum UpdateConfigKey {
    /** 已下载的字节数 */
    UPDATE_FILE_DOWNLOAD_SIZE,
    /** 升级包总字节数 */
    UPDATE_FILE_TOTAL_SIZE
}
