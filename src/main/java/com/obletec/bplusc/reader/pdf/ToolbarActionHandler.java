/*
 * Turns reader toolbar events into changes on PDFMainActivity, reading and writing its fields
 * directly. Button clicks open the progress or brightness panel, flip day mode, toggle crop mode,
 * switch zoom between 1x and 5x, or flip the screen orientation. Toolbar clicks add or remove a
 * bookmark on the selected page, open the catalog, or leave the reader. The zoom branch runs a
 * BlockingUiRunnable under a progress dialog, and showing the toolbar posts a selection of the
 * progress button.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.pdf.toolbar.BrightSettingView;
import com.obletec.bplusc.reader.pdf.toolbar.PDFReaderProgressView;
import com.mirotra.client.R;

final class ToolbarActionHandler implements ToolbarListener {
    final PDFMainActivity activity;

    ToolbarActionHandler(PDFMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(ToolbarButton action) {
        switch (action) {
            case PROGRESSBUTTON:
                // The progress view is built once, and only after a page navigator exists, because
                // it needs the page count.
                if (activity.progressView == null && activity.pageNavigator != null) {
                    activity.progressView = new PDFReaderProgressView(activity, activity.pageNavigator.getPageCount());
                    activity.progressView
                            .setScreenMetrics(activity.displayMetrics.widthPixels,
                                    activity.displayMetrics.density);
                    activity.progressView.setListener(activity.progressListener);
                }
                // The gallery position is synced first so that the page read below is current.
                activity.syncGalleryPosition();
                // The view is refreshed only when the panel is hidden or is showing another
                // button's content, so tapping the same button again does not reload it.
                if (!activity.toolsBar.isPanelShowing()
                        || activity.toolsBar.getActiveButton() != action) {
                    if (activity.pageNavigator != null) {
                        // Gallery positions start at 0 and navigator pages at 1, so position 0
                        // becomes page 1.
                        activity.pageNavigator
                                .goToPage(activity.pageGallery
                                        .getSelectedItemPosition() + 1);
                    }
                    activity.updateProgressView();
                }
                activity.preparePanel();
                activity.toolsBar.showPanel(activity.progressView, action);
                break;
            case DAYMODEBUTTON:
                WindowManager.LayoutParams attributes = activity
                        .getWindow().getAttributes();
                // Switching to day mode sets brightness to 255, a window ratio of 1.0. Switching
                // to night mode sets 30, which gives 30 / 255 ≈ 0.118.
                if (!activity.dayMode) {
                    activity.brightness = 255;
                } else {
                    activity.brightness = 30;
                }
                // The listener gets the dayMode value from before the toggle, which is flipped
                // only at the end of this branch.
                PDFMainActivity.dayModeListener.onDayModeChanged(activity.dayMode);
                attributes.screenBrightness = (activity.brightness / 255.0F);
                activity.getWindow().setAttributes(attributes);
                AppConfig.setBrightness(activity.brightness);
                activity.toolsBar
                        .setDayMode(!activity.dayMode);
                activity.dayMode = (!activity.dayMode);
                activity.toolsBar.hidePanel();
                break;
            case BRIGHTBUTTON:
                if (activity.brightSettingView == null) {
                    activity.brightSettingView = new BrightSettingView(activity);
                    activity.brightSettingView.setListener(activity.brightnessListener);
                    activity.updateBrightSettingView();
                }
                if (!activity.toolsBar.isPanelShowing()
                        || activity.toolsBar.getActiveButton() != action) {
                    activity.updateBrightSettingView();
                }
                activity.toolsBar.showPanel(activity.brightSettingView, action);
                break;
            case CUTTINGBUTTON:
                // Cropping is refused in landscape, with a toast instead.
                if (AppConfig.isLandscape()) {
                    activity.toolsBar.hidePanel();
                    Toast.makeText(activity.context,
                            R.string.crop_hor_toast, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Zoom is reset to 1x before cropping, and any crop already applied is undone
                    // by resetting the adapter and crop view.
                    activity.toolsBar.setZoomed(false);
                    activity.targetScale = 1.0F;
                    if (activity.cropApplied) {
                        activity.pageAdapter.reset();
                        activity.pageAdapter
                                .notifyDataSetChanged();
                        activity.cropApplied = false;
                        activity.toolsBar.refresh();
                        if (activity.cropView != null) {
                            activity.cropView.reset();
                        }
                    }
                    // Toggles crop mode: leaving it when already cropping, otherwise entering it
                    // and recording CROPING as the reader mode.
                    switch (activity.readerMode) {
                        case CROPING:
                            activity.exitCropMode();
                            break;
                        default:
                            activity.enterCropMode();
                            activity.setReaderMode(ReaderMode.CROPING);
                    }
                    activity.toolsBar.refresh();
                }
                break;
            case ZOOMBUTTON:
                // Any scale above 1 counts as zoomed and goes back to 1x; otherwise the target
                // becomes 5x.
                if (activity.getCurrentScale() > 1.0F) {
                    activity.targetScale = 1.0F;
                    activity.toolsBar.setZoomed(false);
                } else {
                    activity.targetScale = 5.0F;
                    activity.toolsBar.setZoomed(true);
                }
                activity.toolsBar.hidePanel();
                // The handler is passed to BlockingUiRunnable, which reaches the UI handler
                // through the activity.
                PDFMainActivity.runWithProgress(activity, activity.getResources()
                        .getString(R.string.runningFaceDetection), new BlockingUiRunnable(this),
                        activity.uiHandler);
                break;
            case ORIENTATIONBUTTON:
                // Zoom is reset before the orientation changes, and the stored landscape flag is
                // flipped along with the requested orientation.
                activity.targetScale = 1.0F;
                activity.toolsBar.setZoomed(false);
                if (AppConfig.isLandscape()) {
                    AppConfig.setLandscape(false);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    AppConfig.setLandscape(true);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                activity.pageAdapter.onOrientationChanged();
                AppConfig.isLandscape();
                activity.toolsBar
                        .updateOrientation();
                activity.toolsBar.hidePanel();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onToolbarToggled(boolean hidden) {
        // When the toolbar becomes visible, selecting the progress button is posted rather than
        // done at once.
        if (!hidden) {
            activity.postSelectButton(ToolbarButton.PROGRESSBUTTON);
        } else {
            activity.toolsBar.hidePanel();
        }
    }

    @Override
    public final void onToolbarClick(ToolbarButton action, boolean checked) {
        // Any open panel is closed before each toolbar action; the null check covers a toolbar
        // that has not been created.
        if (activity.toolsBar != null) {
            activity.toolsBar.hidePanel();
        }
        switch (action) {
            case ADDBOOKMARK:
                // The bookmark is keyed by the zero-based selected gallery position, added when
                // checked and removed when unchecked.
                if (checked) {
                    activity.bookmarkManager.addBookmark(activity.pageGallery.getSelectedItemPosition());
                } else {
                    activity.bookmarkManager.removeBookmark(activity.pageGallery.getSelectedItemPosition());
                }
                break;
            case CHAPTERANDBOOKMARK:
                activity.catalogView
                        .show();
                break;
            case LEAVEREADERPAGE:
                // The stored book path is cleared and the document closed after finish is
                // requested.
                activity.finish();
                PDFMainActivity.currentBookPath = "";
                activity.closeDocument();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStateChanged(boolean visible, int height) {
    }
}
