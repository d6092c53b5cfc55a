/*
 * Hosts one web page inside a pull-to-refresh layout with a progress bar, loads it on the first
 * onResume and watches each load with a 45-second timer. loadUrl arms the timer and clears
 * mHasCanceled. The web view client's finish, resource and error callbacks stop the timer. When
 * the timer expires, its task posts to a handler that stops loading and runs the error path, which
 * shows a local error page and sets mHasCanceled again. A broadcast receiver registered in the
 * constructor and removed in onDestroy can mark the page for a cache-clearing reload, which
 * onResume then performs. Tapped links open other activities or load in place, and the menu key
 * shows a panel of actions in the window manager.
 */
package com.obletec.bplusc.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.help.HelpMainPage;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginMenuOption;
import com.obletec.bplusc.reader.display.ScreenModeController;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
import com.obletec.bplusc.reader.ui.mainscreen.BaseView;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.WebPageCallbacks;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.mirotra.client.R;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Passed as the callback object to PullRefreshLayout, whose pull gesture arrives in
 * pullRefreshStart and reloads the page with the cache cleared.
 */
public class InnerWebPage extends BaseView implements WebPageCallbacks {
	/**
	 * 45 × 1000 = 45000 ms, the time a load may run without a finish, valid resource or error
	 * before TimeoutTask reports it as failed.
	 */
	final private int TIME_OUT_DELAY = 45 * 1000; // 网页加载超时

	JSWebView mWebView;

	String mUrl;

	Context mParent;

	ITitleCallBack mTitleCallBack;

	/**
	 * loadUrl sets this false and the error callbacks set it true, so later callbacks from the
	 * error page itself skip the success handling.
	 */
	boolean mHasCanceled = true; // 未在加载或加载出错时为 true

	/**
	 * Set by the refresh broadcast so the next onResume reloads with the cache cleared; every
	 * loadUrl resets it.
	 */
	boolean mNeedRefresh = false;

	/**
	 * Set once any load finishes, delivers a valid resource or fails; loadUrlFirst reads it to
	 * choose between showing and hiding the loading hint.
	 */
	boolean mCompleteData = false;

	/**
	 * Non-null exactly while a timeout is armed; it is read and written only under the lock on
	 * this page.
	 */
	private Timer mTimer;

	private TimeoutTask mTimeoutTask;

	private boolean mIsPersonalChannel = false;

	private WindowManager.LayoutParams lp;

	private ProgressBarImplBlock mProgressBar;

	private PullRefreshLayout mPullRefreshView;

	private WindowManager wm;

	private String mChannelId;

	private boolean mNeedTokin = true;

	boolean mAutoRefresh = false; // 标记是否自动刷新
	/**
	 * Stays false until the first onResume, which calls loadUrlFirst and so performs the deferred
	 * initial load.
	 */
	private boolean isLoaded = false;
	private boolean isContainsWebviewCache = false;// 是否包含webview缓存，默认不包含

