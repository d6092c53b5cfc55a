/*
 * Callbacks for a reading-settings control: a change of progress position and the selection of a
 * toolbar item.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * ReadingSettingsListener
 */
public interface ReadingSettingsListener {
    void onPositionChanged(int progress);

    void onItemSelected(ToolbarButton item);
}
