package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * Only the theme clicked stays selected; the theme goes to the panel's listener.
 */
final class ThemeClickListener implements View.OnClickListener {
    final ReaderDisplaySettingView view;

    ThemeClickListener(ReaderDisplaySettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ToolbarButton theme = (ToolbarButton) v.getTag();
        ReaderDisplaySettingView.selectTheme(view, theme);
        if (view.listener != null) {
            view.listener.onSettingApplied(theme);
        }
    }
}
