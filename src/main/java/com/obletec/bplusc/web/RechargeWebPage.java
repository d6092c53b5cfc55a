/*
 * Hosts a WebView for a recharge flow: the start URL comes from the intent, a stored default or a
 * description request, gets a tracking parameter appended, and is loaded through loadUrl with a
 * 45-second one-shot timeout. The WebViewClient callbacks, the timeout handler and loadUrl share
 * the flags mHasCanceled and mHasEverSucceeded: loadUrl clears the cancel flag, the first page
 * finish or resource load counts as success, hides the loading hint and stops the timer, and any
 * error or timeout sets the flag and shows the local error.html asset. A broadcast receiver
 * handles refresh requests, city changes and incoming SMS, passing any extracted code into the
 * page through an escaped javascript: URL. The back and menu keys either run the page's go-back
 * script or open an overlay menu panel, and the page's JS callbacks or child activities can close
 * the activity with result 4.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.network.CarrierInfo;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.view.ErrorDialog;
import com.obletec.bplusc.login.ResendCallback;
import com.obletec.bplusc.presenter.DescriptionPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.presenter.parser.DescriptionParser;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.WebPageCallbacks;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.SmsCodeParser;
import com.obletec.bplusc.util.StatisticsUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.DisplayUtil;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.mirotra.client.R;
import com.stonesun.mandroid.itf.CPlusBJsInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Web page used for recharging.
 */
