package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookUtil;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.loader.BookContentLoader;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ReaderMenuBar;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.book.booknote.BookNoteHolder;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadRecord;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.FileExistUtils;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StatisticsUtil;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Reading screen for one book. Only one instance is kept alive: a new one finishes the previous
 * one in onCreate and takes over the static instance field.
 */
public class BookReader extends CMActivity implements ReaderListener {

    /**
     * 阅读器当前实例
     */
    public static BookReader instance = null;

    ChapterInfo2Rsp chapterInfo;
    ChapterInfo2Rsp chapterInfo2;
    ChapterInfo2Rsp nextChapterInfo;
    TTSMoreView ttsMoreView;
    int flipAnimType;
    int lineSpacing;
    float brightnessLevel;
    float scrollSpeed;
    float volumeLevel;
    boolean isSpeaking;
    int voiceSpeed;
    private String pageId;
    private String blockId;
    DisplayMetrics displayMetrics;
    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentDisplayView;
    PullAddBookMarkView bookmarkView;
    Rect visibleRect;
    SpeechSynthesizer speechSynthesizer;
    private BroadcastReceiver connectionReceiver;
    BookmarkManager bookmarkManager2;
    private BookRecord bookDbForm;
    private String bookFilePath;
    float pageScaleX;
    int lastPageIndex;
    int lastCharOffset;
    int pageLeftMargin;
    int pageRightMargin;
    int currentIndex;
    int fontSize;
    private int bookmarkRetryCount;
    private AddUserBookMarkRsp addBookMarkRsp;
    ReaderMenuBar chapterListLayer;
    ChapterListViewBook chapterListView;
    private RecentlyReadRecord bookmarkRequest;
    private ArrayList bookmarkList;
    ArrayList bookMarkList;
    ArrayList noteList;
    Context appContext;
    private int[] bookshelfItemLocation;
    private boolean isBookLoaded;
    boolean isTtsPlaying;
    ReaderBottomMenu bottomMenu;
    private BookNoteHolder bookNoteDialog;
    List bookNoteList;
    boolean bookmarkPending;
    private boolean isSwipeLocked;
    private HeadSetPlugListenner headSetListener;
    public ReaderToolsBar toolsBar;
    private boolean isNightMode;
    private boolean isDirty = false;
    private boolean isPriceMatched = false;
    private boolean downloadFlag = false;
    private boolean finishedFlag = false;
    private String pendingBookId = null;
    public boolean autoFlip = false;
    private boolean comeFromOffline = false;
    boolean isLandscape = false;
    ErrorDialog errorView = null;
    BookFlipAnimationLayout flipAnimationLayout = null;
    String bigLogoUrl = null;
    private String authorName = null;
    String contentId = null;
    String chapterId = null;
    String bookVersion = null;
    String bookName = null;
    private String chargeMode = null;
    private String productId = null;
    String authorName2 = null;
    private String bookLanguage = null;
    private LinkedList historyChapters = new LinkedList<>();
    private ChapterInfo2Rsp cachedChapterInfo = null;
    private LinkedList pendingBookmarks = new LinkedList<>();
    LinkedList dataRequestChapterIds = new LinkedList<>();
    private LinkedList annotationQueue = new LinkedList<>();
    Hashtable cachedPages = new Hashtable<>();
    BookContentLoader chapterLoader = null;
    private String catalogId2 = null;
    boolean isTtsPaused = false;
    boolean useCloudEngine = false;
    String logTag = "BookReader";
    private final float scaleFactor;
    int viewHeight;
    String toDisplayChapterId;
    int pageIndex;
    int offsetIndex;
    int pageDirection;
    private GestureDetector gestureDetector;
    ReaderLoadState loadState;
    boolean bookmarksLoaded;
    List commentedBookIds;
    boolean isLoadingChapter;
    int speakProgress;
    private boolean bookmarkAllowed;
    private Boolean autoScrollEnabled;
    Boolean isPageFull;
    private Boolean isRotating;
    private Boolean isPrinting;
    boolean isChapterChanging;
    boolean isBookOpened;
    boolean bookmarkRequesting;
    private boolean isPaused;
    private boolean isSyncEnabled;
    boolean isTextEnded;
    private SynthesizerListener synthesizerListener;
    private ContentLoadListener chapterLoaderTask;
    private ToolbarListener bookPageLoader;
    private com.neusoft.reader.ui.pageflip.l pageFlipStarter;
    private com.neusoft.reader.ui.pageflip.i flipListener;
    GestureDetector.OnGestureListener gestureListener;
    private PullBookMarkListener bookDataManager;
    private BroadcastReceiver batteryReceiver;
    boolean hasSpoken;
    private BookmarkManagerListener chapterDownloader;
    private BroadcastReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so other readers are closed before this activity is set up.
        finishOtherReaders();
        super.onCreate(savedInstanceState);

