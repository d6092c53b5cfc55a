// Stand-in for the outside reading engine's page-flip widget; not the vendor's code.
package com.neusoft.reader.ui.pageflip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Shows the current page of PageCache and turns pages on a tap in its touch areas, on a swipe,
 * on request, and every AUTO_DELAY ms while auto flip is on. A turn tells the start listener, has
 * the flip listener draw the page turned to, animates and then tells the flip listener it is done.
 */
public class PageFlipWidget extends View {
    private static final long DURATION = 300;
    private static final long AUTO_DELAY = 10000;
    private final Rect prevArea = new Rect();
    private final Rect nextArea = new Rect();
    private final Paint shadow = new Paint();
    private final int slop;
    private PageFlipListener flipListener;
    private PageFlipStartListener startListener;
    private TouchInterceptor interceptor;
    private FlipAnimation animation = FlipAnimation.ANIM_SLIDE;
    private ValueAnimator animator;
    private boolean forward;
    private boolean touching;
    private boolean autoFlip;
    private float progress;
    private float downX;
    private float downY;
    private final Runnable autoTurn = new Runnable() {
        @Override
        public void run() {
            if (autoFlip && !turn(true)) {
                autoFlip = false;
            }
        }
    };

    public PageFlipWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        shadow.setColor(0x40000000);
        if (PageCache.instance == null) {
            PageCache.instance = new e();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            PageCache.instance.setSize(metrics.widthPixels, metrics.heightPixels);
        }
    }

    public void setPageFlipCallback(PageFlipCallback callback) {
        flipListener = callback;
        startListener = callback;
    }

    public void a(PageFlipListener listener) {
        flipListener = listener;
    }

    public void a(PageFlipStartListener listener) {
        startListener = listener;
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** Sets the page size of PageCache. */
    public void setScreenSize(int width, int height) {
        PageCache.instance.setSize(width, height);
    }

    /** A tap in the column the first two areas span turns back, in the one of the last two forward. */
    public void setTouchAreas(Rect prev1, Rect prev2, Rect next1, Rect next2) {
        prevArea.set(prev1);
        prevArea.union(prev2);
        nextArea.set(next1);
        nextArea.union(next2);
    }

    public void setFlipAnimation(FlipAnimation animation) {
        this.animation = animation;
    }

    public void setAnimation(PageAnimation animation) {
        this.animation = FlipAnimation.values()[animation.ordinal()];
    }

    public void turnPage(PageIndex to) {
        if (to != PageIndex.CUR_PAGE) {
            turn(to == PageIndex.NEXT_PAGE);
        }
    }

    public void flip(PageType to) {
        if (to != PageType.CUR_PAGE) {
            turn(to == PageType.NEXT_PAGE);
        }
    }

    /** Ends a running turn at once. */
    public void stopAnimation() {
        if (animator != null) {
            animator.end();
        }
    }

    public boolean isFlipping() {
        return animator != null;
    }

    public boolean f() {
        return animator != null;
    }

    public boolean isFlipFinished() {
        return animator == null;
    }

    public boolean isIdle() {
        return animator == null && !touching;
    }

    /** Turns auto flip (a turn forward every AUTO_DELAY ms) on or off. */
    public void setFlipEnabled(boolean enabled) {
        autoFlip = enabled;
        removeCallbacks(autoTurn);
        if (enabled) {
            postDelayed(autoTurn, AUTO_DELAY);
        }
    }

    /** Frees the page bitmaps; the pages have to be drawn again. */
    public void recycle() {
        releaseResources();
    }

    public static void releaseResources() {
        if (PageCache.instance != null) {
            PageCache.instance.clear();
        }
    }

    public static void releaseCache() {
        releaseResources();
    }

    private boolean turn(boolean next) {
        stopAnimation();
        if (startListener != null) {
            startListener.onFlipStart(next);
        }
        if (flipListener != null ? !flipListener.preparePage(next)
                : PageCache.instance.pages[next ? 2 : 0].getContent() == null) {
            return false;
        }
        forward = next;
        if (animation == FlipAnimation.ANIM_NONE) {
            endTurn();
            return true;
        }
        progress = 0;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                progress = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                endTurn();
            }
        });
        animator.start();
        return true;
    }

    private void endTurn() {
        animator = null;
        PageCache.instance.shift(forward);
        invalidate();
        if (flipListener != null) {
            flipListener.onPageTurned(forward);
        }
        if (autoFlip) {
            removeCallbacks(autoTurn);
            postDelayed(autoTurn, AUTO_DELAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptor != null && !interceptor.isTouchAllowed(this)) {
            // A parent taking the gesture (a pull) still ends this one.
            touching &= event.getActionMasked() != MotionEvent.ACTION_CANCEL;
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            touching = true;
            return true;
        case MotionEvent.ACTION_UP:
            touching = false;
            float dx = x - downX;
            if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(y - downY)) {
                turn(dx < 0);
            } else if (prevArea.contains((int) x, (int) y)) {
                turn(false);
            } else if (nextArea.contains((int) x, (int) y)) {
                turn(true);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            touching = false;
            return true;
        default:
            return touching;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PageItem[] pages = PageCache.instance.pages;
        Bitmap current = pages[1].drawn();
        if (animator == null) {
            draw(canvas, current, 0);
            return;
        }
        // Turning forward the current page leaves to the left; turning back the previous one comes in from the left.
        Bitmap target = pages[forward ? 2 : 0].drawn();
        Bitmap moving = forward ? current : target;
        float width = getWidth();
        float x = forward ? -progress * width : (progress - 1) * width;
        draw(canvas, forward ? target : current, animation == FlipAnimation.ANIM_TRANSLAT ? x + width : 0);
        if (animation == FlipAnimation.ANIM_SIMULATE) {
            canvas.save();
            canvas.clipRect(0, 0, x + width, getHeight());
            draw(canvas, moving, 0);
            canvas.restore();
            canvas.drawRect(x + width, 0, x + width + 12, getHeight(), shadow);
        } else {
            draw(canvas, moving, x);
        }
    }

    private static void draw(Canvas canvas, Bitmap bitmap, float x) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, 0, null);
        }
    }
}
