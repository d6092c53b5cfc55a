/*
 * A thin horizontal progress bar for the top of a web page. The constructor installs
 * mWebChromeClient on the given WebView, replacing any chrome client set earlier, and its progress
 * callback drives the bar; startLoad resets the bar when a page begins.
 */
package com.obletec.bplusc.web.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 描述：页面顶部的载入进度条。构造时接管页面的WebChromeClient，按载入进度更新，载完隐藏。
 */
public class ProgressBarImplBlock {
    private final ProgressBar mProgressBar;

    /** 页面的WebChromeClient，统计接口也用它 */
    public final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
            // Visible below 100 and hidden at 100 or more; for example 35 shows the bar about a
            // third full, and 100 hides it.
            mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    };

    public ProgressBarImplBlock(Context context, WebView webView) {
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (3 * context.getResources().getDisplayMetrics().density), Gravity.TOP));
        mProgressBar.setVisibility(View.GONE);
        webView.setWebChromeClient(mWebChromeClient);
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /** 开始载入：进度归零并显示 */
    public void startLoad() {
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.VISIBLE);
    }
}
