/*
 * Bridges a hosted web page to native screens: page scripts report an action and parameters
 * through onCallBack, which routes each one to a private handler that opens an activity, shows a
 * dialog, starts a download, runs a login, shares, sends an SMS or sends a broadcast. Outgoing
 * page loads go through loadUrl, which adds token, enterpriseId and cm query parameters, cookies
 * and extra headers, except when the host activity is ExternalWebPage or BSView. Several flows
 * split across calls and keep their data in fields: share data and bookshelf data are stored first
 * and read later in login or download callbacks, and intents are built before a login check so the
 * callback can start them. Back navigation goes through three handlers: a timeout armed in loadUrl
 * and the page's own goBack reply both post to mWebOperationHandler, which decides between history
 * and finishing the host.
 */
package com.obletec.bplusc.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.bookshelf.ActivityManager;
import com.obletec.bplusc.bookshelf.BookShelfSyncListener;
import com.obletec.bplusc.bookshelf.BookShelfSyncer;
import com.obletec.bplusc.bookshelf.BookUtil;
import com.obletec.bplusc.bookshelf.BookshelfCallback;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.contacts.PickContactsNew;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.downloadmanager.DownloadFileList;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.network.CarrierInfo;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.BindPaymentNumber;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.FascicleList;
import com.obletec.bplusc.reader.PluginInstallDialog;
import com.obletec.bplusc.reader.ReaderBottomBarScoring;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.chapter.ChapterListActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.MnPaperRichReader;
import com.obletec.bplusc.reader.paper.pic.MnPaperPicture;
import com.obletec.bplusc.reader.playmedia.PlayVideo;
import com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity;
import com.obletec.bplusc.reader.recentlyread.NoteBookActivity;
import com.obletec.bplusc.reader.recentlyread.PersonalBindController;
import com.obletec.bplusc.reader.recentlyread.WlanModifyPassword;
import com.obletec.bplusc.reader.ui.CommentIssue;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ShareWeiboActivity;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.ui.share.ShareQRCodeActivity;
import com.obletec.bplusc.reader.ui.share.ShareSMSActivity;
import com.obletec.bplusc.reader.voicesearch.VoiceSearch;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.shakelottery.ResultDialog;
import com.obletec.bplusc.shakelottery.ShakelotteryActivity;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.FileExistUtils;
import com.obletec.bplusc.util.IntentKeys;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;
import com.mirotra.client.wxapi.ShareScene;
import com.mirotra.client.wxapi.WXEntryActivity;
import com.ophone.dm.android.ObleTecManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every path that casts mContext to Activity, starting in the constructors through initData and
 * initView, requires the view to be created with an Activity context; any other Context throws
 * ClassCastException while the view is being built.
 */
public class JSWebView extends BPlusCWebView {

    public boolean             mLoginB           = false;
    /**
     * Set to true by authenticate just before an automatic login starts; nothing in this class
     * sets it back to false.
     */
    public boolean             sessionOut        = false;
    private final String       CLIENT_VERSION    = "client_version";
    /**
     * Extra HTTP headers sent with every loadUrl on API levels above 8 when the host is not
     * ExternalWebPage or BSView. initData fills it, loadUrl adds terminalUniqueId and refreshes
     * mmisInstall, and setHeader adds more. Nothing removes entries, so a header added once stays
     * on every later load through this view, whatever the host of the later URL.
     */
    private Map                mExtraHeaderMap   = new HashMap();
    /**
     * Milliseconds loadUrl waits after injecting the c2b_pressGoBack.js script. If the page has
     * not answered with a goBack action by then, mGoBackTimeoutHandler forces the native back
     * step.
     */
    public final int           GO_BACK_TIMEOUT   = 500;
    public static boolean      isRefresh         = false;
    /**
     * Keeps a second startVoiceSearchpage action from opening another voice search; onCallBack
     * sets it before launching, and no code in this class clears it.
     */
    public static boolean      vs_OpenFlag       = false;
    /**
     * Last URL passed to loadUrl, except the javascript:f_getNewsContent() call. startVideoPlayer
     * copies it into mClickURL when it holds a video request back for a plugin install.
     */
    private String             mCurrentURL       = null;
    /** 
     * MM客户端程序包名
     */
    private final String MM_PACKAGE_NAME = "com.aspire.mm";
    
    /** 
     * MM客户端最小支持版本
     */
    private final int MM_MINIMUM_VERSIONCODE = 35;
    
    /** 
     * MM客户端已安装
     */
    private final int MM_INSTALLED = 0;
    /** 
     * MM客户端未安装
     */
    private final int MM_UNINSTALLED = -1;
    /** 
     * MM客户端版本过低
     */
    private final int MM_LOW_VERSION = -2;
    
    /** 
     * MM客户端安装状态
     */  
    private int mMMState = MM_UNINSTALLED;
    
    /**
     * Time of the last accepted startOfferWall action; calls within 2000 ms of it are ignored.
     */
    private long mOfferWallLastClickTime = 0;

    /**
     * Parameters of the last video request held back because the video plugin was missing. It is
     * static so it can be read without a reference to this view.
     */
    public static HashMap      playViedoparams   = null;
    /**
     * Page URL at the moment a video request was held back for the plugin install; read through
     * getmClickUrl.
     */
    private static String mClickURL = null;
    /**
     * Book fields filled by addToBookShelf and read later by updateBookShelfData once the login
     * callback reports success. Only one add request is tracked at a time, so a second call before
     * the callback replaces these values.
     */
    private String             mContentType;
    private String             mContentID;
    private String             mChapterID;
    private String             mContentName;
    private String             mChapterName;
    /**
     * Cover URL shared by two flows: addToBookShelf and shareContent both store the page's cover
     * URL here, and checkImage overwrites it with the local cache path before sharing.
     */
    String                     mBigLogo;
    /**
     * Share fields filled by shareContent and read by processGetResourcesResult after the login
     * check and the optional cover download finish.
     */
    private String             mShareTitle;
    private String             mShareURL;
    private String             mShareDescription;
    private String             mShareType;
    
    /**
     * Update count reported by the page through setPaperUpdateCount and exposed through
     * getmUpdateCount.
     */
    private String             mUpdateCount;
    /**
     * Loading dialog created lazily by showProgressDialog and set back to null by
     * dismissProgressDialog, so each show after a dismiss builds a new one.
     */
    private Dialog             mProgressDialog;
    /**
     * Last popup opened by notifyPopup. While it is showing, dispatchTouchEvent closes it and
     * consumes the touch.
     */
    private PopupWindow        mPopupWindow;
    Context                    mContext;
    /**
     * Time of the last accepted startChapterList action; 0 means none yet, so the first call
     * always passes the 2000 ms check.
     */
    public long                mLastClickTime;
    /**
     * Progress dialog shown by showDialog while addToBookShelf waits for the login check.
     * mAddtoBookshelfAgent dismisses it and sets it to null, which lets the next showDialog create
     * a fresh one.
     */
    ErrorDialog                mDialog;
    /**
     * successAction received by authenticate. It is passed back to the page in
     * webViewAuthenticateSuccessByResume once login completes; an empty string means only the
     * token is passed.
     */
    String                     mSuccessUrl;
    /**
     * Intent built by initMyPaperIntent and started either at once or from localLoginCallBack
     * after login.
     */
    Intent                     MyPaperIntent;
    DownloadPresenter          _downReq;
    /**
     * URL marker checked by goBackHistory: a CommonWebPage host whose URL contains it is finished
     * instead of moving back in history.
     */
    public static final String START_SIMPLE_PAGE_TAG = "ftl_isTab=1";
    /**
     * Query parameter name that getTitleInUrl searches for; the title value runs from just after
     * this text up to the next '&'.
     */
    public static final String TITLE_TAG = "ftl_title=";
    public static final int REQUEST_CODE_SDK_FOUR = 1; // 联系人的返回码
    public static final int REQUEST_CODE_SDK_OTHER = 2; // 联系人的返回码
    private static final String TAG = "JSWebView";
    /**
     * Optional receiver for the page actions chapterProductInfoClicked and
     * continueTasksAfterCharge; set through setJsObserver.
     */
    private JsObserver mJsObserver;

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; clearHTTPCache deletes the WebView cache only when its
     * total size reaches this value.
     */
    private static final int MAX_CACHE_SIZE = 50 * 1024 * 1024;// 50M
    /**
     * URL shared by several flows: initMyPaperIntent, startGoldRainPage and loadUrl(String,
     * boolean) write it, and startMyPaperPage checks it to decide whether a subscription page
     * address is available.
     */
    private String             mUrl              = null;
    private DownloadDb mDownloadDao;
    

    /**
     * mContext must be set before AppConfig.init and initData, because initData casts it to
     * Activity and looks up the installed package; initView runs last so its user agent and cache
     * settings apply to the first load.
     */
    public JSWebView(Context context) {
        super(context);       
        mContext = context;        
        AppConfig.init(mContext);
        mDownloadDao = DownloadDb.getInstance();
        initData();
        initView();
    }

