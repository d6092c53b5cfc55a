package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.mirotra.client.R;

/**
 * While a finger is down on the bright or zoom button, its slot shows the pressed background; any
 * other action clears it. The progress button has no slot of its own and keeps its own pressed
 * state. The touch is not consumed, so the click still fires.
 */
final class BottomBarTouchListener implements View.OnTouchListener {
    final BottomBar bar;

    BottomBarTouchListener(BottomBar bar) {
        this.bar = bar;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        View slot = v == bar.brightButton ? bar.brightLayout : v == bar.zoomButton ? bar.zoomLayout : null;
        if (slot == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            slot.setBackgroundResource(AppConfig.isNightMode() ? R.drawable.tools_bar_icon_bg_pressed_night
                    : R.drawable.tools_bar_icon_bg_pressed);
        } else {
            slot.setBackgroundDrawable(null);
        }
        return false;
    }
}
