/*
 * Passes the clicked timer view's ToolbarButton tag to onTtsAction of the read-aloud panel's
 * listener, and does nothing while no listener is set.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 描述：朗读面板中定时按钮的点击监听器，把TIMER按钮交给面板的监听器
 */
final class TimerClickListener2 implements View.OnClickListener {
    final TTSMoreView view;

    TimerClickListener2(TTSMoreView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.voiceChangeListener != null) {
            view.voiceChangeListener.onTtsAction((ToolbarButton) v.getTag());
        }
    }
}
