package com.obletec.bplusc.reader.book;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The reading progress line along the bottom of the page: its read part, percent of the width.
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

    void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(100f, percent));
    }

    void draw(Canvas canvas) {
        canvas.drawRect(0, top, width * percent / 100f, top + height, paint);
    }
}
