package com.obletec.bplusc.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * 描述：打开的PDF文档：页数、当前页（从1开始）和页面渲染。PdfRenderer同一时间只能打开一页，渲染因此同步进行。
 */
final class PageNavigator {
    private final PdfRenderer renderer;
    private int currentPage = 1;

    PageNavigator(ParcelFileDescriptor input) throws IOException {
        renderer = new PdfRenderer(input);
    }

    int getPageCount() {
        return renderer.getPageCount();
    }

    int getCurrentPage() {
        return currentPage;
    }

    void goToPage(int page) {
        currentPage = page;
    }

    /**
     * Renders the part of page index given by crop (fractions of the page, null for the whole
     * page) at the given width; the height follows the part's aspect ratio.
     */
    synchronized Bitmap render(int index, int width, RectF crop) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            RectF part = crop != null ? crop : new RectF(0, 0, 1, 1);
            float scale = width / (page.getWidth() * part.width());
            int height = Math.max(1, Math.round(page.getHeight() * part.height() * scale));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-page.getWidth() * part.left, -page.getHeight() * part.top);
            matrix.postScale(scale, scale);
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    synchronized void close() {
        renderer.close();
    }

    /**
     * The smallest part of the bitmap, as fractions, holding every pixel that is not near white;
     * the whole page when there is none.
     */
    static RectF contentBounds(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int left = w, top = h, right = -1, bottom = -1;
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                if (Color.red(c) < 0xF0 || Color.green(c) < 0xF0 || Color.blue(c) < 0xF0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return new RectF(0, 0, 1, 1);
        }
        return new RectF((float) left / w, (float) top / h, (float) (right + 1) / w, (float) (bottom + 1) / h);
    }
}