public class RechargeWebPage extends CMActivity implements
        WebPageCallbacks, JSWebView.JsObserver {

    /**
     * {@link WebView} for the web browser
     */
    JSWebView mWebView;

    /**
     * {@link ProgressBarImplBlock} for showing progress
     */
    ProgressBarImplBlock mProgressBar;

    /**
     * Timeout value for internal Timer
     */
    private final int TIME_OUT_DELAY = 45000;

    /**
     * {@link Timer} for the page load timeout
     */
    private Timer mTimer;

    /**
     * {@link TimeoutTask} for the page load timeout
     */
    private TimeoutTask mTimeoutTask;

    /**
     * Set on back key down and checked on key up, so a back release whose press this activity
     * never saw is ignored.
     */
    private boolean mIsKeyDown = false;

    /**
     * mUrl is the page that refresh and resume reload; onPageFinished updates it only with http
     * pages that are neither a login page nor the error page, so a reload never lands on
     * error.html.
     */
    String mUrl, mTitleText;

    /**
     * Starts true, meaning no load is active, so the first onResume performs the initial load;
     * loadUrl clears it, and errors, SSL errors and the timeout set it, which makes the later
     * finish and resource events of the error page count as nothing.
     */
    boolean mHasCanceled = true;
    
    /**
     * Set by the refresh broadcast so the next onResume reloads with session storage cleared.
     */
    boolean mNeedRefresh = false;
    
    /**
     * True once the current load has produced a finished page or resource; back handling calls
     * finish() while it is false.
     */
    boolean mHasEverSucceeded = false;
    
    private PullRefreshLayout mPullRefreshView;
    
    private FrameLayout mPageContentLayout;
    
    private LogionLoadingHintView mLogionLoadingHintView;

    /**
     * Assigned in onCreate and cleared in onDestroy, so getInstance() returns null whenever no
     * page is alive.
     */
    private static RechargeWebPage mSelf;
    
    private DescriptionPresenter mGetDescriptionsPresenter;  
    
    /**
     * {@link WebView} client
     */
    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The text after the first "sms:" becomes the recipient, e.g. "sms:123" becomes
            // "smsto:123", and the system SMS composer is started instead of navigating.
            if (url.indexOf("sms:") != -1) {
                Uri smsUri = Uri.parse("smsto:"
                        + url.substring(url.indexOf("sms:") + 4));
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                startActivity(smsIntent);
            } else if (url.contains("tel:")) {
                // tel: links are ignored
            } else if (url.contains("http://m.portal.example")) {
                // URLs on this portal host are not opened; the local error page is shown in their
                // place.
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        ErrorMessages.readAsset(RechargeWebPage.this,
                                "error.html"), "text/html",
                        "utf-8", null);
            } else {
                // Other URLs go through loadUrl so each navigation clears the cancel flag and gets
                // timeout cover; returning true stops the WebView from also loading it itself.
                RechargeWebPage.this.loadUrl(url, false);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            mProgressBar.startLoad();
            // Reaching about:blank closes the activity.
            if (url.contains("about:blank")) {
                finish();
            } else if (!mHasCanceled) {
                // Only while a load is active; startTimeoutTimer keeps an existing timer, so
                // redirects do not extend the 45 s deadline.
                startTimeoutTimer();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Skipped after a cancel, so the finish of the error page itself is not counted as
            // success.
            if (!mHasCanceled) {
            	mHasEverSucceeded = true;
                pullRefreshFinish(true);
                mTitleText = view.getTitle();
                // Empty and about:blank titles keep the previous title bar text.
                if (null != mTitleText && !mTitleText.equals("")
                        && !mTitleText.equals("about:blank")) {
                    setTitleBarText(mTitleText);
                }
                if (null != mWebView) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                hideLogionLoadingHintView();
                // The lowercase "http" check also admits https pages.
                if (null != url && url.toLowerCase().startsWith("http")
                        && !url.toLowerCase().contains("login.jsp") && !url.endsWith("error.html")) {
                    mUrl = url;
                }
                stopTimeoutTimer();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // The certificate error is refused, so the load stops and the same error handling as
            // onReceivedError follows.
            handler.cancel();

            // Marking the load cancelled before loading error.html keeps that asset's own
            // callbacks from reporting success.
            mHasCanceled = true;
            mHasEverSucceeded =false;
            pullRefreshFinish(false);

            if (null != mWebView) {
                mWebView.setVisibility(View.VISIBLE);
            }
            // The asset base URL lets relative references inside error.html resolve against the
            // app assets.
            view.loadDataWithBaseURL(
                    "file:///android_asset/error.html",
                    ErrorMessages.readAsset(RechargeWebPage.this,
                            "error.html"), "text/html",
                    "utf-8", null);
            // Background is set so the error page area uses the theme colour while it renders.
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {

            // Same steps as the SSL case: cancel, reset success, stop the pull animation, then
            // show the error asset.
            mHasCanceled = true;
            mHasEverSucceeded =false;
            pullRefreshFinish(false);

            if (null != mWebView) {
                mWebView.setVisibility(View.VISIBLE);
            }
            view.loadDataWithBaseURL(
                    "file:///android_asset/error.html",
                    ErrorMessages.readAsset(RechargeWebPage.this,
                            "error.html"), "text/html",
                    "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // The first valid resource URL during an active load already ends the timeout and
            // hides the hint, so the 45 s limit only covers the wait for the first response.
            if (!mHasCanceled && StringUtils.isValidUrl(url)) {
            	mHasEverSucceeded = true;
                pullRefreshFinish(true);
                if (null != mWebView) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }
    };

    /**
     * Handler for the page load timeout
     */
    Handler mTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread whose looper this Handler was created with, letting the timer
            // thread reach the UI through a message.
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            stopTimeoutTimer();
            // mWebView is null after onDestroy; a late timeout then only hides the hint.
            if (null != mWebView) {
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadDataWithBaseURL("file:///android_asset/error.html",
                        ErrorMessages.readAsset(RechargeWebPage.this, "error.html"), "text/html", "utf-8", null);
                mWebView.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            }
            hideLogionLoadingHintView();
        }
    };

    /**
     * receiver for refresh, change city and SMS received actions
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Refresh broadcast: a pending login flag is just cleared; a session timeout reloads
            // the success URL with session storage cleared; otherwise the reload waits for
            // onResume.
            if ("WEB_VIEW_REFRESH_ACTIONcom.mirotra.client".equals(action)) {
                if(mWebView.mLoginB){
                    mWebView.mLoginB = false;                		
                } else if (mWebView.sessionOut) { 
                    mNeedRefresh = true;
                    mWebView.sessionOut = false;
                    // With no success URL the method returns here, leaving mNeedRefresh set so
                    // onResume reloads mUrl instead.
                    if (null == mWebView.getSuccessUrl()
                            || mWebView.getSuccessUrl().equalsIgnoreCase("")) {
                        return;
                    }
                    RechargeWebPage.this.loadUrl(mWebView.getSuccessUrl(), true);
                } else {
                    mNeedRefresh = true;                      
                }
            } else if ("CHANGE_CITY_REFRESH_ACTIONcom.mirotra.client".equals(action)) {
                    // A city change reloads at once with session storage cleared.
                    refresh();
            } else if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
                Logger.log("RechargeSms", "[RechargeWebPage] receiver BroadcastConst.SMS_RECEIVED_ACTION");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // When startSMSReceiver supplied no sender, carrier type 1 picks MOBILE_NUM
                    // and any other type picks UNICOM_NUM.
                    if (callingNum == null) {
                        CarrierInfo.load();
                        if (1 == CarrierInfo.getCarrierType()){
                            callingNum = MOBILE_NUM;
                        } else {
                            callingNum = UNICOM_NUM;
                        }
                    }
                    if (featureStr == null) {
                        featureStr = DEFAULT_FEATURE;
                    }
                    // An empty result means no matching code was found in the message.
                    String identifyingCode = SmsCodeParser.extractVerificationCode(bundle,callingNum,featureStr);
                    Logger.log("RechargeSms", "[RechargeWebPage] receiver identifyingCode = "+ identifyingCode);

                    if (!"".equals(identifyingCode)) {
                        // The code is escaped before being embedded in the quoted JavaScript
                        // argument.
                        mWebView.loadUrl("javascript:nzmAutoEnter('" + toJsStringContent(identifyingCode) + "')");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mSelf = this;
        setContentView(R.layout.common_simple_page_layout);
        // Result 2 is the default; the charge-complete paths replace it with 4.
        setResult(2);
        // initView must also run before any load, since loadUrl does nothing while mWebView is
        // null.
        initData();
        initView();
        try {
            // The constant is looked up by reflection; if it is missing or inaccessible the
            // exception is swallowed and the window flags stay unchanged.
            Field mField = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            getWindow().addFlags(mField.getInt(null));
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    private void initData() {
        getIntentData();
        // Registered here and unregistered in onDestroy; the SMS action lets the page receive
        // verification codes.
        IntentFilter intentFilter = new IntentFilter(
                "WEB_VIEW_REFRESH_ACTIONcom.mirotra.client");
        intentFilter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.mirotra.client");
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * get intent data
     */
    private void getIntentData() {
        // Fallback order: intent extra, then the stored default, then an asynchronous description
        // request.
        mUrl = getIntent().getStringExtra("URL");
        if (StringUtils.isEmpty(mUrl)) {
        	// When no URL is known yet, the request is sent and the method returns; handleResult
        	// appends the tracking parameter later.
        	mUrl = DescriptionParser.getDefaultUrl();
        	if (StringUtils.isEmpty(mUrl)) {
        		sendGetDescriptions();
        		return;
        	}
        }
        // Appends CODE_IN_FSRC: "a/p" becomes "a/p?fsrc=3", "a/p?x=1" becomes "a/p?x=1&fsrc=3",
        // and "a/p?" becomes "a/p?fsrc=3"; any URL containing "fsrc" at all is left as is.
        if (null != mUrl && !mUrl.contains("fsrc")) {// 没有包含统计ID
            if (!mUrl.contains("?")) {
                mUrl += "?" + CODE_IN_FSRC;
            } else {
                if (!mUrl.endsWith("?")) {
                    mUrl += "&" + CODE_IN_FSRC;
                } else {
                    mUrl += CODE_IN_FSRC;
                }
            }
        }
    }

    /**
     * initial view
     */
    private void initView() {
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        // The anonymous subclass routes the WebView's own refresh requests to this page's
        // refresh().
        mWebView = new JSWebView(this) {

            @Override
            protected void refreshView() {
                RechargeWebPage.this.refresh();
            }
        };
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(webViewParams);
        mWebView.setBackgroundColor(ThemeColors
                .getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setJsObserver(this);
        FrameLayout webFrame = new FrameLayout(this);
        FrameLayout.LayoutParams webFrameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webFrame.setLayoutParams(webFrameParams);
        
        // The progress bar is tied to the WebView, and its chrome client is reused by the
        // statistics JS interface below.
        mProgressBar = new ProgressBarImplBlock(RechargeWebPage.this, mWebView);
        webFrame.addView(mWebView);
        webFrame.addView(mProgressBar.getProgressBar());
        StatisticsUtil.init();
        // StatisticsUtil.init() runs first so that the enabled flag is current.
        if (StatisticsUtil.enabled) {
            new CPlusBJsInterface(this,
                    mWebView,mProgressBar.mWebChromeClient);
        }
        
        // The pull layout wraps the frame and calls back into this activity's pullRefreshStart.
        mPullRefreshView = new PullRefreshLayout(this, webFrame,
                mWebView, this); 
        
        mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater
                .from(this).inflate(R.layout.logion_loading_data_hint, null);
        mPageContentLayout.addView(mPullRefreshView);
        // The WebView stays invisible under the loading hint until the first success, error or
        // timeout makes it visible and removes the hint.
        mWebView.setVisibility(View.INVISIBLE);
        mPageContentLayout.addView(mLogionLoadingHintView);
    }

    @Override
    public void onBackClickListener() {
        // finish() is requested when offline or when nothing has loaded, and the page's go-back
        // script is then loaded after these checks in every case.
        if (!NetworkManager.getInstance().isConnected()) {
            finish();
        }
        if(!mHasEverSucceeded) {
            finish();
        }
        String method = mWebView.getJavaScript(CHARGETOWAPPRESSGOBACK);
        mWebView.loadUrl(JS_HEAD_STRING + method);
    }

    /**
     * load url
     * 
     * @param url
     * @param clearSession
     */
    final void loadUrl(String url, boolean clearSession) {
        // After onDestroy mWebView is null and the call does nothing.
        if (null != mWebView) {
            // The timer starts before the flag is cleared; an already running timer is kept, so
            // back-to-back loads share one deadline.
            startTimeoutTimer();
            mHasCanceled = false;
            mNeedRefresh = false;  
            if (clearSession) {
                // Runs the current page's clearSessionStorage function before the new URL is
                // requested.
                mWebView.loadUrl("javascript:clearSessionStorage()");
            }
            // Every load bypasses the cache.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.loadUrl(url);
        }
    }

    /**
     * refresh the current page
     */
    public void refresh() {
        loadUrl(mUrl, true);
    }

    /**
     * hide logion loading hint
     */
    final void hideLogionLoadingHintView() {
        if (null != mLogionLoadingHintView) {
            mLogionLoadingHintView.hide();
            // Removing the hint from the layout stops it from covering the WebView; later calls
            // only repeat the hide on a detached view.
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

    /**
     * start time out timer for the Timeout protection
     */
    final void startTimeoutTimer() {
        // Only one one-shot timer exists at a time; it fires TimeoutTask once after 45000 ms.
        if (null == mTimer) {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * stop time out timer
     */
    final synchronized void stopTimeoutTimer() {
        // A cancelled Timer cannot be reused, so the field is nulled to let the next start create
        // a new one.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        if (null != mUrl) {
            // Resume reloads with cleared session storage after a refresh request, or plainly when
            // no load is active, which includes the initial load and any failed or timed-out load;
            // a successfully loaded page is left alone.
            if (mNeedRefresh) {
                loadUrl(mUrl, true);
            } else if (mHasCanceled) {
                loadUrl(mUrl, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause(); 
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver and timer are released first, so neither an SMS nor TimeoutTask can post to
        // this page after the WebView is destroyed.
        unregisterReceiver(mBroadcastReceiver);

        stopTimeoutTimer();
        mWebView.stopLoading();
        mWebView.destroy();
        mWebView = null;
        if (mCenterMenuPanel != null) {
            mCenterMenuPanel.dismiss();
        }
        mSelf = null;
    }

    CenterMenuPanel mCenterMenuPanel;
    private ToolbarMenuConfig mCenterMenuItem;
    private WindowManager wm;
    private WindowManager.LayoutParams lp;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu key down builds a new panel each time and attaches it only if it has no parent; the
        // event is consumed, and all other keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            setCenterMenuPanel();
            if (mCenterMenuPanel.getParent() == null) {
                this.wm.addView(mCenterMenuPanel, lp);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    private void setCenterMenuPanel() {
        // Any old panel is dismissed and dropped first, so the block below always runs.
        if (null != mCenterMenuPanel) {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }

        if (mCenterMenuPanel == null) {
            mCenterMenuItem = new ToolbarMenuConfig();

            if (!AppConfig.isNightMode()) {
                // The menu layout depends on the current night mode.
                mCenterMenuItem.loadMenu(77);
            } else {
                mCenterMenuItem.loadMenu(91);
            }

            mCenterMenuPanel = new CenterMenuPanel(this,
                    mCenterMenuItem.getIconIds(),
                    mCenterMenuItem.getTitleIds(),
                    mCenterMenuItem.getActionCodes());
            mCenterMenuPanel.setVisibility(View.VISIBLE);

            wm = getWindowManager();
            mCenterMenuPanel.attachTo(wm);

            // Screen-width application panel, bottom-centred, with a transparent pixel format.
            lp = new WindowManager.LayoutParams(
                    DisplayUtil.getScreenWidth(this),
                    WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            mCenterMenuPanel.setOnMenuClickListener(mPopupMenuClickListener);
        }
    }

    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked item's tag carries its action code: 0 dismisses and reloads, 46 toggles
            // night mode, and any other code is ignored.
            switch (Integer.parseInt(view.getTag().toString())) {
            case 0: {
                mCenterMenuPanel.dismiss();
                refresh();
                break;
            }
            case 46: {
                // The mode is read before toggling, so the tracked event names the mode being
                // switched to.
                boolean isnight = AppConfig.isNightMode();
                if (StatisticsUtil.enabled) {
                    if (!isnight) {
                        RechargeWebPage.this.startTrackOnEvent("my_menu_night",
                                "");
                    } else {
                        RechargeWebPage.this.startTrackOnEvent("my_menu_day",
                                "");
                    }
                }

                mCenterMenuPanel.dismiss();
                if (!isnight) {
                    NightModeManager.getInstance().enableNightMode();
                    AppConfig.setNightMode(true);
                } else {
                    NightModeManager.getInstance().disableNightMode();
                    AppConfig.setNightMode(false);
                }
                break;
            }
            default:
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Key down only records the press; the back handling runs on key up.
            mIsKeyDown = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mIsKeyDown) {
                mIsKeyDown = false;
                // Same steps as onBackClickListener: finish() is requested when offline or nothing
                // has loaded, then the go-back script is run.
                if (!NetworkManager.getInstance().isConnected()) {
                    finish();
                }
                if(!mHasEverSucceeded) {
                    finish();
                }
                String method = mWebView.getJavaScript(CHARGETOWAPPRESSGOBACK);
                mWebView.loadUrl(JS_HEAD_STRING + method);
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void pullRefreshStart() {
        refresh();
    }
    
    /**
     * Stops the pull animation for either outcome; the argument does not change what happens.
     */
    public void pullRefreshFinish(boolean succeeded) {
        if(null != mPullRefreshView) {
        	mPullRefreshView.finishRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Child result 2 reloads the page; result 3 is passed on as result 4 and the activity
        // closes.
        if (resultCode == 2) {
            refresh();
        } else if (resultCode == 3) {
            setResult(4);
            finish();
        }
    }

    @Override
    public void handleJSCallback(BPlusCWebView.Actions action, Bundle actionData) {
        // Only continueTasksAfterCharge acts: result 4 is set and the activity closes; other
        // actions are ignored.
        switch (action) {
            case continueTasksAfterCharge:
                setResult(4);
                finish();
                break;
            default:
                break;
        }
    }

    public static final String MOBILE_NUM = "10600001";
    public static final String UNICOM_NUM ="10600002000";
    public static final String DEFAULT_FEATURE = "\uff1a";
    /**
     * Sender and feature text come from startSMSReceiver; the SMS receiver fills in defaults when
     * they are null.
     */
    String callingNum;
    private String calledNum;
    String featureStr;

    public static RechargeWebPage getInstance(){
        return mSelf;
    }

    /**
     * The page's nzmAutoEnter is first called with an empty string; map keys that are absent leave
     * the fields null, so the receiver's defaults apply.
     */
    public void startSMSReceiver(HashMap paramMap){
        mWebView.loadUrl("javascript:nzmAutoEnter('')");
        if(paramMap != null) {
            callingNum = (String)paramMap.get("callingNum");
            calledNum = (String)paramMap.get("calledNum");
            featureStr = (String)paramMap.get("featureStr");
        }
        Logger.log("RechargeSms", "[RechargeWebPage] startSMSReceiver callingNum = " + callingNum + " , calledNum = " + calledNum + " , featureStr = "+ featureStr);
    }
    
    /**
     * Requests a single description key; the presenter is created once, reused, and reports back
     * through mHandleResultHandlerSelf.
     */
    final void sendGetDescriptions() {
        Bundle data = new Bundle();
        ArrayList<String> keyList = new ArrayList<String>();
        keyList.add("pub_rechargeable_bc_id");        
        data.putStringArrayList("keys", keyList);

        if (null == mGetDescriptionsPresenter) {
            mGetDescriptionsPresenter = new DescriptionPresenter(mHandleResultHandlerSelf);
        }
        mGetDescriptionsPresenter.sendRequest(data);
    }
    
    /**
     * msg.what is passed as the result type and msg.obj as the result object.
     */
    public Handler mHandleResultHandlerSelf = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            // arg1 carries the error code, which handleResult() receives as errorCode.
            handleResult(String.valueOf(msg.arg1), msg.what, msg.obj);
		}    	
    };
    
    ResendCallback _callBack = new ResendCallback() {

        @Override
        public void resendRequest(boolean resend) {
        	// Retry sends the request again; cancelling closes the page.
        	if (resend) sendGetDescriptions(); else doCancel();
        }

        public void doCancel() {
            finish();
        }
    };
    
    /**
     * Error code "0" loads the returned URL with the tracking parameter appended unless "fsrc=" is
     * present, or shows a toast and closes when the key is missing; "7071" opens at most one error
     * dialog with the retry callback; any other code shows a toast and closes.
     */
    public void handleResult(String errorCode, int type, Object object) {
        DescriptionResult result = (DescriptionResult) object;
        if ("0".equals(errorCode)) {
            DescriptionParser parser = new DescriptionParser();
            mUrl = parser.getDescriptions(result).get("pub_rechargeable_bc_id");
            if (null != mUrl) {
                if (mUrl.contains("fsrc=")) {
                    // 已包含统计ID
                } else if (!mUrl.contains("?")) {
                    mUrl += "?" + CODE_IN_FSRC;
                } else {
                    if (!mUrl.endsWith("?")) {
                        mUrl += "&" + CODE_IN_FSRC;
                    } else {
                        mUrl += CODE_IN_FSRC;
                    }
                }
                loadUrl(mUrl, true);
            } else {
            	Toast.makeText(this, getString(R.string.webview_get_url_fail), Toast.LENGTH_LONG).show();
            	finish();
            }
        } else if ("7071".equals(errorCode)) {
            if (!ErrorDialog.isShowing(this)) {
                ErrorDialog dialog = new ErrorDialog(this);
                dialog.show("7071", _callBack);
            }
        } else {
            Toast.makeText(this, getString(R.string.webview_get_url_fail), Toast.LENGTH_LONG).show();
        	finish();
        }
    }
    
    /**
     * The result text is escaped before being passed to the page's SmsSendResults function.
     */
    public void SmsSendResultsToWap(String resultInfo) {
    	mWebView.loadUrl("javascript:SmsSendResults('" + toJsStringContent(resultInfo) + "')");
    }

    /**
     * Encodes a value as the content of a single-quoted JavaScript string
     * inside a javascript: URL, escaping every non-alphanumeric character.
     */
    private static String toJsStringContent(String value) {
        // A null value becomes the text "null".
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Pads to four hex digits, e.g. "27" becomes "0027"; a char is a single UTF-16
                // unit, so it never needs more than four.
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Timer task that reports a page load timeout to the page's timeout handler
     */
    static class TimeoutTask extends TimerTask {

        /**
         * Holds the activity until the task runs or its timer is cancelled.
         */
        private final RechargeWebPage mActivity;

        TimeoutTask(RechargeWebPage activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message and lets mTimeoutHandler do the
            // UI work.
            mActivity.mTimeoutHandler.obtainMessage().sendToTarget();
        }
    }
    
	// Constants
    private static final String CODE_IN_FSRC = "fsrc=3";
    private static final String JS_HEAD_STRING = "javascript:";
    /**
     * Script name looked up through JSWebView.getJavaScript and run after JS_HEAD_STRING when back
     * is pressed.
     */
    private static final String CHARGETOWAPPRESSGOBACK = "c2b_pressGoBack.js";
}
