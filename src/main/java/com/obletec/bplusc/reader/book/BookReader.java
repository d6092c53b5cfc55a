package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.loader.BookContentLoader;
import com.obletec.bplusc.loader.callback.DownloadListener;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.PlayKeyCallback;
import com.obletec.bplusc.reader.PlayerCallback;
import com.obletec.bplusc.reader.ReaderActionListener;
import com.obletec.bplusc.reader.ReaderEventListener;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ReaderMenuBar;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteHolder;
import com.obletec.bplusc.reader.content.PageContent;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadManager;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.widget.BarListener;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.view.ErrorDialog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.neusoft.reader.model.TextRange;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageFlipStartListener;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PagePosition;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookReader extends CMActivity implements ReaderListener {
    /**
     * These public static flags are shared across all instances. Any class can change them, and
     * they keep their values while the process lives.
     */
    public static boolean canFinishOnExit = true;
    /**
     * This is static, so it is shared by every BookReader in the process and survives past any
     * single activity. It starts null, and any reader of it must handle that.
     */
    public static BookReader instance = null;
    /**
     * This limit is static and not final, so it applies to every instance and can be changed at
     * run time.
     */
    static int maxBookmarks = 5;
    public static boolean hasStarted = false;
    ChapterInfo2Rsp currentChapterInfo;
    ChapterInfo2Rsp nextChapterInfo;
    ChapterInfo2Rsp previousChapterInfo;
    ChapterInfo2Rsp chapterCache;
    ChapterInfo2Rsp pendingChapterInfo;
    int chapterIndex;
    PageContent currentPage;
    private PageContent pendingPage;
    PageController chapterAdapter;
    int pageIndex;
    int offsetIndex;
    private Toast toast;
    float pageScaleX;
    float pageScaleY;
    boolean isSpeaking;
    private int pendingOrientation;
    PageMenu pageMenu;
    ReaderDisplaySettingView pageSettingsView;
    DisplaySelector displaySelector;
    ReaderProgressView progressView;
    ReaderLightSettingView lightSettingView;
    private MoreView moreView;
    TTSMoreView ttsMoreView;
    int voiceIndex;
    int voiceSpeed;
    float brightnessLevel;
    float scrollSpeed;
    float volumeLevel;
    boolean isBusy;
    private int currentCursorIndex;
    int highlightIndex;
    private String chapterTitle;
    private String blockId;
    DisplayMetrics displayMetrics;
    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentView;
    PullAddBookMarkView pullBookmarkView;
    Rect pageRect;
    private ReaderHelper readerHelper;
    String titleText;
    String progressText;
    String timeText;
    SpeechSynthesizer speechSynthesizer;
    private ChapterLoaderTask chapterLoaderTask;
    private BroadcastReceiver batteryReceiver;
    BookmarkManager bookmarkManager;
    private BookRecord bookRecord;
    private String bookNoteId;
    ReaderAlertDialog bottomMenuView;
    ReaderAlertDialog bookMarkLayout;
    float pageScale;
    int pageLeftMargin;
    int pageRightMargin;
    int pageTopMargin;
    int pageBottomMargin;
    int lastPageIndex;
    int lastCharOffset;
    private int bookmarkRetryCount;
    private AddUserBookMarkRsp addBookMarkRsp;
    ReaderMenuBar menuBar;
    ChapterListViewBook chapterListView;
    ChapterListController chapterListController;
    private boolean isLoading;
    boolean isBookmarkBusy;
    private RecentlyReadManager recentlyReadManager;
    /**
     * These lists are raw ArrayLists, so elements come back as Object and need a cast.
     */
    private ArrayList bookmarkList;
    ArrayList bookmarkItems;
    ArrayList noteList;
    private Map pageCacheMap;
    Context appContext;
    private int[] bookshelfItemLocation;
    private boolean isBookLoaded;
    boolean isChapterLoaded;
    boolean autoTurnEnabled;
    ChapterDownloader chapterDownloader;
    private BookNoteHolder bookNoteDialog;
    List bookNoteList;
    TextRange selectedRange;
    BookNote currentNote;
    boolean isNoteEditing;
    private boolean isSwipeLocked;
    private boolean isTtsPlaying;
    private HeadSetPlugListenner headSetListener;
    long lastClickTime;
    ToolbarButton toolbarButton;
    private boolean isLandscapeLocked;
    ReaderAlertDialog exitDialog;
    long lastTouchTime;
    boolean isStopped;
    public ReaderToolsBar toolsBar;
    boolean isPageLoaded;
    public ErrorDialog retryDialog;
    ReaderController readerController;
    private boolean isRestarting;
    private boolean isDirty = false;
    private boolean isBookmarkAdded = false;
    private boolean isPriceMatched = false;
    private boolean downloadFlag = false;
    private boolean finishedFlag = false;
    private String pendingBookId = null;
    public boolean autoFlip = false;
    private boolean comeFromOffline = false;
    boolean isLandscape = false;
    Dialog loadingDialog = null;
    ErrorDialog errorView = null;
    BookFlipAnimationLayout flipAnimationLayout = null;
    protected Thread loadThread = null;
    String bigLogoUrl = null;
    private String authorName = null;
    String contentId = null;
    String chapterId = null;
    String bookVersion = null;
    String bookName = null;
    private String chargeMode = null;
    private String productId = null;
    /**
     * These two are strings, not numbers. Comparisons against them have to use string equality.
     */
    private String readMode = "1";
    private String autoBuyFlag = "0";
    String author = null;
    private String bookLanguage = null;
    /**
     * Field initializers like these run before the constructor body, so the lists always exist and
     * start empty, never null.
     */
    private LinkedList historyChapters = new LinkedList();
    private LinkedList bookmarkHistory = new LinkedList();
    private ChapterInfo2Rsp headChapter = null;
    private ChapterInfo2Rsp cachedChapterInfo = null;
    private LinkedList pendingBookmarks = new LinkedList();
    LinkedList dataRequestChapterIds = new LinkedList();
    private LinkedList annotationQueue = new LinkedList();
    /**
     * Hashtable synchronizes each call and throws on a null key or null value, so nothing null may
     * be put into it.
     */
    Hashtable cachedPages = new Hashtable();
    BookContentLoader chapterLoader = null;
    private String catalogId = null;
    private String catalogId2 = null;
    String currentBookUrl = null;
    boolean chapterLoaded = false;
    boolean chapterReady = false;
    String logTag = "BookReader";
    /**
     * Because this is final, it must be assigned exactly once on every constructor path. The
     * constructor sets it to 0.167F.
     */
    private final float pageRatio;
    int currentChapterNum;
    String currentChapterId;
    int startOffset;
    int endOffset;
    int pageNumber;
    private GestureDetector gestureDetector;
    private boolean isMenuShowing;
    boolean isRelayouting;
    LoadState loadState;
    private ContentProductInfo contentProductInfo;
    protected String bookUrl;
    private boolean isFirstLoad;
    ToolbarButton pendingButton;
    ToolbarButton currentAction;
    boolean isTtsMode;
    boolean showToolbar;
    List chapterItems;
    private String lastChapterName;
    boolean isNightMode;
    private boolean isHighlightMode;
    private boolean isSelectionMode;
    private boolean isEraseMode;
    boolean isChapterEnd;
    boolean isCoverPage;
    int currentSentence;
    boolean isPageReady;
    private boolean bookmarkAllowed;
    Handler uiHandler;
    /**
     * These four are Boolean objects, not primitives. The constructor autoboxes false into them.
     * If one is later set to null, unboxing it in a condition throws NullPointerException.
     */
    private Boolean isRotating;
    Boolean autoScrollEnabled;
    private Boolean isPageFull;
    private Boolean isPrinting;
    boolean bottomBarVisible;
    boolean isDraggingPage;
    boolean bookmarksLoaded;
    Intent pendingIntent;
    boolean dialogShown;
    PagePosition pagePosition;
    boolean isAudioMuted;
    boolean isNetworkAvailable;
    private boolean isClickListeningEvent;
    boolean isSyncEnabled;
    boolean isChapterFree;
    List loadedUrls;
    private boolean isPaused;
    private boolean isBackEnabled;
    private boolean canShowGuide;
    boolean isMovieStyle;
    int currentColor;
    private SynthesizerListener synthesizerListener;
    private DownloadListener downloadListener;
    Handler mainHandler;
    private ChapterLoadListener chapterLoadListener;
    private ReaderActionListener readerActionListener;
    private ReaderEventListener readerEventListener;
    MenuListener menuListener;
    private PlayKeyCallback playKeyCallback;
    ScrollListener scrollListener;
    SettingsListener settingsListener;
    private PageFlipStartListener pageFlipStarter;
    private PageFlipListener flipListener;
    GestureDetector.OnGestureListener gestureListener;
    Handler touchHandler;
    LoginCallback loginCallbackStart;
    LoginCallback loginCallbackEnd;
    LoginCallback bookmarkLoginCallback;
    LoginCallback downloadLoginCallback;
    LoginCallback loginCallbackSuccess;
    private LoginCallback chargeLoginCallback;
    LoginCallback loginCallbackTimeout;
    Handler loginHandler;
    private PageChangeListener pageChangeListener;
    private Handler pageCacheHandler;
    private BroadcastReceiver stateReceiver;
    boolean isFirstResume;
    ToolbarListener toolbarListener;
    Handler bookmarkHandler;
    LoginCallback loginCallbackRefresh;
    PlayerCallback playerCallback;
    private NoteListener noteListener;
    private BroadcastReceiver notifyReceiver;
    boolean isTtsInitialized;
    Handler ttsHandler;
    InitListener ttsInitListener;
    BarListener barListener;

    /**
     * The platform creates activities through a public no-argument constructor, so this one must
     * stay public and take no arguments. It only sets fields: it does not touch the Context,
     * because the activity is not attached yet.
     */
    public BookReader() {
        pageRatio = 0.167F;
        // The chapter number and the page number both start at 1, not 0.
        currentChapterNum = 1;
        currentChapterId = null;
        startOffset = 0;
        endOffset = 0;
        pageNumber = 1;
        gestureDetector = null;
        isMenuShowing = false;
        isRelayouting = false;
        // Loading always starts in the EInit state.
        loadState = LoadState.EInit;
        contentProductInfo = null;
        bookUrl = null;
        isFirstLoad = true;
        pendingButton = null;
        currentAction = null;
        isTtsMode = false;
        showToolbar = true;
        chapterItems = null;
        lastChapterName = "";
        isNightMode = false;
        isHighlightMode = true;
        isSelectionMode = false;
        isEraseMode = false;
        isChapterEnd = false;
        isCoverPage = true;
        // This starts below zero, so any use of it as an index needs a range check first.
        currentSentence = -1;
        isPageReady = true;
        bookmarkAllowed = false;
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // the activity has to be created on a thread that has a Looper, as the platform does for
        // activities. Elsewhere the call throws and construction fails.
        uiHandler = new Handler();
        isRotating = false;
        autoScrollEnabled = false;
        isPageFull = false;
        isPrinting = false;
        bottomBarVisible = false;
        isDraggingPage = false;
        bookmarksLoaded = false;
        pendingIntent = null;
        dialogShown = false;
        pagePosition = PagePosition.CUR_PAGE;
        isAudioMuted = false;
        isNetworkAvailable = false;
        isClickListeningEvent = false;
        isSyncEnabled = true;
        isChapterFree = false;
        loadedUrls = new ArrayList();
        isPaused = false;
        isBackEnabled = false;
        canShowGuide = true;
        isMovieStyle = false;
        currentColor = 0;
        // Every listener, handler and receiver from here on gets this object while the constructor
        // is still running. Fields assigned further down, such as isFirstResume, isTtsInitialized
        // and ttsHandler, still hold their defaults at that point. A listener constructor must not
        // read them. Moving an assignment below these lines changes what the listeners see.
        synthesizerListener = new TtsSynthesizerListener(this);
        downloadListener = new ReaderDownloadListener(this);
        mainHandler = new ReaderMainHandler(this);
        chapterLoadListener = new ReaderChapterLoadListener(this);
        readerActionListener = new ReaderActionHandler(this);
        readerEventListener = new ReaderEventHandler(this);
        menuListener = new ReaderMenuListener(this);
        playKeyCallback = new ReaderPlayKeyCallback(this);
        scrollListener = new ReaderScrollListener(this);
        settingsListener = new ReaderSettingsListener(this);
        pageFlipStarter = new ReaderPageFlipStartListener(this);
        flipListener = new ReaderPageFlipListener(this);
        gestureListener = new ReaderGestureListener(this);
        touchHandler = new TouchHandler(this);
        loginCallbackStart = new StartLoginCallback(this);
        loginCallbackEnd = new EndLoginCallback(this);
        bookmarkLoginCallback = new BookmarkLoginCallback(this);
        downloadLoginCallback = new DownloadLoginCallback(this);
        loginCallbackSuccess = new SuccessLoginCallback(this);
        chargeLoginCallback = new ChargeLoginCallback(this);
        loginCallbackTimeout = new TimeoutLoginCallback(this);
        loginHandler = new LoginResultHandler(this);
        pageChangeListener = new ReaderPageChangeListener(this);
        pageCacheHandler = new PageCacheHandler(this);
        stateReceiver = new ReaderStateReceiver(this);
        isFirstResume = true;
        toolbarListener = new ReaderToolbarListener(this);
        bookmarkHandler = new BookmarkHandler(this);
        loginCallbackRefresh = new RefreshLoginCallback(this);
        playerCallback = new ReaderPlayerCallback(this);
        noteListener = new ReaderNoteListener(this);
        notifyReceiver = new ReaderNotifyReceiver(this);
        isTtsInitialized = false;
        ttsHandler = new TtsHandler(this);
        ttsInitListener = new TtsInitListener(this);
        barListener = new ReaderBarListener(this);
    }
}
