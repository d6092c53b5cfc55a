package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * The smaller and larger font buttons go to the panel's listener.
 */
final class FontButtonClickListener implements View.OnClickListener {
    final ReaderDisplaySettingView view;

    FontButtonClickListener(ReaderDisplaySettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.listener != null) {
            view.listener.onSettingToggled((ToolbarButton) v.getTag());
        }
    }
}
