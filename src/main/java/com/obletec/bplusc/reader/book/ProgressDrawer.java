package com.obletec.bplusc.reader.book;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The reading progress line along the bottom of a page: the part read, percent of the width.
 */
final class ProgressDrawer {
    private Paint paint;
    private int top;
    private int width;
    private int height;
    private float percent;

    void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    void setBounds(int top, int width, int height) {
        this.top = top;
        this.width = width;
        this.height = height;
    }

    void setColor(int color) {
        paint.setColor(color);
    }

    /** 0 to 100 */
    void setPercent(float percent) {
        this.percent = Math.max(0, Math.min(100, percent));
    }

    void draw(Canvas canvas) {
        canvas.drawRect(0, top, width * percent / 100, top + height, paint);
    }
}
