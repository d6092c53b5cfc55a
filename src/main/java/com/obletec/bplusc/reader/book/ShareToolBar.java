/*
 * A bar of copy, note and share buttons that forwards the chosen ShareAction to a single
 * ShareActionListener. Children are found in onFinishInflate, so it works only when inflated from
 * XML, and setPosition needs a RelativeLayout parent. setTriangleDirection picks which pointer
 * triangle is shown, and release drops its views.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;

public class ShareToolBar extends LinearLayout {

    ShareActionListener   listener;

    private Button        copyButton;
    private boolean       enabled = true;
    int          textColor;

    private View          topTriangle;
    private View          bottomTriangle;

    private Bitmap        cachedBitmap;

    private OnTouchListener touchListener = new ShareToolBarTouchListener(this);

    public ShareToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The copy button also gets the touch listener; note and share clicks carry their ShareAction,
     * while the copy listener is built without one.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        copyButton = (Button) findViewById(R.id.copy_button);
        copyButton.setOnTouchListener(touchListener);
        copyButton.setOnClickListener(new CopyClickListener(this));
        findViewById(R.id.note_button).setOnClickListener(new CopyClickListener(this, ShareAction.NOTE));
        findViewById(R.id.share_button).setOnClickListener(new CopyClickListener(this, ShareAction.SHARE));
        topTriangle = findViewById(R.id.sharetoolbar_top_triangle);
        bottomTriangle = findViewById(R.id.sharetoolbar_bottom_triangle);
    }

    // 通知监听者所选的分享动作
    void onShareAction(ShareAction type) {
        // Without a listener the action is dropped.
        if (listener != null) {
            listener.onShareAction(type);
        }
    }

    // 0：显示向上的三角箭头，1：显示向下的三角箭头
    public final void setTriangleDirection(int defaultPosition) {
        // 0 shows the up triangle and hides the down one, 1 the reverse; any other value changes
        // nothing, and the null checks keep it callable after release.
        switch (defaultPosition) {
        case 0:
            // 向上的三角箭头
            if (null != topTriangle) {
                if (topTriangle.getVisibility() != View.VISIBLE) {
                    topTriangle.setVisibility(View.VISIBLE);
                }
            }
            if (null != bottomTriangle) {
                if (bottomTriangle.getVisibility() == View.VISIBLE) {
                    bottomTriangle.setVisibility(View.GONE);
                }
            }
            break;
        case 1:
            // 向下的三角形箭头
            if (null != bottomTriangle) {
                if (bottomTriangle.getVisibility() != View.VISIBLE) {
                    bottomTriangle.setVisibility(View.VISIBLE);
                }
            }
            if (null != topTriangle) {
                if (topTriangle.getVisibility() == View.VISIBLE) {
                    topTriangle.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    /**
     * Only the copy button is recolored: ThemeColors entry 5 in night mode, white otherwise.
     */
    public final void applyTextColor() {
        textColor = AppConfig.isNightMode() ? ThemeColors.colors[5] : android.graphics.Color.WHITE;
        copyButton.setTextColor(textColor);
    }

    /**
     * Edits the RelativeLayout margins in place; nothing here requests a layout, so the new
     * position applies at the next layout pass.
     */
    public final void setPosition(float x, float y) {
        ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin = (int) x;
        ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin = (int) y;
    }

    public final void setToolbarVisibility(int visibility) {
        setVisibility(visibility);
    }

    public final void setListener(ShareActionListener l) {
        listener = l;
    }

    /**
     * Drops button and triangle references, recycles the bitmap unless already recycled, and
     * removes all children.
     */
    public final void release() {
        if (copyButton != null) {
            copyButton.setBackgroundDrawable(null);
            copyButton = null;
        }

        if (null != topTriangle) {
            topTriangle.setBackgroundDrawable(null);
            topTriangle = null;
        }

        if (null != bottomTriangle) {
            bottomTriangle.setBackgroundDrawable(null);
            bottomTriangle = null;
        }

        if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
        removeAllViews();
        setBackgroundDrawable(null);
    }
}
