/*
 * Hands the ToolbarButton kept as the clicked view's tag to the paper panel's handleAction; the
 * tag must be a ToolbarButton for the cast to succeed.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 报纸朗读面板的定时按钮: 按钮的标签(TIMER10等)交给面板的按钮监听.
 */
final class TimerClickListener implements View.OnClickListener {
    final PaperTTSMoreView view;

    TimerClickListener(PaperTTSMoreView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.voiceChangeListener != null) {
            view.voiceChangeListener.handleAction((ToolbarButton) v.getTag());
        }
    }
}
