/*
 * Forwards the "more settings" click to the panel's listener, if one is set.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * "More settings" opens ReaderSettingMoreActivity through the panel's listener.
 */
final class MoreLayoutClickListener implements View.OnClickListener {
    final ReaderDisplaySettingView view;

    MoreLayoutClickListener(ReaderDisplaySettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // With no listener attached, the click is silently ignored.
        if (view.listener != null) {
            view.listener.openMoreSettings();
        }
    }
}
