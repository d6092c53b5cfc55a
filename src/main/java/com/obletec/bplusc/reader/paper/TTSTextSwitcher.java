/*
 * Shows the read-aloud status line and, once init has run and a second text is set, flips between
 * the main and second text every 3000 ms through a self-posting Runnable. setText always returns
 * the display to the main text. release stops the cycle and drops the child views.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mirotra.client.R;

/**
 * 朗读面板上的状态文字. 设了第二行文字（语速或另给的文字）且已init时, 两行每3秒轮换显示.
 */
public class TTSTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory, Runnable {
    private String text = "";

    private String altText;

    /**
     * Tracks which of the two texts is on screen, so each tick shows the other one.
     */
    private boolean showingAlt;

    /**
     * Checked in run so no tick is rescheduled after release.
     */
    private boolean started;

    public TTSTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TextSwitcher asks the factory for the views it alternates between; each is centered and
        // single-line.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        return view;
    }

    /** 设置切换动画并开始轮换 */
    public void init(Context context) {
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        started = true;
        // Removing a pending tick first keeps repeated init calls from running several timers at
        // once.
        removeCallbacks(this);
        postDelayed(this, 3000);
    }

    public void setText(String text) {
        this.text = text;
        // Resetting the flag makes the next tick show the second text.
        showingAlt = false;
        super.setText(text);
    }

    public void setTextAlt(String altText) {
        // Only stored; it appears at the next tick.
        this.altText = altText;
    }

    /** 语速（1到9）作为第二行文字 */
    public void setSpeed(float speed) {
        // The speed is truncated to an int, e.g. 5.7 shows as 5.
        setTextAlt(getContext().getString(R.string.tts_speed_text, (int) speed));
    }

    @Override
    public void run() {
        // Without a second text the tick changes nothing but still reschedules itself while
        // started.
        if (altText != null) {
            showingAlt = !showingAlt;
            super.setText(showingAlt ? altText : text);
        }
        if (started) {
            postDelayed(this, 3000);
        }
    }

    public void release() {
        started = false;
        removeCallbacks(this);
        // Also removes the views the factory made.
        removeAllViews();
    }
}
