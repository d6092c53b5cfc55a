/*
 * Holds one set of display settings, loaded from AppConfig with defaults in the constructor. It
 * applies them both to an HtmlViewer laid out off screen at full screen size and to a TextPaint
 * that measures the same text. showPage renders a PageContent into a PageCache slot bitmap:
 * background, then the body through the viewer with speech and selection spans, then the chapter
 * title, then a status bar with progress, time and battery. updatePageInfo must be called whenever
 * the page on screen changes, because the highlight offsets, the selection and chapter reporting
 * all refer to currentPage. Selection hit tests and handle hit tests rebuild a StaticLayout of the
 * current page text from measurePaint, the line spacing and a paragraph gap span, instead of
 * asking the viewer.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.LineHeightSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.page.CoverPage;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.page.PageData;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;
import com.neusoft.b.a.e;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.elements.support.font.FontFactory;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.ui.pageflip.PageCache;
import com.neusoft.reader.ui.pageflip.PageIndex;
import com.neusoft.reader.ui.pageflip.PageItem;

/**
 * 阅读区：the page widget of read_local and, off screen, the text view that lays pages out at the
 * display settings (theme, font, size, line and paragraph spacing, margins). A page is drawn into
 * the bitmap of its PageCache slot with the chapter title above, progress, time and battery
 * below, and the read-aloud and selected text highlighted.
 */
public class ContentDisplayView extends ReaderView {
    /** False makes the next size change count as the first layout, which readers lay out themselves. */
    public static boolean initialized = false;
    /**
     * Both highlight colors are applied as background spans behind the text; SELECTION_COLOR also
     * colors the selection handles.
     */
    private static final int SPEECH_COLOR = 0x6633B5E5;
    private static final int SELECTION_COLOR = 0x66FFB300;
    /**
     * This class draws it only into page bitmaps inside draw; relayout sizes it by hand.
     */
    private final HtmlViewer viewer;
    private final TextPaint infoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Follows the viewer's typeface and text size so the StaticLayout used for selection is
     * measured with the same font settings.
     */
    private final TextPaint measurePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws its text with infoPaint, as set in the constructor.
     */
    private final BatteryStatusBar statusBar;
    private final PageContentView pageView;
    private ReaderListener listener;
    /** 0..4 day themes, 5 night */
    public int themeIndex;
    /** The reader's page turn animation: 0 none, 1 simulate, 2 slide, 3 translate. */
    public int flipMode;
    private String fontName;
    private int fontSize;
    private float lineSpacing;
    private float paragraphSpacing;
    private float verticalSpace;
    private float horizontalSpace;
    /**
     * Set by updatePageInfo. Speech and selection offsets index into this page's text, and only
     * this page gets highlights when drawn.
     */
    private PageContent currentPage;
    /**
     * Offsets into the current page text, end exclusive; -1 means no speech highlight.
     */
    private int speechStart = -1;
    private int speechEnd = -1;
    /**
     * Offsets into the current page text, -1 when nothing is selected; while set, start stays
     * below end.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    /**
     * -1, or the handle (0 start, 1 end) that dispatchSelectionTouch moves.
     */
    private int activeHandle = -1;
    /**
     * Adds paragraphSpacing times the text size below every line that ends in a newline, so
     * measuring layouts also leave gaps between paragraphs. For example, 0.4 at a 45 px text size
     * adds 18 px.
     */
    private final LineHeightSpan paragraphGap = new LineHeightSpan() {
        @Override
        public void chooseHeight(CharSequence text, int start, int end, int top, int lineHeight, Paint.FontMetricsInt fm) {
            // The end > start test keeps charAt(end - 1) from reading before the line on an empty
            // line.
            if (end > start && text.charAt(end - 1) == '\n') {
                int gap = Math.round(paragraphSpacing * measurePaint.getTextSize());
                fm.descent += gap;
                fm.bottom += gap;
            }
        }
    };

