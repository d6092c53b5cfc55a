/*
 * Base for main-screen pages that layers three overlays on top of its content. Each show method
 * creates its view lazily and adds it as the topmost child only if it is not already attached, and
 * each hide removes it only if this view is its parent, so repeated show or hide calls change
 * nothing. The two loading hints get a new click listener on every show that forwards to the
 * callback's onCancel. clear removes and drops all overlays and the parent reference; the
 * MainScreenPage callbacks are empty defaults for subclasses to override.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mirotra.client.R;

import java.util.HashMap;

/**
 * 描述：界面中一页的基类。它盖在内容上的三种提示：未载入时的空白遮盖（cancel view）、整页的加载提示和
 * 内容上方的小加载提示（logion loading hint），后两者点击时取消加载，交给回调。
 */
public abstract class BaseView extends FrameLayout implements MainScreenPage {
    /**
     * Set only by the two-argument constructor and cleared by clear, so subclasses may find it
     * null.
     */
    public SuperAbstractActivity mParent;

    private View cancelView;

    private View loadingHint;

    private View logionLoadingHint;

    public BaseView(SuperAbstractActivity parent, Context context) {
        super(context);
        mParent = parent;
    }

    public BaseView(Context context) {
        super(context);
    }

    public final void showCancelView() {
        if (cancelView == null) {
            cancelView = new View(getContext());
            cancelView.setBackgroundResource(R.color.white);
            // Clickable so touches stop at the blank cover instead of reaching the content below.
            cancelView.setClickable(true);
        }
        show(cancelView);
    }

    public final void hideCancelView() {
        hide(cancelView);
    }

    public final void showLoadingHint(LoadingScreenCallback callback) {
        if (loadingHint == null) {
            FrameLayout hint = new FrameLayout(getContext());
            hint.setBackgroundResource(R.color.white);
            hint.addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loadingHint = hint;
        }
        // The listener is replaced on each call, so only the most recent callback receives the
        // cancel.
        loadingHint.setOnClickListener(new CancelClickListener(callback));
        show(loadingHint);
    }

    public final void hideLoadingHint() {
        hide(loadingHint);
    }

    public final void showLogionLoadingHintView(LoadingScreenCallback callback) {
        if (logionLoadingHint == null) {
            // Unlike the full-page hint, this is a bare progress bar at top centre that leaves the
            // content visible.
            logionLoadingHint = new ProgressBar(getContext());
        }
        logionLoadingHint.setOnClickListener(new CancelClickListener(callback));
        if (logionLoadingHint.getParent() == null) {
            addView(logionLoadingHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
    }

    public final void showLogionLoadingHintView() {
        // With a null callback, clicking the hint does nothing.
        showLogionLoadingHintView(null);
    }

    public final void hideLogionLoadingHintView() {
        hide(logionLoadingHint);
    }

    private void show(View hint) {
        if (hint.getParent() == null) {
            // Added after the content, so it is drawn on top and covers the whole page.
            addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void hide(View hint) {
        // Accepts null, so hiding a hint that was never created does nothing.
        if (hint != null && hint.getParent() == this) {
            removeView(hint);
        }
    }

    /**
     * 重新载入本页的数据，子类发出请求后调用
     */
    public void refresh() {
        hideCancelView();
    }

    /**
     * 去掉各提示，放开界面
     */
    public void clear() {
        // The views are removed before their fields are nulled; nulling first would leave them
        // attached with no reference to remove them by.
        hideCancelView();
        hideLoadingHint();
        hideLogionLoadingHintView();
        cancelView = null;
        loadingHint = null;
        logionLoadingHint = null;
        mParent = null;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setResumed(boolean isResumed) {
    }

    @Override
    public void updatePageVariables(HashMap variables) {
    }

    @Override
    public void savePageVariables() {
    }

    /**
     * 请求结果到了以后，页面处理了时返回true
     */
    public boolean handleResult(int code) {
        // The default handles nothing and returns false.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    /** 加载提示的点击：取消加载 */
    private static final class CancelClickListener implements View.OnClickListener {
        private final LoadingScreenCallback callback;

        CancelClickListener(LoadingScreenCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }
}
