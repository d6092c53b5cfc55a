/*
 * Small indeterminate spinner; startAnimation sets the animating flag and makes the view visible.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 描述：小的加载提示（转圈），下载、等待时显示在状态文字旁；startAnimation后转动，直到被隐藏
 */
public class LoadingHintViewSmall extends ProgressBar {
    private boolean animating;

    public LoadingHintViewSmall(Context context, AttributeSet attrs) {
        // Passing progressBarStyleSmall as the default style attribute gives the small spinner.
        super(context, attrs, android.R.attr.progressBarStyleSmall);
        // Indeterminate, so it spins without any progress value.
        setIndeterminate(true);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        animating = true;
        setVisibility(VISIBLE);
    }
}
