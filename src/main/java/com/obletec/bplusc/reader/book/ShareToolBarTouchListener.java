/*
 * Colors a ShareToolBar button's text while it is pressed. Touch down picks the night color or
 * blue, depending on AppConfig.isNightMode(). Lifting or cancelling the touch restores the
 * toolbar's textColor.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obletec.bplusc.config.AppConfig;
import com.mirotra.client.R;

/**
 * ShareToolBar Button Touch Listener
 */
final class ShareToolBarTouchListener implements View.OnTouchListener {
    final ShareToolBar toolBar;

    /**
     * Constructor
     * 
     * @param shareToolBar
     *            shareToolBar
     */
    ShareToolBarTouchListener(ShareToolBar shareToolBar) {
        this.toolBar = shareToolBar;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The view is cast to Button, so this listener must only be attached to Buttons; any
            // other view throws ClassCastException here.
            if (AppConfig.isNightMode()) {
                ((Button) v).setTextColor(toolBar.getResources().getColor(
                        R.color.booklist_title_click_night_color));
            } else {
                ((Button) v).setTextColor(toolBar.getResources().getColor(R.color.blue));
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            ((Button) v).setTextColor(toolBar.textColor);
            break;
        case MotionEvent.ACTION_UP:
            ((Button) v).setTextColor(toolBar.textColor);
            break;
        default:
            break;
        }
        // Returning false lets the button's click listener still run after the touch.
        return false;
    }

}
