/*
 * Handles the display-settings panel for the local reader. Layout, theme and font-size buttons
 * pass straight to the reader, and the more-settings button starts a separate activity. The
 * user-defined format panel is built from the slider positions held on the reader and wired to a
 * new LocalBookLayoutListener. Opening it also reapplies all four spacings at once, so the page
 * matches the sliders before any of them is moved.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Intent;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.book.DisplaySettingListener;
import com.obletec.bplusc.reader.book.ReaderSettingMoreActivity;
import com.obletec.bplusc.reader.book.SeekBarController;

final class LocalBookSettingsListener implements DisplaySettingListener {
    final LocalBookReader reader;

    LocalBookSettingsListener(LocalBookReader r) {
        this.reader = r;
    }

    @Override
    public final void onSettingChanged(ToolbarButton button) {
        this.reader.changeLayoutFormat(button);
    }

    @Override
    public final void onSettingApplied(ToolbarButton button) {
        this.reader.changeTheme(button);
        // Choosing a theme leaves night mode only when the config flag is on. Otherwise the theme
        // is applied and night mode stays.
        if (AppConfig.isRefreshAfterSettingEnabled())
            this.reader.applyNightMode(false);
    }

    @Override
    public final void openMoreSettings() {
        Intent intent = new Intent(this.reader.appContext, ReaderSettingMoreActivity.class);
        this.reader.appContext.startActivity(intent);
    }

    @Override
    public final void onSettingToggled(ToolbarButton button) {
        this.reader.changeFontSize(button);
    }

    @Override
    public final void showUserDefinedFormatPanel() {
        // The slider controller is created on first use and kept on the reader, so reopening the
        // panel reuses it.
        if (this.reader.seekBarController == null)
            this.reader.seekBarController = new SeekBarController(this.reader.appContext);

        this.reader.seekBarController.setProgress(this.reader.lineSpacingProgress, this.reader.paragraphSpacingProgress, this.reader.verticalSpaceProgress, this.reader.horizontalSpaceProgress);
        this.reader.seekBarController.setTrackChangeCallback(new LocalBookLayoutListener(this.reader));
        this.reader.toolsBar.showContent(this.reader.seekBarController, ToolbarButton.FORMATUSERDEFINED);

        // Indexes 0 to 3 pick the track whose position is converted, in the same order as the
        // tracks: line, paragraph, vertical, horizontal.
        float lineSpacing = SeekBarController.progressToValue(this.reader.appContext, 0, this.reader.lineSpacingProgress);
        float paragraphSpacing = SeekBarController.progressToValue(this.reader.appContext, 1, this.reader.paragraphSpacingProgress);
        float verticalSpace = SeekBarController.progressToValue(this.reader.appContext, 2, this.reader.verticalSpaceProgress);
        float horizontalSpace = SeekBarController.progressToValue(this.reader.appContext, 3, this.reader.horizontalSpaceProgress);
        this.reader.applyLayoutSpacing(lineSpacing, paragraphSpacing, verticalSpace, horizontalSpace);
    }
}