        // Stops any audio that is already playing before the reader opens.
        ReaderAudioManager.getInstance(this).pausePlayback();

        appContext = this;

        // Statistics are initialised before the first event is sent.
        StatisticsUtil.init();
        StatisticsUtil.onEvent(appContext, "start_bookreader", "sbr_start_bookreader");

        onKVEventStart("time_bookReader", "tbr_bookReader");

        startTrackOnEvent("rate_loadBookReade", "");

        // Must run before setContentView at the end of onCreate. Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ContentDisplayView.isActive = true;

        int pageModel = AppConfig
         .getPageMode();
        // Falls back to mode 2 if the stored page mode is unsupported. Mode 5 is also replaced
        // unless orientation is locked, so mode 5 only survives together with a locked
        // orientation. The fallback is committed so it is saved, not just used for this session.
        if(!PageModeChecker.isSupported(pageModel) || !AppConfig.isOrientationLocked() && pageModel == 5 ) {
            AppConfig.setPageMode(2);
            AppConfig.save();
        }
        // 创建ContentDisplayView
        contentDisplayView = new ContentDisplayView(appContext);
        contentDisplayView.setContentLoadListener(chapterLoaderTask);

        bookmarkView = new PullAddBookMarkView(this);
        bookmarkView.setPullListener(bookDataManager);
        bookmarkView.setContentDisplayView(contentDisplayView);
        bookmarkView.setPageFlipStarter(pageFlipStarter);

        // The layout must contain reader_pagecontentview, and that view must be a PageContentView,
        // or this cast fails.
        pageFlipWidget = (PageContentView) contentDisplayView.findViewById(R.id.reader_pagecontentview);

        pageFlipWidget.a(flipListener);
       pageFlipWidget.a(pageFlipStarter);

        // MenuBarLayout
        chapterListLayer = new ReaderMenuBar(this, 
        		displayMetrics.widthPixels);

        chapterListLayer.initLayout();

        // 创建ChapterListLayout
        chapterListView = new ChapterListViewBook(this);
        
        // 把ChapterListLayout添加到MenuBarLayout里面
        chapterListLayer.addView(chapterListView);

        // 把bookmarkView添加到MenuBarLayout里面
        chapterListLayer.addView(bookmarkView);

        toolsBar = new ReaderToolsBar(this);

        // 设置接收事件的监听器
        toolsBar.setToolbarListener(bookPageLoader);

        // 初始菜单栏为不可见
        toolsBar.setVisibility(View.INVISIBLE);

        // 添加到bookmarkView上面
        bookmarkView.addView(toolsBar);

        // The listeners must be attached before the layer is laid out and shown by setContentView.
        chapterListLayer.setMenuListener(new MenuLayerListener(this));
        chapterListLayer.getViewTreeObserver().addOnGlobalLayoutListener(new MenuLayerLayoutListener(this));

        bookMarkList = new ArrayList();
        noteList = new ArrayList();

        // Finishes any older reader so the static instance always points at the latest one.
        if (instance != null && instance != this) {
        	instance.finish();
            instance = null;

        }
        instance = this;
        
        isChapterChanging = false;
        isLoadingChapter = false;


