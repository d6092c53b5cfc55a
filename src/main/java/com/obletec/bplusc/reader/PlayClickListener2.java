/*
 * Forwards the clicked view's tag to onTtsAction of the panel's listener and ignores the click
 * when no listener is set; the tag must be a ToolbarButton.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 描述：朗读面板中播放按钮和“更多”图标的点击监听器，把TTSPLAYBUTTON或TTSMOREBUTTON交给面板的监听器
 */
final class PlayClickListener2 implements View.OnClickListener {
    final TTSMoreView view;

    PlayClickListener2(TTSMoreView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.voiceChangeListener != null) {
            view.voiceChangeListener.onTtsAction((ToolbarButton) v.getTag());
        }
    }
}
