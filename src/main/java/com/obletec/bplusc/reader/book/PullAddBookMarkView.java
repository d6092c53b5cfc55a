package com.obletec.bplusc.reader.book;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotra.client.R;
import com.neusoft.reader.ui.pageflip.TouchInterceptor;

/**
 * Holds the reading area and the tool bar. Pulling the reading area down past the hint adds a
 * bookmark to the page, or deletes the page's bookmark; the ribbon in the corner shows that the
 * page has one.
 */
public class PullAddBookMarkView extends FrameLayout {
    private static final int DURATION = 200;
    private final TextView hint;
    private final ImageView ribbon;
    private final int slop;
    /** How far the reading area must be pulled */
    private final int threshold;
    private ContentDisplayView content;
    private LoginCheck listener;
    private TouchInterceptor interceptor;
    private boolean disabled;
    private boolean checked;
    private boolean pulling;
    private boolean adding;
    private float downX;
    private float downY;

    public PullAddBookMarkView(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = Math.round(64 * getResources().getDisplayMetrics().density);
        hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.TOP));
        ribbon = new ImageView(context);
        ribbon.setImageResource(R.drawable.topbar_bookmark_icon_click);
        setNightMode(false);
        setBookmarkState(false);
    }

    /** The reading area goes between the hint and the ribbon. */
    public void setContentDisplayView(ContentDisplayView view) {
        content = view;
        addView(view, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(ribbon, 2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setPullListener(LoginCheck listener) {
        this.listener = listener;
    }

    /** Asked whether this view may take a touch. */
    public void setPageFlipStarter(TouchInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setPullDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Whether the page has a bookmark: the ribbon, and what a pull does. */
    public void setBookmarkState(boolean checked) {
        this.checked = checked;
        ribbon.setVisibility(checked ? VISIBLE : GONE);
        setPullHintState(checked);
    }

    /** What the hint says a pull does: delete the page's bookmark, or add one. */
    public void setPullHintState(boolean delete) {
        hint.setText(delete ? R.string.reader_views_pull_delete : R.string.reader_views_pull_add);
    }

    public void setNightMode(boolean night) {
        hint.setTextColor(night ? Color.GRAY : Color.DKGRAY);
    }

    public boolean isPulling() {
        return pulling;
    }

    /** While the reading area is pulled or going back. */
    public boolean isAdding() {
        return adding;
    }

    /** The reader may give the reading area another layout's parameters (relayoutPages); they are made this layout's. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!checkLayoutParams(child.getLayoutParams())) {
                child.setLayoutParams(generateLayoutParams(child.getLayoutParams()));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling && !disabled && !adding && content != null
                && (interceptor == null || interceptor.isTouchAllowed(this))) {
            float dy = ev.getY() - downY;
            pulling = dy > slop && dy > 2 * Math.abs(ev.getX() - downX);
            adding = pulling;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return false;
        }
        float pulled = Math.max(0, Math.min(2 * threshold, (ev.getY() - downY) / 2));
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            content.setTranslationY(pulled);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pulling = false;
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold && listener != null) {
                if (checked) {
                    listener.onDeleteBookmark();
                } else {
                    listener.onAddBookmark();
                }
            }
            content.animate().translationY(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    adding = false;
                }
            });
            break;
        default:
            break;
        }
        return true;
    }

    public void release() {
        listener = null;
        interceptor = null;
        content = null;
        removeAllViews();
    }
}
