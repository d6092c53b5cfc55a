/*
 * A frame layout whose last child, the reading content, slides right by four fifths of the screen
 * width to reveal the chapter list below. show and close set opened and animate translationX.
 * Interception starts a drag on a mostly horizontal move past the touch slop, heading toward
 * opening or closing. On release the content snaps open if past half the offset, otherwise closed.
 * refresh and refreshLayout reapply the position without animation.
 */
package com.obletec.bplusc.reader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 描述：阅读界面的根布局：先加入的章节列表在下，后加入的阅读内容在上；打开时内容右移露出列表，
 * 可拖动内容开合（setSlideEnabled允许时），打开时轻点内容关闭
 */
public class ReaderMenuBar extends FrameLayout {
    private static final int DURATION = 250;

    /** 打开时内容右移的距离 */
    private final int openOffset;

    /**
     * Touch slop: movement up to this distance counts as a tap rather than a drag.
     */
    private final int slop;

    private ReaderEventListener listener;

    private boolean opened;

    private boolean slideEnabled = true;

    private boolean dragging;

    private float downX;

    private float downY;

    /**
     * Content translation at touch down; a drag adds the finger's x offset to it.
     */
    private float startTranslation;

    public ReaderMenuBar(Context context, int screenWidth) {
        super(context);
        // For example, a width of 1080 gives an offset of 864 px.
        openOffset = screenWidth * 4 / 5;
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 建好后、放入列表和阅读区之前：列表合上，可拖动开合 */
    public void initLayout() {
        opened = false;
        slideEnabled = true;
    }

    /** 1：关闭打开的面板，4：立即隐藏工具栏；打开列表时发出 */
    public void setMenuListener(ReaderEventListener listener) {
        this.listener = listener;
    }

    private View content() {
        // There is content only with at least two children; with one or none there is nothing to
        // slide.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    public boolean isShowing() {
        return opened;
    }

    /** 是否允许拖动开合 */
    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    /**
     * Also reached when a drag ends past halfway, so the listener gets events 1 and 4 on that path
     * too.
     */
    public void show() {
        if (listener != null) {
            listener.onTtsStateChanged(1);
            listener.onTtsStateChanged(4);
        }
        slide(true);
    }

    public void close() {
        slide(false);
    }

    private void slide(boolean open) {
        // opened changes at once, before the 250 ms animation ends, so isShowing reports the
        // target state.
        opened = open;
        View content = content();
        if (content != null) {
            ObjectAnimator.ofFloat(content, "translationX", open ? openOffset : 0).setDuration(DURATION).start();
        }
    }

    /** 回到前台：内容位置与开合状态一致 */
    public void refresh() {
        View content = content();
        if (content != null && !dragging) {
            // Skipped during a drag so the finger keeps control of the position.
            content.setTranslationX(opened ? openOffset : 0);
        }
    }

    /** 换书后：关闭列表 */
    public void refreshLayout() {
        opened = false;
        refresh();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            // Recorded even when not intercepting, so onTouchEvent can continue a drag from this
            // point.
            startTranslation = content == null ? 0 : content.getTranslationX();
            // 打开时点在内容上：由本层处理（关闭）
            return opened && content != null && downX >= content.getTranslationX();
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            // A drag needs the horizontal move to pass the slop, exceed the vertical move, and
            // head toward the other state: left when opened, right when closed.
            dragging = slideEnabled && content != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                && (opened ? dx < 0 : dx > 0);
            return dragging;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                // Same test as during interception, for moves that arrive here without having been
                // intercepted first.
                dragging = slideEnabled && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                    && (opened ? dx < 0 : dx > 0);
            }
            if (dragging) {
                // Clamped to 0..openOffset; for example, starting at 864 and dragging by -300
                // gives 564.
                content.setTranslationX(Math.max(0, Math.min(openOffset, startTranslation + dx)));
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                dragging = false;
                // Compares with integer half the offset: with 864, a release at 433 opens and one
                // at 432 closes.
                if (content.getTranslationX() > openOffset / 2) {
                    show();
                }
                else {
                    close();
                }
            }
            else if (opened && Math.abs(dx) <= slop) {
                // A tap on the open layout closes it; movement within the slop still counts as a
                // tap.
                close();
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture snaps back to the position that matches opened.
            dragging = false;
            refresh();
            return true;
        default:
            // Returning true for down and other actions keeps this layout receiving the rest of
            // the gesture.
            return true;
        }
    }

    public void release() {
        // Drops the listener and all children, so later show or refresh calls find no content and
        // only change the flag.
        listener = null;
        removeAllViews();
    }
}
