/*
 * Draws a crop frame over the current page and lets the user drag it, keeping the frame as
 * fractions of the page. On touch-down it decides which edges the gesture owns. Each move converts
 * the pixel delta to a fraction and either shifts the whole frame or moves only those edges,
 * clamped to the page and to a minimum size. Drawing maps the fractions back through the
 * activity's page rectangle.
 */
package com.obletec.bplusc.reader.pdf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 描述：裁边框，盖在当前页上；框的位置以页面的比例保存（0到1），拖动边或角调整，拖动框内移动整个框
 */
final class CropView extends View {
    /**
     * The smallest frame is 0.1 of the page in each direction.
     */
    private static final float MIN_SIZE = 0.1F;

    private final PDFMainActivity activity;
    private final RectF crop = new RectF(0, 0, 1, 1);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final float touchSlop;
    /** Which edges the current drag moves; all four move the whole frame. */
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

    CropView(PDFMainActivity activity) {
        super(activity);
        this.activity = activity;
        // Half-transparent black.
        dimPaint.setColor(0x80000000);
        framePaint.setColor(Color.RED);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * activity.displayMetrics.density);
        // An edge grabs a touch within 24 dp.
        touchSlop = 24 * activity.displayMetrics.density;
    }

    /** The whole page. */
    void reset() {
        crop.set(0, 0, 1, 1);
        invalidate();
    }

    void setCropFraction(RectF fraction) {
        crop.set(fraction);
        invalidate();
    }

    RectF getCropFraction() {
        return new RectF(crop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF page = activity.getPageRect();
        RectF frame = toView(page);
        // The dim strips above and below span the page width; the side strips span only the frame
        // height, so no area is dimmed twice.
        canvas.drawRect(page.left, page.top, page.right, frame.top, dimPaint);
        canvas.drawRect(page.left, frame.bottom, page.right, page.bottom, dimPaint);
        canvas.drawRect(page.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, page.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF page = activity.getPageRect();
        // Without a page there is nothing to crop, and a zero size would make the fraction
        // division below invalid; the event is still consumed.
        if (page.width() <= 0 || page.height() <= 0) {
            return true;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                RectF frame = toView(page);
                dragLeft = Math.abs(x - frame.left) < touchSlop;
                // Right is tested only when left missed, so in a frame narrower than two slops the
                // left edge wins; top and bottom work the same way.
                dragRight = !dragLeft && Math.abs(x - frame.right) < touchSlop;
                dragTop = Math.abs(y - frame.top) < touchSlop;
                dragBottom = !dragTop && Math.abs(y - frame.bottom) < touchSlop;
                // A touch inside the frame that misses every edge moves the whole frame; a touch
                // outside sets no flag, so the following moves change nothing.
                if (!(dragLeft || dragRight || dragTop || dragBottom) && frame.contains(x, y)) {
                    dragLeft = dragTop = dragRight = dragBottom = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Pixel deltas become page fractions, e.g. 50 px on a 500 px page is 0.1.
                float dx = (x - lastX) / page.width(), dy = (y - lastY) / page.height();
                if (dragLeft && dragRight) {
                    // Moving the whole frame keeps its size within the page.
                    dx = Math.max(-crop.left, Math.min(1 - crop.right, dx));
                    dy = Math.max(-crop.top, Math.min(1 - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else {
                    // Each edge stays within 0 to 1 and at least MIN_SIZE from its opposite edge,
                    // e.g. with right 0.5 the left edge stops at 0.4.
                    if (dragLeft) crop.left = Math.max(0, Math.min(crop.right - MIN_SIZE, crop.left + dx));
                    if (dragRight) crop.right = Math.min(1, Math.max(crop.left + MIN_SIZE, crop.right + dx));
                    if (dragTop) crop.top = Math.max(0, Math.min(crop.bottom - MIN_SIZE, crop.top + dy));
                    if (dragBottom) crop.bottom = Math.min(1, Math.max(crop.top + MIN_SIZE, crop.bottom + dy));
                }
                invalidate();
                break;
            default:
                break;
        }
        // Saved on every event, touch-down included, so the first move is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Maps the fraction frame onto the page rectangle, e.g. left 0.25 on a page from 100 to 500
     * gives 200.
     */
    private RectF toView(RectF page) {
        return new RectF(page.left + crop.left * page.width(), page.top + crop.top * page.height(),
                page.left + crop.right * page.width(), page.top + crop.bottom * page.height());
    }
}
