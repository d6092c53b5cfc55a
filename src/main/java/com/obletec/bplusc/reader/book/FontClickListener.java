package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * A font button of the more settings, tagged with its font, chooses that font.
 */
final class FontClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    FontClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View button) {
        activity.onFontSelected((ToolbarButton) button.getTag());
    }
}
