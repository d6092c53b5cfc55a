package com.obletec.bplusc.reader;

/**
 * 描述：报纸朗读面板的播放回调
 */
public interface PlayerCallback {
}
