/*
 * Passes the clicked view's tag, cast to ToolbarButton, to the panel's
 * voiceChangeListener.handleAction; clicks are dropped while that listener is null.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 报纸朗读面板的播放和更多按钮: 按钮的标签(TTSPLAYBUTTON, TTSMOREBUTTON)交给面板的按钮监听.
 */
final class PlayClickListener implements View.OnClickListener {
    final PaperTTSMoreView view;

    PlayClickListener(PaperTTSMoreView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.voiceChangeListener != null) {
            view.voiceChangeListener.handleAction((ToolbarButton) v.getTag());
        }
    }
}
