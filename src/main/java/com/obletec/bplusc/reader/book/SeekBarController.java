package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirotra.client.R;

/**
 * The user defined format panel: four sliders, 0 to 100 in steps of 10, for line spacing,
 * paragraph spacing, top and bottom margin and left and right margin (tracks 0 to 3). A slider
 * let go reports its progress and value to the TrackChangeCallback.
 */
public class SeekBarController extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private static final int[] LABELS = { R.string.reader_views_line_spacing, R.string.reader_views_paragraph_spacing,
            R.string.reader_views_vertical_margin, R.string.reader_views_horizontal_margin };
    private static final int[] DEFAULTS = { 34, 40, 50, 50 };
    private final SeekBar zerothSeekBar;
    SeekBar firstSeekBar;
    SeekBar secondSeekBar;
    SeekBar thirdSeekBar;
    TrackChangeCallback trackChangeCallback;

    public SeekBarController(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.reader_bar_background));
        zerothSeekBar = addTrack(0);
        zerothSeekBar.setOnSeekBarChangeListener(this);
        firstSeekBar = addTrack(1);
        firstSeekBar.setOnSeekBarChangeListener(new TrackSeekListenerOne(this));
        secondSeekBar = addTrack(2);
        secondSeekBar.setOnSeekBarChangeListener(new TrackSeekListenerTwo(this));
        thirdSeekBar = addTrack(3);
        thirdSeekBar.setOnSeekBarChangeListener(new TrackSeekListenerThree(this));
    }

    private SeekBar addTrack(int track) {
        LinearLayout row = new LinearLayout(getContext());
        TextView label = new TextView(getContext());
        label.setText(LABELS[track]);
        label.setTextColor(Color.WHITE);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(100);
        row.addView(label);
        row.addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /** The slider positions, tracks 0 to 3. */
    public void setProgress(int line, int paragraph, int vertical, int horizontal) {
        zerothSeekBar.setProgress(line);
        firstSeekBar.setProgress(paragraph);
        secondSeekBar.setProgress(vertical);
        thirdSeekBar.setProgress(horizontal);
    }

    public void setTrackChangeCallback(TrackChangeCallback callback) {
        trackChangeCallback = callback;
    }

    /** The position of a track before it is moved: the standard format. */
    public static int getDefaultValue(Context context, int track) {
        return DEFAULTS[track];
    }

    /**
     * Line spacing 1.0 to 2.0 times the line, paragraph spacing 0 to 1 line, margins 0 to twice
     * the standard margin in pixels.
     */
    public static float progressToValue(Context context, int track, int progress) {
        switch (track) {
        case 0:
            return 1.0F + progress / 100.0F;
        case 1:
            return progress / 100.0F;
        case 2:
            return context.getResources().getDimension(R.dimen.reader_common_vertical_space) * progress / 50.0F;
        default:
            return context.getResources().getDimension(R.dimen.reader_common_horizontal_space) * progress / 50.0F;
        }
    }

    /** The nearest step of 10. */
    public static int snapProgress(int progress) {
        return Math.round(progress / 10.0F) * 10;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = snapProgress(seekBar.getProgress());
        seekBar.setProgress(progress);
        if (trackChangeCallback != null) {
            trackChangeCallback.onTrackOneChanged(progress, progressToValue(getContext(), 0, progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void release() {
        trackChangeCallback = null;
        removeAllViews();
    }
}
