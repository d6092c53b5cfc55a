/*
 * Wires the panel's views together: the inflated layout supplies the seek bar, the title and the
 * chapter buttons, and the constructor adds a back button to the title row and one PopupWindow
 * around a TextView for the percent. Each button carries a ToolbarButton tag, which onClick passes
 * to the listener. The seek bar drives the popup: a change made by the user shows it with the
 * value, and letting go of the bar hides it. A new percent is reported only when it differs from
 * the one last set by update.
 */
package com.obletec.bplusc.reader.book;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.page.PageContent;
import com.mirotra.client.R;

/**
 * Progress panel of the readers: the chapter's title between previous and next chapter, a back
 * button to where a seek started (the readers go back only after a seek), and the seek bar in percent, whose value shows in a popup while
 * it is dragged.
 */
public class ReaderProgressView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final SeekBar seekBar;
    private final TextView titleText;
    private final TextView popupText;
    private final PopupWindow popup;
    private ReadingSettingsListener listener;
    private int progress;

    public ReaderProgressView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.reader_progress_layout, this);
        seekBar = (SeekBar) findViewById(R.id.seek_control_panel_seekbar);
        titleText = (TextView) findViewById(R.id.title_text);
        // A maximum of 100 makes the bar's value the same 0 to 100 progress that pages carry.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.prechapter_button).setTag(ToolbarButton.PREBUTTON);
        findViewById(R.id.nextchapter_button).setTag(ToolbarButton.NEXTBUTTON);
        findViewById(R.id.prechapter_button).setOnClickListener(this);
        findViewById(R.id.nextchapter_button).setOnClickListener(this);
        Button resetButton = new Button(context);
        resetButton.setText(R.string.title_bar_back);
        resetButton.setTag(ToolbarButton.RESETBUTTON);
        resetButton.setBackgroundColor(Color.TRANSPARENT);
        resetButton.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.localbook_indicatorbar_title)).addView(resetButton, 2);
        popupText = new TextView(context);
        popupText.setBackgroundColor(getResources().getColor(R.color.reader_bar_background));
        popupText.setTextColor(Color.WHITE);
        popupText.setGravity(Gravity.CENTER);
        popup = new PopupWindow(popupText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These run last because they use titleText and popup, which must be set by now.
        refreshTheme();
        resetSeekBar();
    }

    /** The popup is a third of the screen wide, padded by density. */
    public final void setScreenInfo(int width, float density) {
        // For example, a 1080 pixel screen at density 3 gives a 360 pixel popup with 24 pixels of
        // padding.
        popup.setWidth(width / 3);
        int pad = Math.round(8 * density);
        popupText.setPadding(pad, pad, pad, pad);
    }

    public final void setProgressListener(ReadingSettingsListener listener) {
        this.listener = listener;
    }

    /** Shows page: its chapter's title and its progress, moving the bar there when animated. */
    public final void update(PageContent page, boolean online, boolean animated) {
        if (page == null) {
            return;
        }
        titleText.setText(page.getChapterName());
        // Kept so that onStopTrackingTouch can tell whether the user left the bar at the page's
        // own progress.
        progress = page.getProgress();
        if (animated) {
            // The animator sets the progress from code, so fromUser is false and no popup appears.
            ObjectAnimator.ofInt(seekBar, "progress", progress).start();
        } else {
            seekBar.setProgress(progress);
        }
    }

    /** The popup closes. */
    public final void resetSeekBar() {
        updatePosition(this, 0, false);
    }

    public final void refreshTheme() {
        titleText.setTextColor(AppConfig.isNightMode() ? Color.GRAY : getResources().getColor(R.color.bookreader_title_color));
    }

    /** Shows the popup above parent, offset pixels up, or closes it. */
    public final void updatePosition(View parent, int offset, boolean visible) {
        // A view without a window token is not attached, and a popup cannot be shown over it, so
        // the popup is closed instead.
        if (visible && parent.getWindowToken() != null) {
            if (popup.isShowing()) {
                // Width and height of -1 keep the popup's size; only its place changes.
                popup.update(0, parent.getHeight() + offset, -1, -1);
            } else {
                // With BOTTOM gravity, y counts up from the bottom of the window, so the popup
                // sits the parent's height plus offset above it.
                popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, parent.getHeight() + offset);
            }
        } else if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemSelected((ToolbarButton) v.getTag());
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
        if (fromUser) {
            popupText.setText(value + "%");
            updatePosition(this, 0, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        updatePosition(this, 0, false);
        // A drag that ends back on the last value set, such as from 42 away and back to 42,
        // reports nothing.
        if (listener != null && bar.getProgress() != progress) {
            listener.onPositionChanged(bar.getProgress());
        }
    }

    public final void release() {
        // The popup is closed so that it does not stay on screen after the panel goes.
        updatePosition(this, 0, false);
        listener = null;
    }
}
