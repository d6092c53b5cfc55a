/*
 * Process-wide singleton that keeps the main screen's login and refresh flags and reaches the live
 * main activity through LocalMainActivity.getInstance(); each method that needs the activity does
 * nothing when that returns null. init records the current login state. setLoginState marks a
 * change, and notifyLoginState turns a pending change into needRefresh plus an immediate shelf
 * reload. The login, token and network events only raise needRefresh, which refresh() clears after
 * reloading both the shelf and the web page. handleWakeupIntent sets wakeupLaunch so that the next
 * onResult returns to the home tab once, and release drops the singleton.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.login.LoginModel;

/**
 * 描述：主界面与书架之间的协调：登录状态变了以后书架和阅读页重新载入（needRefresh），登录后从云端载入书架，
 * 短信唤醒带来的内容打开后回到相应的页，书架的首次提示。
 */
public final class BookshelfController {
    /** 短信唤醒的内容的请求码 */
    private static final int REQUEST_WAKEUP = 1;

    private static BookshelfController instance;

    /** 登录状态变了，依赖登录的页面待重新载入 */
    public boolean needRefresh;

    /** 1已登录，-1未登录 */
    private int loginState;

    /**
     * Set by setLoginState when the new state differs from the recorded one; cleared by init and
     * by notifyLoginState.
     */
    private boolean stateChanged;

    /**
     * True from handleWakeupIntent until the first onResult, onNormalLaunch or release, so only a
     * result that follows a wakeup launch moves the main screen to its home tab.
     */
    private boolean wakeupLaunch;

    private BookshelfController() {
    }

    public static synchronized BookshelfController getInstance() {
        if (instance == null) {
            instance = new BookshelfController();
        }
        return instance;
    }

    /** 主界面建立时：记下当前的登录状态 */
    public void init() {
        // 1 and -1 are the values setLoginState compares against.
        loginState = LoginModel.isAuthenticated() ? 1 : -1;
        stateChanged = false;
        needRefresh = false;
    }

    public void setLoginState(int state) {
        // Only a real change flags stateChanged: after init records 1, calling setLoginState(1)
        // leaves it false, and a later setLoginState(-1) sets it.
        if (state != loginState) {
            loginState = state;
            stateChanged = true;
        }
    }

    /** 登录状态变了时：书架马上重新载入，阅读页等下次显示 */
    public void notifyLoginState() {
        if (stateChanged) {
            stateChanged = false;
            needRefresh = true;
            refreshBookshelf();
        }
    }

    public void onLoginSuccess() {
        needRefresh = true;
    }

    /** 会话失效：停下书架的载入 */
    public void onTokenExpired() {
        if (ShelfSyncManager.isRunning()) {
            ShelfSyncManager.sInstance.stop();
        }
        needRefresh = true;
    }

    public void onNetworkChanged() {
        needRefresh = true;
    }

    /** 书架从数据库重新载入 */
    public void refreshBookshelf() {
        LocalMainActivity activity = LocalMainActivity.getInstance();
        // No reload happens in manage mode, because the selected flags live on the current
        // BookshelfItem objects.
        if (activity != null && activity.bookshelfView != null && !activity.bookshelfView.getShelf().isManageMode()) {
            activity.bookshelfView.getShelf().refreshList();
        }
    }

    /**
     * 从云端载入书架（登录后）。账号登录时登录自己会同步云书签（LoginModel的startSync(3)），这里不再开第二个同步：
     * 两个同步同时合并同一份云书签，书架和最近阅读里的书会各出现两次
     */
    public static void loadBookshelf() {
        LocalMainActivity activity = LocalMainActivity.getInstance();
        // The cloud shelf sync starts only when LoginModel reports not authenticated; an
        // authenticated session relies on the login's own sync, as the method comment describes.
        if (activity != null && !LoginModel.isAuthenticated()) {
            ShelfSyncManager.start(activity);
        }
    }

    /** 书架和阅读页重新载入 */
    public static void refresh() {
        // Clearing the flag first means this call consumes any pending refresh request.
        getInstance().needRefresh = false;
        getInstance().refreshBookshelf();
        LocalMainActivity activity = LocalMainActivity.getInstance();
        if (activity != null && activity.webPage != null) {
            activity.webPage.refresh();
        }
    }

    /** 底部导航页（tag）的网页地址：阅读页为书城 */
    public String getTabUrl(String tag) {
        LocalMainActivity activity = LocalMainActivity.getInstance();
        // The tag is matched ignoring case; any other tag, or no live activity, yields null.
        return activity != null && "TAB_TAG_READ".equalsIgnoreCase(tag) ? activity.bookstoreUrl : null;
    }

    public void onNormalLaunch() {
        wakeupLaunch = false;
    }

    /** 短信唤醒：打开带来的内容，它返回时回到相应的页 */
    public void handleWakeupIntent(Intent intent) {
        wakeupLaunch = true;
        LocalMainActivity activity = LocalMainActivity.getInstance();
        if (activity != null && intent != null) {
            activity.startActivityForResult(intent, REQUEST_WAKEUP);
        }
    }

    /** 唤醒打开的内容返回了：分享页和下载通知回到书架，其余回到书城 */
    public void onResult(int resultCode) {
        LocalMainActivity activity = LocalMainActivity.getInstance();
        if (wakeupLaunch && activity != null) {
            wakeupLaunch = false;
            activity.returnToHomeTab();
        }
    }

    /** 书架的首次提示：书架的操作指引浮层 */
    public void showPrompt(Context context) {
        new LoadingDialog(context, "2").show();
    }

    public void release() {
        wakeupLaunch = false;
        // After this, getInstance builds a fresh controller whose flags stay false until init is
        // called.
        instance = null;
    }
}
