/*
 * Notifies a listener when a headset is plugged in or pulled out.
 */
package com.obletec.bplusc.reader;

/**
 * 描述：耳机插拔，state为0拔出、1插入
 */
public interface HeadSetCallback {
    void onHeadsetStateChanged(int state);
}
