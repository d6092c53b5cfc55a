package com.obletec.bplusc.reader.localbook;

import android.content.Intent;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.book.DisplaySettingListener;
import com.obletec.bplusc.reader.book.ReaderSettingMoreActivity;
import com.obletec.bplusc.reader.book.SeekBarController;

/**
 * Display-setting callbacks are forwarded to the reader.
 */
final class LocalBookSettingsListener implements DisplaySettingListener {
    final LocalBookReader reader;

    LocalBookSettingsListener(LocalBookReader r) {
        this.reader = r;
    }

    @Override
    public final void onSettingChanged(ToolbarButton button) {
        this.reader.changeDisplaySetting(button);
    }

    @Override
    public final void onSettingApplied(ToolbarButton button) {
        this.reader.applyDisplaySetting(button);
        // The layout is refreshed only when the config flag is on. Otherwise the setting is
        // applied without a relayout.
        if (AppConfig.isRefreshAfterSettingEnabled())
            this.reader.refreshLayout(false);
    }

    @Override
    public final void openMoreSettings() {
        Intent intent = new Intent(this.reader.appContext, ReaderSettingMoreActivity.class);
        this.reader.appContext.startActivity(intent);
    }

    @Override
    public final void onSettingToggled(ToolbarButton button) {
        this.reader.adjustSetting(button);
    }

    @Override
    public final void showUserDefinedFormatPanel() {
        // The controller is created once and reused. Later calls only reload its progress and
        // callback.
        if (this.reader.userFormatController == null)
            this.reader.userFormatController = new SeekBarController(this.reader.appContext);

        // Progress is pushed on every open so the sliders show the currently stored values.
        this.reader.userFormatController.setProgress(this.reader.trackOneProgress, this.reader.trackTwoProgress, this.reader.trackThreeProgress, this.reader.trackFourProgress);
        this.reader.userFormatController.setTrackChangeCallback(this.reader.trackChangeCallback);
        // toolsBar must already be set here, because this call has no null check.
        this.reader.toolsBar.showSettingPanel(this.reader.userFormatController, ToolbarButton.FORMATUSERDEFINED);

        // Spacing is rederived from the four stored progress values, using track indices 0 to 3.
        // This makes the layout match the panel before any slider moves.
        float f0 = SeekBarController.progressToValue(this.reader.appContext, 0, this.reader.trackOneProgress);
        float f1 = SeekBarController.progressToValue(this.reader.appContext, 1, this.reader.trackTwoProgress);
        float f2 = SeekBarController.progressToValue(this.reader.appContext, 2, this.reader.trackThreeProgress);
        float f3 = SeekBarController.progressToValue(this.reader.appContext, 3, this.reader.trackFourProgress);
        this.reader.applyLayoutSpacing(f0, f1, f2, f3);
    }
}
