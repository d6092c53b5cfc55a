/*
 * Keeps two flags. animating is true while the open animation runs, and finished is true once the
 * animation has completed or been marked done. refresh starts the animation only when the layer is
 * visible and neither flag is set. So prepare, which clears both flags and shows the layer,
 * followed by refresh opens the cover once, and later refresh calls do nothing. release, recycle
 * and releaseViews all stop the animation and drop the cover and the child views.
 */
package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirotra.client.R;

/**
 * 描述：打开书时盖在阅读内容上的动画层：封面以左边为轴翻开，翻开后整层隐藏。
 * prepare之后，第一次布局完成（refresh）时开始翻开；也可直接startOpenAnimation。
 */
public class BookFlipAnimationLayout extends FrameLayout {
    private static final int OPEN_DURATION = 800;

    private ImageView cover;

    private boolean animating;

    private boolean finished;

    public BookFlipAnimationLayout(Context context, boolean visible) {
        super(context);
        init();
        // The visible flag only sets the initial visibility; the animation still waits for prepare
        // and refresh, or for startOpenAnimation.
        setVisibility(visible ? VISIBLE : GONE);
    }

    public BookFlipAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.color.book_flip_background);
        cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        cover.setImageResource(R.drawable.book_flip_cover);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startOpenAnimation() {
        setVisibility(VISIBLE);
        // X scales from 1 to 0 while Y stays at 1, pivoting on the left edge, so the cover narrows
        // toward its left side.
        Animation open = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f);
        open.setDuration(OPEN_DURATION);
        // Keeps the cover at zero width after the animation instead of letting it snap back.
        open.setFillAfter(true);
        open.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If stopAnimation or reset ran first, animating is false and the layer is not
                // hidden.
                if (animating) {
                    setAnimationFinished(true);
                    setVisibility(GONE);
                }
            }
        });
        animating = true;
        finished = false;
        cover.startAnimation(open);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimationFinished(boolean finished) {
        this.finished = finished;
        if (finished) {
            // Marking the animation done also stops any running animation, so refresh will not
            // restart it.
            stopAnimation();
        }
    }

    public void stopAnimation() {
        animating = false;
        cover.clearAnimation();
    }

    /** 回到合上的封面 */
    public void reset() {
        stopAnimation();
        finished = false;
    }

    public void prepare() {
        reset();
        setVisibility(VISIBLE);
    }

    /** 布局完成后调用：准备好而未翻开时开始翻开 */
    public void refresh() {
        if (getVisibility() == VISIBLE && !animating && !finished) {
            startOpenAnimation();
        }
    }

    public void release() {
        stopAnimation();
        cover.setImageDrawable(null);
        removeAllViews();
    }

    public void recycle() {
        release();
    }

    public void releaseViews() {
        release();
    }
}
