/*
 * Receives short and long presses of the play key.
 */
package com.obletec.bplusc.reader;

/**
 * 描述：朗读通知和耳机上的播放键：单击、长按
 */
public interface PlayKeyCallback {
    void onPlayClick();

    void onPlayLongClick();
}
