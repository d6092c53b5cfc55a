/*
 * Page-by-page list of pages that reports every drag as reader event 1 and blocks touches while
 * loading. When the current page is zoomed in, drags pan that page and flings are ignored, so the
 * gallery does not turn pages.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.obletec.bplusc.reader.ReaderEventListener;

import java.util.concurrent.CountDownLatch;

/**
 * 描述：翻页方式的页面列表。拖动时通知阅读界面（事件1：关闭打开的面板）；当前页放大时拖动只移动该页；加载中不响应触摸。
 */
final class PageGallery extends Gallery {
    private ReaderEventListener eventListener;
    private boolean loading = false;

    PageGallery(Context context) {
        super(context);
        // No gap between pages, and neighbouring pages are not dimmed.
        setSpacing(0);
        setUnselectedAlpha(1.0F);
    }

    void setEventListener(ReaderEventListener listener) {
        eventListener = listener;
    }

    /** Sets the loading state, then counts the latch down when one is given. */
    void setLoading(boolean loading, CountDownLatch latch) {
        // The state is stored before the latch opens, so a thread waiting on the latch sees the
        // new value.
        this.loading = loading;
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While loading, every touch is reported as handled and never reaches the gallery.
        return loading || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (eventListener != null) {
            // Sent for each scroll step, zoomed or not.
            eventListener.onTtsStateChanged(1);
        }
        View page = getSelectedView();
        // Above scale 1.0 the drag moves the page within its edges instead of paging.
        if (page instanceof PageView && ((PageView) page).getScale() > 1.0F) {
            ((PageView) page).panBy(distanceX, distanceY);
            return true;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        View page = getSelectedView();
        // Consumed without paging, so a zoomed page is not turned by a fling.
        if (page instanceof PageView && ((PageView) page).getScale() > 1.0F) {
            return true;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
