/*
 * A FrameLayout for the main screen's web page, stacking a RefreshingWebView, a top progress bar
 * and a clickable cover layer in that order. mWebViewClient routes link clicks: SMS links open the
 * messaging app and links with START_SIMPLE_PAGE_TAG load in place. tel: links are dropped, and
 * all other links open in CommonWebPage. mHasCanceled and mNeedRefresh decide in loadUrlFirst
 * whether showing the page loads it. The constructor registers a broadcast receiver, and clear
 * unregisters it and releases the menu panel, the dialog and the WebView.
 */
package com.obletec.bplusc.web;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StatisticsUtil;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.DisplayUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.mirotra.client.R;

/**
 * 描述：主界面的书城页（第1页）。页面经JSWebView载入（带令牌、请求头和cookie），本页导航（地址带ftl_isTab=1）
 * 在本页打开，其余链接在CommonWebPage中打开；载入失败显示本地错误页。菜单键弹出菜单：刷新、切换用户、检查更新、日夜间。
 */
public class MainWebPage extends FrameLayout {
    final Activity mParent;

    final JSWebView mWebView;

    String mUrl;

    /** 未在载入或载入出错时为true */
    boolean mHasCanceled = true;

    /**
     * When true, the next loadUrlFirst reloads without cache; every loadUrl resets it to false.
     */
    boolean mNeedRefresh = false;

    final boolean mIsFromPersonalPage;

    final boolean mIsNewsPaperChannel;

    String mBottomNavigationTabTag = "TAB_TAG_READ";

    CenterMenuPanel mCenterMenuPanel;

    final RefreshLoginCallback mRefreshAgent = new RefreshLoginCallback(this);

    CheckUpdatePresenter mCheckUpdatePresenter;

    final UpdateCheckHandler mCheckUpdateHandler = new UpdateCheckHandler(this);

    /** 检查更新得到的新版本地址 */
    String sendURL;

    private final WebRefreshReceiver mReceiver = new WebRefreshReceiver(this);

    private final ProgressBarImplBlock mProgressBar;

    /** 解绑等操作进行时盖住页面的层 */
    private final PageLayerView3 mLayerView;

    private LoadingDialog mProgressDialog;

