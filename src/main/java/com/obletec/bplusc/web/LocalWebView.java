/*
 * A FrameLayout page that shows one WebView loading files from the app's asset folder and fits the
 * MainScreenPage lifecycle. The WebView is built once in the constructor. Each onResume reloads
 * the stored path with the cache cleared, and onDestroy destroys the WebView and drops the
 * reference, after which loads do nothing. Most of the other MainScreenPage callbacks are empty.
 */
package com.obletec.bplusc.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreenPage;

import java.util.HashMap;

public class LocalWebView extends FrameLayout implements MainScreenPage{

    private Context mParent;

    private WebView mWebView;

    /**
     * mUrl holds a path relative to the asset folder, not a full URL; loadUrl adds the prefix and
     * onResume reuses the path.
     */
    private String mUrl;

    @SuppressWarnings("unused")
    private HashMap mDataMap;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;
    
    public LocalWebView(Context parent, String url) {
        super(parent);
        mParent = parent;
        mUrl = url;
        this.initData();
        this.initView();
    }
    
    public LocalWebView(Context parent, String url,ITitleCallBack iTitleCallBack) {
    	super(parent);
        mParent = parent;
        mUrl = url;
        this.initData();
        this.initView();   
    }

    private void initData() {

    }
    
    private void initView() {
    	mWebView = new WebView(mParent);
    	// Both the WebView and its wrapping container fill their parent.
    	mWebView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	
    	FrameLayout webViewContainer = new FrameLayout(mParent);
    	webViewContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	webViewContainer.addView(mWebView);
    	
    	// setLayerType exists from API 11 on; on those versions the WebView is drawn with a
    	// software layer.
    	if (Build.VERSION.SDK_INT >= 11) {
			if (mWebView != null) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
        }
    	
    	addView(webViewContainer);
    }

    public void loadUrl(String url, boolean needClearCache) {
        mUrl = url;
        if (mWebView != null) {
            if (needClearCache) {
                // Passing true also removes the cached files on disk, not just those in memory.
                mWebView.clearCache(true);
            }
            WebSettings webSet = mWebView.getSettings();
            // The cache mode is set on every call. LOAD_CACHE_ELSE_NETWORK uses cached resources
            // when they exist, even expired ones.
            webSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.loadUrl("file:///android_asset/" + url);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Every resume clears the cache and reloads, so the page state is not kept across a pause
        // and resume.
        loadUrl(mUrl, true);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            // Setting the field to null after destroy makes later loadUrl calls skip the WebView
            // instead of using a destroyed one.
            mWebView = null;
        }
    }

    /**
     * Always reports not resumed; setResumed stores nothing.
     */
    public boolean hasResumed() {
        return false;
    }

    @Override
    public void setResumed(boolean resumed) {
    }

    @Override
    public void sendRequest() {
    }

    public boolean requestFocusComb() {
        return false;
    }

    public void requestLayoutComb() {
    }

    @Override
    public void updatePageVariables(HashMap hashMap) {
    }

    @Override
    public void savePageVariables() {
    }

}
