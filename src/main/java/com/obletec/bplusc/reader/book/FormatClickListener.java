package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * A format button checks itself; the user defined one opens the slider panel, the others apply
 * their preset.
 */
final class FormatClickListener implements View.OnClickListener {
    final ReaderDisplaySettingView view;

    FormatClickListener(ReaderDisplaySettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ToolbarButton format = (ToolbarButton) v.getTag();
        ReaderDisplaySettingView.selectFormat(view, format);
        if (view.listener == null) {
            return;
        }
        if (format == ToolbarButton.FORMATUSERDEFINED) {
            view.listener.showUserDefinedFormatPanel();
        } else {
            view.listener.onSettingChanged(format);
        }
    }
}
