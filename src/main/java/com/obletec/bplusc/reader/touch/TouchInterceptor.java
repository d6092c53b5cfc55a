/*
 * Handles touches on the online reading page and keeps the owner view's content description in
 * step with the current book and page. A single tap while text is selected clears the selection,
 * and onLongPress starts a selection on text pages. setPage and setBookInfo each rebuild the
 * description from both stored values.
 */
package com.obletec.bplusc.reader.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.reader.book.ContentDisplayView;
import com.obletec.bplusc.reader.page.CoverPage;
import com.obletec.bplusc.reader.page.PageContent;

/**
 * 描述：在线阅读页面上的触摸：长按选中一段文字，选中时轻点取消；页面和书的信息作为阅读区的说明文字
 */
public class TouchInterceptor {
    private final ContentDisplayView display;

    private final View owner;

    private GestureDetector detector;

    private PageContent page;

    private String bookInfo = "";

    public TouchInterceptor(Context context, ContentDisplayView display, View owner) {
        this.display = display;
        this.owner = owner;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning false when nothing is selected leaves the tap unconsumed for other
                // handlers.
                if (TouchInterceptor.this.display.hasSelection()) {
                    hide();
                    return true;
                }
                return false;
            }
        });
    }

    public GestureDetector getGestureDetector() {
        return detector;
    }

    /** 长按：在页面文字上开始选择；封面和没有文字处返回false */
    public boolean onLongPress(MotionEvent event) {
        // A null page or a cover page returns false without asking the display.
        return page != null && !(page instanceof CoverPage) && display.startSelection(event.getX(), event.getY());
    }

    public void setPage(PageContent page) {
        this.page = page;
        describe();
    }

    public void setBookInfo(String bookName, String coverUrl, String author) {
        // A null part becomes empty: name "A" with author "B" gives "A B", and a null name with
        // author "B" gives " B"; coverUrl is not stored.
        bookInfo = (bookName == null ? "" : bookName) + (author == null ? "" : " " + author);
        describe();
    }

    private void describe() {
        String title = page == null ? null : page.getChapterName();
        // With no page or no chapter name the description is the book info alone.
        owner.setContentDescription(title == null ? bookInfo : bookInfo + " " + title);
    }

    /** 取消选择 */
    public void hide() {
        display.clearSelection();
    }

    public void release() {
        page = null;
        // After release, getGestureDetector returns null.
        detector = null;
    }
}
