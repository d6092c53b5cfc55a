/*
 * Routes the reader toolbar's seek-bar and button events to the shared LocalBookReader by writing
 * its fields and calling its methods directly. A seek marks SEEKBAR as the pending button and
 * keeps the offset reading started from. A later reset uses that offset to return only when the
 * reader's lastButton is SEEKBAR.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.book.ReadingSettingsListener;

final class LocalBookActionListener implements ReadingSettingsListener {
    final LocalBookReader reader;

    LocalBookActionListener(LocalBookReader r) {
        this.reader = r;
    }

    @Override
    public final void onPositionChanged(int progress) {
        // With animateProgress set, the move only turns the page. Otherwise it counts as a user
        // seek. The start offset is taken only when lastButton is not yet SEEKBAR, so later drags
        // in the same run keep the first start.
        if (!this.reader.animateProgress) {
            // remember where reading was before the seek started, so reset can return there
            if (ToolbarButton.SEEKBAR != this.reader.lastButton && this.reader.bookLoader != null)
                this.reader.seekStartOffset = this.reader.bookLoader.getOffset();

            this.reader.pendingButton = ToolbarButton.SEEKBAR;
            this.reader.turnToProgress(progress);
        } else {
            this.reader.turnToProgress(progress);
        }

        // The progress display is refreshed on both paths, and the refresh is skipped when no
        // toolbar exists.
        if (this.reader.toolsBar != null)
            this.reader.toolsBar.refreshProgress();
    }

    @Override
    public final void onItemSelected(ToolbarButton button) {
        // Every button, reset included, is recorded as pending before it acts.
        this.reader.pendingButton = button;
        switch (button) {
            case NEXTBUTTON:
                this.reader.jumpToNextChapter();
                if (this.reader.toolsBar != null)
                    this.reader.toolsBar.refreshProgress();
                break;
            case PREBUTTON:
                this.reader.jumpToPreviousChapter();
                if (this.reader.toolsBar != null)
                    this.reader.toolsBar.refreshProgress();
                break;
            case INCREASEBUTTON:
            case DECREASEBUTTON:
                this.reader.changeFontSize(button);
                break;
            // Reset does nothing unless the last button was the seek bar, and buttons not listed
            // here fall through with no action.
            case RESETBUTTON:
                if (ToolbarButton.SEEKBAR == this.reader.lastButton)
                    this.reader.restorePosition(this.reader.seekStartOffset);
                break;
        }
    }
}
