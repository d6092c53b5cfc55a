/*
 * Runs the app's main screen: a CustomViewPager holds four pages in tab order 0 to 3 (local
 * bookshelf view, bookstore web page, news view, personal settings layout), switched through the
 * bottom navigation bar and onTabChanged. onCreate shows a loading image, starts the download
 * service and an InitTask thread, builds every page and requests the welcome data. Later,
 * refreshView or onActivityResult with result code 0 swaps in the main content and sets the static
 * initCompleteFlag. Intents from SMS wakeups, download notifications and share pages are routed to
 * tabs or reader activities. clear() releases the shared statics on destroy, and exitApp pauses
 * downloads, saves configuration and closes every activity.
 */
package com.obletec.bplusc.bookshelf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.WelcomeDbHelper;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.database.form.NewsCatalogData;
import com.obletec.bplusc.gexin.GexinSdkMsgReceiver;
import com.obletec.bplusc.gexin.PushReporter;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.httpservice.block.parser.PaperWelcomeParser;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginConstants;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.MainPagePresenter;
import com.obletec.bplusc.presenter.PaperWelcomePresenter;
import com.obletec.bplusc.presenter.model.PresenterResponse;
import com.obletec.bplusc.reader.BookPreloader;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.reader.ui.mainscreen.CustomViewPager;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageBottomNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.RefreshCallback;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.ui.mainscreen.TabChangeListener;
import com.obletec.bplusc.settings.BrightSettings;
import com.obletec.bplusc.settings.PersonalLayout;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.DeviceHelper;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ImageUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StatisticsUtil;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.FloatingViewManager;
import com.obletec.bplusc.view.WelcomeItem;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.MainWebPage;
import com.obletec.bplusc.websearch.WebSearchResultPage;
import com.mirotra.client.R;
import com.neusoft.qixuetong.model.NewsViewModel;
import com.neusoft.qixuetong.ui.NewsView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalMainActivity extends SuperAbstractActivity
{
    public final String tag = "LocalMainActivity";
    
    /**
     * Taken from the "isFromSharePage" extra in onNewIntent or from the nested wakeup intent in
     * onCreate. When this or isFromDownloadNotice is true, returnToHomeTab opens the bookshelf
     * instead of the bookstore.
     */
    public boolean isFromSharePage;
    
    public boolean isFromDownloadNotice;
    
    Context context;
    
    /**
     * Static, so it outlives a single instance. Each non-duplicate onCreate sets it false, and
     * refreshView or onActivityResult with result code 0 sets it true. While it is false,
     * onDestroy takes the short path, clear() returns at once and onNewIntent only logs.
     */
    private static boolean initCompleteFlag;
    
    /**
     * Broadcast action sent by removeShortcut to ask the launcher to drop a home-screen shortcut.
     */
    private final String mUninstallShortcutAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    
    /**
     * Broadcast action sent by addLauncherShortcut to ask the launcher to add the app's shortcut.
     */
    private final String mInstallShortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
    
    /**
     * Used as the activity-name part when removeShortcut builds the component of the older
     * shortcut.
     */
    private final String mTag = "Loading";
    
    /**
     * Reset to true in each onCreate, and sent as the "OFFLINE_DOWNLOAD_FLAG" extra of the
     * broadcast at the end of clear().
     */
    public static boolean offlineDownloadFlag = true;
    /**
     * The live activity. It is set in onCreate only after the duplicate-launch check and nulled at
     * the end of clear(), so getInstance() returns null before the first onCreate and after
     * teardown.
     */
    static LocalMainActivity instance;
    
    /**
     * Welcome overlay. While it is non-null, touch events go to it, the menu and back keys are
     * ignored, and onNewIntent or onCreate dismiss it before opening content.
     */
    WelcomeView overlay;
    /**
     * Splash view used as the whole content view until the main content replaces it.
     * releaseLoadingImage or clear() nulls it, after which dispatchKeyEvent starts forwarding the
     * menu key.
     */
    private ImageView loadingImage;
    /**
     * Bitmap behind loadingImage, taken from the cached login page image or from
     * createLoadingBackground; it is recycled when the splash is released.
     */
    private Bitmap loadingBitmap;
    public Bookshelf bookshelfView;
    MainWebPage webPage;
    
    /**
     * Static, so it is shared with other classes. clear() destroys it and sets it to null.
     */
    public static PersonalLayout settingsView;
    public NewsView newsView;
    public MainPageBottomNavigationView bottomNavigationView;
    public CustomViewPager viewPager;
    public RelativeLayout localContentLayout; 
    /**
     * Index of the visible tab: 0 bookshelf, 1 read or bookstore, 2 news, 3 personal. The same
     * index is used for tabPages and the viewPager pages.
     */
    int currentTab;
    /**
     * Read from the "from_office_notice" launch extra; when true, onCreate sets officeNoticeFlag
     * and cancels the TTS start.
     */
    private boolean fromOfficeNotice;
    /**
     * While true, the next onResume opens the external office reader activity once and then clears
     * the flag.
     */
    boolean officeNoticeFlag;
    private boolean officeFlag;
    /**
     * Set by onNewIntent when it opens content or returns to the bookshelf, so that the following
     * onResume skips the office reader launch; every onResume resets it.
     */
    private boolean officeReaderPending;
    /**
     * While false, onCreate posts a StartupHandler message delayed by 3500 ms.
     */
    private boolean startupScheduled;
    /**
     * Marks an instance that finished in onCreate because another instance was live; it never
     * registered the receiver, so onDestroy must not unregister it.
     */
    private boolean duplicateLaunch;
    /**
     * Set by requestRefresh; the next onResume switches to the personal tab and clears it.
     */
    private boolean needRefreshFlag;
    /**
     * True when launched with "tag_start_tts". onCreate then starts TTSManagement, clears the flag
     * and skips the loading view; an office notice launch forces it false.
     */
    private boolean ttsStartFlag;
    private View mainContentView;
    private View localView;
    ImageView eyeProtectionButton;
    private LoadingDialog newsScrawlDialog;
    private LoadingDialog bookshelfScrawlDialog;
    /**
     * Page list given to the ViewPagerAdapter. Its order must match the tab numbers used by
     * currentTab and onTabChanged.
     */
    private ArrayList tabPages;
    /**
     * Receives the PaperWelcomePresenter responses started at the end of onCreate.
     */
    private Handler sharedHandler = new WelcomeResponseHandler(this);
    LocalWelcomeCallback stateListener = new LocalWelcomeCallback(this, this);
    
    MainPagePresenter pendingPresenter;
    private PaperWelcomePresenter presenter;
    
    private TabChangeListener bottomNavListener = new BottomTabChangeListener(this);
    RefreshCallback refreshListener = new MainRefreshCallback(this);
    private BroadcastReceiver receiver = new MainReceiver(this);
    public Handler uiHandler = new UiHandler(this);
    Handler delayedHandler = new DelayedHandler(this);
    
    /**
     * Static search page address; onCreate replaces its fixed prefix with the server URL plus
     * "files/web/", and onSearchClickListener opens it on tab 1.
     */
    private static String searchUrl = "http://portal.example/hybc/p/search_android.jsp?vt=3";
    
    NewsCatalogData newsCatalog;
    ArrayList newsCatalogs;
    
    ArrayList welcomeItems = new ArrayList();
   
    /**
     * Polling type and time from the last parsed welcome response; savePaperWelcome writes both
     * into every stored row.
     */
    String pollingType = "";
    String pollingTime = "";
    
    /**
     * True after onCreate, so the first showBookstore call loads the web page with
     * loadUrlFirst(true) and selects the tab. Later calls pass false and scroll the page to the
     * top.
     */
    private boolean needShowReadWelcome = false;
    
    /**
     * Plays the same first-call role as needShowReadWelcome, but for showReadTab.
     */
    private boolean needShowReadTab = false;
    
    /**
     * Tab opened by showBookstore; showBookstore maps it to the bottom-navigation tag.
     */
    private int defaultTab = 1;
    
    /**
     * Saved and restored through the instance state. When true, onCreate skips both the loading
     * image and the download service start.
     */
    public boolean hasShowWelcomeView = false;
    
    String bookstoreUrl = "http://portal.example/hybc/p/xuexi_android.jsp?vt=3";
    private String personalPageUrl = "http://portal.example/hbc/p/MyPHomepage.jsp?vt=3";
    
    /**
     * Set when a new client version is first seen, and again before initScrawl in
     * onActivityResult. The matching guide dialog is shown once, on the first visit to the
     * bookshelf or news tab, and the flag is then cleared.
     */
    private boolean needShowBookshelfScrawl = false;
    private boolean needShowNewsScrawl = false;
    
    private String pendingUrl = "";
    private String pendingRef = "";
    private String pendingIntentData = null;
    public boolean firstLaunch = true;
    private int tabIndex = 0;
    /**
     * Mirrors whether pendingUrl is non-null each time updateNewsFlags runs.
     */
    public boolean hasPendingUrl = false;

    private final String searchBaseUrl = "http://portal.example/rbc/p/t_search.jsp?";
    
    /**
     * Time of the last first back press; zero means no press is pending in handleBackPress.
     */
    private long lastBackPressTime = 0;
    
    /**
     * Set when loadNewsCatalog found no stored catalogs and asked NewsViewModel to load them.
     */
    private boolean newsLoadedFlag = false;
    
    /**
     * Holds the BookshelfController singleton. It is assigned in onCreate's startup block or
     * lazily in onActivityResult, and released in clear().
     */
    private BookshelfController smsWakeupManager;

    /**
     * Drops the reference to the welcome overlay without dismissing it, so overlay-based routing
     * of keys and touches stops.
     */
    static void clearWelcomeView(LocalMainActivity activity)
    {
        activity.overlay = null;
    }

    /**
     * Sets only the tab index; the pager page, the navigation highlight and the title bar are left
     * as they are.
     */
    static void resetCurrentTab(LocalMainActivity activity)
    {
        activity.currentTab = 0;
    }
    
    /**
     * Reads the catalogs stored for the current catalog key. When none are found it marks
     * newsLoadedFlag and asks NewsViewModel to load them, then reads again.
     */
    final void loadNewsCatalog() {
        ArrayList tmpcats = NewsViewModel.getCatalogs(AppConfig.getCatalogKey());

        if (tmpcats == null || tmpcats.size() == 0) {
            newsLoadedFlag = true;
            NewsViewModel.loadDataInMainActivity();
        }

        // The read is repeated because the load above may have filled the list. If the list is
        // still empty, newsCatalog becomes null; otherwise it is the first catalog.
        tmpcats = NewsViewModel.getCatalogs(AppConfig.getCatalogKey());
        if (tmpcats != null && tmpcats.size() > 0) {
            this.newsCatalog = (NewsCatalogData)tmpcats.get(0);
        } else {
            this.newsCatalog = null;
        }

    }
    
    public static LocalMainActivity getInstance()
    {
        return instance;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The sequence below matters: the duplicate check must come before any shared state is
        // touched, and requestWindowFeature must come before the first setContentView.
        super.onCreate(savedInstanceState);
                        
        offlineDownloadFlag = true;
        // A second launch while a live instance exists finishes at once. It is marked as a
        // duplicate, so this instance's onDestroy takes the short path and does not run clear(),
        // which would null the shared statics the live instance uses.
        if (instance != null && !instance.isFinishing())
        {
            Logger.debug("xr", "[LocalMainActivity] onCreate finish");
            duplicateLaunch = true;
            finish();
            return;
        }
        initCompleteFlag = false;
        Logger.info("lifecycle", "<LocalMainActivity>onCreate--taskId: " + getTaskId() + "isTaskRoot(): " + isTaskRoot());
        // Captured before this method starts the download service, so InitTask receives the value
        // from before this launch.
        boolean downloadServiceFlag = DownloadContentService.offlineRunning;
        UpgradeDialog.showing = false;
        
        StatisticsUtil.getInstance();
        StatisticsUtil.onEvent(this, "start_app", "sa_start_app");
        
        ThemeColors.init(getApplicationContext());
        ErrorMessages.init(getApplicationContext());
        StorageUtils.registerMediaReceiver(getApplicationContext());
        AbsPresenter.setRunning(true);
        NetworkManager.getInstance().start();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().setBackgroundDrawableResource(R.color.white);
        AppConfig.setWindowBrightness(BrightSettings.getWindowBrightness(this));

        AppConfig.setSystemBrightness(BrightSettings.getSystemBrightness(this));
        
        AppConfig.save();
        // A stored channel id takes priority. Otherwise the resource value is stored in AppConfig
        // and also passed to AppContext, so both use the same id.
        if (AppConfig.getChannelId() == null) 
        {
            AppConfig.setChannelId(getResources().getString(R.string.channel_id));
            AppContext.setChannelId(getResources().getString(R.string.channel_id));
        } 
        else 
        {
            AppContext.setChannelId(AppConfig.getChannelId());
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppContext.setScreenSize(metrics.widthPixels, metrics.heightPixels);
        
        if (savedInstanceState != null)
        {
        	this.hasShowWelcomeView = savedInstanceState.getBoolean("mHasShowWelcomeView", false);
        }

        Intent intent = getIntent();
        // When the TTS start extra is set, the TTS activity is opened immediately and the splash
        // is skipped.
        ttsStartFlag = intent.getBooleanExtra("tag_start_tts", false);
        fromOfficeNotice = intent.getBooleanExtra("from_office_notice", false);
        
        if (fromOfficeNotice)
        {
            officeNoticeFlag = true;
            ttsStartFlag = false;
            officeFlag = false;
        }
        
        boolean showLoadingView = true;
        if (ttsStartFlag)
        {
            Intent it = new Intent(LocalMainActivity.this, TTSManagement.class);
            it.putExtra("tag_start_tts", true);
            it.putExtra("above_office", false);
            startActivity(it);
            ttsStartFlag = false;
            showLoadingView = false;
        }
        if (!hasShowWelcomeView)
        {
            if (showLoadingView)
            {
                loadingImage = new ImageView(this);
                loadingImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                ImageView loadingView = loadingImage;
                StorageUtils.registerMediaReceiver(getApplicationContext());
                File file = new File(StorageUtils.getImagesDir() + "LoginPage.png");
                // Uses the cached login page image unless a reset is required. If the drawable has
                // no background, it falls back to the bundled loading image; when the file is
                // missing or a reset is required, the login page id is set to "-1" and the bundled
                // image is used.
                if (file.exists() && !AppConfig.needResetLoginPage())
                {
	                loadingBitmap = BitmapFactory.decodeFile(StorageUtils.getImagesDir() + "LoginPage.png");
	                Drawable bkLoginPageDrawable = new BitmapDrawable(getResources(), loadingBitmap);
	                loadingView.setBackgroundDrawable(bkLoginPageDrawable);
	                if (loadingView.getBackground() == null)
	                {
	                    loadingView.setBackgroundDrawable(createLoadingBackground());
	                }
                } 
                else
                {
                    AppConfig.setLoginPageId("-1");
                    AppConfig.resetLoginPage();
                    loadingView.setBackgroundDrawable(createLoadingBackground());
                }
                setContentView(loadingImage);
                // Cached responses are cleared only when the splash is shown, that is, on a launch
                // without a prior welcome view.
                StorageUtils.clearResponseCache();
            }

            // The download service is started only on a launch that has not shown the welcome
            // view; isStopped is cleared first.
            Intent downloadContentIntent = new Intent(LocalMainActivity.this, DownloadContentService.class);
            DownloadContentService.isStopped = false;
            startService(downloadContentIntent);
        }
        
        context = this;
        instance = this;
        
        new CacheManager().init(LocalMainActivity.this);
        AppConfig.init(context);
        
        // Zero means no font size has been stored yet; a default of 21 is stored and saved.
        if (AppConfig.getFontSize() == 0)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            
            if(dm.widthPixels * dm.heightPixels != 720 * 1280 
                && dm.widthPixels * dm.heightPixels != 1080 * 1920) 
            {
                AppConfig.setFontSize(21);
            }
            else 
            {
                AppConfig.setFontSize(21);
            }
            AppConfig.save();
        }
        
        // Startup work runs on its own thread, and onCreate continues building the views without
        // waiting for it.
        Thread initThread = new Thread(new InitTask(this, downloadServiceFlag));
        initThread.start();

        
        BookshelfController.getInstance().init();
        // 启动时按上次的登录方式自动登录
        LoginModel.getInstance(this).autoLoginForStart2(null);
        
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainContentView = mInflater.inflate(R.layout.main_content_view, null);

        bottomNavigationView = (MainPageBottomNavigationView) mainContentView.findViewById(R.id.bottom_navigation_view);
        bottomNavigationView.setTabChangeListener(bottomNavListener);
        // This receiver is unregistered either in onDestroy's short path or in clear(); both set
        // it to null, so it is unregistered only once.
        registerReceiver(receiver, new IntentFilter(MainReceiver.ACTION_RECOMMEND));
        this.viewPager = (CustomViewPager)mainContentView.findViewById(R.id.content_view);
        this.viewPager.initPager();
        initTitleView(mainContentView);
        localView = mInflater.inflate(R.layout.local_main, null);
        localContentLayout = (RelativeLayout) localView.findViewById(R.id.local_content_view);
        bookshelfView = new Bookshelf(context, instance);
        localContentLayout.removeAllViews();
        bookshelfView.attachTo(localContentLayout);
        // Example: with a server URL S, the bookstore page address becomes S + "files/web/"
        // followed by the original path and query.
        bookstoreUrl = bookstoreUrl.replace("http://portal.example/", AppConfig.getServerUrl() + "files/web/");
        searchUrl = searchUrl.replace("http://portal.example/", AppConfig.getServerUrl() + "files/web/");
        this.webPage = new MainWebPage(LocalMainActivity.this, bookstoreUrl , false, false);
        this.newsView=new NewsView(this);
        // On a new instance newsCatalogs is still null, so the catalogs are always loaded here
        // before being handed to the news view.
        if(newsCatalogs == null || newsCatalogs.size() == 0)
        {
            loadNewsCatalog();
            newsCatalogs= NewsViewModel.getCatalogs(AppConfig.getCatalogKey()) ;
        }
        newsView.setCatalogs(newsCatalogs) ;
        settingsView=new PersonalLayout(this);

        needShowReadWelcome = true;
        needShowReadTab= true;
        // Index 0 is the local bookshelf view, 1 the web page, 2 the news view and 3 the settings
        // layout.
        tabPages = new ArrayList();
        tabPages.add(localView);
        tabPages.add(webPage);
        tabPages.add(newsView);
        tabPages.add(settingsView);
        this.viewPager.setPagerAdapter(new ViewPagerAdapter(tabPages));
        // With a network the read tab (defaultTab 1) opens and the bookstore starts loading;
        // without one the bookshelf tab opens.
        if(NetworkManager.getInstance().isNetworkAvailable()){
        	Logger.debug("zh.d", "[LocalMainActivity] initView() bookstore");
            currentTab = defaultTab;
            this.bottomNavigationView.setSelectedTab("TAB_TAG_READ");
            this.webPage.loadUrlFirst(false);
        }
        else
        {
        	Logger.debug("zh.d", "[LocalMainActivity] initView() bookshelf1");
            currentTab = 0;
            this.bottomNavigationView.setSelectedTab("TAB_TAG_BOOKSHELF");
        }
        
        this.viewPager.setCurrentPage(currentTab);
	   	// Called directly so the title bar, the highlight and any guide dialog match the starting
	   	// tab.
	   	this.onTabChanged(currentTab);
	   	
        eyeProtectionButton = (ImageView) localView.findViewById(R.id.local_eye_protection);
        eyeProtectionButton.setOnClickListener(new EyeProtectionClickListener(this));
        eyeProtectionButton.setOnLongClickListener(new EyeProtectionLongClickListener(this));
        
        // initCompleteFlag was cleared above, so this block runs unless something has set it true
        // since then.
        if (!initCompleteFlag)
        {
            Logger.debug("zh.d", "[SMS_wakeup] onCreate() 14");
       
            needRefreshFlag= false;
            String versionNum = ErrorMessages.getClientVersion();
            // A client version different from the saved one resets the upgrade counter to 0 and
            // turns both upgrade flags on.
            if (versionNum != null && !versionNum.equals(AppConfig.getSavedVersion()))
            {
                AppConfig.setUpgradeCounter(String.valueOf(0));
                AppConfig.setUpgradeFlag(true);
                AppConfig.setUpgradeHintFlag(true);
            }
            smsWakeupManager = BookshelfController.getInstance();
            Intent intentFromSMS = getIntent();
            Logger.debug("tag", "LocalMainActivity : intent.getBooleanExtra(SMS_wakeup.SMS, false) = " + intentFromSMS.getBooleanExtra("SMS", false));
       
            // Three routes: without the "SMS" extra it is a normal launch, optionally returning to
            // the bookstore or bookshelf; with "SMS" and "IS_FROM_DOWNLOAD" the nested intent
            // opens downloaded content; otherwise the nested wakeup intent goes to
            // handleWakeupIntent.
            if (!intentFromSMS.getBooleanExtra("SMS", false)) {
    	        Logger.debug("zh.d", "[SMS_wakeup] onCreate() 15");
    	        smsWakeupManager.onNormalLaunch();
    	        if(intentFromSMS.getBooleanExtra("from_sms_wakeup",false)){
    		   
    		        if(intentFromSMS.getBooleanExtra("return_bookstore",false)){
    			        if(NetworkManager.getInstance().isNetworkAvailable()){
    				        this.showBookstore();
    			        }
    			        else{
    				        this.showBookshelf();
    			        }
    		        }
    	        }
    	   
            } else if(intentFromSMS.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
                Logger.debug("zh.d", "[SMS_wakeup] onCreate() 16");
                smsWakeupManager.onNormalLaunch();
                openNotificationContent((Intent) getIntent().getExtras().get("SMS_wakeupintent"));
            } else {
                Logger.debug("zh.d", "[SMS_wakeup] onCreate() 17");
           
                Intent wakeupIntent = (Intent) getIntent().getExtras().get("SMS_wakeupintent");
                isFromSharePage = wakeupIntent.getBooleanExtra("isFromSharePage", false);
                isFromDownloadNotice = wakeupIntent.getBooleanExtra("isFromDownloadNotice", false);
                // Before the wakeup is handled, the main content replaces the splash and the
                // welcome overlay is dismissed.
                if (overlay != null)
                {
        	        refreshView();
                    hasShowWelcomeView = true;
                    overlay.dismiss();
                    overlay = null;
                }

                smsWakeupManager.handleWakeupIntent(wakeupIntent);
            }
      
            if (!startupScheduled) 
            {
                new StartupHandler(this).sendEmptyMessageDelayed(0, 3500);
            }
            copyJsAssets(context, "/data/data/com.mirotra.client/jquery/");
            AppContext.init();
       
            // Requests the welcome data with an empty channel id; the response arrives on
            // sharedHandler.
            this.presenter = new PaperWelcomePresenter(this.sharedHandler);
            Bundle bundle = new Bundle();
            bundle.putString("channelid", "");
            bundle.putString("enterpriseid", ErrorMessages.enterpriseId);
            this.presenter.sendRequest(bundle);
        }
       
        copyJsAssets(LocalMainActivity.this, "/data/data/com.mirotra.client/jquery/");
        instance = this;
    }

    /**
     * When keepDownloads is false, every stored download whose type is not 3 and whose content
     * type is not "7" is paused if it is starting or waiting. Example: a record with content type
     * "1" in DOWNLOAD_WAIT is updated to DOWNLOAD_PAUSE; a record already in DOWNLOAD_PAUSE is
     * left unchanged. Plugin downloads are always handled afterwards.
     */
    static void pauseDownloads(LocalMainActivity activity, boolean keepDownloads)
    {
        if (!keepDownloads)
        {
            List list = DownloadDb.getInstance().query("type <> 3 ", null, "chapter_id", false);
            if (list != null && list.size() != 0)
            {
                for (BookRecord record : (List<BookRecord>) list)
                {
                    if (!"7".equalsIgnoreCase(record.contentType)
                            && (record.status == DownloadStatus.DOWNLOAD_STARTING.ordinal()
                            || record.status == DownloadStatus.DOWNLOAD_WAIT.ordinal()))
                    {
                        record.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
                        DownloadDb.getInstance().update(record);
                    }
                }
            }
        }
        DownloadPresenter pluginPausePresenter = new DownloadPresenter(null, HttpRequestType.DOWNLOAD_PLUGIN_PAUSE);
        for (String pluginId : PluginConstants.PLUGIN_IDS)
        {
            String status = AppContext.getPluginValue(pluginId, "status");
            // Only plugins whose stored status is "1" or "6" get a pause request.
            if ("1".equalsIgnoreCase(status) || "6".equalsIgnoreCase(status))
            {
                PluginInfoData data = PluginUtils.createBuilder(pluginId).build(activity);
                if (data == null || data.pluginId == null)
                {
                    // This skips only this plugin; plugins later in PLUGIN_IDS are still visited.
                    continue;
                }
                String fileSuffix = "";
                // Plugin types other than ZIP_PLUG_IN and APK_PLUG_IN keep an empty file suffix.
                switch (data.type)
                {
                    case ZIP_PLUG_IN:
                        fileSuffix = "zip";
                        break;
                    case APK_PLUG_IN:
                        fileSuffix = "apk";
                        break;
                    default:
                        break;
                }
                Logger.verbose("DownloadContentPresenter", " 111  plugin id :" + pluginId);
                BookRecord record = new BookRecord();
                // The record id is the negated hashCode of the plugin id; for example, a hashCode
                // of 500 gives id -500.
                record.id = -data.pluginId.hashCode();
                record.url = data.url;
                record.contentId = data.pluginId;
                record.totalSize = data.totalSize;
                record.contentName = String.valueOf(data.name);
                record.versionCode = Integer.valueOf(data.versionCode);
                Bundle bundle = new Bundle();
                bundle.putSerializable("downloadData", record);
                bundle.putString("file_suffix", fileSuffix);
                bundle.putString("url", data.url);
                pluginPausePresenter.sendRequest(bundle);
            }
        }
    }
    
    /**
     * Runs its body only when the client version differs from the saved one and no SMS wakeup is
     * running. It saves the new version first, so the body runs at most once per version. It then
     * clears cached script files and shows the guide dialog for the current tab. The other tab's
     * flag stays true, so onTabChanged shows that dialog on the first visit.
     */
    private void initScrawl()
    {
        AppConfig.init(this);
        final String versionNum = ErrorMessages.getClientVersion();
        if (null != versionNum && ! versionNum.equals(AppConfig.getSavedVersion()) && !SMS_wakeup.isRunning())
        {
            Logger.debug("xr", "[LocalMainActivity] initScrawl 1");
        	 AppConfig.setSavedVersion(versionNum);
             AppConfig.save();
             needShowBookshelfScrawl = true;
             needShowNewsScrawl = true;
            try
            {
                // Only plain files directly inside this folder are deleted; subfolders are left,
                // and any exception is ignored.
                File file = new File("/data/data/com.mirotra.client/cache/vmag/js");
                if(file.exists())
                {
	                if (file.isDirectory())
	                {
	                    File[] files = file.listFiles();
	                    if (null != files && files.length > 0)
	                    {
	                        for (int i = 0; i < files.length; i++)
	                        {
	                            if (null != files[i] && files[i].exists() && files[i].isFile())
	                            {
	                                files[i].delete();
	                            }
	                        }
	                    }
	                }
               }
            }
            catch(Exception e)
            {
               
            }            
        	// The bookshelf tab shows the "2" dialog held in bookshelfScrawlDialog, and the news tab
        	// the "1" dialog held in newsScrawlDialog. onTabChanged uses the same pairing, so
        	// change both together.
        	if (currentTab == 0 && needShowBookshelfScrawl == true)
        	{
	        	if (null != newsScrawlDialog && newsScrawlDialog.isShowing())
	            {
	        		newsScrawlDialog.dismissScrawlDialog();
	        		newsScrawlDialog = null;
	            }
	            bookshelfScrawlDialog = new LoadingDialog(this, "2");
	            if (null != bookshelfScrawlDialog)
	            {
	            	bookshelfScrawlDialog.show();
	            	needShowBookshelfScrawl = false;
	            }
        	}
        	else if (currentTab == 2 && needShowNewsScrawl == true)
        	{
        		if (null != bookshelfScrawlDialog && bookshelfScrawlDialog.isShowing())
	            {
        			bookshelfScrawlDialog.dismissScrawlDialog();
        			bookshelfScrawlDialog = null;
	            }
        		newsScrawlDialog = new LoadingDialog(this, "1");
	            if (null != newsScrawlDialog)
	            {
	            	newsScrawlDialog.show();
	            	needShowNewsScrawl = false;
	            }
        	}
        }
    }
    /**
     * Each call asks the launcher to remove two older shortcuts. The new shortcut is added only
     * while AppConfig reports none created, and that state is saved after the broadcast.
     */
    private void addLauncherShortcut()
    {
        removeShortcut(ErrorMessages.getContext().getResources()
            .getString(R.string.old_app_name), "com.mirotra.client", mTag, true);
        
        removeShortcut(ErrorMessages.getContext().getResources()
            .getString(R.string.old_app_name), "com.obletec.bplusc.bookshelf", "LocalMainActivity", false);

        if (!AppConfig.isShortcutCreated())
        {
            Intent shortcutIntent = new Intent(getApplicationContext(), LocalMainActivity.class);
            shortcutIntent.setClass(this, LocalMainActivity.class);
            shortcutIntent.setAction("android.intent.action.MAIN");
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcutIntent.addCategory("android.intent.category.LAUNCHER");

            Intent intent2 = new Intent(mInstallShortcutAction);
            intent2.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            // The "duplicate" extra set to false asks the launcher not to add a second copy of an
            // existing shortcut.
            intent2.putExtra("duplicate", false);
            intent2.putExtra(
                Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.cmcc_mainmenu_mobilereader));
            intent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            sendBroadcast(intent2);
            AppConfig.setShortcutCreated();
            AppConfig.save();
        }
    }
    /**
     * The component class is packageName + "." + activityName. With isCrossReg it is placed in the
     * given package; otherwise in this app's package. Example: "com.obletec.bplusc.bookshelf" and
     * "LocalMainActivity" give the class "com.obletec.bplusc.bookshelf.LocalMainActivity" under
     * getPackageName().
     */
    private void removeShortcut(String shortcutName, String packageName, String activityName,
        boolean isCrossReg)
    {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        String className = packageName + "." + activityName;
        if (isCrossReg)
        {
            shortcutIntent.setComponent(new ComponentName(packageName, className));
        }
        else
        {
            shortcutIntent.setComponent(new ComponentName(getPackageName(), className));
        }

        shortcutIntent.setAction("android.intent.action.MAIN");
        shortcutIntent.addCategory("android.intent.category.LAUNCHER");

        Intent uninstallShortcutIntent = new Intent(mUninstallShortcutAction);
        uninstallShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        uninstallShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        sendBroadcast(uninstallShortcutIntent);
    }

    /**
     * Copies three script assets from the "js/" asset folder into dir, skipping any target file
     * that already exists. mkdir creates only the last folder of the path. An exception stops the
     * remaining copies, and the finally block closes whatever streams are still open.
     */
    private static void copyJsAssets(Context context, String dir){
        String j_0 = "jquery-1.8.2.min.js";
        String j_1 = "zepto.js";
        String s_0 = "b2c-at-client.js";
        File jsFolder = new File(dir);
        String jsJquery = dir + j_0;
        String jsZepto = dir + j_1;
        String jsStone = dir + s_0;
        InputStream in_0 = null;
        InputStream in_1 = null;
        InputStream in_2 = null;
        FileOutputStream out_0 = null;
        FileOutputStream out_1 = null;
        FileOutputStream out_2 = null;
        if(!jsFolder.exists())
            jsFolder.mkdir();
        try{
            byte buffer[]=new byte[7168];
            int x;        
            File file_0 = new File(jsJquery);
            if(!file_0.exists()){ 
                in_0 = context.getResources().getAssets().open("js/" + j_0);
                out_0 = new FileOutputStream(jsJquery,false);
                // The loop ends when read returns -1 at the end of the asset; each pass writes
                // only the x bytes actually read into the 7168-byte buffer.
                while((x = in_0.read(buffer)) > 0){
                    out_0.write(buffer, 0 , x);
                }
                out_0.close();
                in_0.close();
            }

            File file_1 = new File(jsZepto);
            if(!file_1.exists()){ 
                in_1 = context.getResources().getAssets().open("js/" + j_1);
                out_1 = new FileOutputStream(jsZepto,false);
                while((x = in_1.read(buffer)) > 0){
                    out_1.write(buffer, 0 , x);
                }
                out_1.close();
                in_1.close();
            }       

            File file_2 = new File(jsStone);
            if(!file_2.exists()){ 
                in_2 = context.getResources().getAssets().open("js/" + s_0);
                out_2 = new FileOutputStream(jsStone,false);
                while((x = in_2.read(buffer)) > 0){
                    out_2.write(buffer, 0 , x);
                }
                out_2.close();
                in_2.close();
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A stream that was already closed inside the try is closed again here; closeQuietly
            // treats it like any other stream.
            closeQuietly(in_0);
            closeQuietly(out_0);
            closeQuietly(in_1);
            closeQuietly(out_1);
            closeQuietly(in_2);
            closeQuietly(out_2);
        }
    }

    /**
     * Closes c if it is non-null and ignores an IOException from close.
     */
    private static void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
            }
        }
    }
    
    /**
     * Screens narrower than 480 pixels load the bundled image with argument 2, wider ones with 1.
     * The bitmap is kept in loadingBitmap so that releaseLoadingImage or clear() can recycle it.
     */
    private BitmapDrawable createLoadingBackground()
    {
        if (ErrorMessages.getScreenWidth() < 480)
        {
            loadingBitmap = ImageUtil.loadBitmap(R.drawable.offline_loading_bg, 2);
        }
        else
        {
            loadingBitmap = ImageUtil.loadBitmap(R.drawable.offline_loading_bg, 1);
        }
        return new BitmapDrawable(getResources(), loadingBitmap);
    }
    
    /**
     * Acts only while the bitmap exists and is not recycled. The view's drawables are cleared
     * before recycle() so the view does not keep drawing a recycled bitmap; the view reference is
     * then dropped.
     */
    private void releaseLoadingImage()
    {
        if (loadingBitmap != null && !loadingBitmap.isRecycled())
        {
            loadingImage.setBackgroundDrawable(null);
            loadingImage.setImageBitmap(null);
            loadingBitmap.recycle();
            loadingBitmap = null;
            loadingImage.destroyDrawingCache();
            loadingImage = null;
        }
    }
    
    @Override
    public void onResume()
    {
        Logger.info("lifecycle", "<LocalMainActivity>onResume--taskId: " + getTaskId() + "isTaskRoot(): " + isTaskRoot());
		// The bookshelf list is refreshed on every resume unless the shelf is in manage mode.
		if(!bookshelfView.getShelf().isManageMode()){
			bookshelfView.getShelf().refreshList();
		}

        getBookshelf().onResume();
        showFunctionRemind();
        
        if (AppConfig.isEyeProtectionOn())
        {
            eyeProtectionButton.setBackgroundResource(R.drawable.eye_protection_open);
        }
        else
        {
            eyeProtectionButton.setBackgroundResource(R.drawable.eye_protection_close);
        }

        // The shelf prompt is shown once, only on the bookshelf tab and after the welcome view has
        // been shown.
        if (AppConfig.needShowShelfPrompt() && (this.currentTab == 0) && !AppConfig.isShelfPromptDisabled() && hasShowWelcomeView)
        {
            smsWakeupManager.showPrompt(context);
            AppConfig.setNeedShowShelfPrompt(false);
        }
        try
        {
            // Launches the external office reader only for an office-notice launch, with no TTS
            // start, office flag or pending skip set.
            if (!officeReaderPending && officeNoticeFlag && !ttsStartFlag && !officeFlag)
            {
                Intent i = new Intent();
                i.setClassName("com.ophone.reader.office", "com.ophone.reader.ui.office.OfficeReader");
                i.putExtra("STARTFROMMAINAPP", true);
                this.startActivity(i);
                officeNoticeFlag = false;
            }
            officeReaderPending = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (currentTab == 2)
        {
            updateNewsFlags();
        }
        
        // A refresh requested through requestRefresh shows the personal tab on this resume.
        if (needRefreshFlag)
        {
        	showPersonalTab();
        	needRefreshFlag = false;
        }
        super.onResume();
    }
    
	/**
	 * Reads the welcome state from the static instance, not from this object. The device dialog is
	 * shown only after the welcome view, only when no function-reminder page is showing and only
	 * while AppConfig still asks for it; it is then marked as shown.
	 */
	final void showFunctionRemind() {	
		if (instance.hasShowWelcomeView && !NewFunctionRemindPageActivity.isShowing()) {
			DeviceHelper.getInstance();
			if(DeviceHelper.isMiui() && AppConfig.needShowMiuiDialog() ){
				DeviceHelper.getInstance().showMiuiDialog(this);
				 AppConfig.setMiuiDialogShown();
            }
		}
	}
    
    @Override
    public void onPause() 
    {
        Logger.info("lifecycle", "<LocalMainActivity>onPause--taskId: " + getTaskId() + "isTaskRoot(): " + isTaskRoot());
        bookshelfView.onPause();
        super.onPause();
    }

    @Override
    public void onStop()
    {
        // While another screen of the app stays in the foreground, the floating view is hidden.
        if (isAppOnForeground() && FloatingViewManager.getFloatingView() != null)
        {
            FloatingViewManager.getFloatingView().setVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() 
    { 
        Logger.info("lifecycle", "<LocalMainActivity>onDestroy--taskId: " + getTaskId() + "isTaskRoot(): " + isTaskRoot());
        // Duplicate launches and instances that never completed startup skip clear(). Only a
        // non-duplicate instance unregisters its receiver, since a duplicate returned before
        // registering it.
        if (!initCompleteFlag || duplicateLaunch)
        {
            Logger.debug("xr", "[LocalMainActivity] onDestroy mInitCompleteFlag = false");
            if (!duplicateLaunch && receiver != null)
            {
                unregisterReceiver(receiver);
                receiver = null;
            }
            super.onDestroy();
        }
        else
        {
            // A login still in progress is cancelled before teardown; after clear() all
            // notifications of the app are cancelled.
            if (LoginModel.getInstance(this).loginInProgress)
            {
                LoginHelper.cancelLogin();
            }
            clear();
            super.onDestroy();
            System.gc();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }
    
    /**
     * Checks the extras in a fixed order, and only the first matching branch runs: download
     * notification, generic notification, SMS wakeup returning to the bookstore, share page, then
     * the fallback paths.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        Logger.info("lifecycle", "<LocalMainActivity>onNewIntent--taskId: " + getTaskId() + "isTaskRoot(): " + isTaskRoot());
        isFromSharePage = intent.getBooleanExtra("isFromSharePage", false);
        isFromDownloadNotice = intent.getBooleanExtra("isFromDownloadNotice", false);
        if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false))
        {
            Logger.debug("zh.d", "[SMS_wakeup] onCreate() 18");
            officeReaderPending = true;
            openNotificationContent((Intent) intent.getExtras().get("SMS_wakeupintent"));
        }
        else if (intent.getBooleanExtra("is_from_notification", false))
        {
            Logger.debug("zh.d", "[SMS_wakeup] onCreate() 19");
            officeReaderPending = true;
            openNotificationContent(intent);
        }
        else if (intent.getBooleanExtra("from_sms_wakeup", false) && intent.getBooleanExtra("return_bookstore", false))
        {
            Logger.debug("zh.d", "[SMS_wakeup] onCreate() 20");
            if (NetworkManager.getInstance().isNetworkAvailable())
            {
                showBookstore();
            }
            else
            {
                showBookshelf();
            }
        }
        else if (intent.getBooleanExtra("isFromSharePage", false))
        {
            Logger.debug("zh.d", "[SMS_wakeup] onCreate() 21");
            String contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
            String contentId = intent.getStringExtra("CONTENT_ID_TAG");
            String chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
            String bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
            String bookName = intent.getStringExtra("BOOKNAME_TAG");
            // The share-page book is added as a bookmark and preloaded only when it is neither
            // downloaded nor already bookmarked; otherwise an "already exists" toast is shown.
            BookRecord record = DownloadDb.getInstance().findByContentId(contentId);
            showBookshelf();
            if (record == null && !BookMarkDbManager.getInstance().contains(contentId))
            {
                BookPreloader.preload(contentType, contentId, chapterId);
                BookMarkItem bookmark = new BookMarkItem();
                bookmark.contentId = contentId;
                bookmark.contentName = bookName;
                bookmark.contentType = contentType;
                bookmark.chapterInfo.chapterId = chapterId;
                bookmark.coverUrl = bigLogo;
                bookmark.sourceId = "88888";
                BookMarkDbManager.getInstance().insert(bookmark);
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.abstract_addshelfbookmark_from_bs_successed),
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.abstract_addshelfbookmark_has_exist),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else if (!initCompleteFlag)
        {
            Logger.debug("zh.d", "[SMS_wakeup] onCreate() 22");
        }
        else
        {
            // After startup, every other activity is closed and, if asked, the bookshelf tab is
            // shown.
            popAllActivityExceptOne();
            if (intent.getBooleanExtra("return_local_bookshelf", false))
            {
                Logger.debug("zh.d", "[SMS_wakeup] onCreate() 23");
                officeReaderPending = true;
                this.viewPager.setCurrentPage(0);
                this.bottomNavigationView.setSelectedTab("TAB_TAG_BOOKSHELF");
                onTabChanged(0);
            }
        }
    }
    
    /**
     * Content type 1 opens BookReader and 3 opens MagazineReader; 2 and unknown types open
     * nothing. A data Uri overrides any of these and opens LocalBookReader with the Uri's path.
     * Example: type 2 plus a file Uri opens LocalBookReader. The main content is shown before the
     * reader starts.
     */
    private void openNotificationContent(Intent intent) 
    {
    	Intent i = null;
        final int contentType = intent.getIntExtra("notification_contentType", 0);
        switch (contentType) {
        case 1:
            i = new Intent(getApplicationContext(),BookReader.class);
            i.putExtra("CONTENT_ID_TAG", intent.getStringExtra("CONTENT_ID_TAG"));
            i.putExtra("BOOKNAME_TAG", intent.getStringExtra("BOOKNAME_TAG"));
            i.putExtra("PATH", intent.getStringExtra("PATH"));
            if(intent.getStringExtra("CHAPTER_ID_TAG") != null) {
                i.putExtra("CHAPTER_ID_TAG", intent.getStringExtra("CHAPTER_ID_TAG"));
            }
            i.putExtra("CHAPTER_NUM_TAG", intent.getIntExtra("CHAPTER_NUM_TAG", 0));
            
            i.putExtra("DOWNLOAD_FLAG", true);
            i.putExtra("BIG_LOGO_TAG", intent.getStringExtra("BIG_LOGO_TAG"));
            i.putExtra("COME_FROM_OFFLINE", true);
            break;
        case 2:
            i = null;
            break;
        case 3:
            i = new Intent(getApplicationContext(),MagazineReader.class);
            i.putExtra("CONTENT_ID_TAG", intent.getStringExtra("CONTENT_ID_TAG"));
            i.putExtra("BOOKNAME_TAG", intent.getStringExtra("BOOKNAME_TAG"));
            i.putExtra("CHAPTER_NUM_TAG", intent.getIntExtra("CHAPTER_NUM_TAG", 0));
            i.putExtra("DOWNLOAD_FLAG", true);
            i.putExtra("BIG_LOGO_TAG", intent.getStringExtra("BIG_LOGO_TAG"));
            i.putExtra("COME_FROM_OFFLINE", true);
            break;
        default:
            break;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            i = new Intent(getApplicationContext(), LocalBookReader.class);
            i.putExtra(LocalBookReader.KEY_FROM, LocalBookReader.ACTION_LOCAL_FILE_IMPORT);
            i.putExtra(LocalBookReader.KEY_FILE_PATH, uri.getPath());
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        if (i != null) {
        	this.refreshView();
        	 if (overlay != null)
             {          
                 overlay.dismiss();
                 overlay = null;
             }
            startActivity(i);
        }
    }
    
    /**
     * Chooses the bookstore unless the current entry came from a share page or a download notice.
     */
    public final void returnToHomeTab()
    {
        if (!isFromSharePage && !isFromDownloadNotice)
        {
            showBookstore();
        }
        else
        {
            showBookshelf();
        }
    }

    /**
     * Dismisses any showing guide dialog first. The first call loads the page freshly and selects
     * the tag mapped from defaultTab (0 bookshelf, 2 news, anything else read). Later calls reuse
     * the page, scroll it to the top and leave the highlight to onTabChanged.
     */
    public final void showBookstore()
    {
        if (null != newsScrawlDialog && newsScrawlDialog.isShowing())
        {
            newsScrawlDialog.dismissScrawlDialog();
            newsScrawlDialog = null;
        }
        if (null != bookshelfScrawlDialog && bookshelfScrawlDialog.isShowing())
        {
            bookshelfScrawlDialog.dismissScrawlDialog();
            bookshelfScrawlDialog = null;
        }
        if (needShowReadWelcome)
        {
            this.webPage.loadUrlFirst(true);
            this.viewPager.setCurrentPage(defaultTab);
            String tag = "TAB_TAG_READ";
            if(0 == defaultTab) {
                tag = "TAB_TAG_BOOKSHELF";
            }else if(2 == defaultTab) {
                tag = "TAB_TAG_NEWS";
            }
            this.bottomNavigationView.setSelectedTab(tag);
            onTabChanged(defaultTab);
            
            needShowReadWelcome = false;
        }
        else
        {
            this.webPage.loadUrlFirst(false);
            this.webPage.scrollTo(0, 0);
            this.viewPager.setCurrentPage(defaultTab);
            onTabChanged(defaultTab);
        }
    }
    
    /**
     * Behaves like showBookstore, but always targets tab 1 and uses needShowReadTab as its
     * first-call flag.
     */
    public final void showReadTab()
    {
        if (null != newsScrawlDialog && newsScrawlDialog.isShowing())
        {
            newsScrawlDialog.dismissScrawlDialog();
            newsScrawlDialog = null;
        }
        if (null != bookshelfScrawlDialog && bookshelfScrawlDialog.isShowing())
        {
            bookshelfScrawlDialog.dismissScrawlDialog();
            bookshelfScrawlDialog = null;
        }
        if (needShowReadTab)
        {
            this.webPage.loadUrlFirst(true);
            this.viewPager.setCurrentPage(1);
            this.bottomNavigationView.setSelectedTab("TAB_TAG_READ");
            onTabChanged(1);
            needShowReadTab = false;
        }
        else
        {
            this.webPage.loadUrlFirst(false);
            this.webPage.scrollTo(0, 0);
            this.viewPager.setCurrentPage(1);
            onTabChanged(1);
        }
    }
    
    /**
     * Moves the pager, selects the bookshelf tag and then applies the tab state, in that order.
     */
    public final void showBookshelf()
    {
    	  this.viewPager.setCurrentPage(0);
          this.bottomNavigationView.setSelectedTab("TAB_TAG_BOOKSHELF");
          onTabChanged(0);
    }
    
    public final void returnToPersonalTab()
    {
        showPersonalTab();
    }

    /**
     * Stores the tab, highlights it and sets the title bar. The bookshelf, news and personal tabs
     * also stop a running ShelfSyncManager; tab 1 does not. Values outside 0 to 3 change nothing,
     * not even currentTab.
     */
    public final void onTabChanged(int tab)
    {
    	Logger.debug("zh.d", "[LocalMainActivity] contentChange() flag ="+tab);
        switch (tab) {
        case 0:
            currentTab = 0;
            this.bottomNavigationView.highlightTab("TAB_TAG_BOOKSHELF");
            Logger.debug("xr", "[LocalMainActivity] showBookShelfScrawl isNeedShowBookShelfScrawl = " + needShowBookshelfScrawl);
            // Dialog pairing as in initScrawl: the bookshelf tab shows the "2" dialog in
            // bookshelfScrawlDialog.
            if (needShowBookshelfScrawl == true)
            {
            	if (null != newsScrawlDialog && newsScrawlDialog.isShowing())
                {
                	Logger.debug("xr", "[LocalMainActivity] showBookShelfScrawl mLoadingNewsScrawlDialog != null, dismissScrawlDialog");  
            		newsScrawlDialog.dismissScrawlDialog();
            		newsScrawlDialog = null;
                }
            	bookshelfScrawlDialog = new LoadingDialog(this, "2");
                if (null != bookshelfScrawlDialog)
                {
                	bookshelfScrawlDialog.show();
                	needShowBookshelfScrawl = false;
                }
            }
            // The bookshelf title depends on whether the shelf is in manage mode.
            if(bookshelfView.getShelf().isManageMode()){
                showManageBookshelfTitle();
            }else{
                showBookshelfTitle();
            }
            
            if (ShelfSyncManager.isRunning())
            {
                ShelfSyncManager.sInstance.stop();
            }
            break;
        case 1: 
          
            currentTab = 1;
            this.bottomNavigationView.highlightTab("TAB_TAG_READ");
            setTitleBarText(R.string.bottom_navigation_read_text);
            setTitleBarSearchVisibility(View.VISIBLE);
            setTitleBarMenuVisibility(View.GONE);
            setTitleBarSettingVisibility(View.GONE);
            setTitleBarListeningVisibility(View.GONE);
            setTitleBarBackVisibility(View.GONE);
            setTitleBarVisibility(View.VISIBLE); 
            
            // Switching to the read tab leaves manage mode and restores the bottom bar and
            // eye-protection button.
            LocalPlusActivity local = bookshelfView.getShelf();           	            
            if (local.isManageMode()) {
            	local.exitManageMode();
            	local.refreshList();
            	showBottomNavigation();
            	showEyeProtection();
            }
            // A pending bookshelf refresh is run when the read tab is opened, and the read tab's
            // new-content mark is cleared.
            if (BookshelfController.getInstance().needRefresh) {
            	BookshelfController.getInstance();
            	BookshelfController.refresh();
            }
            bottomNavigationView.hasNewContent = false;
            break;
            
        case 2:
            currentTab = 2;
            this.bottomNavigationView.highlightTab("TAB_TAG_NEWS");
            Logger.debug("xr", "[LocalMainActivity] showNewsScrawl isNeedShowNewsScrawl = " + needShowNewsScrawl);
            // Any showing bookshelf guide dialog is closed before the news guide dialog may be
            // shown.
            if (null != bookshelfScrawlDialog && bookshelfScrawlDialog.isShowing())
            {
            	Logger.debug("xr", "[LocalMainActivity] showNewsScrawl mLoadingBookShelfScrawlDialog != null, dismissScrawlDialog");
            	bookshelfScrawlDialog.dismissScrawlDialog();
            	bookshelfScrawlDialog = null;
            }
            if (needShowNewsScrawl == true)
            {
	            newsScrawlDialog = new LoadingDialog(this, "1");
		        if (null != newsScrawlDialog)
		        {
		        	newsScrawlDialog.show();
		        	needShowNewsScrawl = false;
		        }
            }
            setTitleBarText(R.string.bottom_navigation_information_text);
            
            setTitleBarSearchVisibility(View.VISIBLE);
            setTitleBarMenuVisibility(View.GONE);
            setTitleBarSettingVisibility(View.GONE);
            updateNewsFlags();
            
            setTitleBarBackVisibility(View.GONE);
            // The news tab hides the whole title bar after its buttons are set.
            setTitleBarVisibility(View.GONE);
            if (ShelfSyncManager.isRunning())
            {
                ShelfSyncManager.sInstance.stop();
            }
            break;
        case 3:
            currentTab = 3;
            this.bottomNavigationView.highlightTab("TAB_TAG_PERSONAL");
            setTitleBarText(R.string.cm_title_bar_personpage_text);
            setTitleBarSettingVisibility(View.GONE);
            setTitleBarSearchVisibility(View.GONE);
            setTitleBarMenuVisibility(View.GONE);
            setTitleBarListeningVisibility(View.GONE);
            setTitleBarBackVisibility(View.GONE);
            setTitleBarVisibility(View.VISIBLE);
            settingsView.onResume();
            
            if (ShelfSyncManager.isRunning())
            {
                ShelfSyncManager.sInstance.stop();
            }
            break;
        default:
            break;
        }
    }
    
    public final int getCurrentTab()
    {
        return currentTab;
    }

    /**
     * Replaces the polling type, polling time and welcome items with the values from this
     * response; the parser posts to uiHandler.
     */
    static void parsePaperWelcome(LocalMainActivity activity, PresenterResponse response)
    {
        PaperWelcomeParser parser = new PaperWelcomeParser(activity.uiHandler);
        activity.pollingType = PaperWelcomeParser.getPollingType(response);
        activity.pollingTime = PaperWelcomeParser.getPollingTime(response);
        activity.welcomeItems = parser.parse(response);
    }

    /** Stores the welcome pages in the database once all of their images exist locally. */
    static void savePaperWelcome(LocalMainActivity activity)
    {
        SQLiteDatabase database = null;
        boolean allImagesReady = false;
        // A null or empty list leaves allImagesReady false. Example: with three items whose second
        // image file is missing, the loop breaks and the method returns without touching the
        // stored rows.
        if (activity.welcomeItems != null && activity.welcomeItems.size() != 0)
        {
            allImagesReady = true;
            for (int i = 0; i < activity.welcomeItems.size(); i++)
            {
                String imagePath = ((WelcomeItem) activity.welcomeItems.get(i)).imagePath;
                if (imagePath == null || !new File(imagePath).exists())
                {
                    allImagesReady = false;
                    break;
                }
            }
        }
        if (!allImagesReady)
        {
            return;
        }
        List<ContentValues> valuesList = new ArrayList<>();
        for (int i = 0; i < activity.welcomeItems.size(); i++)
        {
            WelcomeItem item = (WelcomeItem) activity.welcomeItems.get(i);
            ContentValues values = new ContentValues();
            values.clear();
            values.put("show_type", item.showType);
            values.put("detail_url", item.detailUrl);
            values.put("image_url", item.imagePath);
            values.put("share_text", item.shareText);
            values.put("polling_type", activity.pollingType);
            values.put("polling_time", activity.pollingTime);
            values.put("online_url", item.onlineUrl);
            valuesList.add(values);
        }
        WelcomeDbHelper helper = null;
        try
        {
            helper = new WelcomeDbHelper(instance);
            database = helper.getWritableDatabase();
            // Old rows are deleted and new ones inserted in one transaction. If any step throws,
            // setTransactionSuccessful is skipped, endTransaction rolls back, and the previous
            // welcome pages remain.
            database.beginTransaction();
            database.delete("paperwelcome", null, null);
            for (int i = 0; i < activity.welcomeItems.size(); i++)
            {
                database.insert("paperwelcome", null, valuesList.get(i));
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (database != null && database.inTransaction())
            {
                database.endTransaction();
            }
            if (database != null && database.isOpen())
            {
                database.close();
            }
            if (helper != null)
            {
                helper.close();
            }
        }
    }
    
    /**
     * Does not change the bottom-navigation selection; onTabChanged applies only the highlight.
     */
    public final void showNewsTab()
    {
        currentTab = 2;
        viewPager.setCurrentPage(currentTab);
        onTabChanged(currentTab);
    }

    /**
     * Used by onResume and onActivityResult to show the personal tab again.
     */
    public final void showPersonalTab()
    {
        currentTab = 3;
        viewPager.setCurrentPage(currentTab);
        onTabChanged(currentTab);
    }

    
    /**
     * Maps the tab tag to its view: bookshelf to bookshelfView, news to newsView, any other tag to
     * webPage.
     */
    @Override
    protected final void bindTabContent(HashMap dst)
    {
        String tab = (String) dst.get("BOTTOM_NAVIGATION_VIEW");

        if (tab.equalsIgnoreCase("TAB_TAG_BOOKSHELF"))
        {
            tabViews.put(dst, bookshelfView);
        }
        else if (tab.equalsIgnoreCase("TAB_TAG_NEWS"))
        {
            tabViews.put(dst, newsView);
        }
        else{
            tabViews.put(dst, webPage);
        }
    }
    
    @Override
    protected final ViewGroup getContentContainer()
    {
       return viewPager;
    }
    
    /**
     * Menu key down is forwarded to the current tab's view only when neither the overlay nor the
     * splash is present. Back key down returns to the bookshelf from other tabs, or is passed to
     * the bookshelf when already on it. Back key up reaches only the news view. All other events
     * go to the superclass; menu and back events return true.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean flag=true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
        	if (null == overlay && null == loadingImage)
        	{
	            if (this.currentTab == 0) {
	                this.getBookshelf().dispatchKeyEvent(event);
	            }else  if (this.currentTab == 3) {
	            	settingsView.dispatchKeyEvent(event);
	            }
	            else if(this.currentTab == 2) {
                    this.newsView.dispatchKeyEvent(event);
                }
                else {
	            	if( this.webPage != null) {
	                    this.webPage.dispatchKeyEvent(event);
	            	}
	            }
        	}
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN){
            if(null == overlay)
            {
		        // An open popup menu first gets the event through the superclass; tab handling
		        // below still runs afterwards.
		        if(this.getPopupMenuView().isShown()) {
		            super.dispatchKeyEvent(event);
		        }
	            if(this.currentTab != 0){
	            	this.viewPager.setCurrentPage(0);
	                onTabChanged(0);
	                if (AppConfig.needShowShelfPrompt() && (this.currentTab == 0) && !AppConfig.isShelfPromptDisabled()) {
	                    smsWakeupManager.showPrompt(context);
	                    AppConfig.setNeedShowShelfPrompt(false);
	                }
	            }else {
	                getBookshelf().dispatchKeyEvent(event);
	            }
            }
         }else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_UP)
         {
            if(this.currentTab==2){
                this.newsView.dispatchKeyEvent(event);
            }
        }
        else{
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * A second press within 2000 ms of the first exits the app. Example: first press at 10000 ms,
     * second at 11500 ms gives 1500, so exitApp runs; a second press at 12500 gives 2500, so the
     * time is stored again and the toast shows again.
     */
    public final void handleBackPress() 
    { 
        long currentBackPressTime = System.currentTimeMillis();
        if (this.lastBackPressTime != 0 && ((currentBackPressTime - lastBackPressTime) < 2000)) 
        {
        	exitApp();
        }
        else 
        {
            lastBackPressTime = currentBackPressTime;
            Toast toast = Toast.makeText(context, R.string.toast_quit, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 121, 15 and 16 go to the bookshelf view. 321 refreshes the personal tab
        // when it is visible. Otherwise the result code decides: 0 completes startup, 2 reloads
        // the web page, and any other value goes to the controller.
        if (requestCode != 121 && requestCode != 15 && requestCode != 16) {
            if (requestCode == 321)
            {
                if (this.currentTab == 3)
                {
                    showPersonalTab();
                }
            }
            else if (resultCode == 0)
            {
                // Completes startup much as refreshView does, and also forces both guide flags on
                // before initScrawl and refreshes the bookshelf.
                setContentView(mainContentView);
                initCompleteFlag = true;
                needShowBookshelfScrawl = true;
                needShowNewsScrawl = true;
                initScrawl();
                addLauncherShortcut();
                releaseLoadingImage();
                if(overlay != null)
                {
                    overlay.dismiss();
                    overlay = null;
                }
                BookshelfController.refresh();
            }
            else if (resultCode == 2 && webPage != null)
            {
                webPage.refresh();
            }
            else
            {
                if (smsWakeupManager == null) {
                    smsWakeupManager = BookshelfController.getInstance();
                }
                smsWakeupManager.onResult(resultCode);
            }
        } else {
            bookshelfView.onActivityResult(requestCode, resultCode, data);
        }   
    }
    
    public static boolean isInitComplete()
    {
        return initCompleteFlag;
    }
    
    /**
     * Recreates the bookshelf view if it was nulled, for example after clear().
     */
    public final Bookshelf getBookshelf()
    {
        if (bookshelfView == null) 
        {
            bookshelfView = new Bookshelf(context, instance);
        }
        return bookshelfView;
    }
    
    /**
     * While the welcome overlay exists, it decides whether the touch is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (overlay != null)
        {
            return overlay.onTouchEvent(event);
        }
        else
        {
            return super.onTouchEvent(event);
        }
    }
    
    public final View getLocalView()
    {
        return localView;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mHasShowWelcomeView", hasShowWelcomeView);
    }
    
    public static boolean isLocalBookEnabled(){
        return true;
    }
    
    public final void hideBottomNavigation(){
        bottomNavigationView.setVisibility(View.GONE);
    }
    
    public final void showBottomNavigation(){
        bottomNavigationView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Raises a negative tabIndex to 0, and sets hasPendingUrl from whether pendingUrl is non-null.
     */
    private void updateNewsFlags()
    {
        if (tabIndex < 0)
        {
            tabIndex = 0;
        }
        if (pendingUrl != null)
        {
            hasPendingUrl = true;
        }
        else
        {
            hasPendingUrl = false;
        }
    }

    /**
     * Normal bookshelf title bar: search and menu visible, back hidden.
     */
    public final void showBookshelfTitle()
    {
        setTitleBarText(R.string.bottom_navigation_bookshelf_text);
        setTitleBarSearchVisibility(View.VISIBLE);
        setTitleBarMenuVisibility(View.VISIBLE);
        setTitleBarSettingVisibility(View.GONE);
        setTitleBarListeningVisibility(View.GONE);
        setTitleBarBackVisibility(View.GONE);
        setTitleBarVisibility(View.VISIBLE);
    }
    
    /**
     * Manage-mode title bar: only the back button and the title are visible.
     */
    public final void showManageBookshelfTitle()
    {
        setTitleBarText(R.string.manage_bookshelf);
        setTitleBarSettingVisibility(View.GONE);
        setTitleBarSearchVisibility(View.GONE);
        setTitleBarMenuVisibility(View.GONE);
        setTitleBarListeningVisibility(View.GONE);
        setTitleBarBackVisibility(View.VISIBLE);
        setTitleBarVisibility(View.VISIBLE);
    }

    @Override
    public void onMenuClickListener() {
        startTrackOnEvent("bs_click_menuIcon", "");
        bookshelfView.showMenu(false);
    }
    
    /**
     * On the bookshelf, starts the shelf search; on the read tab, opens WebSearchResultPage with
     * an empty keyword and searchUrl; other tabs use the superclass behavior.
     */
    @Override
    public void onSearchClickListener() {
        switch (currentTab) {
            case 0:
                bookshelfView.startSearch();
                break;
            case 1:
                Intent searchIntent = new Intent(this, WebSearchResultPage.class);
                searchIntent.putExtra("Keyword", "");
                searchIntent.putExtra("URL", searchUrl);
                startActivity(searchIntent);
                break;
            default:
                super.onSearchClickListener();
                break;
        }
    }

    @Override
    public void onListeningClickListener()
    {
        
    }

    /**
     * Acts only in manage mode: it leaves manage mode, refreshes the list and restores the normal
     * bookshelf chrome.
     */
    @Override
    public void onBackClickListener() {
        LocalPlusActivity local = getBookshelf().getShelf();        
        if (local.isManageMode()) {
        	local.exitManageMode();
        	local.refreshList();
        	showBottomNavigation();
        	this.showBookshelfTitle();
        	instance.showEyeProtection();
        }
    }

    @Override 
    public void clear()
    {
        // Does nothing before startup completes, so an early destroy keeps the shared statics.
        if (!initCompleteFlag)
        {
            Logger.debug("xr", "[LocalMainActivity] clear mInitCompleteFlag = false");
            return;
        }
        // Views and helpers are released and nulled; each step checks for null, so a field that is
        // already null is skipped.
        if (viewPager != null)
        {
            viewPager.removeAllViews();
            viewPager.setBackgroundDrawable(null);
            viewPager = null;
        }
    	localContentLayout = null;
        if (ShelfSyncManager.isRunning())
		{
			if (ShelfSyncManager.sInstance != null)
		    {
		    	ShelfSyncManager.sInstance.stop();
		    }
		}
		if (bookshelfView != null)
		{
			bookshelfView.onDestroy();
			bookshelfView = null;
		}
        if (webPage!=null) {
            webPage.stopLoading();
            webPage.clear();
            webPage = null;
        }
 
        if(settingsView != null)
        {
            settingsView.onDestroy();
            settingsView = null;
        }
        if (newsView != null)
        {
            newsView = null;
        }
        if(bottomNavigationView != null)
        {
            bottomNavigationView.release();
            bottomNavigationView = null;
        }
        if(localView!= null)
        {
            localView = null;
        }

        if(overlay != null)
        {
            overlay.dismiss();
            overlay=null;
        }
        
        if (smsWakeupManager != null)
        {
            smsWakeupManager.release();
            smsWakeupManager = null;
        }
        
        if (pendingPresenter != null)
        {
            pendingPresenter.release();
            pendingPresenter = null;
        }
        
        // Releases the splash bitmap when startup finished without releaseLoadingImage having
        // recycled it.
        if (loadingBitmap != null && !loadingBitmap.isRecycled()) 
        {
            loadingImage.setBackgroundDrawable(null);  
            loadingImage.setImageBitmap(null);
            loadingBitmap.recycle();
            loadingBitmap = null;
            loadingImage = null;
        }
        
        NightModeManager.getInstance().release();
        StorageUtils.unregisterMediaReceiver(getApplicationContext());
        // The receiver is set to null after unregistering, so onDestroy's short path will not
        // unregister it again.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
            receiver = null;
        }
        NetworkManager.getInstance().release();
        
        // The action is a fixed prefix joined with the package name; listeners receive the current
        // offlineDownloadFlag.
        Intent intent = new Intent("OFFLINE_DOWNLOAD_BROADCASTcom.mirotra.client");
        intent.putExtra("OFFLINE_DOWNLOAD_FLAG", offlineDownloadFlag);
        this.sendBroadcast(intent);
        
        // instance is nulled last, so a later onCreate no longer sees a live instance and starts
        // normally.
        uiHandler = null;
        context = null;
        instance = null;
    }
    
    public final void returnToBookshelfOfficeFlag()
    {
        officeFlag = false;
    }
    
    public final void showEyeProtection()
    {
        eyeProtectionButton.setVisibility(View.VISIBLE);
    }
    
    public final void hideEyeProtection()
    {
        eyeProtectionButton.setVisibility(View.GONE);
    }
    
    public final MainPageBottomNavigationView getBottomNavigationView()
    {
    	return bottomNavigationView;
    }

	/**
	 * Takes effect on the next onResume, which shows the personal tab.
	 */
	public final void requestRefresh()
	{
		needRefreshFlag = true;
	}

    /**
     * Delegates to the MainRefreshCallback created with this activity.
     */
    public final void refreshCurrentPage()
    {
        refreshListener.refresh();
    }

    /** Clears the read tab's new-content mark before the recommendation is fetched again. */
    public static void resetRecommendState()
    {
        // Does nothing when no instance or navigation view exists, for example after clear().
        if (instance != null && instance.bottomNavigationView != null)
        {
            instance.bottomNavigationView.hasNewContent = false;
            instance.bottomNavigationView.refresh();
        }
    }
    
    /**
     * Marks startup as complete and shows the main content before the splash bitmap is recycled,
     * so the recycled bitmap is never on screen. It then runs the version-dependent guide, the
     * shortcut setup and the device reminder.
     */
    final void refreshView()
    {
		Logger.debug("xr", "[LocalMainActivity] refreshView 1");
		ErrorMessages.getClientVersion();
        initCompleteFlag = true;
        Logger.error("xr", "[LocalMainActivity] refreshView 3");
        setContentView(mainContentView);
         try {
             // Looked up by reflection; on a platform without this public field the lookup throws,
             // and the flag is skipped.
             Field innerField = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
             int needsMenuKey = innerField.getInt(null);
             instance.getWindow().addFlags(needsMenuKey);
         } catch (NoSuchFieldException ex) {
         } catch (IllegalAccessException ex) {
         }

         initScrawl();
         addLauncherShortcut();
 
         showFunctionRemind();
         releaseLoadingImage();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    public final void exitApp()
    {
        AbsPresenter.setRunning(false);
        String networkType = NetworkManager.getNetworkType() == null ? null : NetworkManager.getNetworkType().name();
        boolean isAutoDownLoad = AppConfig.isAutoDownload();
        // Evaluated as (known network that is not WIFI) or (auto download off). Example: WIFI with
        // auto download on skips pausing; a mobile network pauses; no known network with auto
        // download on skips.
        if (networkType != null && !"WIFI".equals(networkType) || !isAutoDownLoad)
        {
            HttpRequestType pauseAllTypeOnline;
            pauseAllTypeOnline = HttpRequestType.DOWNLOAD_ALL_PAUSE;
            DownloadPresenter pausePresenterOnline = new DownloadPresenter(null,pauseAllTypeOnline);
            pausePresenterOnline.sendRequest((Bundle)null);
            pauseAllTypeOnline = HttpRequestType.DOWNLOAD_PLUGIN_ALL_PAUSE;
            pausePresenterOnline=new DownloadPresenter(null,pauseAllTypeOnline);
            pausePresenterOnline.sendRequest((Bundle)null);
        }

        // Reports push state only when the SDK is not initialized or a client id is bound. With a
        // stored client id, the report code is 1 when logged in, bound and initialized, 2 when
        // logged in otherwise, and 3 when logged out. Without a stored client id the codes are 1,
        // 6 and 7 for the same cases.
        if (GexinSdkMsgReceiver.sdkInitialized == false || GexinSdkMsgReceiver.clientIdBound == true) {
		    if (!StringUtils.isEmpty(AppConfig.getPushClientId())) {
			    if (LoginModel.isLoggedIn()) {
			        if (GexinSdkMsgReceiver.clientIdBound == true && GexinSdkMsgReceiver.sdkInitialized == true) {
			            PushReporter.report(context, 1, -2);
			        }else {
			            PushReporter.report(context, 2, -1);
			        }
			    } else {
			        PushReporter.report(context, 3, -1);
			    }
		    } else {
		        if (LoginModel.isLoggedIn()) {
		            if (GexinSdkMsgReceiver.clientIdBound == true && GexinSdkMsgReceiver.sdkInitialized == true) {
		                PushReporter.report(context, 1, -2);
		            } else {
		                PushReporter.report(context, 6, -1);
		            }
		        } else {
		            PushReporter.report(context, 7, -1);
		        }
		    }
        }
        // Resets the shelf selection and category, marks the app as exited, then saves the
        // configuration. Databases are closed before every activity is popped as the final step.
        LocalFileActivity.resetSelection();
        AppConfig.setShelfCategory("electronicbook");
        
        DownloadNotifier.cancelAllNotifications(context);
        StorageUtils.unregisterMediaReceiver(context.getApplicationContext());
        AppConfig.init(context);        

        AppConfig.setAppExited(true);
        AppConfig.clearOnExit();
        AppConfig.save();
        JSWebView.clearHTTPCache();
        LoginModel.getInstance(context).release();
        StatisticsUtil.getInstance().release();
        // Reapplies the stored brightness through BrightSettings before leaving.
        BrightSettings.applyBrightness(context, AppConfig.getBrightness());
        DatabaseManager.closeAll();
        
        CMActivity.popAllActivity();
    }
}
