/*
 * Shows one magazine page at a time as a scrolling column of title, decoded images and body text,
 * with the catalog view stacked on top of it. setLayout fixes the page total and clears cached
 * pages, and a page must be in the pages map before show can display it. Touches reach the gesture
 * detector only while the catalog is hidden. Taps and flings become reader.toggleToolbar calls, or
 * reader.gotoPage calls with the neighbouring page number.
 */
package com.obletec.bplusc.reader.mag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.mirotra.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：杂志的页面：版面中的各章、已取到的页，以及当前页的视图（标题、图片、正文，可上下滚动）。
 * 点左三分之一翻到上一页，点右三分之一翻到下一页，横向滑动同样翻页；点中间（或工具栏开着时点任意处）开关工具栏。
 * 目录盖在页面上，开着时页面不处理点击。
 */
public final class MagazineView extends FrameLayout {
    final MagazineReader reader;

    final MagazineCatalog catalog;

    final List<MagazineChapter> chapters = new ArrayList<MagazineChapter>();

    /** 已取到的页，页号到页 */
    final Map<Integer, MagazinePage> pages = new HashMap<Integer, MagazinePage>();

    private final ScrollView scrollView;

    private final TextView titleText;

    private final LinearLayout imageLayout;

    private final TextView bodyText;

    private final GestureDetector detector;

    private int pageIndex;

    private int pageCount;

    MagazineView(MagazineReader reader) {
        super(reader);
        this.reader = reader;
        setBackgroundColor(Color.WHITE);
        // Converts 16 dp to pixels, so a density of 2.0 gives 32 px of padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(reader);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);
        titleText = new TextView(reader);
        titleText.setTextColor(Color.BLACK);
        imageLayout = new LinearLayout(reader);
        imageLayout.setOrientation(LinearLayout.VERTICAL);
        bodyText = new TextView(reader);
        bodyText.setTextColor(Color.DKGRAY);
        column.addView(titleText);
        column.addView(imageLayout);
        column.addView(bodyText);
        scrollView = new ScrollView(reader);
        scrollView.addView(column);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the scroll view so the catalog is drawn above the page and receives touches
        // first.
        catalog = new MagazineCatalog(this);
        addView(catalog, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyFontSize();
        detector = new GestureDetector(reader, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float x = e.getX();
                // The thirds use integer division: with a width of 1080 the middle runs from 360
                // to 720. While the toolbar is visible, any tap only toggles it.
                if (MagazineView.this.reader.toolbar.getVisibility() == VISIBLE || (x >= getWidth() / 3 && x <= getWidth() * 2 / 3)) {
                    MagazineView.this.reader.toggleToolbar();
                }
                else {
                    // No bounds check here, so the number passed can be -1 or equal pageCount;
                    // range handling is left to gotoPage.
                    MagazineView.this.reader.gotoPage(x < getWidth() / 3 ? pageIndex - 1 : pageIndex + 1);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings return false so the scroll view can handle them.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A leftward swipe has negative velocityX and moves forward one page.
                MagazineView.this.reader.gotoPage(velocityX < 0 ? pageIndex + 1 : pageIndex - 1);
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes the events, and super still dispatches every event, so
        // scrolling and the catalog keep working.
        if (catalog.getVisibility() != VISIBLE) {
            detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    int getPageIndex() {
        return pageIndex;
    }

    int getPageCount() {
        return pageCount;
    }

    /**
     * 换上新的版面；已取到的页作废
     */
    void setLayout(List<MagazineChapter> list) {
        chapters.clear();
        chapters.addAll(list);
        pages.clear();
        // The total is the sum of chapter sizes, so chapters of 5 and 3 pages give 8.
        pageCount = 0;
        for (MagazineChapter chapter : list) {
            pageCount += chapter.pageCount;
        }
    }

    /** 页所在的章，页号超出范围时为null */
    MagazineChapter getChapter(int page) {
        for (MagazineChapter chapter : chapters) {
            // The range is half-open: firstPage 5 with pageCount 3 covers pages 5, 6 and 7. The
            // first matching chapter in list order wins.
            if (page >= chapter.firstPage && page < chapter.firstPage + chapter.pageCount) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * 显示取到的一页。页还没取到，或它存在存储上的图片已不在时返回false，显示不变。
     */
    boolean show(int index) {
        MagazinePage page = pages.get(index);
        if (page == null) {
            return false;
        }
        // Every image is decoded before any view changes, so the early return false leaves the
        // current page fully intact.
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (Object image : page.images) {
            if (image instanceof File) {
                if (!((File) image).isFile()) {
                    return false;
                }
                bitmaps.add(BitmapFactory.decodeFile(((File) image).getPath()));
            }
            else {
                byte[] data = (byte[]) image;
                bitmaps.add(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        }
        // pageIndex changes only after all images have been decoded, so a failed show keeps the
        // old index for tap and fling navigation.
        pageIndex = index;
        titleText.setText(page.title);
        imageLayout.removeAllViews();
        for (Bitmap bitmap : bitmaps) {
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bitmap);
            imageLayout.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // An unpaid page shows a fixed string in place of its text.
        bodyText.setText(page.unpaid ? getContext().getString(R.string.magazine_chapter_unpaid) : page.text);
        // Scrolls back to the top so the new page does not open at the previous page's scroll
        // position.
        scrollView.scrollTo(0, 0);
        return true;
    }

    /**
     * 正文用设置的字号（像素，先按12到60校正），标题大一些
     */
    void applyFontSize() {
        // Refreshes the stored size before reading it. The title is 1.3 times the body size, so a
        // 20 px body gives a 26 px title.
        AppConfig.updateFontSize();
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConfig.getFontSize());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConfig.getFontSize() * 1.3f);
    }
}
