/*
 * Listens to the page turn radio group of the more-settings screen: the checked button's tag is
 * the ToolbarButton for a flip mode, and it is handed to the activity.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.RadioGroup;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * The page turn button checked is saved as the flip mode.
 */
final class PageModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final ReaderSettingMoreActivity activity;

    PageModeCheckedListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View button = group.findViewById(checkedId);
        // A cleared group reports -1, which finds no view, so nothing is saved.
        if (button != null) {
            activity.onFlipModeSelected((ToolbarButton) button.getTag());
        }
    }
}
