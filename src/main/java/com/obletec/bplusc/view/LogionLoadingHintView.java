/*
 * Full-size overlay holding one centered spinner; hide takes it out with GONE.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 描述：页面载入时盖在内容上的提示层（居中的转圈），载完后hide()
 */
public class LogionLoadingHintView extends FrameLayout {
    public LogionLoadingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The FrameLayout LayoutParams gravity centers the wrap-content spinner within the
        // overlay.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // 挡住下面页面的点击
        setClickable(true);
    }

    public void hide() {
        // GONE frees the space and, since the overlay is no longer drawn or touched, lets clicks
        // reach the page below.
        setVisibility(View.GONE);
    }
}