    public ContentDisplayView(Context context) {
        super(context, null);
        pageView = (PageContentView) findViewById(R.id.reader_pagecontentview);
        viewer = new HtmlSelectView(context, null);
        statusBar = new BatteryStatusBar(context);
        statusBar.setTextPaint(infoPaint);
        // The status text is fixed at 12 sp whatever the reading font size; relayout reserves
        // twice this height above and below the body.
        infoPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        themeIndex = AppConfig.getTheme();
        fontName = AppConfig.getFontName();
        // A stored size of zero or less falls back to 18. Other sizes are clamped to 12..35, so 40
        // becomes 35 and 8 becomes 12.
        fontSize = AppConfig.getFontSize() <= 0 ? 18 : Math.max(12, Math.min(35, AppConfig.getFontSize()));
        // -1 marks an unset value; line spacing then defaults to 1.34 and paragraph spacing to
        // 0.4.
        lineSpacing = AppConfig.getLineSpacing() == -1 ? 1.34F : AppConfig.getLineSpacing();
        paragraphSpacing = AppConfig.getParagraphSpacing() == -1 ? 0.4F : AppConfig.getParagraphSpacing();
        // Unset margins fall back to dimension resources, which getDimension already gives in
        // pixels.
        verticalSpace = AppConfig.getVerticalSpace() == -1 ? getResources().getDimension(R.dimen.reader_common_vertical_space) : AppConfig.getVerticalSpace();
        horizontalSpace = AppConfig.getHorizontalSpace() == -1 ? getResources().getDimension(R.dimen.reader_common_horizontal_space) : AppConfig.getHorizontalSpace();
        flipMode = AppConfig.getFlipMode();
        // The loaded values go to the viewer and measurePaint first, and relayout runs last so the
        // viewer is measured with them in place.
        setFontName(fontName);
        setFontSize(fontSize);
        setLineSpacing(lineSpacing);
        setParagraphSpacing(paragraphSpacing);
        setTheme(themeIndex);
        relayout();
    }

    public final HtmlViewer getContentView() {
        return viewer;
    }

    public final void setContentLoadListener(ReaderListener listener) {
        this.listener = listener;
    }

    public final void setTheme(int theme) {
        // An index outside textColors, such as -1, falls back to theme 0.
        themeIndex = theme >= 0 && theme < ThemeColors.textColors.length ? theme : 0;
        viewer.setTextColor(ThemeColors.textColors[themeIndex]);
        setBackgroundColor(ThemeColors.backgroundColors[themeIndex]);
    }

    /** "normal" or "" is the system font. */
    public final void setFontName(String name) {
        fontName = name;
        // A null, empty or "normal" name becomes null for both the viewer and the measuring paint.
        boolean system = TextUtils.isEmpty(name) || "normal".equals(name);
        viewer.setFontName(system ? null : name);
        measurePaint.setTypeface(FontFactory.getTypeface(system ? null : name));
    }

    /** In scaled points. */
    public final void setFontSize(int size) {
        fontSize = size;
        // For example, 18 sp at a scaled density of 3.0 gives 54 px, used by both the viewer and
        // measurePaint.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        viewer.setTextSize(px);
        measurePaint.setTextSize(px);
    }

    public final void setLineSpacing(float spacing) {
        lineSpacing = spacing;
        // Nothing is laid out again or redrawn here, unlike the margin setters, which call
        // relayout.
        viewer.setLineSpacing(spacing);
    }

    public final void setParagraphSpacing(float spacing) {
        // paragraphGap reads this field each time a measuring layout is built, so the next
        // selection layout uses the new value.
        paragraphSpacing = spacing;
        viewer.setParagraphSpacing(spacing);
    }

    /** The top and bottom margin in pixels. */
    public final void setVerticalMargin(float space) {
        verticalSpace = space;
        relayout();
    }

    /** The left and right margin in pixels. */
    public final void setHorizontalMargin(float space) {
        horizontalSpace = space;
        relayout();
    }

    /** Auto flip of the page widget. */
    public final void setFlipEnabled(boolean enabled) {
        pageView.setFlipEnabled(enabled);
    }

    /** Lays the text view out at the page size less the margins and the title and status lines. */
    public final void relayout() {
        // Uses the full display size, not this view's size, so pages are laid out for the whole
        // screen.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Reserves two status-line heights: a 36 px info text adds 72 px to both the top and the
        // bottom padding.
        int info = Math.round(infoPaint.getTextSize() * 2);
        int h = Math.round(horizontalSpace);
        int v = Math.round(verticalSpace);
        viewer.setPadding(h, v + info, h, v + info);
        // The viewer is measured and laid out by hand, because nothing in this class adds it to
        // the view tree.
        viewer.measure(MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(metrics.heightPixels, MeasureSpec.EXACTLY));
        viewer.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayout();
        // initialized is static, so it is shared by all instances. The first size change after it
        // is cleared only lays out; later changes also ask the listener to refresh.
        if (initialized && listener != null) {
            listener.onRefresh();
        }
        initialized = true;
    }

