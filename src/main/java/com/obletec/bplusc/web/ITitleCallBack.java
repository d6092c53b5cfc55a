/*
 * A single argument-free callback for when a loaded page's title is available.
 */
package com.obletec.bplusc.web;

/**
 * 描述：页面载入完成、标题可取时的回调
 */
public interface ITitleCallBack {
    void onTitleReceived();
}
