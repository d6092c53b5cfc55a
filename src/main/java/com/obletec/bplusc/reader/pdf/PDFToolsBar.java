/*
 * Builds the reader's overlay toolbar from its layout and routes taps from it. Title-row taps go
 * to the ToolbarListener or the ModeSelectListener, and bottom-bar taps go through BottomBar to
 * the same ToolbarListener. At most one panel is open at a time in panelLayout, tracked by
 * activePanel and activeButton, and showPanel and hidePanel keep BottomBar's selected button in
 * step with it. refresh reads the activity's bookmark manager, page gallery and reader mode to set
 * the selected state of the bookmark, crop and mode buttons, and it runs after every mode tap.
 */
package com.obletec.bplusc.reader.pdf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.pdf.toolbar.BottomBar;
import com.obletec.bplusc.reader.pdf.toolbar.ModeSelectListener;
import com.obletec.bplusc.reader.pdf.toolbar.PDFReaderProgressView;
import com.mirotra.client.R;

/**
 * 描述：PDF阅读的工具栏：顶部为返回、标题、阅读方式、目录和书签，底部为BottomBar，中间是底部按钮打开的面板。
 * 工具栏盖在页面上，中间的空白处不处理触摸，点击落到页面上。
 */
final class PDFToolsBar extends RelativeLayout {
    private final PDFMainActivity activity;
    BottomBar bottomBar;
    private final FrameLayout panelLayout;
    private final TextView titleText;
    private final View bookmarkButton;
    private final View scrollButton;
    private final View galleryButton;
    /**
     * Null when no panel is open; isPanelShowing reads only this field.
     */
    private View activePanel = null;
    /**
     * Set and cleared together with activePanel, so it names the bottom button whose panel is
     * open, or is null.
     */
    private ToolbarButton activeButton = null;
    private ToolbarListener listener;
    private ModeSelectListener modeListener;

    /** Back, catalog and bookmark go to the listener as toolbar clicks, the mode buttons to the mode listener. */
    private final OnClickListener titleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mode buttons work even before a ToolbarListener is set, but back, catalog and
            // bookmark taps are dropped until setListener is called.
            if (v == scrollButton || v == galleryButton) {
                if (modeListener != null) {
                    // 0 means scroll and 1 means page-by-page, as ModeSelectListener expects.
                    modeListener.onModeSelected(v == scrollButton ? 0 : 1);
                }
                // Runs even without a mode listener, so the mode buttons always show the
                // activity's current readerMode rather than the tapped button.
                refresh();
            } else if (listener != null) {
                if (v == bookmarkButton) {
                    // The selection is flipped first, so the listener receives the new state: true
                    // after the tap that lights the button, false after the tap that clears it.
                    bookmarkButton.setSelected(!bookmarkButton.isSelected());
                    listener.onToolbarClick(ToolbarButton.ADDBOOKMARK, bookmarkButton.isSelected());
                } else {
                    // Only back and catalog reach here, and their ToolbarButton comes from the
                    // tags set in the constructor.
                    listener.onToolbarClick((ToolbarButton) v.getTag(), false);
                }
            }
        }
    };

    PDFToolsBar(PDFMainActivity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.pdf_tools_bar, this);
        bottomBar = (BottomBar) findViewById(R.id.pdf_bottom_bar);
        panelLayout = (FrameLayout) findViewById(R.id.pdf_panel_layout);
        titleText = (TextView) findViewById(R.id.pdf_title_text);
        bookmarkButton = findViewById(R.id.pdf_bookmark_button);
        scrollButton = findViewById(R.id.pdf_mode_scroll);
        galleryButton = findViewById(R.id.pdf_mode_gallery);
        View backButton = findViewById(R.id.pdf_back_button);
        View catalogButton = findViewById(R.id.pdf_catalog_button);
        // These tags are what the click listener forwards, so the buttons need them before any
        // tap.
        backButton.setTag(ToolbarButton.LEAVEREADERPAGE);
        catalogButton.setTag(ToolbarButton.CHAPTERANDBOOKMARK);
        for (View button : new View[] { backButton, catalogButton, bookmarkButton, scrollButton, galleryButton }) {
            button.setOnClickListener(titleClickListener);
        }
        // The title row takes the taps on it, so they do not reach the page underneath.
        findViewById(R.id.pdf_title_layout).setClickable(true);
        bottomBar.showZoomButton();
        bottomBar.showOrientationButton();
    }

    void setListener(ToolbarListener l) {
        listener = l;
        bottomBar.setListener(l);
    }

    void setModeSelectListener(ModeSelectListener l) {
        modeListener = l;
    }

    void setTitle(String title) {
        titleText.setText(title);
    }

    /** Shows or hides the whole toolbar; the listener hears whether it is now hidden. */
    void toggle() {
        // True when the bar was visible, so it is hidden now and the listener is told true.
        boolean hidden = getVisibility() == VISIBLE;
        setVisibility(hidden ? GONE : VISIBLE);
        if (listener != null) {
            listener.onToolbarToggled(hidden);
        }
    }

    boolean isPanelShowing() {
        return activePanel != null;
    }

    ToolbarButton getActiveButton() {
        return activeButton;
    }

    /** Opens the panel of a bottom button; tapping the button of the open panel closes it. */
    void showPanel(View panel, ToolbarButton button) {
        // Worked out before hidePanel, which clears activeButton; tapping the open panel's button
        // again then ends with nothing open.
        boolean sameButton = activePanel != null && activeButton == button;
        hidePanel();
        if (sameButton) {
            return;
        }
        activePanel = panel;
        activeButton = button;
        // Added as the only child, since hidePanel has just removed all views.
        panelLayout.addView(panel);
        panelLayout.setVisibility(VISIBLE);
        bottomBar.setSelectedAction(button);
    }

    void hidePanel() {
        // The progress panel's popup is hidden before the panel is removed from the layout.
        if (activePanel instanceof PDFReaderProgressView) {
            ((PDFReaderProgressView) activePanel).setPopupVisible(bottomBar, 0, false);
        }
        panelLayout.removeAllViews();
        panelLayout.setVisibility(GONE);
        activePanel = null;
        activeButton = null;
        bottomBar.clearSelection();
    }

    void setDayMode(boolean dayMode) {
        bottomBar.updateDayButton(dayMode);
    }

    void setZoomed(boolean zoomed) {
        bottomBar.updateZoomButton(zoomed);
    }

    void updateOrientation() {
        bottomBar.updateOrientationButton();
    }

    /** Presses a bottom button as a tap would. */
    void selectButton(ToolbarButton button) {
        bottomBar.performAction(button);
    }

    /** Brings the bookmark, crop and mode buttons in line with the reader's state. */
    void refresh() {
        // Bookmark state comes from the gallery's selected position; with no bookmark manager the
        // button is shown unselected.
        bookmarkButton.setSelected(activity.bookmarkManager != null
                && activity.bookmarkManager.isBookmarked(activity.pageGallery.getSelectedItemPosition()));
        // The crop button stays lit while cropping and also after a crop has been applied.
        bottomBar.cuttingButton.setSelected(activity.readerMode == ReaderMode.CROPING || activity.cropApplied);
        scrollButton.setSelected(activity.readerMode == ReaderMode.SCROLL);
        // Selected for both GALLERY and CROPING, so exactly one of the two mode buttons is
        // selected.
        galleryButton.setSelected(activity.readerMode != ReaderMode.SCROLL);
    }
}
