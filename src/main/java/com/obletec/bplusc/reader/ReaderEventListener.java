/*
 * Receives numbered reader screen events through a single callback.
 */
package com.obletec.bplusc.reader;

/**
 * 描述：阅读界面的事件（1：关闭打开的面板，4：立即隐藏工具栏）
 */
public interface ReaderEventListener {
    void onTtsStateChanged(int event);
}
