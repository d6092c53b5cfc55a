/*
 * Callbacks bracketing one shelf request: onStart before sending, onStop with its code.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 书架同步请求的开始和结束（errorCode为服务端的结果码，0为成功）
 */
public interface BookShelfSyncListener {
    void onStart();

    void onStop(int errorCode);
}