    /**
     * Unlike the one-argument constructor, this one does not call AppConfig.init, so configuration
     * must already be initialised by the time a layout inflates this view.
     */
    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDownloadDao = DownloadDb.getInstance();
        initData();
        initView();
    }
    /**
    * 功能描述：  初始化请求头
    */
    private void initData()
    {
        // Headers are prepared only for hosts other than ExternalWebPage and BSView; for those two
        // hosts the map stays empty, and loadUrl loads them without headers.
        if(!(((Activity)mContext) instanceof ExternalWebPage) && !(((Activity)mContext) instanceof BSView) ){
            mExtraHeaderMap.put(CLIENT_VERSION, ErrorMessages.getClientVersion());
            // isIntegMediaPlug is "1" from API 14, the same level at which startVideoPlayer begins
            // checking for the video plugin, and "0" below it.
            if (Build.VERSION.SDK_INT >= 14){
                mExtraHeaderMap.put("isIntegMediaPlug", "1");
             } else {
                 mExtraHeaderMap.put("isIntegMediaPlug", "0");
             } 
                // mmisInstall carries the getMMState result as text: "0" installed, "-1" not
                // installed, "-2" version too low.
                mMMState = getMMState(mContext);
                mExtraHeaderMap.put("mmisInstall", String.valueOf(mMMState));
            } 
    }
    
    @SuppressLint("NewApi")
    private void initView() {
        WebSettings settings = getSettings();
        // The custom user agent is applied only when the host is not ExternalWebPage or BSView;
        // those keep the WebView default.
        if(!(((Activity)mContext) instanceof ExternalWebPage) && !(((Activity)mContext) instanceof BSView) )
            settings.setUserAgentString(ErrorMessages.getUserAgent());
        // Cache-first is the default mode; loadUrl(String, boolean) can switch to LOAD_NO_CACHE,
        // and goBack switches back to this mode.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        requestFocus();
        setHorizontalScrollBarEnabled(false);   //去掉水平滚动条的显示
        setScrollbarFadingEnabled(true);        //设置滚动条为可以淡去的
        setVerticalScrollBarEnabled(true);      //设置垂直滚动条为可显示
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // setOverScrollMode exists only from API 9, hence the version check before calling it.
        if(android.os.Build.VERSION.SDK_INT >= 9){
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        // Returning true consumes every long press, so the WebView's own long-press handling, such
        // as text selection or a context menu, never starts.
        setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }


    /**
     * Rewrites the URL, optionally sets cookies, refreshes the install-state header and then loads
     * with or without the header map. The order of the three rewrites is fixed: token, then
     * enterpriseId, then cm. Example with token T, enterpriseId E and cm C on "/p":
     * "/p?tokenid=T&enterpriseId=E&cm=C". javascript: URLs skip all rewrites but still reach the
     * loaders.
     */
    @Override
    public void loadUrl(String url) {
        if (url != null) {
            // The f_getNewsContent script call is not a page, so it is kept out of mCurrentURL.
            if(!url.equals("javascript:f_getNewsContent()"))
                mCurrentURL = url;
            
            if(!(((Activity)mContext) instanceof ExternalWebPage) && !(((Activity)mContext) instanceof BSView) ){
                if(url != null && !url.equals("") && !url.startsWith("javascript:")) {
                    url = updateURLWithToken(url);    
                }
                // Skipped when the URL already mentions enterpriseId, so a page that supplies its
                // own value keeps it.
                if(!url.equalsIgnoreCase("") && !url.startsWith("javascript:") && !url.contains("enterpriseId")) {
                    url = updateURLWithEnterpriseId(url);  
                }
                if(!url.equalsIgnoreCase("") && !url.startsWith("javascript:")) {
                    url = updateURLWithCm(url);
                }
            }
            // Injecting the back script arms a GO_BACK_TIMEOUT message. If the page replies with a
            // goBack action, goBack(HashMap) removes the message; otherwise mGoBackTimeoutHandler
            // fires and native back navigation runs. The asset is read again on each call to make
            // this comparison.
            if(url.contains("javascript:" + getJavaScript("c2b_pressGoBack.js"))){
                mGoBackTimeoutHandler.sendEmptyMessageDelayed(0, GO_BACK_TIMEOUT);
            }
            // 日志中不输出token
            String logToken = ErrorMessages.getToken();
            // The mask is applied only for a non-empty token, because replacing "" would insert
            // "***" between every character of the URL.
            Logger.debug(TAG, "url with token is : " + (logToken != null && logToken.length() > 0 ? url.replace(logToken, "***") : url));
            if(null != url){
                Uri uri = Uri.parse(url);
                String host =uri.getHost(); 
                // Cookies and terminalUniqueId are set only when the URL's host equals the host of
                // the configured server URL. URLs with no host, such as javascript: calls, give
                // null and are skipped.
                if(host != null && host.equals(Uri.parse(AppConfig.getServerUrl()).getHost())){
                    setCookies(url);
                    mExtraHeaderMap.put("terminalUniqueId", CarrierInfo.getInstance().getTerminalUniqueId());
                }
            }
            // The install state is checked again on every load, so installing or removing the
            // package while the page is open changes the header on the next load; the map is
            // written only when the state changed.
            int recentStat = mMMState;
            mMMState = getMMState(mContext);
            if(recentStat != mMMState){
                mExtraHeaderMap.put("mmisInstall", String.valueOf(mMMState));
            }
            // The header map is sent only above API 8 and for hosts other than ExternalWebPage and
            // BSView; all other cases use the plain single-argument load.
            if(Build.VERSION.SDK_INT > 8 && !(((Activity)mContext) instanceof ExternalWebPage) && !(((Activity)mContext) instanceof BSView)){
                 super.loadUrl(url , mExtraHeaderMap);
             }
             else{
                 super.loadUrl(url);
             }            
        }

    }
    
    /**
    * 功能描述：  在url中加入enterpriseId参数
    * @param url
    * @return
     */
    private String updateURLWithEnterpriseId(String url) {
        if (!url.contains("?")) {
            url = url + "?";
        } else if (!url.endsWith("?")) {
            url = url + "&";
        }
        url = url + "enterpriseId=" + ErrorMessages.enterpriseId;
        return url;
    }

    /**
     * Keeps the server cookie's visitor id in line with the app's. With no cookie stored for the
     * server, the app's saved cookie string is installed. With a cookie holding userVistorId, a
     * differing id is swapped for the app's. With a cookie lacking it, a userVistorId cookie is
     * added. Each write creates the CookieSyncManager before getInstance, which throws if no
     * instance was created, and syncs at the end.
     */
    private void setCookies(String url){
        String cookieStr = CookieManager.getInstance().getCookie(AppConfig.getServerUrl());
        Logger.info("wangwu" , "[JSWebView] setCookies()");
        if(cookieStr == null || "".equals(cookieStr)){
            String cookieString = ErrorMessages.getCookieString();
            // 设置cookie
            if (cookieString != null && !"".equals(cookieString)) {
                CookieSyncManager.createInstance(mContext);
                CookieManager cookieManager = CookieManager.getInstance();         
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(url,cookieString);
                CookieSyncManager.getInstance().sync();
            }
        
        }else {
                // 查找用户id的位置，跳过"userVistorId="后取11位访客ID
                final String CUSTOMER_ID_TAG = "userVistorId";
                int customerIdpos = cookieStr.indexOf(CUSTOMER_ID_TAG);
                // The extra 1 skips the '=' after the tag and the check ensures 11 characters
                // follow. For "a=1; userVistorId=12345678901; b=2", the tag starts at index 5, the
                // value starts at 5 + 12 + 1 = 18 and ends at 29, giving "12345678901".
                if(customerIdpos != -1 && (customerIdpos + CUSTOMER_ID_TAG.length() + 1 + 11 <= cookieStr.length())){
                    String visitorId = cookieStr.substring(customerIdpos+CUSTOMER_ID_TAG.length()+1 , customerIdpos+CUSTOMER_ID_TAG.length()+1+11); 
                    Logger.error("wangwu", "setCookiesToPreference() visitorId from B:" + visitorId + "visitorId from C" + AppConfig.getVisitorId() );
                    // With no app visitor id, the server's cookie is left as it is.
                    if("".equals(AppConfig.getVisitorId())) {
                        
                    } else if (!visitorId.equals(AppConfig.getVisitorId())) {
                        // replaceAll swaps every occurrence of the cookie's 11-character id for
                        // the app's id, then the whole modified cookie string is written back for
                        // this URL.
                        String cookieString = cookieStr.replaceAll( visitorId,AppConfig.getVisitorId());
                        Logger.error("wangwu", "setCookiesToPreference() after replace cookie");
                        CookieSyncManager.createInstance(mContext);
                        CookieManager cookieManager = CookieManager.getInstance();         
                        cookieManager.setAcceptCookie(true);
                        cookieManager.setCookie(url,cookieString);
                        CookieSyncManager.getInstance().sync();
                    }
                } else {
                    // With no id in the server cookie, a single cookie with the app's id, path "/"
                    // and a fixed expiry far in the future is added, as long as the app has an id.
                    if(!"".equals(AppConfig.getVisitorId())) {
                        // 在B段的Cookie中添加C段的用户ID
                        String cookieString = CUSTOMER_ID_TAG + "=" + AppConfig.getVisitorId() + ";Expires=Sun, 15-Nov-2082 09:22:46 GMT; Path=/";
                        CookieSyncManager.createInstance(mContext);
                        CookieManager cookieManager = CookieManager.getInstance();         
                        cookieManager.setAcceptCookie(true);
                        cookieManager.setCookie(url,cookieString);
                        CookieSyncManager.getInstance().sync();
                    }
                }
        }
    }
    
    @Override
    public void reload() {        
        super.reload();
    }

    /**
     * Restores cache-first mode before moving back, undoing any LOAD_NO_CACHE set by
     * loadUrl(String, boolean), so pages in history may load from cache.
     */
    @Override
    public void goBack() {
        if (getSettings() != null) {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } 
        super.goBack();
    }

    /**
     * Single entry point for page actions; each case passes the raw parameter map to its handler,
     * and actions with no case are ignored. After the switch, any action except viewRefresh and
     * notifyFromPage hides the CommonWebPage back bar when that page reports the bar as active.
     */
    @Override
    public void onCallBack(Actions action, HashMap params) {

        Logger.debug("lisi", "Jswebview onCallBack action=" + action);
        Logger.debug(TAG, "action = " + action);
        switch (action) {
        case authenticate:  
            Logger.debug("lisi", "~~~authenticate enter");
            authenticate(params);
            break;
        case notifyResultToast:
            notifyResultToast(params);
            break;
        case notifyPopup: 
            notifyPopup(params);
            break;
        case notifyAlert:
            notifyAlert(params);
            break;
        case notifyConfirm:
            notifyConfirm(params);
            break;
        case notifyFromPage:
            notifyFromPage(params);
            break;
        case jumpCatalog:
            jumpCatalog(params);
            break;
        case download:
            // Type 1 marks a single-item download; batchDownloadFascicle below passes 2.
            startDownloadContent(params, 1);
            break;
        case setToken:
            setToken(params);
            break;
        case goBack:
            Logger.debug("lisi", "~~~goBack send massage enter");
            goBack(params);
            break;
        case cityRefresh:
            refresh();
            break;
        case closePage:
            closePage();
            break;
        case startSimplePage:
            startSimplePage(params);
            break;
        case startContact :
            startContact(params);
            break;
        case startNewsReader:
            startNewsReader(params);
            break;
        case startVideoPlayer:
            startVideoPlayer(params);
            break;
        case startNewsVideoPlayer:
            startNewsVideoPlayer(params);
            break;
        case startPicReader:
            startPicReader(params);
            break;
        case startMagazineReader:
            startMagazineReader(params);
            break;
        case setPaperUpdateCount:
            setPaperUpdateCount(params);
            break;
        case startPaperCoverAndCatalogue:
            startPaperCoverAndCatalogue(params);
            break;
        case startPic:
            startPic(params);
            break;
        case startBindPaymentNumber:
            startBindPaymentNumber();
            break;
        case startUnbindPaymentNumber:
            sendUnBindPayRequest();
            break;
        case startExPage:
            startExPage(params);
            break;
        case startCommonReader:
            startCommonReader(params);
            break;
        case startChapterList:
            startChapterList(params);
            break;
        case startSetSecurityQuestion:
            startSetSecurity();
            break;
        case startChangePassword:
            startChangePassword();
            break;
        case batchDownloadFascicle:
            // Writes contentType "1" into the caller's map before the batch download, which sends
            // it to the download-controller branch of startDownloadContent instead of the
            // contentType 22 local-file branch.
            params.put("contentType", "1");// 先当做book来处理
            startDownloadContent(params, 2);
            break;
        case logout:
            startLoginPage();
            break;
        case viewRefresh:
            Logger.debug("lisi", "~~~viewRefresh send message enter");
            // Posted instead of called, so refreshView runs later on the looper of the thread that
            // built this view rather than inside the page callback.
            mWebOperationHandler.sendEmptyMessage(Actions.viewRefresh.ordinal());
            break;
        case setMemberOnlyCover:
            setMemberOnlyCover(params);
            break;
        case addToBookshelf:
            addToBookShelf(params);
            break;
        case startUserNotes:
            startUserNotes();
            break;
        case startIEForDownload:
            startIEForDownload(params);
            break;
        case sendSMSForChargeAck :
                // The charge-ack SMS is attempted only with a network connection; sendCommonSMS
                // below calls the same method without this check.
                if(NetworkManager.getInstance().isNetworkAvailable()) {
                    sendSMSForChargeAck(params);
                }
            break;
        case continueTasksAfterCharge :
            continueTasksAfterCharge();
            break;
        case startShakepage :
            startShakepage(params);
            break;
        case closeShakeResultDialog :
            closeShakeResultDialog();
            break;
        case shareContent :
            shareContent(params);
            break;
        case startRecommendApp :
            startRecommendApp();
            break;
        case startVoiceSearchpage:
            // The flag is set before the launch, so a second request arriving while the first
            // search is open is dropped.
            if (!vs_OpenFlag) {
                vs_OpenFlag = true;
                startVoiceSearchpage(params);
            }
            break;
        case startShakeResultDetailPage:
            startShakeResultDetailPage(params);
            break;
        case chapterProductInfoClicked:
            chapterProductInfoClicked(params);
            break;
        case startRechargePage:
            startRechargePage(params);
            break;
        case closeRechargePage: 
            closeRechargePage(params);
            break;
        case startRecentlyReadMoreActivity: {
            Intent intent = new Intent(mContext, RecentlyReadMoreActivity.class);
            ((Activity) mContext).startActivity(intent);
            break;
        }
        case sendCommonSMS: {
            sendSMSForChargeAck(params);
            break;
        }
        case goBacktoBookshelf: {
            goBacktoBookshelf(params);
            break;
        }
        case StartMarkContentDialog:{
            StartMarkContentDialog(params);
            break;
        }
        case shareContentEx:
            startShareContentEx(params);
            break;
        case shareApp:
            startShareApp(params);
            break;
        case startMMClient:
            startMMClient(params);
            break;
        case startPictureShortReader:
            startPictureShortReader(params);
            break;
        case startTTSReader:
            startTTSReader(params);
            break;
        case startSMSReceiver:
            Logger.info("zhaoliu", "[JSWebView] onCallBack startSMSReceiver");
            startSMSReceiver(params);
            break;
        case startFeedBackPage:
            startFeedBackPage(params);
            break;
        case startMyPaperPage:
            startMyPaperPage();
            break;
        case startOfferWall:
            startOfferWall();
            break;
        case startGoldRainPage:
            startGoldRainPage(params);
            break;
        case sendSMSForUNICOMChargeAck:
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                sendSMSForUNICOM(params);
            }
            break;
        case updateHeader:
            updateHeader();
            break;
        default:
            break;
        }
        
       // Touch-gesture notices and view refreshes are left out, so ordinary scrolling or redraws
       // on the page do not hide the back bar.
       if(mContext instanceof CommonWebPage && CommonWebPage.getInstance() != null && CommonWebPage.getBackToMMStatus()
               && action != BPlusCWebView.Actions.viewRefresh && action != BPlusCWebView.Actions.notifyFromPage){
            CommonWebPage.getInstance().hideBackToMMBar();
       }
    }
    
    private void updateHeader(){
        Logger.debug("lisi", "~~~updateHeader sendBroadcast enter");
        // The receiver is registered elsewhere; the action string is the only link between the
        // two.
        mContext.sendBroadcast(new Intent("UPDATE_HEADERcom.mirotra.client"));
    }
    /**
     * Acts only when the host is RechargeWebPage, but calls the static RechargeWebPage instance
     * rather than mContext.
     */
    private void startSMSReceiver(HashMap params) {
        if(mContext instanceof RechargeWebPage){
            RechargeWebPage.getInstance().startSMSReceiver(params);
        }
    }
    /**
     * Opens the rating fragment for a content id after three checks in order: parameters present,
     * host is CommonWebPage and network available. Each failed check logs or shows a toast and
     * returns. The fragment is added with tag "scoring" and no container view.
     */
    private void StartMarkContentDialog(HashMap params){
        if(params == null || params.get("contentId") == null){
            Logger.error("B2C_JS","JSWebView.StartMarkContentDialog() called, param error");
            return;
        }else if(!(mContext instanceof CommonWebPage)){
            Logger.error("B2C_JS","JSWebView.StartMarkContentDialog() called, is not from CommonWebPage");
            return;
        }else if(NetworkManager.getInstance().isNetworkAvailable()==false){        
            Toast.makeText(mContext, mContext.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
            return;
        }
        ReaderBottomBarScoring scoringDialog=ReaderBottomBarScoring.newInstance((String) params.get("contentId"));
        FragmentTransaction ts = ((CommonWebPage)mContext).getSupportFragmentManager()
                .beginTransaction();
        ts.add(scoringDialog, "scoring");
        ts.commit();
    }
    private void goBacktoBookshelf(HashMap params){
    }
    /**
     * 功能描述：  启动意见反馈页面
     * @param params
     */
    private void startFeedBackPage(HashMap params) {
        
        Intent intent = new Intent(mContext, CommentIssue.class);
        mContext.startActivity(intent);
    }
    
    /**
     * Builds the intent first, because initMyPaperIntent also sets mUrl, which is checked right
     * after. With no URL a toast is shown. A logged-out user gets localLoginCallBack registered
     * and the page opens only after a successful login; a logged-in user gets the page at once.
     */
    private void startMyPaperPage(){
                MyPaperIntent = initMyPaperIntent();
                if(null == mUrl || mUrl.equals("")){
                    Toast.makeText(mContext, R.string.webview_get_url_fail, Toast.LENGTH_SHORT).show();
                }
                else{
                    if(!LoginModel.isAuthenticated()){
                            LocalMainActivity.getInstance();
                            ActivityManager.getInstance().registerCallback(localLoginCallBack);
                        }else{
                            mContext.startActivity(MyPaperIntent);
                        }
                }

    }
    /**
     * obj2 must be a Boolean true for the page to open. The intent is read from MyPaperIntent when
     * the callback fires, so a newer startMyPaperPage call before then replaces what opens.
     */
    private BookshelfCallback localLoginCallBack = new BookshelfCallback() {
    
        @Override
        public void callback(Object obj1, Object obj2) {
            if(obj2 instanceof Boolean){
                boolean loginSuccess = (Boolean)obj2;
                if(loginSuccess){
                    mContext.startActivity(MyPaperIntent);
                }
            }
        }
    };
     
     /**
      * The subscription page URL comes from ActivityManager under the key
      * "pub_subscription_magazine_news_id". The same value goes into the intent extra "URL" and
      * into mUrl, which startMyPaperPage checks for null or empty.
      */
     private Intent initMyPaperIntent() {
            LocalMainActivity.getInstance();
            String url = ActivityManager.getInstance().getString("pub_subscription_magazine_news_id");
            MyPaperIntent = new Intent(mContext, NewsstandWebPage.class);                        
            MyPaperIntent.putExtra("URL", url);
            mUrl = url;
            return MyPaperIntent;
        }

/**
 * Ignores a call within 2000 ms of the previous accepted one. Otherwise it applies night mode,
 * shows the loading dialog, opens the offer wall, refreshes the main screen and its bottom bar
 * after enabling the offer-wall setting, then dismisses the dialog in the same call.
 */
private void startOfferWall() {
    
        if (System.currentTimeMillis() - mOfferWallLastClickTime > 2000) {
            mOfferWallLastClickTime = System.currentTimeMillis();
            NightModeManager.getInstance().apply();
            showProgressDialog();
            ObleTecManager.getInstance(mContext).showOfferWall(mContext);
            
            LocalMainActivity.getInstance().requestRefresh();

            AppConfig.setOfferWallEnabled(true);
            LocalMainActivity.getInstance().getBottomNavigationView().refresh();

            dismissProgressDialog();
        }
}

    // 关闭充值页面
    private void closeRechargePage(HashMap params) {
        // Result code 2 is what the host receives for a closed recharge page. From ExternalWebPage
        // the host closes itself and also closes the live RechargeWebPage with the same result, so
        // both screens leave the stack.
        if (mContext instanceof RechargeWebPage) {
            ((RechargeWebPage) mContext).setResult(2);
            ((RechargeWebPage) mContext).finish();
        } else if (mContext instanceof BSView) {
            ((BSView) mContext).setResult(2);
            ((BSView) mContext).finish();
        } else if (mContext instanceof CommonWebPage) {
            ((CommonWebPage) mContext).setResult(2);
            ((CommonWebPage) mContext).finish();
        } else if (mContext instanceof ExternalWebPage) {
            ((ExternalWebPage) mContext).finish();
            if (RechargeWebPage.getInstance() != null) {
                RechargeWebPage.getInstance().setResult(2);
                RechargeWebPage.getInstance().finish();
            }
        }
    }

    /**
    * 功能描述：  启动充值页面；
    * @param params
     */
    private void startRechargePage(HashMap params) {
        Logger.error("B2C_JS", "JSWebView.startRechargePage() entered");
        if (params.get("URL") == null || ((String) params.get("URL")).length() <= 0) {
            return;
        }
        if(!(mContext instanceof Activity)){
            return;
        }
        String loadingURL = (String) params.get("URL");
        
        Intent intent = new Intent(mContext, RechargeWebPage.class);
        intent.putExtra("URL", loadingURL);

        ((Activity) mContext).startActivityForResult(intent, 321);
    }
    
    /**
     * A missing or empty URL gives an empty string, so voice search still starts with no page
     * address; "WEBVIEW" is passed as the caller tag.
     */
    private void startVoiceSearchpage(HashMap params) {
        String uri = "";
        if ( params != null && params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
            uri = (String)params.get("URL");
        }
        VoiceSearch mVoiceSearch = new VoiceSearch(mContext, "WEBVIEW", uri);
        mVoiceSearch.start();
    }
    
    /**
     * 功能描述：  将商品信息页面的按钮点击通知给观察者；
     * @param params
     */
    private void chapterProductInfoClicked(HashMap params){
        if((mContext instanceof ChapterProductRichInfo ||mContext instanceof FascicleList) && mJsObserver != null && params != null && params.get("btn_id") != null){
            Bundle inputdata = new  Bundle();
            inputdata.putString("btn_id", (String)params.get("btn_id"));
            mJsObserver.handleJSCallback(Actions.chapterProductInfoClicked,inputdata);
        }
    }
        
    /**
    * 功能描述：  推荐应用
     */
    private void startRecommendApp(){
        // LoginHelper decides whether a login screen is needed; mRecommendAgent does the rest
        // either way.
        LoginHelper.checkLogin(mContext, mRecommendAgent);
    }

    /**
     * execute() is treated as a successful login. The recommendation page opens only for a Boolean
     * true result and an available network; any other result does nothing.
     */
    private LoginCallback mRecommendAgent = new LoginCallback() {

        @Override
        public void execute() { callback(null, Boolean.TRUE); }
        public void callback(Object obj1, Object obj2) {
            if (obj2 instanceof Boolean) {
                boolean loginSuccess = (Boolean) obj2;
                if (loginSuccess) {
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        Intent intent = new Intent(mContext,
                                RecommendActivity.class);  //跳转到应用推荐页面
                        ((Activity) mContext).startActivity(intent);
                    }
                }
            }

        }
    };
    
    /**
     * Built before the login check so logincallback can start it after a login that completes
     * later.
     */
    Intent shakeIntent;
    /**
    * 功能描述：  摇一摇
    * @param params
     */
    private void startShakepage(HashMap params) {
        shakeIntent = initShakeIntent(params);
        if (!LoginModel.isAuthenticated()) {
            LocalMainActivity.getInstance();
            ActivityManager.getInstance().registerCallback(logincallback);
        } else {
             mContext.startActivity(shakeIntent);
        }
    }
    /**
     * Reads shakeIntent when it fires, so the intent from the most recent startShakepage call is
     * the one that opens.
     */
    private BookshelfCallback logincallback = new BookshelfCallback() {

        @Override
        public void callback(Object obj1, Object obj2) {
            if (obj2 instanceof Boolean) {
                boolean loginSuccess = (Boolean) obj2;
                // 登陆成功
                if (loginSuccess) {                    
                    mContext.startActivity(shakeIntent);
                }
            }
        }
    };
    
    /**
     * Copies each of dURL, rURL, pURL and sURL into the intent only when present and non-empty;
     * params must not be null.
     */
    private Intent initShakeIntent(HashMap params) {
        shakeIntent = new Intent(mContext, ShakelotteryActivity.class);
        if (params.get("dURL") != null
                && ((String) params.get("dURL")).length() > 0) {
            shakeIntent.putExtra("dURL", (String) params.get("dURL"));
        }
        if (params.get("rURL") != null
                && ((String) params.get("rURL")).length() > 0) {
            shakeIntent.putExtra("rURL", (String) params.get("rURL"));
        }
        if (params.get("pURL") != null
                && ((String) params.get("pURL")).length() > 0) {
            shakeIntent.putExtra("pURL", (String) params.get("pURL"));
        }
        if (params.get("sURL") != null
                && ((String) params.get("sURL")).length() > 0) {
            shakeIntent.putExtra("sURL", (String) params.get("sURL"));
        }
        return shakeIntent;
    }
    
    /**
     * Finishes the host only when it is the ResultDialog activity; other hosts ignore this action.
     */
    private void closeShakeResultDialog() {
        if (((Activity) mContext instanceof ResultDialog)) {
            ((Activity) mContext).finish();
        }
    }
    
    protected void refreshView() {
    }
    
    /**
     * 功能描述：  启动下载流程
     * @param params 内容参数
     * @param type  1：单本；  2: 批量；
     */
    private void startDownloadContent(HashMap params, int type) {
        if(NetworkManager.getInstance().isNetworkAvailable()==false){        
            Toast.makeText(mContext, mContext.getString(R.string.sendRequest_Error),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // contentType must be a numeric string; a missing or non-numeric value throws
        // NumberFormatException here. Type 22 is handled as a direct file link stored locally, and
        // every other type goes to DownloadContentController.
        int contentType = Integer.parseInt((String) params.get("contentType"));
        if (contentType == 22) {
            Environment.getExternalStorageDirectory();
            // 存储SD卡可用
            if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                File m_directory = new File(AppConfig.getDownloadPath());
                String web_url = (String) params.get("URL");
                
                // Strips a session suffix after the last ';', or else the query after the first
                // '?'. "h/a/b.pdf;sid=x" gives "h/a/b.pdf", and "h/a/b.pdf?x=1" gives the same, so
                // both map to one record.
                String webString = web_url;
                if (web_url.contains(";")) {
                    int index = web_url.lastIndexOf(";");
                    webString = web_url.substring(0, index);
                } else if (web_url.contains("?")) {
                    int endIndex = web_url.indexOf("?");
                    webString = web_url.substring(0, endIndex);
                }

                // The record id is "Local" followed by the hash of the stripped URL, so the same
                // file keeps the same id across sessions and queries.
                String localContentId = "Local" + webString.hashCode();

                BookRecord localFiledata = DownloadDb.getInstance().findByContentId(
                        localContentId);

                // Cache file path: books directory plus the URL's cache key plus the extension
                // taken from the last '.', for example ".pdf". The readers open this path.
                String cachePath = StorageUtils.getBooksDir()
                        + AppContext.getCacheKey(webString)
                        + webString.substring(webString.lastIndexOf("."));
                File file_cache = new File(cachePath);
                // 客户端真实的文件目录
                int dotIndex = webString.lastIndexOf(".");
                // Second candidate: a file in the download directory named by contentName with the
                // same extension, checked on its own without a database record.
                File file = new File(m_directory + File.separator
                        + (String) params.get("contentName")
                        + webString.substring(dotIndex));
                Logger.error(TAG, "zhangsan--- file" + webString);

                // The file counts as present when the named file exists, or when the cache file
                // exists together with a download record.
                if ((file.exists())
                        || (file_cache.exists() && localFiledata != null)) {

                    // A known document type with a record either opens or reports that it is still
                    // downloading; any other present file only shows the "file exists" toast.
                    if (matchDownloadData(webString) && localFiledata != null) {

                        // A status below DOWNLOAD_FINISH means the download is still in progress,
                        // so it is not opened yet.
                        if (localFiledata.status != DownloadStatus.DOWNLOAD_FINISH
                                .ordinal()) {
                            Toast.makeText(mContext, R.string.book_downloading,
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            String bookType = webString.substring(webString
                                    .lastIndexOf("."));
                            // Routing by extension text: pdf goes to openPdf; doc, docx, xls,
                            // xlsx, ppt and pptx go to openOffice; anything else, such as ".txt",
                            // goes to LocalBookReader with the cache path and REORDER_TO_FRONT to
                            // reuse an open reader.
                            if (bookType.contains("pdf")) {
                                Logger.error(TAG, "zhangsan--- startPdfReader");
                                BookUtil.openPdf(mContext,
                                                cachePath);
                            } else if (bookType.contains("doc") || bookType.contains("docx")
                                    || bookType.contains("xls")
                                    || bookType.contains("xlsx")
                                    || bookType.contains("ppt")
                                    || bookType.contains("pptx")) {
                                Logger.error(TAG, "zhangsan--- startOfficeReader");
                                BookUtil.openOffice(mContext,
                                        cachePath);
                            }
                            else {
                                Logger.error(TAG, "zhangsan--- LocalBookReader");
                                Intent mIntent = new Intent(mContext,
                                        LocalBookReader.class);
                                mIntent.putExtra(LocalBookReader.KEY_FROM,
                                        LocalBookReader.ACTION_LOCAL_FILE_IMPORT);
                                mIntent.putExtra(
                                        LocalBookReader.KEY_FILE_PATH,
                                        cachePath);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                mContext.startActivity(mIntent);
                            }

                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.study_file_exist),
                                Toast.LENGTH_LONG).show();
                    }
                }

                else {
                    // 没有下载记录的缓存文件先删除
                    if (localFiledata == null && file_cache.exists()) {
                        file_cache.delete();
                    }
                    Logger.error(TAG, "zhangsan--- showDnFileDialog");
                    showDnFileDialog(params);
                }

            } else {
                Toast.makeText(mContext,
                    mContext.getString(R.string.error_dialog_msg_600),
                            Toast.LENGTH_LONG).show();

            }

        } else {

            // Wraps the single built item in a list with the download type, cover URL and content
            // type; the controller reads these keys from the Bundle.
            ArrayList content_data = new ArrayList();// 当期下载列表
            content_data.add(DownloadContentController.buildContent(params, type));
            Bundle inputdata = new Bundle();
            inputdata.putSerializable("datas", content_data);
            inputdata.putInt("DownloadType", type);

            inputdata.putString("imageUrl", (String) params.get("bigLogo"));
            inputdata.putString("contentType",
                    (String) params.get("contentType"));
            DownloadContentController.getInstance(mContext).startDownload(
                    inputdata);
        }
    }
    
    /**
     * Takes the text from the last '.' and matches it by substring, so ".txt" gives true and
     * ".epub" gives false. The URL must contain a '.', because lastIndexOf returns -1 and
     * substring(-1) throws.
     */
    final boolean matchDownloadData(String url){
        String type = url.substring(url.lastIndexOf("."));
        if (type.contains("pdf")
        || type.contains("doc")
        || type.contains("docx")
        || type.contains("xls")
        || type.contains("ppt")
        || type.contains("txt")) {

            return true;
        }
        return false;
    }    
    
    /**
     * Asks before downloading a contentType 22 file; known document types get the download_pdf
     * text, others the two-part save prompt. Confirming builds a type 1 download Bundle and hands
     * it to downloadNewspaper. The dialog cannot be cancelled, so one of the two buttons must be
     * pressed. A null URL shows nothing.
     */
    private void showDnFileDialog(final HashMap inputdata) {

        String url = (String) inputdata.get("URL");

        String text = null;
        if (url != null) {
            if(matchDownloadData(url))
            {
                text = getResources().getString(R.string.download_pdf);
            }
            else
            {
                text = getResources().getString(R.string.study_file_save_promp)
                        + getResources().getString(
                                R.string.study_file_save_promp_02);
            }

            final ReaderAlertDialog alertDialog = new ReaderAlertDialog(mContext, 2);
            alertDialog.setTitle(R.string.book_reader_exit_remind);
            alertDialog.setSubMessage(text);

            alertDialog
                    .setPositiveButton(R.string.comic_chapter_download,new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    // 开始下载流程
                                    ArrayList content_data = new ArrayList();
                                    content_data.add(DownloadContentController.buildContent(inputdata, 1));
                                    Bundle downloadData = new Bundle();
                                    downloadData.putSerializable("datas", content_data);
                                    downloadData.putInt("DownloadType", 1);
                                    downloadData.putString("imageUrl", (String) inputdata.get("bigLogo"));
                                    downloadData.putString("contentType", (String) inputdata.get("contentType"));
                                    downloadNewspaper(inputdata, downloadData);
                                }
                            })
                    .setNegativeButton(R.string.boutique_reserve_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();

                                }
                            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

    }

    /**
     * Looks up an existing record by the "contentID" parameter. A finished one triggers the
     * read-now prompt, and an unfinished one opens the download list. With no record, a
     * mobile-data connection shows the data-use prompt unless it was turned off; Wi-Fi or no
     * connection at all starts the download directly.
     */
    private void downloadNewspaper(HashMap params, Bundle inputdata) {

        BookRecord data = getDownloadDataFromDB((String) params
                .get("contentID"));

        if (data != null) {

            if (data.status == DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
                repeatNotice(data);
            } else {
                // 未下载完成时打开下载管理页面
                Intent intent = new Intent(mContext, DownloadFileList.class);
                mContext.startActivity(intent);
            }
        }
        // 不存在的情况下
        else {

            if ( (NetworkManager.getInstance().getNetworkType() != NetworkType.WIFI)
                    && NetworkManager.getInstance().isNetworkAvailable()) {
                if (!AppConfig.isNotPrompt()) {

                    // 当前不是wifi网络的情况下，弹出提示框
                    networkNotice(inputdata);
                }

                else {
                    DownloadContentController.getInstance(mContext)
                            .startDownload(inputdata);
                }
            } else {
                DownloadContentController.getInstance(mContext).startDownload(
                        inputdata);
            }
        }
    }

    /**
     * Loads every record with content_type "7" and scans them in order for the given content id;
     * returns null for an empty result or no match.
     */
    private BookRecord  getDownloadDataFromDB(String id) {

        BookRecord data = null;
        List records = null;
        String selection = "download.content_type = ?";
        String[] selectionArgs;

        selectionArgs = new String[] { "7" };

        records = mDownloadDao.query(selection, selectionArgs, null, false);

        if (records == null || records.size() == 0) {
            return data;
        }

        for (int i = 0; i < records.size(); i++) {
            data = (BookRecord) records.get(i);

            if (data.contentId.equals(id)) {
                return data;
            }

        }
        return null;
    }

    /**
     * Data-use prompt with a "don't ask again" checkbox whose whole row toggles it. Both buttons
     * save the checkbox state, so pressing "later" with the box ticked also turns the prompt off
     * for future downloads. Only "continue" starts the download.
     */
    private void networkNotice(
             final Bundle inputdata) {
        final ReaderAlertDialog alertDialog = new ReaderAlertDialog(mContext, 2);
        LayoutInflater alertDialogInflater = LayoutInflater.from(mContext);

        View alertDialogView = alertDialogInflater.inflate(R.layout.bookstore_dialog,
                null);
        TextView title = (TextView) alertDialogView.findViewById(R.id.TitleText);
        title.setText(mContext.getResources().getString(R.string.book_reader_exit_remind));

        TextView mSubMessage = (TextView) alertDialogView.findViewById(R.id.DialogText);
        LinearLayout line_layout = (LinearLayout) alertDialogView.findViewById(R.id.line_layout);
        String text = mContext.getResources().getString(
                R.string.download_network_notice);
        mSubMessage.setText(text);

        line_layout.setVisibility(View.VISIBLE);
        final CheckBox checkBox = (CheckBox) alertDialogView
                .findViewById(R.id.DialogImage_checkbox);

        TextView checkbox_text = (TextView) alertDialogView
                .findViewById(R.id.DialogText_checkbox);
        checkbox_text.setText(mContext.getResources()
                .getString(R.string.not_prompt));
        RelativeLayout checkbox_layout = (RelativeLayout) alertDialogView
                .findViewById(R.id.DialogLinearLayout_checkbox);
        checkbox_layout.setVisibility(View.VISIBLE);

        checkbox_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        alertDialog.setContentView(alertDialogView);

        alertDialog.setPositiveButton(
                mContext.getResources().getString(R.string.button_download_continue),
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        saveNotPrompt(checkBox.isChecked());

                     DownloadContentController.getInstance(mContext)
                             .startDownload(inputdata);

                     alertDialog.dismiss();

                 }
             });

     alertDialog.setNegativeButton(
             mContext.getResources().getString(R.string.button_download_later),
             new View.OnClickListener() {
                 @Override
                 public void onClick(final View v) {

                     saveNotPrompt(checkBox.isChecked());
                     alertDialog.dismiss();

                 }
             });

     alertDialog.show();

 }

    
 // save not prompt to save file
 final void saveNotPrompt(final boolean isNotPrompt) {
        AppConfig.setNotPrompt(isNotPrompt);
        AppConfig.save();
        
} 
 

    /**
     * Shown when the file is already downloaded; the checkbox row and single OK button are hidden
     * so only the two action buttons remain. "Read now" opens BookReader with the record's content
     * id and the tracking flag.
     */
    private void repeatNotice(final BookRecord data) {

        final ReaderAlertDialog alertDialog = new ReaderAlertDialog(mContext, 2);
        LayoutInflater alertDialogInflater = LayoutInflater.from(mContext);

        View alertDialogView = alertDialogInflater.inflate(R.layout.bookstore_dialog,
                null);
        TextView title = (TextView) alertDialogView.findViewById(R.id.TitleText);
        title.setText(mContext.getResources().getString(R.string.book_reader_exit_remind));

        TextView mSubMessage = (TextView) alertDialogView.findViewById(R.id.DialogText);
        mSubMessage.setTextColor(ThemeColors.getColor(R.color.content_text_color));
        RelativeLayout checkbox_layout = (RelativeLayout) alertDialogView
                .findViewById(R.id.DialogLinearLayout_checkbox);
        String text = mContext.getResources().getString(R.string.download_repeat);
    
        mSubMessage.setText(text);
        checkbox_layout.setVisibility(View.GONE);
        Button button = (Button) alertDialogView.findViewById(R.id.single_btn_ok);
        button.setVisibility(View.GONE);

        alertDialog.setContentView(alertDialogView);

        alertDialog.setPositiveButton(mContext.getResources()
                .getString(R.string.button_read_now), new View.OnClickListener() {

               @Override
               public void onClick(final View v) {
                   if (data != null) {
                       Intent readerIntent = new Intent(mContext,
                               BookReader.class);
                       readerIntent.putExtra("CONTENT_ID_TAG", data.contentId);
                       readerIntent.putExtra("TAG_FROM_DETAIL_FORTRACK", true);
                       mContext.startActivity(readerIntent);
                   }

                   alertDialog.dismiss();

               }
            
        });

        alertDialog.setNegativeButton(
                mContext.getResources().getString(R.string.button_no_thanks),
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        alertDialog.dismiss();

                    }
                });

        alertDialog.show();
    }