    private WindowManager mWindowManager;

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Finds "sms:" anywhere in the URL and passes the text after it as the smsto: target,
            // so "sms:12345" opens the composer addressed to 12345.
            if (url.indexOf("sms:") != -1) {
                mParent.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                        + url.substring(url.indexOf("sms:") + 4))));
            }
            else if (url.contains(JSWebView.START_SIMPLE_PAGE_TAG)) {
                loadUrl(url, false);
            }
            else if (!url.contains("tel:")) {
                Intent intent = new Intent(mParent, CommonWebPage.class);
                intent.putExtra("URL", url);
                mParent.startActivity(intent);
            }
            // Returning true for every URL means the WebView never follows a link on its own; each
            // branch above has to do any loading itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only a load started through loadUrl hides the cover here; after an error
            // mHasCanceled is already true, and onReceivedError has hidden the cover itself.
            if (!mHasCanceled) {
                hideLoadingHint();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mHasCanceled = true;
            // Replaces the failed page with a local error document based at the asset error.html,
            // so its relative resources resolve; mHasCanceled stays true, so the next loadUrlFirst
            // tries again.
            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPage(mParent, failingUrl),
                    "text/html", "utf-8", null);
            hideLoadingHint();
        }
    };

    public MainWebPage(Activity parent, String url, boolean isFromPersonalPage, boolean isNewsPaperChannel) {
        super(parent);
        mParent = parent;
        mUrl = url;
        mIsFromPersonalPage = isFromPersonalPage;
        mIsNewsPaperChannel = isNewsPaperChannel;
        mWebView = new RefreshingWebView(this, parent);
        mWebView.setWebViewClient(mWebViewClient);
        // Its constructor installs the WebChromeClient that drives the bar, so the bar works
        // without further wiring.
        mProgressBar = new ProgressBarImplBlock(parent, mWebView);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mProgressBar.getProgressBar());
        // Added last, so it sits above the WebView and the progress bar; because it is clickable,
        // it takes the touches meant for the page while it is visible.
        mLayerView = new PageLayerView3(this, parent);
        mLayerView.setBackgroundColor(ThemeColors.getColor(R.color.background_color_oct));
        mLayerView.setClickable(true);
        mLayerView.setVisibility(View.GONE);
        addView(mLayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The action strings include the package name, so senders must use exactly these strings;
        // clear must run before the parent activity is destroyed to unregister the receiver.
        IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.mirotra.client");
        filter.addAction("NEWSPAPER_TAB_URL_AVAILABLEcom.mirotra.client");
        filter.addAction("PERSONAL_PAGE_BIND_BROADCASTcom.mirotra.client");
        filter.addAction("VOICESEARCH");
        parent.registerReceiver(mReceiver, filter);
    }

    /**
     * 显示本页时调用：force或有待刷新时不用缓存重载，还没载成过时载入，否则不动
     */
    public void loadUrlFirst(boolean force) {
        // On the first show, mHasCanceled is true and nothing is pending, so the page loads with
        // cache. A later show after a successful load does nothing, while force always reloads
        // without cache.
        if (force || mNeedRefresh) {
            loadUrl(mUrl, true);
        }
        else if (mHasCanceled) {
            loadUrl(mUrl, false);
        }
    }

    /**
     * Marks the page as loading before handing off, so onPageFinished hides the cover and
     * loadUrlFirst does not load the page again.
     */
    final void loadUrl(String url, boolean clearCache) {
        mUrl = url;
        mHasCanceled = false;
        mNeedRefresh = false;
        mWebView.loadUrl(url, clearCache);
    }

    /**
     * Changes only the remembered URL; the page uses it at the next refresh or when loadUrlFirst
     * decides to load.
     */
    final void setUrl(String url) {
        mUrl = url;
    }

    public void refresh() {
        loadUrl(mUrl, true);
    }

    public void stopLoading() {
        mWebView.stopLoading();
    }

    /** 主界面销毁时释放 */
    public void clear() {
        // Must run only once, because a second unregisterReceiver on the same receiver throws
        // IllegalArgumentException; the WebView is destroyed last and cannot load afterwards.
        mParent.unregisterReceiver(mReceiver);
        if (mCenterMenuPanel != null) {
            mCenterMenuPanel.release();
        }
        dismissDialog();
        mWebView.destroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the MENU key-down is consumed; the matching key-up still goes through the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            showMenu();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** 菜单：登录或注销（切换用户）、刷新、日夜间、检查更新 */
    private void showMenu() {
        // Dismisses any earlier panel first, so repeated presses do not stack panels in the window
        // manager.
        if (mCenterMenuPanel != null) {
            mCenterMenuPanel.dismiss();
        }
        ToolbarMenuConfig config = new ToolbarMenuConfig();
        boolean login = LoginModel.isAuthenticated();
        // Picks one of four menu sets by night mode and login state: night and logged in gives
        // 193, night and guest 191, day and logged in 192, day and guest 190.
        config.loadMenu(AppConfig.isNightMode() ? (login ? 193 : 191) : (login ? 192 : 190));
        mCenterMenuPanel = new CenterMenuPanel(mParent, config.getIconIds(), config.getTitleIds(), config.getActionCodes());
        mCenterMenuPanel.setOnMenuClickListener(new CenterMenuClickListener(this));
        mWindowManager = mParent.getWindowManager();
        mCenterMenuPanel.attachTo(mWindowManager);
        // Full screen width and content height, placed as an application panel over the activity
        // window and anchored bottom-centre by the gravity below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(DisplayUtil.getScreenWidth(mParent),
                WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER,
                PixelFormat.TRANSPARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mWindowManager.addView(mCenterMenuPanel, lp);
    }

    final void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mParent);
        }
        mProgressDialog.show();
    }

    final void dismissDialog() {
        // Does nothing when the dialog was never created or is already hidden, so clear can call
        // it unconditionally.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** 有新版本：1为强制更新，其他为可选更新 */
    final void startUpgradeView(int type) {
        // UpgradeDialog.showing prevents a second upgrade dialog while one is open. sendURL must
        // be set before this call, and only type 1 passes true.
        if (!UpgradeDialog.showing) {
            new UpgradeDialog(mParent, sendURL, type == 1).show();
        }
    }

    final void showLoadingHint() {
        mLayerView.setVisibility(View.VISIBLE);
    }

    final void hideLoadingHint() {
        mLayerView.setVisibility(View.GONE);
    }

    /**
     * These methods each report one menu action to StatisticsUtil under a fixed event id, with the
     * caller's tag as the label.
     */
    final void startEventForRefresh(String tag) {
        StatisticsUtil.onEvent(mParent, "menu_refresh", tag);
    }

    final void startEventForSwitchUser(String tag) {
        StatisticsUtil.onEvent(mParent, "menu_switch_user", tag);
    }

    final void startEventForCheckRefresh(String tag) {
        StatisticsUtil.onEvent(mParent, "menu_check_update", tag);
    }

    final void startEventForNight(String tag) {
        StatisticsUtil.onEvent(mParent, "menu_night", tag);
    }

    final void startEventForDay(String tag) {
        StatisticsUtil.onEvent(mParent, "menu_day", tag);
    }

    final void startTrackOnEvent(String eventId, String label) {
        StatisticsUtil.onEvent(mParent, eventId, label);
    }
}
