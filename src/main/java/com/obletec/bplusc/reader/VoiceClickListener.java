/*
 * Asks the paper panel to set the clicked voice, then compares the panel's voiceType with it. Only
 * a voice the panel actually took on is sent to the listener as a released button.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 报纸朗读面板的语音项: 选中该语音; 面板接受了(本地语音要装了插件)才作为松开的按钮交给按钮监听.
 */
final class VoiceClickListener implements View.OnClickListener {
    final PaperTTSMoreView view;

    VoiceClickListener(PaperTTSMoreView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        ToolbarButton voice = (ToolbarButton) v.getTag();
        view.setVoiceType(voice);
        if (view.voiceType == voice && view.voiceChangeListener != null) {
            view.voiceChangeListener.handleActionRelease(voice);
        }
    }
}