	private HashMap mDataMap;
	private int menuMode;
	private ToolbarMenuConfig mCenterMenuItem;
	CenterMenuPanel mCenterMenuPanel;
	boolean mLoadedErr = false; // 记录Error页面是否已经被显示
	private int mIntChannelId = 0;
	/**
	 * Set in onPageStarted and used to log the elapsed milliseconds in onPageFinished.
	 */
	long starttime = 0;
	WebViewClient mWebViewClient = new WebViewClient() {

		// Always returns true, so the web view never follows a link by itself. For an sms: link,
		// the text after the first "sms:" becomes the recipient, e.g. "sms:12345" opens
		// "smsto:12345". A link that contains "tel:" but not "sms:" is consumed with no further
		// action.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.indexOf("sms:") != -1) {
				String phoneNumber = url.substring(url.indexOf("sms:") + 4);
				Uri uri = Uri.parse("smsto:" + phoneNumber);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				mParent.startActivity(intent);
			}else if(!url.contains("tel:")){
				// Article-detail links open in MnPaperReader with its title bar hidden, and this
				// page stays as it is.
				if (url.contains("toNewsDetail")) {
					Intent intent = new Intent(mContext, MnPaperReader.class);
					intent.putExtra("URL", url);
					intent.putExtra("titleVisible",false);
					mContext.startActivity(intent);
				} else if (!mHasCanceled && isStartPage(url)
						&& !url.contains("faxian_hyd.jsp")) {
					// Reached only while a load is live, the URL lacks "ftl_isTab=1" and is not
					// faxian_hyd.jsp. Such links open in a new CommonWebPage, or give a toast and
					// stay put when offline.
					if (!NetworkManager.getInstance().isNetworkAvailable()) {
						Toast.makeText(mParent,
								mParent.getString(R.string.network_error_hint),
								Toast.LENGTH_SHORT).show();
						return true;
					}
					Intent intent = new Intent(mParent, CommonWebPage.class);
					// Only xuexi_hyd.jsp links ask the new page for the search button and the
					// title image.
					if (url.contains("xuexi_hyd.jsp")) {
						intent.putExtra("display_search_button",
								true);
						intent.putExtra("display_title_image", true);
					}
					intent.putExtra("URL", url);
					mParent.startActivity(intent);
					return true;
				} else {
					// All remaining links load in place, including any link tapped while
					// mHasCanceled is true, such as one on the error page.
					loadUrl(url, false);
				}
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Marks the start time for the load duration that onPageFinished logs.
			starttime = System.currentTimeMillis();
			// Does nothing if loadUrl already started the timer, so the 45 s count runs from the
			// first start, not from this callback. The error page after a failure starts none.
			if (!mHasCanceled) {
				startTimeoutTimer();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
		 * java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.log("Chw", "onPageFinished " + url);
			// Only a live load counts as success. After a failure, the error page's own finish
			// skips this block, so the pull-refresh state, the title and the callback are not
			// touched.
			if (!mHasCanceled) {
				mCompleteData = true;
				pullRefreshFinish(true);
				setTopTitle(view.getTitle());
				if (mTitleCallBack != null) {
					view.getTitle();
					mTitleCallBack.onTitleReceived();
				}
				hideLogionLoadingHintView();
				stopTimeoutTimer();
			}
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			Logger.log("loadingtime", "InnerWebpage   "
					+ (System.currentTimeMillis() - starttime) + "ms");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The flags are set before the error page loads, so that page's callbacks take the
			// failure-side branches. handler.cancel() declines to continue past the certificate
			// error.
			mHasCanceled = true;
			mCompleteData = true;
			pullRefreshFinish(false);
			if (view != null) {
				// Shows HTML that ErrorMessages builds for mUrl, with an asset base URL so
				// relative references in that HTML resolve against the app's assets.
				view.loadDataWithBaseURL("file:///android_asset/error.html",
						ErrorMessages.getErrorPage(
								mParent, mUrl), "text/html", "utf-8",
						null);
				view.setBackgroundColor(mParent.getResources().getColor(
						R.color.background_color_oct));
			}
			mLoadedErr = true;
			handler.cancel();
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// mTimeoutHandler also calls this directly with code 0 and null strings. The body uses
			// none of those arguments and relies on mUrl instead.
			Logger.log("Chw", "onReceivedError " + mUrl);
			mHasCanceled = true;
			mCompleteData = true;
			pullRefreshFinish(false);
			if (view != null) {
				view.loadDataWithBaseURL("file:///android_asset/error.html",
						ErrorMessages.getErrorPage(
								mParent, mUrl), "text/html", "utf-8",
						null);
				view.setBackgroundColor(mParent.getResources().getColor(
						R.color.background_color_oct));
			}
			mLoadedErr = true;
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// The first valid resource of a live load already counts as progress. It stops the
			// timer, so the 45 s limit covers only the wait for the first response.
			if (mHasCanceled
					|| !StringUtils.isValidUrl(url)) {
				return;
			}
			mCompleteData = true;
			// During an auto refresh, the pull indicator is left running here and is ended by
			// onPageFinished or the error path.
			if (!mAutoRefresh) {
				pullRefreshFinish(true);
			}
			setTopTitle(view.getTitle());
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}
	};

