/*
 * Gives ShareDialog rows a pressed look. Touch down paints the press color from resources, and
 * lifting or cancelling the touch paints the row white again.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.mirotra.client.R;

/**
 * ShareDialog Touch Event Listener
 */
final class ShareButtonTouchListener implements View.OnTouchListener {
    final ShareDialog dialog;

    ShareButtonTouchListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            v.setBackgroundColor(dialog.context.getResources().getColor(
                    R.color.share_list_dialog_button_background_press));
            break;
        case MotionEvent.ACTION_CANCEL:
            v.setBackgroundColor(Color.WHITE);
            break;
        case MotionEvent.ACTION_UP:
            v.setBackgroundColor(Color.WHITE);
            break;
        default:
            break;
        }
        // Returning false leaves the event unconsumed, so the row's click listener still receives
        // the tap.
        return false;
    }
}
