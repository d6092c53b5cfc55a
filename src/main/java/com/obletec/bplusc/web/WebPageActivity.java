/*
 * Base activity for full-screen web pages. onCreate builds a JSWebView whose refreshView calls
 * refresh, attaches the progress bar and loads getStartUrl, which subclasses override.
 * mWebViewClient loads every followed link in this same view, so mUrl and mHasCanceled always
 * describe the current page and decide whether its title is shown. onActivityResult forwards
 * picked contacts to the page or refreshes it, and the lifecycle methods resume, pause and destroy
 * the WebView along with the activity.
 */
package com.obletec.bplusc.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.mirotra.client.R;

import java.util.ArrayList;

/**
 * 描述：全屏页面的基类：标题栏下一个JSWebView，地址取自启动意图（默认"URL"），页内链接经JSWebView.loadUrl
 * 在本页打开（带令牌等），载入失败显示本地错误页，返回键先交给页面脚本（c2b_pressGoBack.js）。
 */
public abstract class WebPageActivity extends CMActivity {
    JSWebView mWebView;

    String mUrl;

    /** 未在载入或载入出错时为true */
    boolean mHasCanceled = true;

    ProgressBarImplBlock mProgressBar;

    final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Turns sms: links into an smsto: composer and drops tel: links. Everything else
            // reloads here through loadUrl, so mUrl follows the link.
            if (url.indexOf("sms:") != -1) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4))));
            }
            else if (!url.contains("tel:")) {
                loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resets the bar to zero at each page start; the chrome client hides it again once
            // progress reaches 100.
            mProgressBar.startLoad();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Error pages leave mHasCanceled true, so their title never reaches the title bar.
            if (!mHasCanceled) {
                onTitleReceived(view.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mHasCanceled = true;
            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPage(WebPageActivity.this,
                    failingUrl), "text/html", "utf-8", null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        // The anonymous subclass routes the view's own refresh requests to this activity's
        // refresh, which reloads mUrl without cache.
        mWebView = new JSWebView(this) {
            @Override
            protected void refreshView() {
                refresh();
            }
        };
        mWebView.setWebViewClient(mWebViewClient);
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        FrameLayout content = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        content.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        content.addView(mProgressBar.getProgressBar());
        String url = getStartUrl();
        // A null or empty start URL leaves the view blank and mUrl null, so refresh does nothing
        // until some load happens.
        if (url != null && url.length() > 0) {
            loadUrl(url);
        }
    }

    /** 要打开的页面地址，默认为启动意图的URL */
    protected String getStartUrl() {
        return getIntent().getStringExtra("URL");
    }

    /** 页面载完时的标题，显示在标题栏 */
    void onTitleReceived(String title) {
        // Empty titles and the literal "about:blank" leave the previous title in place.
        if (title != null && title.length() > 0 && !title.equals("about:blank")) {
            setTitleBarText(title);
        }
    }

    final void loadUrl(String url) {
        mUrl = url;
        mHasCanceled = false;
        mWebView.loadUrl(url);
    }

    /** 不用缓存重新载入当前页 */
    public void refresh() {
        // Does nothing before the first load; unlike loadUrl, it keeps mUrl and bypasses the
        // cache.
        if (mUrl != null) {
            mHasCanceled = false;
            mWebView.loadUrl(mUrl, true);
        }
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void onBackClickListener() {
        // Back is handed to the page: the script from c2b_pressGoBack.js runs as a javascript:
        // URL, so whether and how the page is left is up to that script and the calls it makes
        // back.
        mWebView.loadUrl("javascript:" + mWebView.getJavaScript("c2b_pressGoBack.js"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every back key, so the default handling never finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClickListener();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Contacts are pushed only for the two contact request codes with RESULT_OK, data and a
        // non-empty list. Otherwise a result code of 2, from any request, reloads the page without
        // cache.
        if ((requestCode == JSWebView.REQUEST_CODE_SDK_FOUR || requestCode == JSWebView.REQUEST_CODE_SDK_OTHER)
                && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> contacts = data.getStringArrayListExtra("contacts");
            if (contacts != null && !contacts.isEmpty()) {
                mWebView.submitToServer(BPlusCWebView.Actions.addContact, contacts);
            }
        }
        else if (resultCode == 2) {
            refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped before the WebView is destroyed, and both happen before
        // super.onDestroy.
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }
}
