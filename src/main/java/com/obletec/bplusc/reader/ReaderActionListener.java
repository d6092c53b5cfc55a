/*
 * Receives press and release of the paper TTS panel's buttons.
 */
package com.obletec.bplusc.reader;

/**
 * 描述：报纸朗读面板按钮的按下和松开
 */
public interface ReaderActionListener {
    void handleAction(ToolbarButton button);

    void handleActionRelease(ToolbarButton button);
}
