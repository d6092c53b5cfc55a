package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.obletec.bplusc.reader.ui.ThemeColors;

/**
 * A theme button of the display settings panel, filled with its theme's background colour and
 * outlined when selected.
 */
public class ThemeItem extends RadioButton {
    private int themeIndex;

    public ThemeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 to 4, as in ThemeColors. */
    public void setThemeIndex(int index) {
        themeIndex = index;
        setTextColor(ThemeColors.textColors[index]);
        setThemeSelected(isChecked());
    }

    public void setThemeSelected(boolean selected) {
        setChecked(selected);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ThemeColors.backgroundColors[themeIndex]);
        shape.setStroke(Math.round((selected ? 3 : 1) * getResources().getDisplayMetrics().density),
                ThemeColors.accentColors[themeIndex]);
        setBackgroundDrawable(shape);
    }
}
