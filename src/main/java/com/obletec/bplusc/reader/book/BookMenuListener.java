/*
 * Carries display-setting menu actions to BookReader. It applies a chosen theme, opens the extra
 * settings screen, and forwards changes and toggles to the shared toolbar click handler. It also
 * builds the custom layout panel, which is created once and reused. Each time the panel is shown,
 * it is loaded with the four stored progress values, and the matching layout is applied at once.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;

final class BookMenuListener implements DisplaySettingListener {

    final BookReader bookReader;

    BookMenuListener(BookReader bookReader) {
        this.bookReader = bookReader;
    }

	@Override
	public final void onSettingApplied(ToolbarButton button) {
	    bookReader.changeTheme(button);
		// When the config asks for it, a theme chosen also leaves night mode.
		if (AppConfig.shouldResetControls()) {
			BookReader.applyScreenMode(false);
			bookReader.applyNightMode(false);
		}
	}

	@Override
	public final void openMoreSettings() {
		Intent menuIntent = new Intent(bookReader, ReaderSettingMoreActivity.class);
		bookReader.appContext.startActivity(menuIntent);
	}

	/**
	 * Changes and toggles both go through the same handleToolbarClick path, so the toolbar code
	 * sees no difference between them.
	 */
	@Override
	public final void onSettingChanged(ToolbarButton button) {
	    BookReader.handleToolbarClick(bookReader, button);
	}

	@Override
	public final void onSettingToggled(ToolbarButton button) {
	    BookReader.handleToolbarClick(bookReader, button);
	}

	@Override
	public final void showUserDefinedFormatPanel() {
	    // The panel is created on first use and kept in bookReader, so later calls only refresh
	    // its sliders.
	    if (bookReader.formatPanel == null) {
			bookReader.formatPanel = new SeekBarController(bookReader.appContext);
		}
		bookReader.formatPanel.setProgress(bookReader.lineSpacingProgress, bookReader.paragraphSpacingProgress, bookReader.verticalMarginProgress, bookReader.horizontalMarginProgress);
		// A new BookLayoutListener is attached on every call, so slider moves from then on are
		// handled by it.
		bookReader.formatPanel.setTrackChangeCallback(new BookLayoutListener(bookReader));
		bookReader.toolsBar.showContent(bookReader.formatPanel, ToolbarButton.FORMATUSERDEFINED);
		// Indices 0 to 3 select line spacing, paragraph spacing, vertical margin and horizontal
		// margin. Each stored progress is converted to its real value, so the layout matches the
		// sliders as soon as the panel appears.
		float lineSpacing = SeekBarController.progressToValue(bookReader.appContext, 0, bookReader.lineSpacingProgress);
		float paragraphSpacing = SeekBarController.progressToValue(bookReader.appContext, 1, bookReader.paragraphSpacingProgress);
		float verticalMargin = SeekBarController.progressToValue(bookReader.appContext, 2, bookReader.verticalMarginProgress);
		float horizontalMargin = SeekBarController.progressToValue(bookReader.appContext, 3, bookReader.horizontalMarginProgress);
		bookReader.applyLayoutSpacing(lineSpacing, paragraphSpacing, verticalMargin, horizontalMargin);
	}
}