        // Must run before the settings below and before the flip animation check, because
        // isLandscape comes from the intent.
        loadIntentData();

        flipAnimType = AppConfig.getFlipMode();

        lineSpacing = AppConfig.getPageMode();

        // For these settings, -1 means no value is stored. Older stored values are converted: 1.0
        // becomes 1.14, 1.5 becomes 1.54, and anything else becomes 1.34. If nothing is stored,
        // 1.34 is used.
        brightnessLevel = AppConfig.getLineSpacing();
        scrollSpeed = AppConfig.getParagraphSpacing();

        // 未设置时按旧的取值换算
        if (brightnessLevel != -1.0F) {
            if (scrollSpeed == -1.0F) {
                if (brightnessLevel == 1.0F) {
                    brightnessLevel = 1.14F;
                }
                else if (brightnessLevel == 1.5F) {
                    brightnessLevel = 1.54F;
                }
                else {
                    brightnessLevel = 1.34F;
                }
            }
        }
        else {
            brightnessLevel = 1.34F;
        }

        // A missing value gets a default here: 0.2, 0.6 or 0.4.
        if (scrollSpeed == -1.0F) {
            if (brightnessLevel == 1.0F) {
                scrollSpeed = 0.2F;
            }
            else if (brightnessLevel == 1.5F) {
                scrollSpeed = 0.6F;
            }
            else {
                scrollSpeed = 0.4F;
            }
        }

        volumeLevel = AppConfig.getVerticalSpace();
        // With no stored value, the dimension resource is used. That value is already in pixels
        // for the current density.
        if (volumeLevel == -1.0F) {
            volumeLevel = appContext.getResources().getDimension(R.dimen.reader_common_vertical_space);
        }

        pageScaleX = AppConfig.getHorizontalSpace();
        if (pageScaleX == -1.0F) {
            pageScaleX = appContext.getResources().getDimension(R.dimen.reader_common_horizontal_space);

        }

        // 未设置时使用默认值
        lastPageIndex = AppConfig.getPageTopBottomMargin();
        // Each margin and interval uses -1 for "not set". The fallback comes from
        // SeekBarController, indexed 0 to 3 in this order.
        if (lastPageIndex == -1) {
            lastPageIndex = SeekBarController.getDefaultValue(appContext, 0);
        }
        lastCharOffset = AppConfig.getCharacterInterval();
        if (lastCharOffset == -1) {
            lastCharOffset = SeekBarController.getDefaultValue(appContext, 1);
        }
        pageLeftMargin = AppConfig.getPageLeftRightMargin();
        if (pageLeftMargin == -1) {
            pageLeftMargin = SeekBarController.getDefaultValue(appContext, 2);
        }
        pageRightMargin = AppConfig.getPageLeftMargin();
        if (pageRightMargin == -1) {
            pageRightMargin = SeekBarController.getDefaultValue(appContext, 3);
        }

        currentIndex = AppConfig.getCurrentIndex();

        fontSize = AppConfig.getFontSize();
        bookmarkRetryCount = AppConfig.getBookmarkRetryCount();
        isSwipeLocked = AppConfig.isOrientationLocked();

        errorView = new ErrorDialog(this);

        errorView.setMessage(this.getString(R.string.loading_inprocess));
        // Back can cancel the loading dialog, but touching outside it cannot. The dialog object
        // may not exist yet, hence the null check.
        errorView.setCancelable(true);
        if (errorView.getDialog() != null)
        errorView.getDialog().setCanceledOnTouchOutside(false);
        errorView.setOnDialogListener(new LoadingDialogListener(this));

