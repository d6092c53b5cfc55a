package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * The display settings panel (ReaderDisplaySettingView) reports its buttons to the reader.
 */
public interface DisplaySettingListener {
    /** A format preset: FORMATSTANDARD, FORMATCOMPACT or FORMATLOOSE. */
    void onSettingChanged(ToolbarButton button);

    /** A theme: THEMEWHITE to THEMEDARK. */
    void onSettingApplied(ToolbarButton button);

    /** DECREASEBUTTON or INCREASEBUTTON. */
    void onSettingToggled(ToolbarButton button);

    void openMoreSettings();

    /** FORMATUSERDEFINED: the panel of the four spacing sliders. */
    void showUserDefinedFormatPanel();
}
