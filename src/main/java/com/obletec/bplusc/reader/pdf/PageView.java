package com.obletec.bplusc.reader.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 描述：一页的图像：居中适应视图显示，可放大并拖动
 */
final class PageView extends ImageView {
    private float scale = 1.0F;
    private float panX, panY;

    PageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    void setPage(Bitmap bitmap) {
        setImageBitmap(bitmap);
        updateMatrix();
    }

    float getScale() {
        return scale;
    }

    /** Zooms around the view's centre; scale 1.0 shows the whole page and drops any pan. */
    void setScale(float scale) {
        this.scale = scale;
        panX = 0;
        panY = 0;
        updateMatrix();
    }

    /** Moves the zoomed page by the given distance, kept within the page's edges. */
    void panBy(float dx, float dy) {
        panX -= dx;
        panY -= dy;
        updateMatrix();
    }

    /** Where the page is drawn, in this view's coordinates. */
    RectF getPageRect() {
        RectF rect = new RectF(0, 0, 0, 0);
        if (getDrawable() != null) {
            rect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
        }
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int bw = getDrawable().getIntrinsicWidth(), bh = getDrawable().getIntrinsicHeight();
        float fit = Math.min((float) getWidth() / bw, (float) getHeight() / bh) * scale;
        float dw = bw * fit, dh = bh * fit;
        // A part larger than the view may be panned up to its edges; a smaller one stays centred.
        float maxX = Math.max(0, (dw - getWidth()) / 2), maxY = Math.max(0, (dh - getHeight()) / 2);
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - dw) / 2 + panX, (getHeight() - dh) / 2 + panY);
        setImageMatrix(matrix);
    }
}
