/*
 * Hands the clicked voice item's ToolbarButton tag to onReaderAction of the read-aloud panel's
 * listener, if one is set; the timer buttons use onTtsAction instead.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 描述：朗读面板中声音项的点击监听器，把所点声音的ToolbarButton交给面板的监听器
 */
final class VoiceClickListener2 implements View.OnClickListener {
    final TTSMoreView view;

    VoiceClickListener2(TTSMoreView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.voiceChangeListener != null) {
            view.voiceChangeListener.onReaderAction((ToolbarButton) v.getTag());
        }
    }
}