        // 翻页动画处理
        flipAnimationLayout = new BookFlipAnimationLayout(this, true);
        contentDisplayView.addView(flipAnimationLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        // isLandscape holds the FLIP_ANIMATION extra. When it is false, the opening animation
        // plays. Otherwise the animation layer is hidden, stopped and reset so it does not cover
        // the page.
        if (!isLandscape) {
            flipAnimationLayout.startOpenAnimation();
        }
        else {
            flipAnimationLayout.setVisibility(View.GONE);
            flipAnimationLayout.stopAnimation();
            flipAnimationLayout.reset();
        }

        pageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(new PageLayoutListener(this));

        gestureDetector = new GestureDetector(this, gestureListener);
        applyNightMode(isSwipeLocked);
        chapterListView.setLayoutParams(toolsBar.getTitleLayoutParams());



        IntentFilter filter = new IntentFilter();
        connectionReceiver = new ReaderBroadcastReceiver(this);
        this.registerReceiver(connectionReceiver, filter);



        IntentFilter filter2 = new IntentFilter();
        // Action names end with the package name, so only broadcasts from this app match.
        filter2.addAction("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client");
        filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter2.addAction("PLAY_MEDIAPLAYERcom.mirotra.client");
        filter2.addAction("action_download_finishcom.mirotra.client");
        registerReceiver(batteryReceiver, filter2);

        // This is a static field, so it changes the selection draw mode of every HtmlSelectView in
        // the process.
        HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;
        initSpeechUtility();

        bookmarkManager2 = new BookmarkManager();
        bookmarkManager2.setListener(chapterDownloader);

        IntentFilter filterLocalBookmarkAction = new IntentFilter();
        filterLocalBookmarkAction.addAction("AUTHENTICATE_SUCCESScom.mirotra.client");
        filterLocalBookmarkAction.addAction("WEB_VIEW_REFRESH_ACTIONcom.mirotra.client");
        this.registerReceiver(networkReceiver, filterLocalBookmarkAction);

        headSetListener = new HeadSetPlugListenner(appContext, new HeadSetPlugHandler(this));
        updateTopBar();

        loadVoiceSettings();

       
        // The content view is set last, so every child above is already attached when the window
        // first shows.
        setContentView(chapterListLayer);

    }

    /**
     * Only stores the speed. It takes effect on the next playText call, where it is sent as the
     * "spd" parameter.
     */
    protected final void setVoiceSpeed(int voiceSpeed) {
        this.voiceSpeed = voiceSpeed;
        Logger.debug("TTSPlayer", "BookReader.mSynListener.setSpeed(), mVoiceSpeed=" + this.voiceSpeed);
    }

