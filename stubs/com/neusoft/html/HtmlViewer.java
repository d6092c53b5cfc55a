// Stand-in for the outside reading engine's text view; not the vendor's code.
package com.neusoft.html;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.LineHeightSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.neusoft.b.a.e;
import com.neusoft.html.elements.support.font.FontFactory;

/**
 * Lays text out in pages of its size less its padding with android.text.StaticLayout, at the
 * font, size, color, line spacing and paragraph spacing set: fit and fitBack give where pages
 * start and end, setPage shows one page. The last one made answers getIntance.
 */
public class HtmlViewer extends View {
    /** Picture drawn for an image whose file is missing. */
    public static String DefaultImagePath;
    private static HtmlViewer instance;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float lineSpacing = 1f;
    private float paragraphSpacing;
    private e page;
    private StaticLayout layout;
    private final LineHeightSpan paragraphGap = new LineHeightSpan() {
        @Override
        public void chooseHeight(CharSequence text, int start, int end, int top, int lineHeight, Paint.FontMetricsInt fm) {
            if (end > start && text.charAt(end - 1) == '\n') {
                int gap = Math.round(paragraphSpacing * paint.getTextSize());
                fm.descent += gap;
                fm.bottom += gap;
            }
        }
    };

    public HtmlViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        instance = this;
    }

    public static HtmlViewer getIntance() {
        return instance;
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        relayout();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** A font registered with FontFactory, or a system family. */
    public void setFontName(String name) {
        paint.setTypeface(FontFactory.getTypeface(name));
        relayout();
    }

    /** Line height as a multiple of the font's. */
    public void setLineSpacing(float multiplier) {
        lineSpacing = multiplier;
        relayout();
    }

    /** Space after a paragraph, as a multiple of the text size. */
    public void setParagraphSpacing(float multiplier) {
        paragraphSpacing = multiplier;
        relayout();
    }

    /** Parses chapter HTML; text offsets map to chapter offsets from startOffset on. */
    public HtmlDocumentRsp parseHtmlDocument(String html, HtmlParseType type, boolean collapseSpace, int startOffset) {
        return new HtmlDocumentRsp(html, collapseSpace, startOffset, pageWidth(), pageHeight());
    }

    /** How many characters of text from start fill one page. */
    public int fit(CharSequence text, int start) {
        int end = Math.min(text.length(), start + window());
        if (end <= start) {
            return 0;
        }
        StaticLayout l = layout(text.subSequence(start, end));
        int line = l.getLineForVertical(pageHeight());
        if (line > 0 && l.getLineBottom(line) > pageHeight()) {
            line--;
        }
        return l.getLineEnd(line);
    }

    /** Where the page that ends just before end starts. */
    public int fitBack(CharSequence text, int end) {
        int from = Math.max(0, end - window());
        int paragraph = from > 0 ? TextUtils.lastIndexOf(text, '\n', from) : -1;
        if (paragraph >= 0 && from - paragraph < window()) {
            from = paragraph + 1;
        }
        if (end <= from) {
            return Math.max(0, end);
        }
        StaticLayout l = layout(text.subSequence(from, end));
        int last = l.getLineCount() - 1;
        if (last > 0 && l.getLineStart(last) == end - from) {
            last--;
        }
        int first = last;
        while (first > 0 && l.getLineBottom(last) - l.getLineTop(first - 1) <= pageHeight()) {
            first--;
        }
        return from + l.getLineStart(first);
    }

    /** Shows page (a page of fit's length). */
    public void setPage(e page) {
        this.page = page;
        relayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (page == null) {
            return;
        }
        if (layout == null) {
            layout = layout(page.getText());
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        layout.draw(canvas);
        canvas.restore();
    }

    private StaticLayout layout(CharSequence text) {
        SpannableStringBuilder s = new SpannableStringBuilder(text);
        s.setSpan(paragraphGap, 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return StaticLayout.Builder.obtain(s, 0, s.length(), paint, pageWidth())
                .setLineSpacing(0, lineSpacing).setIncludePad(false).build();
    }

    private void relayout() {
        layout = null;
        invalidate();
    }

    /** More characters than a page can hold. */
    private int window() {
        float size = paint.getTextSize();
        float narrowest = Math.max(1f, Math.min(paint.measureText("i"), size / 4));
        return (int) ((pageWidth() / narrowest + 1) * (pageHeight() / Math.max(1f, size / 2) + 1));
    }

    private int pageWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.max(1, (getWidth() > 0 ? getWidth() : metrics.widthPixels) - getPaddingLeft() - getPaddingRight());
    }

    private int pageHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.max(1, (getHeight() > 0 ? getHeight() : metrics.heightPixels) - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        relayout();
    }
}
