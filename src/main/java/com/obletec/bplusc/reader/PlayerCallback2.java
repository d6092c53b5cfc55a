package com.obletec.bplusc.reader;

/**
 * 描述：朗读面板通知阅读界面翻页或语速变化
 */
public interface PlayerCallback2 {
    void onPageChanged(int value);
}