    /**
     * Does nothing when there is no synthesizer. Empty or null text is treated as the end of the
     * text and goes to onTtsTextEnd instead of speaking. speakProgress is reset to -1 in every
     * case.
     */
    protected final void playText(String text) {
        speakProgress = -1;
        if (speechSynthesizer != null) {
            isTextEnded = false;
            if (!TextUtils.isEmpty(text)) {
                Logger.debug("TTSPlayer",
                        "BookReader.mSynListener.playText(), setSpeed=" + String.valueOf(voiceSpeed));
                Logger.debug("TTSPlayer", "BookReader.mSynListener.playText(), content=" + text);
                speechSynthesizer.setParameter("spd", String.valueOf(voiceSpeed));
                if (ttsMoreView != null) {
                    isTtsPlaying = true;
                    ttsMoreView.updatePlayState(true, isTtsPlaying);
                }
                speechSynthesizer.setParameter("voice_name", getVoiceName());
                // 本地引擎需先初始化
                if (!useCloudEngine) {
                    // The local engine is initialised again before every local playback.
                    initSpeechUtility();
                    speechSynthesizer.setParameter("engine_type", "local");
                    speechSynthesizer.setParameter("book_type",
                            getResources().getString(R.string.tts_novel_type));
                    speechSynthesizer.setParameter("book_title", bookName);
                    int startSpeaking = speechSynthesizer.startSpeaking(text, synthesizerListener);
                    // A non-zero return code is shown to the user in a toast. The state below is
                    // still set to speaking.
                    if (startSpeaking != 0) {
                        Toast.makeText(this,
                                "\u8bed\u97f3\u5408\u6210\u5931\u8d25,\u9519\u8bef\u7801: " + startSpeaking,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    speechSynthesizer.setParameter("engine_type", "cloud");
                    speechSynthesizer.setParameter("book_type",
                            getResources().getString(R.string.tts_novel_type));
                    speechSynthesizer.setParameter("book_title", bookName);
                    int startSpeaking = speechSynthesizer.startSpeaking(text, synthesizerListener);
                    if (startSpeaking != 0) {
                        Toast.makeText(this,
                                "\u8bed\u97f3\u5408\u6210\u5931\u8d25,\u9519\u8bef\u7801: " + startSpeaking,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Audio focus is requested after speaking starts, whichever engine was used.
                ReaderAudioManager.getInstance(instance).requestAudioFocus();
                isSpeaking = true;
                isTtsPaused = false;
                refreshTtsView();
                if (!hasSpoken) {
                    hasSpoken = true;
                }
            } else {
                isTextEnded = true;
                onTtsTextEnd();
            }
        }
    }

        /**
     * 在onNewIntent做相应的变量和组件的初始化
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents that carry FromNotice=true are ignored completely. They are not even stored with
        // setIntent.
        if (!intent.getBooleanExtra("FromNotice", false)) {
            this.setIntent(intent);
            if (bottomMenu != null) {
                bottomMenu.hide();
            }
            // The reader state and chapter layer are reset only when loadIntentData reports a
            // reload. When the same book and chapter are requested again, nothing is rebuilt.
            if (loadIntentData()) {
                resetReaderState();
                if (chapterListLayer != null) {
                    chapterListLayer.refreshLayout();
                }
            }
            updateTopBar();
        }
    }

    /**
     * 更新顶部功能栏上的评论按钮
     */
    final void updateTopBar() {
        // Does nothing until a content id is known.
        if (toolsBar != null && toolsBar.titleBar != null && contentId != null) {
            if (!BookMarkDbManager.getInstance().contains(contentId)
                    && (commentedBookIds == null || contentId == null || !commentedBookIds.contains(contentId))
                    && !BookUtil.hasLocalNote(this, contentId)) {
                TitleBar.refreshCommentButton();
            }
            else {
                TitleBar.refreshCommentButton();
            }
            toolsBar.clearTitleTarget(ToolbarButton.TOPBAR_COMMENT);
        }
    }

    /**
     * 获取Intent传递的参数
     */
    private boolean loadIntentData() {
        // Returns false only when the same book and chapter are requested again. Every other path
        // returns true.
        boolean needReload = false;
        // 存储历史数据用来判断是否重新加载数据
        String tmpContentID = contentId;
        String tmpBookVersion = bookVersion;
        String tmpToDisplayChapterID = null;
        
        // The chapter actually loaded, when known, wins over the chapter that was last requested.
        if (chapterInfo2 == null) {
        	tmpToDisplayChapterID = toDisplayChapterId;
		} else {
			tmpToDisplayChapterID = chapterInfo2.getChapterID();
		}

        Intent getIntent = this.getIntent();
        contentId = getIntent.getStringExtra("CONTENT_ID_TAG");
        bookVersion = getIntent.getStringExtra("FASCICLE_ID_TAG");
        autoScrollEnabled = getIntent.getBooleanExtra("TAG_FROM_DETAIL_FORTRACK", false);
        isPageFull = getIntent.getBooleanExtra("TTS", false);
        isRotating = getIntent.getBooleanExtra("TAG_FROM_BOOKSHELF_FROTRACK", false);
        isPrinting = getIntent.getBooleanExtra("COME_FROM_DOWNLOADCOMPLETEDNOTICE", false);
        // Both fields receive the requested chapter id, which may be null.
        toDisplayChapterId = chapterId = getIntent.getStringExtra("CHAPTER_ID_TAG");
        offsetIndex = getIntent.getIntExtra("CHAPTER_NUM_TAG", 0);
        authorName2 = getIntent.getStringExtra("AUTHOR_NAME_TAG");
        // If the download-complete notice gives offset 0, the current offset is used instead.
        // Negative offsets are then clamped to 0.
        if(0 == offsetIndex && isPrinting) {
        		offsetIndex = this.getCurrentOffset();
        	}
        offsetIndex = (offsetIndex < 0) ? 0 : offsetIndex;

        // Same content id counts as the same book. A previous version of null matches any new
        // version.
        if (tmpContentID != null && tmpContentID.equals(contentId)
                && (tmpBookVersion == null || tmpBookVersion.equals(bookVersion))) {
            // 同一本书且章节未变时无需重新加载
            if (isBookOpened) {
                // The first call after the book opens clears the flag and falls through to a full
                // reset, even when the chapter is the same.
                isBookOpened = false;
            } else if (toDisplayChapterId != null && toDisplayChapterId.equals(tmpToDisplayChapterID)
                    || toDisplayChapterId == null && tmpToDisplayChapterID == null) {
                return needReload;
            }
        } else {

            bookName = getIntent.getStringExtra("BOOKNAME_TAG");
            bigLogoUrl = getIntent.getStringExtra("BIG_LOGO_TAG");
            authorName = getIntent.getStringExtra("SMALL_LOGO_TAG");
            
            
            isPaused = getIntent.getBooleanExtra("IS_PRESET", false);
            isBookLoaded = getIntent.getBooleanExtra("from_bookshelf", false);
            bookshelfItemLocation = getIntent.getIntArrayExtra("bookshelf_item_location");

            // A different book stops speech and any timed stop. It also drops all chapter caches
            // and pending queues from the previous book.
            stopSpeaking2();
            cancelTimedStop();

            loadState = ReaderLoadState.EInit;
            isPriceMatched = false;
          
            finishedFlag = false;
            pendingBookId = null;
            chapterInfo = null;
            chapterInfo2 = null;
            nextChapterInfo = null;
            cachedChapterInfo = null;
            annotationQueue.clear();
            dataRequestChapterIds.clear();
            pendingBookmarks.clear();  
            cachedPages.clear();

            // 取得大图的URL
            if (bigLogoUrl != null && bigLogoUrl.startsWith("http://")) {
                String obj = StorageUtils.getCacheFileName(bigLogoUrl);
                if (obj != null) {
        String imageFileName = StorageUtils.getImagesDir() + obj;
                    if (!FileExistUtils.exists(imageFileName) && NetworkManager.getInstance().isNetworkAvailable()) {
                        this.isNightMode = true;
                        this.dispatchPresenterRequest(1, new Object[]{bigLogoUrl});
                    } else if (FileExistUtils.exists(imageFileName)) {
                        ReaderAudioManager.getInstance(appContext).setCoverPath(bigLogoUrl);
                    }
                    // bookLanguage receives the local cover file path.
                    bookLanguage = imageFileName;
                   
                }
            } else if (bookDbForm != null && bookDbForm.presetFlag != null) {
                // Preset books use the screenshot path as their cover instead.
                if (bookDbForm.presetFlag.contains("pre")) {
                    String imageFileName  = this.getScreenshotPath();
                    bookLanguage = imageFileName;
                    if (FileExistUtils.exists(imageFileName)) {
                        ReaderAudioManager.getInstance(appContext).setCoverPath(imageFileName);
                    }
                }
            }
            if (NetworkManager.getInstance().isNetworkAvailable() && LoginModel.isAuthenticated()) {
                updateTopBar();
            }

            // The book file path is cleared whenever the version or the content changes from a
            // known previous value.
            if ((tmpBookVersion != null && !tmpBookVersion.equals(bookVersion)) || 
        			   (tmpContentID != null && !tmpContentID.equals(contentId))){
                bookFilePath = null;
            }

            // Runs only when switching from one known book to another. On the first load,
            // tmpContentID is null and this is skipped.
            if (tmpContentID != null && !tmpContentID.equals(contentId)) {
                if (chapterListView != null) {


                    bookmarksLoaded = false;
                    bookmarkRequesting = false;
                    bookmarkRequest = null;
                    if (bookmarkList != null) {
                        bookmarkList.clear();
                    }
                    if (bookMarkList != null) {
                        bookMarkList.clear();
                    }
                    if (noteList != null) {
                        noteList.clear();
                    }
                    // Both views are removed, and the old list is released before a new one is
                    // built. They are re-added in the same order as in onCreate, so the bookmark
                    // view stays on top.
                    chapterListLayer.removeView(chapterListView);
                    chapterListLayer.removeView(bookmarkView);
                    chapterListView.release();

                    // 创建ChapterListLayout
                    chapterListView = new ChapterListViewBook(this);
                    // 把ChapterListLayout添加到MenuBarLayout里面
                    chapterListLayer.addView(chapterListView);

                    int p = AppConfig.getPageMode();
                    // With orientation locked, the list is forced to page mode 5. This matches the
                    // rule in onCreate.
                    if (!AppConfig.isOrientationLocked()) {
                        chapterListView.setPageMode(p);
                    }
                    else {
                        chapterListView.setPageMode(5);
                    }

                    // 把bookmarkView添加到MenuBarLayout里面
                    chapterListLayer.addView(bookmarkView);

                    chapterListView.setOrientationLocked(AppConfig.isOrientationLocked());

                    // A note dialog from the previous book is closed, and its pending bookmark
                    // state is dropped.
                    if (bookNoteDialog != null) {
                        bookNoteDialog.dismiss();
                        bookNoteDialog = null;
                        bookmarkPending = false;
                    }

                    bookNoteList = null;
                }
            }
            isBookOpened = false;
            isLoadingChapter = false;
        }
        // These fields are re-read on every reload, whether or not the book changed.
        bookmarkAllowed = false;

        productId = getIntent.getStringExtra("ProductId");
        catalogId2 = getIntent.getStringExtra("CATALOG_ID_FLAG");
        chargeMode = getIntent.getStringExtra("CHARGEMODE");

        downloadFlag = getIntent.getBooleanExtra("DOWNLOAD_FLAG", false);

        comeFromOffline = getIntent.getBooleanExtra("COME_FROM_OFFLINE", false);

        isDirty = getIntent.getBooleanExtra("BSVIEW_FLAG", false);

        pageId = getIntent.getStringExtra("PAGE_ID_TAG");
        blockId = getIntent.getStringExtra("BLOCK_ID_TAG");

        isSyncEnabled = true;

        isLandscape = getIntent.getBooleanExtra("FLIP_ANIMATION", false);

        // 未传入时使用默认值
        if (pageId == null || pageId.equals("")) {
            pageId = "-99";
        }
        if (blockId == null || blockId.equals("")) {
            blockId = "-1";
        }
        
        // Any running speech is stopped and audio focus is released on every reload. This happens
        // even for the same book.
        if(speechSynthesizer != null)
		{
        	Logger.info("dev_1", "998...stopSpeaking()");
        	speechSynthesizer.stopSpeaking();
        	
        	ReaderAudioManager.abandonAudioFocus();
		}

        // The page index starts at -2 and the direction at 1 before the content loads.
        pageIndex = -2;
        pageDirection = 1;
        isSpeaking = false;
        
        ReaderAudioManager.getInstance(appContext).setBookName(bookName);        
        
 /* 日志 */
		Logger.info(logTag,"BookReader.getIntentData() entered: mContentID=" + contentId
					+ ", mToDisplayChapterID=" + toDisplayChapterId 
					+", mCharacterOffset=" + offsetIndex);
		// The parentheses make LOG_CODE_BASE + 5 add as numbers before the result is appended to
		// the prefix.
		String method = String.valueOf(AppConstants.LOG_PREFIX) + (AppConstants.LOG_CODE_BASE + 5);
		String bodyText = "BookReader.getIntentData() entered: mContentID=" + contentId
				+ ", mToDisplayChapterID=" + toDisplayChapterId
				+ ", mCharacterOffset=" + offsetIndex;
		ErrorReporter.getInstance().report(this, new ErrorInfo("Service", method), bodyText);
		
		Logger.info(logTag,"dev getIntent() mCharacterOffset = " + offsetIndex);
        return true;
    }

}