	/**
	 * Handler() binds to the looper of the constructing thread. This lets the timer thread's
	 * message reach the WebView on that thread.
	 */
	Handler mTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWebView != null) {
				// Loading is stopped first so that the error page, shown through onReceivedError,
				// replaces whatever had partly loaded.
				mWebView.stopLoading();
				if (mWebViewClient != null) {
					mWebViewClient.onReceivedError(mWebView, 0, null, null);
				}
			}
			hideLogionLoadingHintView();
		}
	};

	/**
	 * Acts only on the refresh action; intents with the other registered actions pass through with
	 * no effect here.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("WEB_VIEW_REFRESH_ACTIONcom.mirotra.client"
					.equals(intent.getAction())) {
				if (mWebView == null) {
					return;
				}
				// 先判断是否登陆,再判断是否会话超时
				if (mWebView.mLoginB) {
					// A pending login flag is consumed with no reload. On a session timeout,
					// getSuccessUrl is reloaded without cache when it is non-empty, and otherwise
					// mNeedRefresh stays true so the next onResume reloads mUrl.
					mWebView.mLoginB = false;
					return;
				} else if (mWebView.sessionOut) {
					mNeedRefresh = true;
					mWebView.sessionOut = false;
					if (mWebView.getSuccessUrl() == null
							|| mWebView.getSuccessUrl().equalsIgnoreCase("")) {
						return;
					}
					loadUrl(mWebView.getSuccessUrl(), true);
				} else {
					mNeedRefresh = true;
					return;
				}

			}

		}
	};

	/**
	 * Registers the broadcast receiver before building the views, so every instance needs
	 * onDestroy to unregister it.
	 */
	public InnerWebPage(Context context, String URL) {
		super(context);
		mParent = context;
		mUrl = URL;
		initData();
		initView();
	}

	public InnerWebPage(Context context, String URL, ITitleCallBack call) {
		super(context);
		mParent = context;
		mUrl = URL;
		mTitleCallBack = call;
		initData();
		initView();
	}

	private void initData() {
		mChannelId = "";
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("WEB_VIEW_REFRESH_ACTIONcom.mirotra.client");
		// 城市改变action
		intentFilter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.mirotra.client");
		intentFilter.addAction("action_identity_changecom.mirotra.client");
		mParent.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refresh();
		}
	};

	private void initView() {
		mWebView = new JSWebView(mParent) {
			@Override
			protected void refreshView() {
				// JSWebView's refresh hook posts through mHandler, so refresh() runs on that
				// handler's thread.
				mHandler.sendEmptyMessage(291);
			}
		};
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		mWebView.setWebViewClient(mWebViewClient);
		FrameLayout frameLayout = new FrameLayout(mParent);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		mProgressBar = new ProgressBarImplBlock(mParent, mWebView);
		frameLayout.addView(mWebView);
		frameLayout.addView(mProgressBar.getProgressBar());
		mPullRefreshView = new PullRefreshLayout(mParent, frameLayout, mWebView, this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (mWebView != null) {
				// On API 11 and later, the web view is drawn with a software layer.
				mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
		}
		addView(mPullRefreshView);
	}

	final void setTopTitle(String head) {
		// Sends the title-update broadcast unless the numeric channel id is 2, 3, 4, 5, 8 or 9;
		// the default of 0 sends it. The navigation entry is attached only after
		// updatePageVariables has supplied a map.
		if (2 != mIntChannelId && 3 != mIntChannelId && 5 != mIntChannelId
				&& 4 != mIntChannelId && 8 != mIntChannelId
				&& 9 != mIntChannelId) {
			Intent i = new Intent(
					"MAIN_SCREEN_TOP_TITLE_UPDATEcom.mirotra.client");

			if (mDataMap != null) {
				i.putExtra("CHANNEL_NAVIGATION_VIEW",
						(String) mDataMap.get("CHANNEL_NAVIGATION_VIEW"));
			}
			mParent.sendBroadcast(i);
		}
	}

	@Override
	public void updatePageVariables(HashMap variables) {
		super.updatePageVariables(variables);
		mDataMap = variables;
	}

	/**
	 * Shows the loading hint only if no load has reported anything yet, then starts loading mUrl
	 * from cache when possible.
	 */
	public void loadUrlFirst() {
		if (mWebView != null) {
			isLoaded = true;
			Logger.log("Chw", "loadURl First" + mUrl);
			hideCancelView();
			if (mCompleteData) {
				hideLogionLoadingHintView();
			} else {
				showLogionLoadingHintView();
			}
			loadUrl(mUrl, false);
		}
	}

	public void loadUrl(String url, boolean nocache) {
		// If a timer is already armed, startTimeoutTimer does nothing and the earlier deadline
		// stays.
		startTimeoutTimer();
		mHasCanceled = false;
		mNeedRefresh = false;
		mUrl = url;
		if (mWebView != null) {
			if(nocache){
				// A no-cache request clears the whole cache, including disk files, before the
				// cache mode is set. That mode uses cached copies whenever they exist.
				mWebView.clearCache(true);
			}
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			mWebView.loadUrl(mUrl);
		}
	}

	final boolean isStartPage(String url) {
		// Returns true for any URL without "ftl_isTab=1".
		return !url.contains("ftl_isTab=1");
	}

	/**
	 * Allows only one pending timeout. It shares its lock with stopTimeoutTimer and
	 * TimeoutTask.run.
	 */
	final synchronized void startTimeoutTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimeoutTask = new TimeoutTask();
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	final synchronized void stopTimeoutTimer() {
		if (mTimer != null) {
			// Cancelling drops the scheduled task. Clearing mTimer lets the next startTimeoutTimer
			// arm a new one.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	public void refresh() {
		mAutoRefresh = false;
		loadUrl(mUrl, true);
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The receiver is nulled after unregistering, so a second onDestroy skips the unregister
		// call, which would throw IllegalArgumentException for a receiver that is no longer
		// registered.
		stopTimeoutTimer();
		if (mBroadcastReceiver != null) {
			Logger.log("Chw", "InnerWebPage unregisterReceiver");
			mParent.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		if (mWebView != null) {
			// With mWebView null, the timeout handler, the broadcast receiver and onScrollXChanged
			// do nothing.
			mWebView = null;
		}
		if (mTitleCallBack != null) {
			mTitleCallBack = null;
		}
		if (mCenterMenuPanel != null) {
			mCenterMenuPanel.dismiss();
		}
	}

	@Override
	public void sendRequest() {

	}

	@Override
	public boolean handleResult(int code) {
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Each menu-key press builds a new panel and adds it to the window when it has no parent.
		// Every other event, including the menu key's release, goes to the web view.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			setCenterMenuPanel();
			if (mCenterMenuPanel.getParent() == null) {
				wm.addView(mCenterMenuPanel, lp);
			}

			return true;
		}
		return mWebView.dispatchKeyEvent(event);
	}

	@Override
	public void pullRefreshStart() {
		refresh();
	}

	/**
	 * Ends the pull-to-refresh animation for both success and failure.
	 */
	public void pullRefreshFinish(boolean hasNewData) {
		if (mPullRefreshView != null) {
			mPullRefreshView.finishRefresh();
		}
	}

	/**
	 * 停止网页加载。
	 */
	public void stopLoading() {
		mWebView.stopLoading();
	}

	public void setAutoRefresh(boolean autoRefresh) {
		mAutoRefresh = autoRefresh;
	}

	public void onScrollXChanged(int x, int y, int oldx, int oldy) {
		if (mWebView != null) {
			mWebView.onScrollChanged(x, y, oldx, oldy);
		}
	}

	/**
	 * Runs on the timer's own thread. Checking mTimer and mTimeoutTask under the shared lock keeps
	 * a task from a stopped or replaced timer from reporting a timeout.
	 */
	private class TimeoutTask extends TimerTask {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			synchronized (InnerWebPage.this) {
				if (mTimer != null && mTimeoutTask == this) {
					// Posts first, then stops the timer so that mTimer is null and the next load
					// can arm a new one.
					mTimeoutHandler.sendEmptyMessage(0);
					stopTimeoutTimer();
				}
			}
		}
	}

	/**
	 * 获取不包含参数的当前URL
	 */
	private String getNoParamsURL(String url) {
		// Returns the text before the first "?", e.g. "a/b.jsp?x=1" gives "a/b.jsp". A URL with no
		// "?" yields mUrl rather than the argument.
		if (url.indexOf("?") == -1) {
			return mUrl;
		}
		return url.substring(0, url.indexOf("?"));
	}

	/**
	 * 获取Wevbiew缓存大小
	 */
	private long getWebViewCacheSize() {
		File file;
		// The cache folder depends on the API level: webviewCacheChromium under the cache
		// directory for 15–18, app_webview/Cache under the data directory for 19 and later, and
		// webviewCache otherwise.
		if (Build.VERSION.SDK_INT >= 15 && Build.VERSION.SDK_INT < 19) {
			file = new File(mParent.getCacheDir() + "/webviewCacheChromium");
		} else if (Build.VERSION.SDK_INT >= 19) {
			file = new File(mParent.getApplicationInfo().dataDir
					+ "/app_webview/Cache");
		} else {
			file = new File(mParent.getCacheDir() + "/webviewCache");
		}

		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			long size = 0;
			// Only direct children are summed, so a subfolder adds its own length, not the size of
			// its contents. A missing folder gives 0.
			for (File f : files) {
				size += f.length();
			}
			return size;
		} else {
			return 0;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume runs loadUrlFirst, which clears both flags tested below, so no second
		// load follows.
		if (!isLoaded) {// 首次加载
			loadUrlFirst();
		}

		// mChannelId starts as "" in initData, so the broadcast goes out unless
		// setChannelId(String) was given null.
		if (mChannelId != null) {
			Intent Wvin = new Intent(
					"NEWSTAB_LOCAL_ONRESUME_NEWSPAPER_ETcom.mirotra.client");
			Wvin.putExtra("NEWS_CHANNEL_ID", mChannelId);
			mParent.sendBroadcast(Wvin);
		}

		// A pending refresh takes precedence and clears the cache. Otherwise, a page left failed
		// or never loaded is retried from cache.
		if (mNeedRefresh) {
			loadUrl(mUrl, true);
		} else if (mHasCanceled) {
			loadUrl(mUrl, false);
		}
	}

	/**
	 * 设置频道ID
	 */
	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}

	/**
	 * 设置频道ID
	 */
	public void setChannelId(int channelId) {
		// Kept apart from the string id; only setTopTitle reads this value.
		mIntChannelId = channelId;
	}

	public void setNeedTokin(boolean f) {
		mNeedTokin = f;
	}

	private void setCenterMenuPanel() {
		// Any existing panel is dismissed and dropped, so a new one is always built with the
		// current login state.
		if (mCenterMenuPanel != null) {
			mCenterMenuPanel.dismiss();
			mCenterMenuPanel = null;
		}
		if (mCenterMenuPanel == null) {
			LoginMenuOption loginOption = LoginHelper.getLoginOption();
			// For any other option, menuMode keeps its previous value.
			switch (loginOption) {
			case OPTION_LOGIN:
				menuMode = 200;
				break;
			case OPTION_LOGOUT:
				menuMode = 201;
				break;

			default:
				break;
			}

			mCenterMenuItem = new ToolbarMenuConfig();
			// 全屏模式下使用 202/203 对应的菜单
			if (!AppConfig.isScreenMode())
				mCenterMenuItem.loadMenu(menuMode);
			else if (200 == menuMode)
				mCenterMenuItem
						.loadMenu(202);
			else if (201 == menuMode)
				mCenterMenuItem
						.loadMenu(203);
			Integer[] drawableIds = mCenterMenuItem.getIconIds();
			Integer[] titleIds = mCenterMenuItem.getTitleIds();
			Integer[] ActionCode = mCenterMenuItem.getActionCodes();

			mCenterMenuPanel = new CenterMenuPanel(mContext, drawableIds, titleIds,
					ActionCode);
			mCenterMenuPanel.setVisibility(View.VISIBLE);
			// The page's context must be an Activity; any other context makes this cast throw
			// ClassCastException.
			wm = ((Activity) mContext).getWindowManager();
			mCenterMenuPanel.setWindowManager(wm);
			int mScreenWidth = CenterMenuPanel
					.getScreenWidth(mContext);
			// A full-width, content-high application panel that stays out of the input method's
			// way and is placed at the bottom centre.
			lp = new WindowManager.LayoutParams(mScreenWidth,
					WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
							| WindowManager.LayoutParams.FLAG_DITHER,
					PixelFormat.TRANSPARENT);
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

			mCenterMenuPanel.setOnMenuClickListener(mPopupMenuClickListener);
		}
	}

	protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The item's tag must be an integer string, or parseInt throws NumberFormatException.
			// An unknown code does nothing and leaves the panel open.
			int menuAction = Integer.parseInt(v.getTag().toString());
			switch (menuAction) {
			case 32:
			case 33: {
				mCenterMenuPanel.dismiss();
				LoginHelper.getLoginOption();
				LoginHelper.handleLoginOption(mContext, null);
				break;
			}
			case 0: {
				mCenterMenuPanel.dismiss();
				refresh();
				break;
			}
			case 5: {
				mCenterMenuPanel.dismiss();
				Intent helpIntent = new Intent(mContext, HelpMainPage.class);
				mContext.startActivity(helpIntent);
				break;
			}
			case 6: {
				mCenterMenuPanel.dismiss();
				Intent quitIntent = new Intent(mContext,
						ShowQuitAlert.class);
				mContext.startActivity(quitIntent);
				break;
			}

			// 竖屏/全屏切换
			case 46: {
				// The mode is read before the toggle, and the controller and AppConfig are
				// switched together so they stay in step.
				boolean curMode = AppConfig.isScreenMode();
				mCenterMenuPanel.dismiss();
				if (!curMode) {
					ScreenModeController.getInstance().enable();
					AppConfig.setScreenMode(true);
				} else {
					ScreenModeController.getInstance().disable();
					AppConfig.setScreenMode(false);
				}
				break;
			}
			}
		}
	};

}