private void startBindPaymentNumber() {
    Intent intent = new Intent(mContext, BindPaymentNumber.class); 
    // Tags the launch with this caller's name so the binding screen knows where it came from.
    intent.putExtra("CONTINUE_SHARE_TAG", "JSWebViewActivity");
    mContext.startActivity(intent);
}


    /**
     * REORDER_TO_FRONT brings an existing MnPaperRichReader forward instead of stacking a new one;
     * a missing or empty URL does nothing.
     */
    private void startPaperCoverAndCatalogue(HashMap params) {
         if (params.get("URL") == null || ((String) params.get("URL")).length() <= 0) {
                return;
            }
         String loadingURL = (String) params.get("URL");
         Intent intent = new Intent(mContext, MnPaperRichReader.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         intent.putExtra("URL", loadingURL);
         mContext.startActivity(intent);
    }

    /**
     * Sends native results back to the page; only addContact is handled, and any other action is
     * ignored.
     */
    public void submitToServer(Actions action, ArrayList list) {
        switch (action) {
        case addContact: {
            String contacts = generateContact(list);
            // 转义后放入js的单引号字符串中
            contacts = contacts.replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are escaped before quotes, so the backslash added for a quote is not
            // doubled; "O'Neil" becomes "O\'Neil" inside the single-quoted script argument.
            loadUrl("javascript:addContact('" + ErrorMessages.getToken() + "','" + contacts + "')");
            break;
        }
        default:
            break;
        }
    }

    /**
     * No change when no token is set. An existing tokenid value is replaced in place when it
     * differs, ignoring case: "a?tokenid=OLD&x=1" with token NEW gives "a?tokenid=NEW&x=1".
     * Without tokenid, the parameter is appended with '?' or '&' as needed.
     */
    private String updateURLWithToken(String url) {
        if(ErrorMessages.getToken() != null && !ErrorMessages.getToken().equalsIgnoreCase("")) {
            if(url.contains("tokenid=")) {
                  int startIndex = url.indexOf("tokenid=");
                  int endIndex = url.indexOf("&",startIndex);
                  String oldToken = null;
                  if(endIndex == -1) {
                      oldToken = url.substring(startIndex+"tokenid=".length());
                  }
                  else {
                      oldToken = url.substring(startIndex+"tokenid=".length(),endIndex);
                  }
                  if(!oldToken.equalsIgnoreCase(ErrorMessages.getToken())) {
                      int valueStart = startIndex + "tokenid=".length();
                      url = url.substring(0, valueStart) + ErrorMessages.getToken()
                              + url.substring(valueStart + oldToken.length());
                  }
            }
            else {
                if(!url.contains("?")) {
                    url += "?";
                }
                else if(!url.endsWith("?"))
                   url += "&";
                url += "tokenid=" + ErrorMessages.getToken();
            }
                
        }
        return url;
    }
    
    /**
     * Same rule as updateURLWithToken for the cm parameter: "a?cm=1&x=2" with cm value 9 gives
     * "a?cm=9&x=2", "a" gives "a?cm=9", and nothing changes when no cm value is set.
     */
    private String updateURLWithCm(String url) {
        if(AppContext.getCmParam() != null && !AppContext.getCmParam().equalsIgnoreCase("")) {
            if(url.contains("cm=")) {
                  int startIndex = url.indexOf("cm=");
                  int endIndex = url.indexOf("&",startIndex);
                  String oldCm = null;
                  if(endIndex == -1) {
                      oldCm = url.substring(startIndex+"cm=".length());
                  }
                  else {
                      oldCm = url.substring(startIndex+"cm=".length(),endIndex);
                  }
                  if(!oldCm.equalsIgnoreCase(AppContext.getCmParam())) {
                      int valueStart = startIndex + "cm=".length();
                      url = url.substring(0, valueStart) + AppContext.getCmParam()
                              + url.substring(valueStart + oldCm.length());
                  }
            }
            else {
                if(!url.contains("?")) {
                    url += "?";
                }
                else if(!url.endsWith("?"))
                   url += "&";
                url += "cm=" + AppContext.getCmParam();
            }
                
        }
        return url;
    }
    
    /**
     * Stores the book fields, then shows "already on shelf" when the book is downloaded or
     * bookmarked. Otherwise it shows a progress dialog and runs a login check whose callback saves
     * the book. contentType must be present, since equalsIgnoreCase is called on it.
     */
    private void addToBookShelf(HashMap params) {
        Logger.info(TAG, "JSWebView: addToBookShelf, ");
        mContentType = (String) params.get("contentType");
        mContentID = (String) params.get("contentID");
        mContentName = (String) params.get("contentName");
        mBigLogo = (String) params.get("bigLogo");
        mChapterID = (String) params.get("chapterID");
        mChapterName = (String) params.get("chapterName");

        // For contentType "3", the content id also serves as the chapter id for the sync and the
        // local bookmark.
        if (mContentType.equalsIgnoreCase("3")) {
            mChapterID = mContentID;
        }

        Logger.info(TAG, "JSWebView: mContentType:" + mContentType
                + ", mContentID: " + mContentID + ", chapterid: " + mChapterID
                + ", mContentName: " + mContentName + ", mChapterName: "
                + mChapterName + ", mBigLogo: " + mBigLogo);
        
        if(isDownloadBook() || BookMarkDbManager.getInstance().contains(mContentID)) {
             Logger.info(TAG, "JSWebView: has added to bookshelf, do nothing ");
             Toast.makeText(mContext, mContext.getString(R.string.abstract_addshelfbookmark_has_exist), Toast.LENGTH_SHORT).show();
        }
        else {
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                showDialog();
                LoginHelper.checkLogin(mContext, mAddtoBookshelfAgent);
            }
            else {
                Toast.makeText(mContext, mContext.getString(R.string.network_error_hint),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Any download record for mContentID, finished or not, counts as downloaded.
     */
    private boolean isDownloadBook() {
        boolean isDownload = false;
        
        if(DownloadDb.getInstance().findByContentId(mContentID) != null)
        {
            isDownload = true;
            Logger.info(TAG," is downloaded book");
        }
        return isDownload;
    }
    
    /**
     * Both back paths and refreshes end here: a what equal to the viewRefresh ordinal calls the
     * overridable refreshView, and every other value runs goBackHistory.
     */
    Handler mWebOperationHandler = new Handler() {
        public void handleMessage(final Message msg) {
            Logger.debug("lisi", "~~~viewRefresh handleMessage enter msg = " + msg.what);
            if (msg.what == Actions.viewRefresh.ordinal()) {
                refreshView();                
            } else {
                Logger.debug("lisi", "~~~goBack handleMessage enter");
                goBackHistory();
            }
        }
    };

    /**
     * Passed to autoLogin2; any message it receives tells the page that authorisation succeeded,
     * passing the current token and, if set, the stored success action.
     */
    private Handler mWebAutoLoginSuccessHandler = new Handler() {
        public void handleMessage(final Message msg) {
            // 自动登录成功后通知页面授权成功
            if (mSuccessUrl != null && !mSuccessUrl.equals("")) {
                loadUrl("javascript:webViewAuthenticateSuccessByResume('"
                        + ErrorMessages.getToken() + "','" + mSuccessUrl
                        + "')");
            } else {
                loadUrl("javascript:webViewAuthenticateSuccessByResume('"
                        + ErrorMessages.getToken() + "')");
            }
        }
    };
    
    /**
     * After a successful login, checkImage makes the cover available locally before the share
     * screen opens; a failed login ends the share.
     */
    private LoginCallback mShareBookAgent = new LoginCallback() {
        
        @Override
        public void execute() { callback(null, Boolean.TRUE); }
        public void callback(Object obj1, Object obj2) {
            if (obj2 instanceof Boolean) {
                boolean loginSuccess = (Boolean) obj2;
                // 登陆成功
                if (loginSuccess) {
                    checkImage(mBigLogo);
                }
            }
        }
    };
    
    /**
     * Creates and shows the dialog only when none is held, so repeated calls do not stack dialogs;
     * the login callback clears it.
     */
    public void showDialog() {
        if (mDialog == null) {
            mDialog = new ErrorDialog(mContext, false);
            mDialog.setMessage(mContext.getString(R.string.boutique_reserve_progress_info));
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }
    
    /**
     * The progress dialog is closed first, whatever the login result, so a failed login does not
     * leave it on screen.
     */
    private LoginCallback mAddtoBookshelfAgent = new LoginCallback() {
        
        @Override
        public void execute() { callback(null, Boolean.TRUE); }
        public void callback(Object obj1, Object obj2) {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (obj2 instanceof Boolean) {
                boolean loginSuccess = (Boolean) obj2;
                // 登陆成功
                if (loginSuccess) {
                    updateBookShelfData(true);
                }
            }
        }
    };
    
    /**
     * With network and a logged-in user, the book is synced to the server shelf and a toast
     * confirms success when a token exists. The local bookmark is written in every case.
     */
    final void updateBookShelfData(boolean success) {
        if (NetworkManager.getInstance().isNetworkAvailable() && LoginModel.isAuthenticated()) {// 判断是否已登陆
            BookShelfSyncer helper = new BookShelfSyncer(mContext.getApplicationContext());
            helper.sync(mContentID, 0, mChapterID, success);
            helper.setListener(new BookShelfSyncListener() {
                @Override
                public void onStop(int errorCode) {
                    if (ErrorMessages.getToken() != null
                            && !"".equals(ErrorMessages.getToken())) {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.add_book_shelf_success) , Toast.LENGTH_LONG)
                                .show();
                    }
                }
                @Override
                public void onStart() {
                }
            });
        }
      
        // Books (contentType "1") record the chapter name as progress; every other type starts at
        // "0.0%". mContentType must be numeric for Integer.valueOf.
        String bookProgress = mChapterName;
        int contentType = Integer.valueOf(mContentType);
        if (!mContentType.equalsIgnoreCase("1")) {
            bookProgress = "0.0%";            
        }
        
        BookMarkDbManager.getInstance().addBook(mContentID, mContentName, contentType, mChapterID, mChapterName, mBigLogo, 0, bookProgress, 0);
    }

    /**
     * A touch that closes the popup is consumed, so it does not also click a link underneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return true;
        }
  
        return super.dispatchTouchEvent(ev);  
    }  
    
    
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    /**
     * 功能描述 ：将联系人列表转换为JSON字符串
     *
     * @param list
     * @return
     */
    private String generateContact(ArrayList list) {
        String result = "";
        try {
            JSONArray array = new JSONArray();
            JSONObject object;
            for(int i = 0 ;i < list.size();i ++) {
                if( i % 2 != 0) {
                    object = new JSONObject();
                    object.put("name", list.get(i - 1));
                    object.put("phoneNumber", list.get(i));
                    array.put(object);
                }
            }
            Logger.debug(TAG, "contact" + array.toString());
            result = array.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 功能描述：授权
     * 
     * @param params
     */
    private void authenticate(HashMap params) {
        Logger.debug("lisi", "jsWebView authenticate enter");
        if (params.get("successAction") != null
                && ((String) params.get("successAction")).length() > 0) {
            mSuccessUrl = (String) params.get("successAction");
        } else {
            mSuccessUrl = "";
        }
        if (params.get("background") != null
                && ((String) params.get("background")).length() > 0) {
            String background = (String) params.get("background");
            if(background.equalsIgnoreCase("true")) {
                
            }
        }

        if (LoginModel.getInstance(mContext).getLoginType() != 4) {        
            sessionOut = true;
            LoginModel.getInstance(mContext).autoLogin2(true, mWebAutoLoginSuccessHandler);
        } else {
            Context context = this.mContext;
            LoginHelper.reset();
            LoginHelper.startLogin(context, new LoginCallback(){

                @Override
                public void execute() { callback(null, 1); }
                public void callback(Object obj1, Object obj2) {
                    if(!(obj2 instanceof Integer) || (Integer) obj2 !=1){
                        return;
                    }
                    if (mSuccessUrl != null&&!mSuccessUrl.equals("")) {
                        loadUrl("javascript:webViewAuthenticateSuccessByResume('"
                                + ErrorMessages.getToken() + "','" + mSuccessUrl
                                + "')");
                    } else {
                        loadUrl("javascript:webViewAuthenticateSuccessByResume('"
                                 + ErrorMessages.getToken() + "')");
                    }
                }
                
            });
        }
    }
    
    /**
     * 功能描述：notify
     * 
     * @param params
     */
    private void notifyResultToast(HashMap params) {
        if (params.get("responseInfo") != null
                && ((String) params.get("responseInfo")).length() > 0) {
            String message = (String) params.get("responseInfo");
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

        }
        if (params.get("closeSelf") != null
                && ((String) params.get("closeSelf")).length() > 0
                && ((String) params.get("closeSelf")).equalsIgnoreCase("true")) {
            if (canGoBack()) {
                goBack();
            } else if (!(((Activity) mContext) instanceof SuperAbstractActivity)) {
                ((Activity) mContext).finish();
            }
        }
    }

    
    /**
     * Shows responseInfo in a 300 by 200 pixel popup centred on this view. It is not focusable, so
     * dispatchTouchEvent closes it on the next touch. closeSelf follows the same rule as
     * notifyResultToast.
     */
    private void notifyPopup (HashMap params) {

        String responseInfo = "";
         if (params.get("responseInfo") != null
                 && ((String) params.get("responseInfo")).length() > 0) {
             responseInfo = (String) params.get("responseInfo");
         }

         LayoutInflater inflaterDl = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

         View layout=inflaterDl.inflate(R.layout.newspaper_popup_layout, null);  
         TextView contentText = (TextView) layout.findViewById(R.id.pop_content);
         contentText.setText(responseInfo);
         mPopupWindow = new PopupWindow(layout,300,200,false); 
         mPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);  
         mPopupWindow.setOutsideTouchable(true);  
        
         if (params.get("closeSelf") != null
                 && ((String) params.get("closeSelf")).length() > 0
                 && ((String) params.get("closeSelf")).equalsIgnoreCase("true")) {
             if (canGoBack()) {
                 goBack();
             } else if (!(((Activity) mContext) instanceof SuperAbstractActivity)) {
                 ((Activity) mContext).finish();
             }
        }
    }
    
    /**
     * 功能描述：派发alert事件
     * 
     * @param params
     */
    private void notifyAlert(HashMap params) {
        
        final ReaderAlertDialog alertDialog = new ReaderAlertDialog(mContext, 1);
        if (params.get("responseInfo") != null
                && ((String) params.get("responseInfo")).length() > 0) {
            alertDialog.setMessage((String) params.get("responseInfo"));
        }

        if (params.get("buttonText") != null
                && ((String) params.get("buttonText")).length() > 0) {
            
            alertDialog.setPositiveButton((String) params.get("buttonText"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            alertDialog.dismiss();
                        }
                    }).show();
        }
        if (params.get("closeSelf") != null
                && ((String) params.get("closeSelf")).length() > 0
                && ((String) params.get("closeSelf")).equalsIgnoreCase("true")) {
            if (canGoBack()) {
                goBack();
            } else if (!(((Activity) mContext) instanceof SuperAbstractActivity)) {
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * 功能描述：派发确认事件
     * 
     * @param params
     */
    private void notifyConfirm(HashMap params) {
        
        String positiveText = null;
        String nagativeText = null;
        final ReaderAlertDialog alertDialog = new ReaderAlertDialog(mContext, 2);
        if (params.get("responseInfo") != null
                && ((String) params.get("responseInfo")).length() > 0) {
            alertDialog.setSubMessage((String) params.get("responseInfo"));
        }

        if (params.get("positiveText") != null
                && ((String) params.get("positiveText")).length() > 0) {
            positiveText = (String) params.get("positiveText");
        }
        alertDialog.setPositiveButton(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                alertDialog.dismiss();
                loadUrl("javascript:alertSureCallback()");

            }
        });

        if (params.get("nagativeText") != null
                && ((String) params.get("nagativeText")).length() > 0) {
            nagativeText = (String) params.get("nagativeText");
        }
        alertDialog.setNegativeButton(nagativeText, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alertDialog.dismiss();
                loadUrl("javascript:alertCancelCallback()");
            }
        });

        alertDialog.show();
    }

    /**
     * touchstart sends the abandon-intercept broadcast and touchend the recover broadcast; any
     * other gesture, or none, sends nothing.
     */
    private void notifyFromPage(HashMap params) {
        String gesture = (String)params.get("gesture");
        if(gesture != null){
            if(gesture.equalsIgnoreCase("touchstart")){
                mContext.sendBroadcast(new Intent(
                        "MAIN_SCREEN_ABANDON_INTERCEPT_ACTIONcom.mirotra.client"));
            }else if(gesture.equalsIgnoreCase("touchend")){
                mContext.sendBroadcast(new Intent(
                        "MAIN_SCREEN_RECOVER_INTERCEPT_ACTIONcom.mirotra.client"));
            }
        }
    }
    
    /**
     * 功能描述：跳转到章节列表
     * 
     * @param params
     */
    private void jumpCatalog(HashMap params) {

    }

    /**
     * 功能描述： 返回上一页
     */
    final void goBackHistory() {

        if (!(((Activity) mContext) instanceof MnPaperReader)
                && !(((Activity) mContext) instanceof MnPaperRichReader)
                && !(((Activity) mContext) instanceof CommonWebPage
                        && CommonWebPage.getInstance().getUrl().contains(START_SIMPLE_PAGE_TAG))
                && !(((Activity) mContext) instanceof CommonWebPage
                        && CommonWebPage.getInstance().getUrl().contains("/hybc/p/zlbj_android.jsp?vt=3"))) {
            if (canGoBack()) {
                Logger.debug("lisi", "~~~goBackHistory call goback");
                goBack();
            }else if (!(((Activity)mContext) instanceof SuperAbstractActivity) ){
                ((Activity)mContext).finish();
            }
        } else {
            ((Activity) mContext).finish();
        }

    }

    
    /**
    * 功能描述：  切换城市时，发送刷新广播；
     */
    private void refresh() {
        mContext.sendBroadcast(new Intent("CHANGE_CITY_REFRESH_ACTIONcom.mirotra.client"));
    }
    
    /**
    * 功能描述： 关闭页面
     */
    private void closePage() {
        if (!(((Activity) mContext) instanceof SuperAbstractActivity)) {
            ((Activity) mContext).finish();
        }
    }
    
    /**
     * 功能描述：设置token
     * 
     * @param params
     */
    private void setToken(HashMap params) {
        if (params.get("token") != null
                && ((String) params.get("token")).length() > 0) {
            String token = (String) params.get("token");
            ErrorMessages.setToken(token);
        }
    }
    
    /**
     * 功能描述：返回上一页
     * 
     * @param params
     */
    private void goBack(HashMap params) {
         mGoBackTimeoutHandler.removeMessages(0);
        if("true".equals(params.get("close"))) {

            mWebOperationHandler.sendEmptyMessage(Actions.goBack.ordinal());
        }
    }


    /**
     * Fires only when the page did not answer the back script within GO_BACK_TIMEOUT, and then
     * does the same as a "close" reply.
     */
    private Handler mGoBackTimeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            
            //若返回时间超过设定时间，则返回上一级页面；
            mWebOperationHandler.sendEmptyMessage(Actions.goBack.ordinal());
        }
    };
    
    /**
     * 功能描述：打开简单页面
     * 
     * @param params
     */
    private void startSimplePage(HashMap params) {
        if (params.get("URL") == null
                || ((String) params.get("URL")).length() <= 0) {
            return;
        }
        
        String loadingURL = (String) params.get("URL");
        String isShare = (String) params.get("isShare");

        Intent intent = new Intent(mContext, SimpleWebPage.class);
        intent.putExtra("URL", loadingURL);
        intent.putExtra("isShare", "true".equals(isShare)?true:false);
        if(params.get("shareUrl") != null && ((String) params.get("shareUrl")).length() > 0) { 
            intent.putExtra("SHARE_CONTENT_SHARE_URL", (String) params.get("shareUrl"));
        }
        if(params.get("picUrl") != null && ((String) params.get("picUrl")).length() > 0) { 
            intent.putExtra("SHARE_CONTENT_PIC_URL", (String) params.get("picUrl"));
        }
        if(params.get("sr") != null && ((String) params.get("sr")).length() > 0) { 
            intent.putExtra("SHARE_CONTENT_SR", (String) params.get("sr"));
        }
        if(params.get("ids") != null && ((String) params.get("ids")).length() > 0) { 
            intent.putExtra("SET_COMMENT_IDS", (String) params.get("ids"));
        }
        if(params.get("closeSelf") != null && ((String) params.get("closeSelf")).length() > 0) 
            intent.putExtra("SIMPLE_PAGE_CLOSE_TAG", (String) params.get("closeSelf"));
        
        mContext.startActivity(intent);
    }

    
    /**
     * 功能描述：打开通讯录
     * 
     * @param params
     */
    private void startContact(HashMap params) {
         
        if(Build.VERSION.SDK_INT == 4){
            Intent intent = new Intent(mContext, PickContactsNew.class);
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SDK_FOUR);
        }else{
            Intent intent = new Intent(mContext, PickContactsNew20.class);
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SDK_OTHER);
        }
    }
    
    
    /**
     * 功能描述：启动报刊阅读页面
     * 
     * @param params
     */
    private void startNewsReader(HashMap params) {
   
        if (params.get("URL") == null
                || ((String) params.get("URL")).length() <= 0) {
            return;
        }

        String loadingURL = (String) params.get("URL");
        Intent intent = new Intent(mContext, MnPaperReader.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("URL", loadingURL);
        if(params.get("shareUrl") != null && ((String) params.get("shareUrl")).length() > 0) { 
            intent.putExtra("SHARE_CONTENT_SHARE_URL", (String) params.get("shareUrl"));
        }
        if(params.get("picUrl") != null && ((String) params.get("picUrl")).length() > 0) { 
            intent.putExtra("SHARE_CONTENT_PIC_URL", (String) params.get("picUrl"));
        }
        if(params.get("sr") != null && ((String) params.get("sr")).length() > 0) { 
            intent.putExtra("SHARE_CONTENT_SR", (String) params.get("sr"));
        }
        if(params.get("ids") != null && ((String) params.get("ids")).length() > 0) { 
            intent.putExtra("SET_COMMENT_IDS", (String) params.get("ids"));
        }
        mContext.startActivity(intent);
    }
    
    
    
    /**
     * 功能描述：启动视频播放器，未安装视频插件时提示安装
     * 
     * @param playViedoparams
     */
    private void startVideoPlayer(HashMap playViedoparams) {
        if (Build.VERSION.SDK_INT >= 14) {
            if (!PluginUtils.isVideoPluginInstalled()) {
                PluginInstallDialog pluginDialog = new PluginInstallDialog();
                Bundle dialogBundle = new Bundle();
                dialogBundle.putString("plugid", "0202");
                pluginDialog.setArguments(dialogBundle);
                pluginDialog.show(((CMActivity) mContext).getSupportFragmentManager(), "dialog");
                JSWebView.playViedoparams = playViedoparams;
                mClickURL = mCurrentURL;
            } else {
                PlayVideo.getInstance(mContext).startVideoPlayer(playViedoparams);
            }

        } else {
            PlayVideo.getInstance(mContext).startVideoPlayer(playViedoparams);
        }
    }

    /**
     * Only an MnPaperReader host handles this. Unlike startVideoPlayer, a held-back request stores
     * the parameters but not the page URL.
     */
    private void startNewsVideoPlayer(HashMap playViedoparams) {
        if (((Activity) mContext) instanceof MnPaperReader) {
            if (Build.VERSION.SDK_INT >= 14) {
                if (!PluginUtils.isVideoPluginInstalled()) {

                    JSWebView.playViedoparams = playViedoparams;

                    PluginInstallDialog pluginDialog = new PluginInstallDialog();

                    Bundle dialogBundle = new Bundle();
                    dialogBundle.putString("plugid", "0202");
                    pluginDialog.setArguments(dialogBundle);
                    pluginDialog.show(((CMActivity) mContext).getSupportFragmentManager(), "dialog");

                } else {
                    MnPaperReader.getInstance().startVideoPlayer(
                            playViedoparams);
                }
            } else {
                MnPaperReader.getInstance().startVideoPlayer(
                        playViedoparams);
            }
        }
    }

    
    /**
     * 功能描述：打开报纸图片页面
     * 
     * @param params
     */
    private void startPicReader(HashMap params) {
            String URL = (String) params.get("URL");
            String isLocal = (String) params.get("isLocal");
            String imageGroup = (String) params.get("source");
            Intent intent = new Intent(mContext, MnPaperPicture.class);
 
            if(isLocal != null && !"null".equals(isLocal) && Boolean.parseBoolean(isLocal))
            {            
                intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", Boolean.parseBoolean(isLocal));
                intent.putExtra("IMAGE_GROUP", imageGroup);
            }

            else if (params.get("URL") != null
                    && ((String) params.get("URL")).length() > 0)
            {
                intent.putExtra("URL", URL);
            }
            mContext.startActivity(intent);
        }

    
    /**
     * 功能描述：打开杂志阅读
     * 
     * @param params
     */
    private void startMagazineReader(HashMap params) {
            if (params.get("contentID") == null
                    || ((String) params.get("contentID")).length() <= 0) {
                return;
            }

              String contentID = (String) params.get("contentID");
              Intent intent = new Intent(mContext, MagazineReader.class);
              intent.putExtra("CONTENT_ID_TAG", contentID);
              if (params.get("offset") != null
                      && ((String) params.get("offset")).length() > 0) {
                  intent.putExtra("CHAPTER_NUM_TAG",
                          Integer.parseInt((String) params.get("offset")));
              }

              if (params.get("contentName") != null
                      && ((String) params.get("contentName")).length() > 0) {
                  intent.putExtra("BOOKNAME_TAG", (String) params.get("contentName"));
              }
              if (params.get("bigLogo") != null
                      && ((String) params.get("bigLogo")).length() > 0) {
                  intent.putExtra("BIG_LOGO_TAG", (String) params.get("bigLogo"));
              }
              mContext.startActivity(intent);
        }
    
    
    /**
     * 功能描述：设置我的报纸更新绿点数
     * 
     * @param params
     */
    private void setPaperUpdateCount(HashMap params) {
        if (params.get("updateCount") == null
                || ((String) params.get("updateCount")).length() <= 0) {
            return;
        }
        String updatecount = (String) params.get("updateCount");
        setmUpdateCount(updatecount);
    }
    
    private void startPic(HashMap params) {
    }

    
    /**
     * 功能描述：打开外部页面
     * 
     * @param params
     */
    private void startExPage(HashMap params) {
            if (params.get("URL") == null
                    || ((String) params.get("URL")).length() <= 0) {
                return;
            }

            String loadingURL = (String) params.get("URL");
            Intent intent = new Intent(mContext, ExternalWebPage.class);
            intent.putExtra("LOADING_URL_TAG", loadingURL);
            if(mContext instanceof RechargeWebPage)
            {
                intent.putExtra("COME_FROM_OFFLINE", true);
                
            }
            
            ((Activity) mContext).startActivityForResult(intent, 2);
            
        }

    
    /**
     * Opens the result URL in CommonWebPage with the bookstore icon on the top bar.
     */
    private void startShakeResultDetailPage(HashMap params) {
        if (params.get("URL") == null
                || ((String) params.get("URL")).length() <= 0) {
            return;
        }
        
        
        String loadingURL = (String) params.get("URL");
        Intent intent = new Intent(mContext, CommonWebPage.class);
        intent.putExtra("URL", loadingURL);
        intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
        mContext.startActivity(intent);
    }

    /**
     * 功能描述：打开书籍杂志阅读页面
     * 
     * @param params
     */
    private void startCommonReader(HashMap params) {
        
         if(NetworkManager.getInstance().isNetworkAvailable()==false){        
              Toast.makeText(mContext, R.string.network_error_hint,
                        Toast.LENGTH_SHORT).show();
               return;
            }
         
        if (params.get("contentID") == null
                || ((String) params.get("contentID")).length() <= 0) {
            return;
        }
        Intent intent = null;
        String contentID = (String) params.get("contentID");
        if (params.get("contentType") != null
                && ((String) params.get("contentType")).length() > 0) {
            switch (Integer.parseInt((String) params.get("contentType"))) {
            case 2:
                intent = null;
                break;
            case 3:
                intent = new Intent(mContext, MagazineReader.class);
                break;
            case 5:
                intent = null;
                break;
            default:
                intent = new Intent(mContext, BookReader.class);
                break;
            }
        }
        // 不支持的内容类型不打开阅读页
        if (intent == null) {
            return;
        }
        
        intent.putExtra("CONTENT_ID_TAG", contentID);
        if (params.get("chapterID") != null
                && ((String) params.get("chapterID")).length() > 0) {
            intent.putExtra("CHAPTER_ID_TAG",
                    (String) params.get("chapterID"));
        }
        if (params.get("offset") != null
                && ((String) params.get("offset")).length() > 0) {
            intent.putExtra("CHAPTER_NUM_TAG",
                    Integer.parseInt((String) params.get("offset")));
        }
        if (params.get("contentName") != null
                && ((String) params.get("contentName"))
                        .length() > 0) {
            intent.putExtra("BOOKNAME_TAG",
                    (String) params.get("contentName"));
        }
        if (params.get("bigLogo") != null
                && ((String) params.get("bigLogo"))
                        .length() > 0) {
            intent.putExtra("BIG_LOGO_TAG",
                    (String) params.get("bigLogo"));
        }
        if (params.get("chargeMode") != null
                && ((String) params.get("chargeMode")).length() > 0) {
            intent.putExtra("CHARGEMODE",
                    (String) params.get("chargeMode"));
        }
        if (params.get("authorName") != null
                && ((String) params.get("authorName")).length() > 0) {
            intent.putExtra("AUTHOR_NAME_TAG",
                    (String) params.get("authorName"));
        }
        intent.putExtra("TAG_FROM_DETAIL_FORTRACK", true);
        mContext.startActivity(intent);
    }
    
    
    /**
     * 功能描述：启动书籍语音读
     * 
     * @param params
     */
    private void startTTSReader(HashMap params) {
        if (params.get("contentID") == null
                || ((String) params.get("contentID")).length() <= 0) {
            return;
        }
        String contentID = (String) params.get("contentID");
        Intent intent = new Intent(mContext, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", contentID);
        if (params.get("chapterID") != null
                && ((String) params.get("chapterID")).length() > 0) {
            intent.putExtra("CHAPTER_ID_TAG",
                    (String) params.get("chapterID"));
        }
        if (params.get("offset") != null
                && ((String) params.get("offset")).length() > 0) {
            intent.putExtra("CHAPTER_NUM_TAG",
                    Integer.parseInt((String) params.get("offset")));
        }
        if (params.get("contentName") != null
                && ((String) params.get("contentName"))
                        .length() > 0) {
            intent.putExtra("BOOKNAME_TAG",
                    (String) params.get("contentName"));
        }
        if (params.get("bigLogo") != null
                && ((String) params.get("bigLogo"))
                        .length() > 0) {
            intent.putExtra("BIG_LOGO_TAG",
                    (String) params.get("bigLogo"));
        }
        intent.putExtra("TTS", true);     
        intent.putExtra("TAG_FROM_DETAIL_FORTRACK", true);
        mContext.startActivity(intent);
    }

    /**
     * Stores the share fields, then runs the login check; mShareBookAgent continues with
     * checkImage, and the share screen opens from processGetResourcesResult.
     */
    private void shareContent(HashMap params) {
        mShareTitle = (String) params.get("title");
        mShareURL = (String) params.get("URL");
        mBigLogo = (String) params.get("bigLogo");
        mShareDescription = (String) params.get("description");
        mShareType = (String) params.get("type");
        Logger.error(TAG, "JSWebView: mShareTitle:" + mShareTitle
                + ", mShareURL: " + mShareURL + ", mBigLogo: " + mBigLogo
                + ", mShareDescription: " + mShareDescription + ", mShareType: " + mShareType);
        
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            LoginHelper.checkLogin(mContext, mShareBookAgent);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error_hint), Toast.LENGTH_LONG)
                    .show();
        }

    }

    
    /**
     * 功能描述：打开章节列表
     * 
     * @param params
     *            从模版传来的参数
     */
    private void startChapterList(HashMap params) {
        long currentTime = new Date().getTime();

        if (mLastClickTime == 0
                || (currentTime - mLastClickTime >= 2000)) {
            mLastClickTime = currentTime;

        } else {
            return;
        }

        if (params.get("contentID") != null
                && ((String) params.get("contentID")).length() > 0) {
            if (BookChapterList.getInstance() != null) {
                BookChapterList.getInstance().finish();
            }

            Intent intent;
            if (params.get("contentType") != null
                    && ((String) params.get("contentType"))
                            .equalsIgnoreCase("1")) {// Book
                if (ChapterListActivity.getInstance() != null) {
                    ChapterListActivity.getInstance().finish();
                }
                intent = new Intent(mContext,
                        ChapterListActivity.class);
            } else {
                intent = new Intent(mContext,
                        BookChapterList.class);
            }

            if (params.get("contentID") != null
                    && ((String) params.get("contentID")).length() > 0) {
                intent.putExtra("CONTENT_ID_TAG",
                        (String) params.get("contentID"));
            }

            if (params.get("contentType") != null
                    && ((String) params.get("contentType")).length() > 0) {
                intent.putExtra("CONTENT_TYPE_TAG",
                        (String) params.get("contentType"));
            }

            if (params.get("contentName") != null
                    && ((String) params.get("contentName")).length() > 0) {
                intent.putExtra("BOOK_NAME_TAG",
                        (String) params.get("contentName"));
            }
            if (params.get("chargeMode") != null
                    && ((String) params.get("chargeMode")).length() > 0) {
                intent.putExtra("CHARGE_MODE_TAG",
                        (String) params.get("chargeMode"));
            }
            if (params.get("bigLogo") != null
                    && ((String) params.get("bigLogo"))
                            .length() > 0) {
                intent.putExtra("BIG_LOGO_TAG",
                        (String) params.get("bigLogo"));
            }
            if (params.get("authorName") != null
                    && ((String) params.get("authorName")).length() > 0) {
                intent.putExtra("authorName",
                        (String) params.get("authorName"));
            }
            if (params.get("speakerName") != null
                    && ((String) params.get("speakerName")).length() > 0) {
                intent.putExtra("speakerName",
                        (String) params.get("speakerName"));
            }
            if (params.get("description") != null
                    && ((String) params.get("description")).length() > 0) {
                intent.putExtra("description",
                        (String) params.get("description"));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
    
    /**
     * 功能描述：修改密码
     */
    private void startChangePassword() {
        Intent intent = new Intent(mContext, WlanModifyPassword.class); 
        mContext.startActivity(intent);
    }
    
    
    /**
     * 功能描述：设置密码提示问题
     */
    private void startSetSecurity() {
        Intent intent = new Intent(mContext, MySpaceSetSecurityQuestionActivity.class); 
        mContext.startActivity(intent);
    }
    
 
    /**
     * 功能描述：启动登录页面，无回调
     */
    private void startLoginPage() {
        Context context = this.mContext;
        LoginHelper.reset();
        LoginHelper.startLogin(context, null);
    }
    
    /**
     * Removes all cookies for every site, not only the server's; the context argument is not used.
     */
    public void clearCookies(final Context context)
    {      
        CookieManager.getInstance().removeAllCookie();        
    }
    
    /**
     * Picks the WebView cache folder by API level: 15 to 18 use webviewCacheChromium in the cache
     * dir, 19 and up use app_webview/Cache in the app data dir, and older levels use webviewCache.
     * When the folder totals at least MAX_CACHE_SIZE, its direct entries are deleted. File.delete
     * cannot remove a non-empty subfolder, so such folders stay. A missing folder makes dirSize
     * throw, and the catch ends the call with nothing deleted.
     */
    public static void clearHTTPCache() {
        
        Context context = ErrorMessages.getContext();
        if(context==null){
            return;
        }
        String appCacheDir;
        if(Build.VERSION.SDK_INT >= 15 && Build.VERSION.SDK_INT < 19){   //clear chromiumCache
            appCacheDir = context.getCacheDir()  + "/webviewCacheChromium";
        }
        else if(Build.VERSION.SDK_INT >= 19){//clear chromiumCache
            appCacheDir = "/data/data/" + context.getPackageName() + "/app_webview/Cache";  
        }
        else{//otherCache
            appCacheDir = context.getCacheDir()  + "/webviewCache"; 
        }

        File file = null;
        try {
            file = new File(appCacheDir);
            
            Long fsize = Long.valueOf(dirSize(file));  //file size in bytes
            if (fsize >= MAX_CACHE_SIZE && file.exists()) {
                
                if(file.isDirectory())
                {
                    File[]     files = file.listFiles(); 
                    for(File f : files){
                        f.delete(); 
                    } 
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }    
        
    }    
    
    /**
     * Sums file lengths in bytes, recursing into subfolders; listFiles returns null for a missing
     * folder, and the loop then throws.
     */
    private static long dirSize(File dir) { 
          long result = 0; 
          File[] fileList = dir.listFiles(); 
          for(int i = 0; i <fileList.length; i++) { 
              // Recursive call if it's a directory 
              if(fileList[i].isDirectory()) { 
                  result += dirSize(fileList[i]); 
              } else { 
                  // Sum the file size in bytes 
                  result += fileList[i].length(); 
              } 
            } 
          return result; // return the file size 
    } 


    public String getmUpdateCount() {
        return mUpdateCount;
    }

    public void setmUpdateCount(String mUpdateCount) {
        this.mUpdateCount = mUpdateCount;
    }

    
    public static String getmClickUrl() {
        return mClickURL;
    }

    public String getSuccessUrl() {
        return mSuccessUrl;
    }

    /**
     * Reads a whole asset file into a String with the platform default charset; returns "" when
     * the asset cannot be opened or read.
     */
    public String getJavaScript(String path){
        Logger.debug(TAG, "JSWebView.getJavaScript(), file: " + path);
        AssetManager assetMgr = mContext.getAssets();
        InputStream istr = null;
        String ret = "";
        try {
            istr = assetMgr.open(path);
            byte[] buff = new byte[istr.available()];
            istr.read(buff);
            ret = new String(buff);
            istr.close();      
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    
    /**
     * 获取 url 中的 title
     * @param url 为 null 或者 url中不包含 ftl_title 都会返回 null
     * @return
     */
    public static String getTitleInUrl(String url) {
        String title = null;
        if (null == url) return title;
        int position = url.indexOf(TITLE_TAG);
        if (position != -1) {
            int nextPosition = url.indexOf("&", position);
            if (nextPosition != -1) {
                title = url.substring(position + TITLE_TAG.length(),
                        nextPosition);
            } else {
                title = url.substring(position + TITLE_TAG.length());
            }
            try {
                // Example: "a?ftl_title=My%20Page&b=1" gives "My Page"; when the tag is the last
                // parameter the value runs to the end of the URL.
                title = URLDecoder.decode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return title;
    }
    
    /**
     * Broadcasts the new cover URL for the member zone; a missing or empty URL sends nothing.
     */
    private void setMemberOnlyCover(HashMap params) {
        if ((params.get("URL") != null && ((String) params.get("URL")).length() > 0)) {
            Intent intent = new Intent("action_memberZoneImage_updatecom.mirotra.client");
            intent.putExtra("URL", (String) params.get("URL"));
            mContext.sendBroadcast(intent);
        }
    }
    
    /**
     * Needs both receiver and content. When the device can send SMS, "200" is reported to a live
     * RechargeWebPage before sending. With the SEND_SMS permission granted (0 is
     * PERMISSION_GRANTED) the message is sent directly; without it the SMS compose screen opens
     * prefilled for the user. When the device cannot send, "-2" is reported instead.
     */
    private void sendSMSForChargeAck(HashMap params) {
        String receiver = (String) params.get("receiver");
        String content = (String) params.get("content");

        if (receiver == null || content == null) {
            return;
        }
        
        if(CarrierInfo.getInstance().canSendSms()) {
            if(RechargeWebPage.getInstance() != null) {
                RechargeWebPage.getInstance().SmsSendResultsToWap("200");            
            }
        
            //判断是否有发短信的权限；
            if (mContext.checkCallingOrSelfPermission("android.permission.SEND_SMS") == 0)
            {
                
                CarrierInfo.getInstance().sendSms(receiver, content, mContext);
            }
            else
            {
                
                SendSMS(receiver, content);
            }
        } else {
            if(RechargeWebPage.getInstance() != null) {
                RechargeWebPage.getInstance().SmsSendResultsToWap("-2");
            }
        }
        
    }
    

    private void SendSMS(String receiver, String content) {
        
        // The smsto: scheme with sms_body opens the messaging app with recipient and text filled
        // in; the user still sends it.
        Intent it = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:" + receiver));
        it.putExtra("sms_body", content);
        mContext.startActivity(it);
    }
    
    /**
     * A registered observer takes priority; only without one does an ExternalWebPage host close
     * with result 3. Other hosts with no observer do nothing.
     */
    private void continueTasksAfterCharge() {
        if(mJsObserver != null) {
            mJsObserver.handleJSCallback(Actions.continueTasksAfterCharge, null);
        }
        else if(mContext instanceof ExternalWebPage){
            ((ExternalWebPage) mContext).setResult(3);
            ((ExternalWebPage) mContext).finish();
        }
    }
    

    /**
     * Opens the URL with ACTION_VIEW so another app, usually a browser, handles the download; a
     * missing or empty URL does nothing.
     */
    private void startIEForDownload(HashMap inputData) {
        if (inputData.get("URL") == null|| ((String) inputData.get("URL")).length() <= 0) {
                return;
        }
        
        Uri uri = Uri.parse((String) inputData.get("URL"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }
    

    /**
     * String form used by the download dialog; any failure, such as no app handling the URL, is
     * caught and only logged.
     */
    private void startIEForDownload(String url) {        
        try{
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    private void startUserNotes() {
        Intent intent = new Intent(mContext, NoteBookActivity.class);
        mContext.startActivity(intent);
    }
    
    /**
     * 功能描述：解绑支付号码
     */
    private void sendUnBindPayRequest() {
        Intent intent = new Intent("PERSONAL_PAGE_BIND_BROADCASTcom.mirotra.client");
        intent.putExtra("showLoadingHint", true);
        mContext.sendBroadcast(intent);
        PersonalBindController mPersonalBindController = new PersonalBindController(mContext);
        mPersonalBindController.bind();
    }
    
    
    /**
     * shareType picks the screen: 1 SMS, 2 QR code, 3 the ShareWeiboActivity screen, 4
     * WXEntryActivity with detailType "1" for the friend scene or "2" for the crowd scene. A
     * missing or non-numeric shareType becomes -1 and does nothing. The SMS and QR screens receive
     * no title or cover.
     */
    private void startShareContentEx(HashMap inputData){
        String shareType = (String)inputData.get("shareType");
        String detailType = (String)inputData.get("detailType");
        String contentType = (String)inputData.get("contentType");
        String bookType = (String)inputData.get("bookType");
        String contentId = (String)inputData.get("contentId");
        String chapterId = (String)inputData.get("chapterId");
        String rtId = (String)inputData.get("rtid");
        String ppId = (String)inputData.get("ppid");
        String std = (String)inputData.get("std");
        String title = (String)inputData.get("title");
        String description = (String)inputData.get("description");
        String bigLogo = (String)inputData.get("bigLogo");
        String URL = (String)inputData.get("URL");
        String extend = (String)inputData.get("extend");
        
        int iShareType = -1;
        try{
            iShareType = Integer.parseInt(shareType);
        }catch(Exception e){}
        
        Logger.debug(TAG, "startShareContentEx...shareType = " + shareType + " detailType = " + detailType
                    +" title = " + title + " description = " + description + " bigLogo = " + bigLogo + " URL = " + URL
                    +" type = " + iShareType + " extend = " + extend);
        
        switch(iShareType){
            case 1:
                Intent intent1 = new Intent(mContext, ShareSMSActivity.class);
                intent1.putExtra(IntentKeys.shareObject, contentType);
                intent1.putExtra(IntentKeys.typeKey, bookType);
                intent1.putExtra("contentID", contentId);
                intent1.putExtra("chapterID", chapterId);
                intent1.putExtra(IntentKeys.rtId, rtId);
                intent1.putExtra(IntentKeys.ppId, ppId);
                intent1.putExtra(IntentKeys.std, std);
                intent1.putExtra(IntentKeys.contentKey, description);
                intent1.putExtra(IntentKeys.urlKey, URL);
                intent1.putExtra(IntentKeys.extendKey, extend);
                mContext.startActivity(intent1);
                break;
                
            case 2:
                Intent intent2 = new Intent(mContext, ShareQRCodeActivity.class);
                intent2.putExtra(IntentKeys.shareObject, contentType);
                intent2.putExtra(IntentKeys.typeKey, bookType);
                intent2.putExtra("contentID", contentId);
                intent2.putExtra("chapterID", chapterId);
                intent2.putExtra(IntentKeys.rtId, rtId);
                intent2.putExtra(IntentKeys.ppId, ppId);
                intent2.putExtra(IntentKeys.std, std);
                intent2.putExtra(IntentKeys.contentKey, description);
                intent2.putExtra(IntentKeys.urlKey, URL);
                intent2.putExtra(IntentKeys.extendKey, extend);
                mContext.startActivity(intent2);
                break;
                
            case 4:
                // An empty detailType ends the share; any other value besides "1" and "2" falls
                // through to case 3.
                if(detailType == null || detailType.equalsIgnoreCase(""))
                    break;
                if(detailType.equalsIgnoreCase("1")){
                    Intent intent41 = new Intent(mContext, WXEntryActivity.class);
                    intent41.putExtra(IntentKeys.fromBplusc, true);
                    intent41.putExtra(WXEntryActivity.EXTRA_SHARE_SCENE,ShareScene.SHARE_TO_FRIEND);
                    intent41.putExtra(IntentKeys.shareObject, contentType);
                    intent41.putExtra(IntentKeys.typeKey, bookType);
                    intent41.putExtra("contentID", contentId);
                    intent41.putExtra("chapterID", chapterId);
                    intent41.putExtra(IntentKeys.rtId, rtId);
                    intent41.putExtra(IntentKeys.ppId, ppId);
                    intent41.putExtra(IntentKeys.std, std);
                    intent41.putExtra(IntentKeys.bookName, title);
                    intent41.putExtra(IntentKeys.contentKey, description);
                    intent41.putExtra(IntentKeys.bigLogo, bigLogo);
                    intent41.putExtra(IntentKeys.urlKey, URL);
                    intent41.putExtra(IntentKeys.extendKey, extend);
                    mContext.startActivity(intent41);
                    break;
                }
                if(detailType.equalsIgnoreCase("2")){
                    Intent intent42 = new Intent(mContext, WXEntryActivity.class);
                    intent42.putExtra(IntentKeys.fromBplusc, true);
                    intent42.putExtra(WXEntryActivity.EXTRA_SHARE_SCENE,ShareScene.SHARE_TO_CROWD);
                    intent42.putExtra(IntentKeys.shareObject, contentType);
                    intent42.putExtra(IntentKeys.typeKey, bookType);
                    intent42.putExtra("contentID", contentId);
                    intent42.putExtra("chapterID", chapterId);
                    intent42.putExtra(IntentKeys.rtId, rtId);
                    intent42.putExtra(IntentKeys.ppId, ppId);
                    intent42.putExtra(IntentKeys.std, std);
                    intent42.putExtra(IntentKeys.bookName, title);
                    intent42.putExtra(IntentKeys.contentKey, description);
                    intent42.putExtra(IntentKeys.bigLogo, bigLogo);
                    intent42.putExtra(IntentKeys.urlKey, URL);
                    intent42.putExtra(IntentKeys.extendKey, extend);
                    mContext.startActivity(intent42);
                    break;
                }
                // 其他详细类型按微博分享处理
            case 3:
                Intent intent3 = new Intent(mContext, ShareWeiboActivity.class);
                intent3.putExtra(IntentKeys.shareObject, contentType);
                intent3.putExtra(IntentKeys.typeKey, bookType);
                intent3.putExtra("contentID", contentId);
                intent3.putExtra("chapterID", chapterId);
                intent3.putExtra(IntentKeys.rtId, rtId);
                intent3.putExtra(IntentKeys.ppId, ppId);
                intent3.putExtra(IntentKeys.std, std);
                intent3.putExtra(IntentKeys.bookName, title);
                
                intent3.putExtra(IntentKeys.contentKey, description);
                intent3.putExtra(IntentKeys.bigLogo, bigLogo);
                intent3.putExtra(IntentKeys.urlKey, URL);
                intent3.putExtra(IntentKeys.extendKey, extend);
                mContext.startActivity(intent3);
                break;
                
                default:
                    break;
        }
        
    }
    
    /**
     * Same dispatch as startShareContentEx, but the shared object is always "5" and no content ids
     * are passed. Only the SMS case supplies default text when description is missing.
     */
    private void startShareApp(HashMap inputData){
        String shareType = (String)inputData.get("shareType");
        String detailType = (String)inputData.get("detailType");
        String title = (String)inputData.get("title");
        String description = (String)inputData.get("description");
        String bigLogo = (String)inputData.get("bigLogo");
        String URL = (String)inputData.get("URL");
        String extend = (String)inputData.get("extend");
        
        int iShareType = -1;
        try{
            iShareType = Integer.parseInt(shareType);
        }catch(Exception e){}
        
        Logger.debug(TAG, "startShareApp...shareType = " + shareType + " detailType = " + detailType
                    +" title = " + title + " description = " + description + " bigLogo = " + bigLogo + " URL = " + URL
                    +" type = " + iShareType);
        
        switch(iShareType){
            case 1:
                Intent intent1 = new Intent(mContext, ShareSMSActivity.class);
                intent1.putExtra(IntentKeys.shareObject, "5");
                if(description == null){
                    String defaultDescription = mContext.getString(R.string.share_sms_default_from_app);
                    intent1.putExtra(IntentKeys.contentKey, defaultDescription);
                }else{
                    intent1.putExtra(IntentKeys.contentKey, description);
                }
                intent1.putExtra(IntentKeys.urlKey, URL);
                intent1.putExtra(IntentKeys.extendKey, extend);
                mContext.startActivity(intent1);
                break;
                
            case 2:
                Intent intent2 = new Intent(mContext, ShareQRCodeActivity.class);
                intent2.putExtra(IntentKeys.shareObject, "5");
                intent2.putExtra(IntentKeys.contentKey, description);
                intent2.putExtra(IntentKeys.urlKey, URL);
                intent2.putExtra(IntentKeys.extendKey, extend);
                mContext.startActivity(intent2);
                break;
                
            case 4:
                if(detailType == null || detailType.equalsIgnoreCase(""))
                    break;
                if(detailType.equalsIgnoreCase("1")){
                    Intent intent41 = new Intent(mContext, WXEntryActivity.class);
                    intent41.putExtra(IntentKeys.fromBplusc, true);
                    intent41.putExtra(WXEntryActivity.EXTRA_SHARE_SCENE,ShareScene.SHARE_TO_FRIEND);
                    intent41.putExtra(IntentKeys.bookName, title);
                    intent41.putExtra(IntentKeys.shareObject, "5");
                    intent41.putExtra(IntentKeys.contentKey, description);
                    intent41.putExtra(IntentKeys.bigLogo, bigLogo);
                    intent41.putExtra(IntentKeys.urlKey, URL);
                    intent41.putExtra(IntentKeys.extendKey, extend);
                    mContext.startActivity(intent41);
                    break;
                }
                if(detailType.equalsIgnoreCase("2")){
                    Intent intent42 = new Intent(mContext, WXEntryActivity.class);
                    intent42.putExtra(IntentKeys.fromBplusc, true);
                    intent42.putExtra(WXEntryActivity.EXTRA_SHARE_SCENE,ShareScene.SHARE_TO_CROWD);
                    intent42.putExtra(IntentKeys.bookName, title);
                    intent42.putExtra(IntentKeys.shareObject, "5");
                    intent42.putExtra(IntentKeys.contentKey, description);
                    intent42.putExtra(IntentKeys.bigLogo, bigLogo);
                    intent42.putExtra(IntentKeys.urlKey, URL);
                    intent42.putExtra(IntentKeys.extendKey, extend);
                    mContext.startActivity(intent42);
                    break;
                }
                // 其他详细类型按微博分享处理
            case 3:
                Intent intent3 = new Intent(mContext, ShareWeiboActivity.class);
                intent3.putExtra(IntentKeys.bookName, title);
                
                intent3.putExtra(IntentKeys.shareObject, "5");
                intent3.putExtra(IntentKeys.contentKey, description);
                intent3.putExtra(IntentKeys.bigLogo, bigLogo);
                intent3.putExtra(IntentKeys.urlKey, URL);
                intent3.putExtra(IntentKeys.extendKey, extend);
                mContext.startActivity(intent3);
                break;
                
                default:
                    break;
        }
    }
    
    /**
     * Opens the given scheme URL with ACTION_VIEW. The caller, app name, phone and token extras
     * are added only when mMMState, refreshed on each loadUrl, says the package is installed with
     * a supported version. When no app handles the URL and a fresh check finds the package missing
     * or too old, the download prompt is shown.
     */
    private void startMMClient(HashMap inputData){
        String schemeURL = (String)inputData.get("URL");
        String callerId = (String)inputData.get("callerid");
        String phone = (String)inputData.get("phone");
        String vtoken = (String)inputData.get("token");
        
        if(schemeURL != null){
            Uri uri = Uri.parse(schemeURL);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
            
            if(mMMState == MM_INSTALLED){
                mIntent.putExtra("callerid", callerId);
                mIntent.putExtra("appname", mContext.getResources().getString(R.string.app_name));
                mIntent.putExtra("phone", phone);
                mIntent.putExtra("token", vtoken);
            }
            
            try {
                mContext.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                if(getMMState(mContext) != MM_INSTALLED)
                    showMMDownloadDialog();
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * 功能描述：下载MM客户端提示框
     */
    private void showMMDownloadDialog(){
        final ReaderAlertDialog alertDialog = new ReaderAlertDialog(mContext, 2);
        alertDialog.setTitle(R.string.book_reader_exit_remind);
        alertDialog.setMessage(mContext.getString(R.string.mm_download_alert));
        alertDialog.setPositiveButton(R.string.setting_alert_ok, new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                
                alertDialog.dismiss();
                startIEForDownload("http://mm.example/"); 
            }
        }).setNegativeButton(R.string.setting_alert_cancel, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    
    
    /**
     * Replaces any earlier observer; passing null returns to the host-based fallbacks in
     * continueTasksAfterCharge.
     */
    public void setJsObserver(JsObserver jsObserver) {
        this.mJsObserver = jsObserver;
    }

    final void checkImage(String imgUrl) {
        Logger.info(TAG, "cover path: " + imgUrl);

        if (imgUrl == null || !imgUrl.startsWith("http://")) {
            processGetResourcesResult("0", 0, null);
            return;
        }

        Bundle inputData = new Bundle();
        String imageFileName = StorageUtils.getCacheFileName(imgUrl);
        if (imageFileName != null) {
            mBigLogo = StorageUtils.getImagesDir() + imageFileName;

            if (!FileExistUtils.exists(mBigLogo) && NetworkManager.getInstance().isNetworkAvailable()) {
                Logger.info(TAG, "to download book cover");
                AbsPresenter presenter = new DownloadPresenter(mResultHandler,
                        HttpRequestType.DOWNLOAD_IMAGE_HTTP);
                inputData.putString("url", imgUrl);
                presenter.sendRequest(inputData);
            } else {
                processGetResourcesResult("0", 0, null);
            }
        }
    }

    /**
     * The download presenter reports through this handler: arg1 is the result code, what the
     * request type and obj the result object.
     */
    private Handler mResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 封面下载结果
            handleResult(String.valueOf(msg.arg1), msg.what, msg.obj);
        }
    };

    /**
     * obj must be a DescriptionResult or null; any other type throws ClassCastException on the
     * cast.
     */
    public void handleResult(final String result, final int requestType,
            final Object obj) {
        processGetResourcesResult(result, requestType,
                (DescriptionResult) obj);
    }

 
    /**
     * Continues only when the result parses to 0; a failed or unparsable result just logs.
     * mShareType "1" picks the friend scene, and any other value, including null, picks the crowd
     * scene.
     */
    private void processGetResourcesResult(final String result,
            final int requestType, final DescriptionResult dResult) {

        if (StringUtils.parseIntOrDefault(result, -1) == 0) {
            Intent intent = new Intent(mContext, WXEntryActivity.class);
            intent.putExtra(IntentKeys.fromBplusc, true);
            intent.putExtra(IntentKeys.bookName, mShareTitle);
            intent.putExtra(IntentKeys.urlKey, mShareURL);
            intent.putExtra(IntentKeys.bigLogo, mBigLogo);
            intent.putExtra(IntentKeys.contentKey, mShareDescription);
            
            if("1".equals(mShareType))
                intent.putExtra(WXEntryActivity.EXTRA_SHARE_SCENE,
                    ShareScene.SHARE_TO_FRIEND);
            else
                intent.putExtra(WXEntryActivity.EXTRA_SHARE_SCENE,
                        ShareScene.SHARE_TO_CROWD);
            
            mContext.startActivity(intent);
        }else{
            Logger.info(TAG, "cover download failed");
        }
    }

    
    @Override
    public void getNewsContentCallback(String url) {
    }
    
    /**
     * The header stays in the shared map and goes out with every later load through this view.
     */
    public void setHeader(String key,String value){
        mExtraHeaderMap.put(key, value);
    }
    
    
    /**
     * Looks up the package: lookup failure, usually NameNotFoundException, gives MM_UNINSTALLED. A
     * versionCode of at least 35 gives MM_INSTALLED, and anything lower gives MM_LOW_VERSION; for
     * example 34 gives -2.
     */
    protected int getMMState(Context context){
        PackageInfo packgeInfo;
        int ret = MM_UNINSTALLED;
        
        try {
            packgeInfo = context.getPackageManager().getPackageInfo(MM_PACKAGE_NAME, 0);
            if(packgeInfo == null)
                return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        
        if(packgeInfo.versionCode >= MM_MINIMUM_VERSIONCODE)
            ret = MM_INSTALLED;
        else
            ret =  MM_LOW_VERSION;
        
        return ret;
    }
    
    private void startPictureShortReader(HashMap params) {
    }
    
    /**
     * 功能描述：显示加载进度对话框
     */
    private void showProgressDialog(){
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mContext);
            ((LoadingDialog)mProgressDialog).setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                }
            });
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Clearing the field makes the next showProgressDialog build a new dialog.
     */
    final void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
    
    /**
     * Relative page paths are prefixed with the server URL plus "files/web": server S and path
     * "/g.html" give S + "files/web/g.html". A path already containing the server URL is used as
     * given. Missing values stay empty and are still passed to openWebPage. The raw URL is also
     * stored in mUrl.
     */
    private void startGoldRainPage(HashMap params) {
        String url = "";
        String refreshURL = "";
        if (params != null) {
            if (params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
                mUrl = (String) params.get("URL");
                if (!mUrl.contains(AppConfig.getServerUrl())) {
                    url = AppConfig.getServerUrl() + "files/web" + mUrl;
                } else {
                    url = mUrl;
                }
            }

            if (params.get("refreshURL") != null && ((String)params.get("refreshURL")).length() > 0) {
                refreshURL = (String) params.get("refreshURL");
                if (!refreshURL.contains(AppConfig.getServerUrl())) {
                    refreshURL = AppConfig.getServerUrl() + "files/web" + refreshURL;
                }
            }
        }

        CMActivity.getCurrentActivity();
        ActivityManager.getInstance().openWebPage(this, url, refreshURL);
    }

    /**
     * mUrl is updated only when FilterWebView.isUrlValide accepts the URL. Clearing first asks the
     * page to clear its session storage, then switches to LOAD_NO_CACHE before loading. The chosen
     * cache mode stays until goBack or another call here changes it.
     */
    public void loadUrl(String url, boolean isClearCache) {
        if (this != null) {
            if(FilterWebView.isUrlValide(url))
            mUrl = url;
            if (isClearCache) {
                loadUrl("javascript:clearSessionStorage()");
                getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            loadUrl(url);
        }
    }
      /**
       * Same send and report steps as sendSMSForChargeAck; onCallBack reaches it only when a
       * network connection is available.
       */
      private void sendSMSForUNICOM(HashMap params) {
        String receiver = (String) params.get("receiver");
        String content = (String) params.get("content");

        if (receiver == null || content == null) {
            return;
         }

        if (CarrierInfo.getInstance().canSendSms()) {
            if (RechargeWebPage.getInstance() != null) {
                RechargeWebPage.getInstance().SmsSendResultsToWap("200");
            }

            // 判断是否有发短信的权限；
            if (mContext.checkCallingOrSelfPermission("android.permission.SEND_SMS") == 0) {

                CarrierInfo.getInstance().sendSms(receiver, content, mContext);
            } else {

                SendSMS(receiver, content);
            }
        } else {
            if (RechargeWebPage.getInstance() != null) {
                RechargeWebPage.getInstance().SmsSendResultsToWap("-2");
            }
        }

    }

    /**
     * 页面回调的观察者
     */
    public interface JsObserver {
        /**
         * Receives chapterProductInfoClicked with a Bundle holding btn_id, and
         * continueTasksAfterCharge with null data.
         */
        void handleJSCallback(Actions action, Bundle data);
    }
  }