    /** Draws page into the bitmap of slot unless it is drawn there already. */
    public final void showPage(PageItem slot, PageContent page, boolean force) {
        if (slot == null || page == null) {
            return;
        }
        Bitmap bitmap = slot.getBitmap();
        // Draws again when forced, when the slot holds another page, or when this page has not
        // been drawn yet.
        if (force || slot.getContent() != page || !page.drawn) {
            // Without a bitmap the slot still gets the page, but drawn stays false, so a later
            // call draws it.
            if (bitmap != null) {
                draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight(), page);
                page.drawn = true;
            }
            slot.setContent(page);
        }
        // Invalidates the page widget even when nothing was drawn again.
        pageView.invalidate();
    }

    /** Draws the page held by slot again. */
    public final void display(PageItem slot) {
        // The instanceof test also rejects a slot with null content.
        if (slot != null && slot.getContent() instanceof PageContent) {
            showPage(slot, (PageContent) slot.getContent(), true);
        }
    }

    /** The page now on screen: its chapter is reported when it changed. */
    public final void updatePageInfo(PageContent page) {
        PageContent previous = currentPage;
        currentPage = page;
        // A new page drops the speech and selection offsets, because they index into the old
        // page's text.
        speechStart = speechEnd = selectionStart = selectionEnd = -1;
        // Reports only when the chapter id differs from the previous page's, or there was no
        // previous page. A page with a null chapter id reports nothing but still becomes current.
        if (listener != null && page != null && page.getChapterId() != null
                && (previous == null || !page.getChapterId().equals(previous.getChapterId()))) {
            listener.onChanged(new ChapterInfo(page.getChapterId(), page.getChapterName()));
        }
    }

    /** The reading progress of the page on screen, e.g. "12%". */
    public final String getProgressText() {
        // Progress 12 gives "12%", and no current page gives "0%".
        return (currentPage == null ? 0 : currentPage.getProgress()) + "%";
    }

    /** Draws the page on screen again with the settings now set. */
    public final void refreshDisplay() {
        // Draws the CUR_PAGE slot of the shared page-flip cache again, and does nothing while no
        // cache instance exists.
        if (PageCache.getInstance() != null) {
            display(PageCache.getInstance().getPage(PageIndex.CUR_PAGE));
        }
    }

    /**
     * Highlights the text being read, in offsets of the page text: from start to end, or from
     * index + start to index + end when relative.
     */
    public final void setSpeakHighlight(int index, int start, int end, boolean relative) {
        // For example, index 100, start 3 and end 8 with relative set highlight offsets 103 to
        // 108.
        speechStart = relative ? index + start : start;
        speechEnd = relative ? index + end : end;
        // The redraw runs later on the main thread, whichever thread calls this.
        handler.post(redraw);
    }

    public final void clearSpeechHighlight() {
        // Skips the redraw when no speech highlight is set.
        if (speechStart >= 0) {
            speechStart = speechEnd = -1;
            handler.post(redraw);
        }
    }

    /**
     * Declared after the constructor but still set before it runs, as every instance field
     * initializer is.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            refreshDisplay();
        }
    };

    /** The text of the page on screen between two chapter offsets. */
    public final String getTextBetween(int start, int end) {
        // start and end are chapter offsets; toPageText maps them into this page's text.
        e data = currentPage == null ? null : currentPage.getPageData();
        if (data == null || data.getText() == null) {
            return "";
        }
        CharSequence text = data.getText();
        int from = toPageText(data, start);
        int to = toPageText(data, end);
        // Returns empty when, after clamping, the range is empty or reversed.
        return from < to ? text.subSequence(from, to).toString() : "";
    }

    private static int toPageText(e data, int chapterOffset) {
        // For a MebPageEntry, the chapter offset goes through transformOffset and is then made
        // relative to the entry's own offset. Other data just subtract the page start, so start
        // 500 and offset 520 give 20.
        int offset = data instanceof MebPageEntry
                ? ((MebPageEntry) data).transformOffset(chapterOffset, false) - ((MebPageEntry) data).getOffset()
                : chapterOffset - data.getStart();
        // Clamped to 0..text length, so offsets outside the page land on its first or last
        // position.
        return Math.max(0, Math.min(data.getText().length(), offset));
    }

    /** Selects the phrase at the point of the page on screen; false when there is no text there. */
    public final boolean startSelection(float x, float y) {
        StaticLayout layout = layoutCurrentPage();
        if (layout == null) {
            return false;
        }
        CharSequence text = layout.getText();
        int at = offsetAt(layout, x, y);
        // Fails for taps past the text and for taps on whitespace or punctuation.
        if (at < 0 || at >= text.length() || isBreak(text.charAt(at))) {
            return false;
        }
        selectionStart = at;
        selectionEnd = at + 1;
        // Grows at most 10 characters each way from the tapped one and stops at a break. In a long
        // run with no breaks, tapping offset 20 selects 10 up to 30, end exclusive.
        while (selectionStart > 0 && at - selectionStart < 10 && !isBreak(text.charAt(selectionStart - 1))) {
            selectionStart--;
        }
        while (selectionEnd < text.length() && selectionEnd - at < 10 && !isBreak(text.charAt(selectionEnd))) {
            selectionEnd++;
        }
        refreshDisplay();
        return true;
    }

    public final void clearSelection() {
        if (selectionStart >= 0) {
            // Also ends any handle drag in progress.
            selectionStart = selectionEnd = activeHandle = -1;
            refreshDisplay();
        }
    }

    public final boolean hasSelection() {
        return selectionStart >= 0;
    }

    /** The selection in the page's text (PageContent.getPosition maps it into the chapter); null when none. */
    public final com.neusoft.reader.cache.PageCache getSelection() {
        e data = currentPage == null ? null : currentPage.getPageData();
        // Holds page-text offsets and the selected string in the reader cache's PageCache, a
        // different class from the page-flip PageCache used elsewhere here.
        return selectionStart < 0 || data == null || data.getText() == null ? null : new com.neusoft.reader.cache.PageCache(
                selectionStart, selectionEnd, data.getText().subSequence(selectionStart, selectionEnd).toString());
    }

    private static boolean isBreak(char c) {
        // Whitespace and the listed Chinese and Western punctuation bound a selection.
        return Character.isWhitespace(c) || "，。！？；：、,.!?;:\"“”《》（）()".indexOf(c) >= 0;
    }

    /** The selection handle (0 start, 1 end) at the screen point, -1 for none. */
    public final int findSelectionHandle(int rawX, int rawY) {
        StaticLayout layout = selectionStart < 0 ? null : layoutCurrentPage();
        if (layout == null) {
            return -1;
        }
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        // A touch radius of 24 dp, for example 72 px at density 3.0.
        float slop = 24 * getResources().getDisplayMetrics().density;
        for (int handle = 0; handle < 2; handle++) {
            // The start handle is checked first, so it wins when both are within reach.
            float[] p = handlePoint(layout, handle == 0 ? selectionStart : selectionEnd);
            // Raw screen coordinates become view coordinates by subtracting this view's position
            // on screen.
            if (Math.hypot(rawX - origin[0] - p[0], rawY - origin[1] - p[1]) <= slop) {
                return handle;
            }
        }
        return -1;
    }

    /** The next touches move the handle (0 start, 1 end). */
    public final void dragSelectionHandle(int handle) {
        activeHandle = handle;
    }

    /** Moves the handle being dragged; false when no handle is dragged. */
    public final boolean dispatchSelectionTouch(MotionEvent event) {
        StaticLayout layout = activeHandle < 0 ? null : layoutCurrentPage();
        if (layout == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int at = offsetAt(layout, event.getX(), event.getY());
            if (activeHandle == 0) {
                // Each end stays at least one character from the other, so the selection never
                // becomes empty; dragging the start past an end of 30 leaves it at 29.
                selectionStart = Math.min(at, selectionEnd - 1);
            } else {
                selectionEnd = Math.max(at + 1, selectionStart + 1);
            }
            refreshDisplay();
        } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
            activeHandle = -1;
        }
        return true;
    }

    private StaticLayout layoutCurrentPage() {
        e data = currentPage == null ? null : currentPage.getPageData();
        if (data == null || data.getText() == null) {
            return null;
        }
        SpannableStringBuilder s = new SpannableStringBuilder(data.getText());
        // The span covers the whole text so chooseHeight sees every line.
        s.setSpan(paragraphGap, 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The width of the viewer's content area, kept at least 1 so the builder gets a positive
        // width even before layout.
        int width = Math.max(1, viewer.getWidth() - viewer.getPaddingLeft() - viewer.getPaddingRight());
        // lineSpacing is the line height multiplier, with no extra font padding.
        return StaticLayout.Builder.obtain(s, 0, s.length(), measurePaint, width)
                .setLineSpacing(0, lineSpacing).setIncludePad(false).build();
    }

    private int offsetAt(Layout layout, float x, float y) {
        // Removing the top padding turns a view y into a layout y.
        int line = layout.getLineForVertical(Math.round(y - viewer.getPaddingTop()));
        // Clamped to the last character so a tap past the end maps into the text; empty text gives
        // -1, which startSelection rejects.
        return Math.min(layout.getText().length() - 1, layout.getOffsetForHorizontal(line, x - viewer.getPaddingLeft()));
    }

    private float[] handlePoint(Layout layout, int offset) {
        int line = layout.getLineForOffset(offset);
        // The point is the character's left edge at the bottom of its line, where draw hangs the
        // handle oval.
        return new float[] { viewer.getPaddingLeft() + layout.getPrimaryHorizontal(offset),
                viewer.getPaddingTop() + layout.getLineBottom(line) };
    }

    private void draw(Canvas canvas, int width, int height, PageContent page) {
        // The background is painted first, also for cover pages.
        canvas.drawColor(ThemeColors.backgroundColors[themeIndex]);
        // A cover page stretches its picture over the whole bitmap and skips the title and status
        // line.
        if (page instanceof CoverPage) {
            Bitmap picture = ((CoverPage) page).getPicture();
            if (picture != null) {
                canvas.drawBitmap(picture, null, new Rect(0, 0, width, height), null);
            }
            return;
        }
        e data = page.getPageData();
        if (data != null && data.getText() != null) {
            SpannableStringBuilder text = new SpannableStringBuilder(data.getText());
            // Only the page on screen gets highlights; pages in other slots are drawn plain.
            if (page == currentPage) {
                mark(text, speechStart, speechEnd, SPEECH_COLOR);
                mark(text, selectionStart, selectionEnd, SELECTION_COLOR);
            }
            // The marked copy goes to the viewer as a new PageData with the same start and length.
            viewer.setPage(new PageData(data.getStart(), data.getLength(), text));
            viewer.draw(canvas);
        }
        infoPaint.setColor(ThemeColors.colors[themeIndex]);
        // The title baseline sits one text height below the vertical margin.
        float top = verticalSpace + infoPaint.getTextSize();
        if (page.getChapterName() != null) {
            // The title is cut with an ellipsis to fit between the side margins.
            canvas.drawText(TextUtils.ellipsize(page.getChapterName(), infoPaint, width - 2 * horizontalSpace,
                    TextUtils.TruncateAt.END).toString(), horizontalSpace, top, infoPaint);
        }
        // A null receiver returns the last sticky battery intent without registering anything.
        Intent battery = getContext().getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        statusBar.setBounds(width, height, horizontalSpace, horizontalSpace);
        statusBar.setColors(ThemeColors.colors[themeIndex], ThemeColors.colors[themeIndex]);
        statusBar.setPercent(page.getProgress() + "%");
        statusBar.setTime(DateFormat.format("HH:mm", System.currentTimeMillis()).toString());
        // Level scaled to percent: level 45 of scale 50 gives 90. A missing intent shows 100, and
        // a zero scale is raised to 1.
        statusBar.setProgress(battery == null ? 100 : 100 * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 100)
                / Math.max(1, battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)));
        statusBar.draw(canvas, false);
        if (page == currentPage && selectionStart >= 0) {
            StaticLayout layout = layoutCurrentPage();
            Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Setting the alpha byte makes the handle color fully opaque.
            handlePaint.setColor(SELECTION_COLOR | 0xFF000000);
            float r = 6 * getResources().getDisplayMetrics().density;
            for (int offset : new int[] { selectionStart, selectionEnd }) {
                float[] p = handlePoint(layout, offset);
                // An oval of radius r hangs below the point, for example 18 px at density 3.0.
                canvas.drawOval(new RectF(p[0] - r, p[1], p[0] + r, p[1] + 2 * r), handlePaint);
            }
        }
    }

    private static void mark(SpannableStringBuilder text, int start, int end, int color) {
        // Unset offsets are -1, so end clamps to -1, start < end fails and nothing is marked.
        start = Math.max(0, start);
        end = Math.min(text.length(), end);
        if (start < end) {
            text.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Drops the listener and the current page, cancels pending redraws and recycles the status
     * bar; the display settings are kept.
     */
    public final void release() {
        listener = null;
        currentPage = null;
        // Without this, a redraw already posted would still run after release.
        handler.removeCallbacks(redraw);
        statusBar.recycle();
    }
}
