/*
 * Splits panel button clicks into speech controls and other reader actions.
 */
package com.obletec.bplusc.reader;

/**
 * 描述：朗读面板的按钮：朗读控制（播放、停止、发音人、定时）和其余阅读操作
 */
public interface ReaderActionListener2 {
    void onTtsAction(ToolbarButton button);

    void onReaderAction(ToolbarButton button);
}
