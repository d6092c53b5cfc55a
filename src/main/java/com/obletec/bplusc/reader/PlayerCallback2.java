/*
 * Tells the reading screen the new speech speed chosen in the panel.
 */
package com.obletec.bplusc.reader;

/**
 * 描述：朗读面板通知阅读界面语速变化
 */
public interface PlayerCallback2 {
    void onSpeedChanged(int speed);
}
