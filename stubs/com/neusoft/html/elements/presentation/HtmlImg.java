// Stand-in for the outside reading engine's picture element; not the vendor's code.
package com.neusoft.html.elements.presentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.neusoft.html.HtmlViewer;

import java.io.File;
import java.util.Map;

/**
 * Keeps the tag's attributes and takes the place of its object character in the laid-out text:
 * drawn from the file in "filepath" (else HtmlViewer.DefaultImagePath) at "width" x
 * "height", shrunk to fit the page.
 */
public class HtmlImg extends ReplacementSpan {
    private final Map<String, String> attrs;
    private final int maxWidth;
    private final int maxHeight;
    private Bitmap bitmap;

    public HtmlImg(Map<String, String> attrs, int maxWidth, int maxHeight) {
        this.attrs = attrs;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public String attr(String name) {
        return attrs.get(name);
    }

    public void attr(String name, String value) {
        attrs.put(name, value);
        bitmap = null;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int[] size = size();
        if (fm != null) {
            fm.ascent = fm.top = -size[1];
            fm.descent = fm.bottom = 0;
        }
        return size[0];
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int[] size = size();
        if (bitmap() != null) {
            canvas.drawBitmap(bitmap, null, new RectF(x, y - size[1], x + size[0], y), paint);
        }
    }

    private Bitmap bitmap() {
        if (bitmap == null) {
            String path = attr("filepath");
            if (path == null || !new File(path).exists()) {
                path = HtmlViewer.DefaultImagePath;
            }
            bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        }
        return bitmap;
    }

    private int[] size() {
        int width = number("width");
        int height = number("height");
        if ((width <= 0 || height <= 0) && bitmap() != null) {
            width = width > 0 ? width : bitmap.getWidth();
            height = height > 0 ? height : bitmap.getHeight();
        }
        width = width > 0 ? width : maxWidth / 2;
        height = height > 0 ? height : width;
        if (width > maxWidth) {
            height = height * maxWidth / width;
            width = maxWidth;
        }
        if (height > maxHeight) {
            width = width * maxHeight / height;
            height = maxHeight;
        }
        return new int[] {Math.max(1, width), Math.max(1, height)};
    }

    private int number(String name) {
        try {
            return Integer.parseInt(attrs.get(name).trim());
        } catch (RuntimeException ex) {
            return -1;
        }
    }
}
