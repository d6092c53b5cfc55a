/*
 * Runs the reading screen for one book at a time, online or downloaded, with page turning,
 * bookmarks, notes, display settings and read-aloud. loadIntentData reads the launch extras,
 * judgeOnline picks the source and startDataFetching asks either the local loader or the server.
 * Replies land in chapterInfo, and sinkOnlineData and updatePageState compose pages through
 * chapterAdapter, promote the result to chapterInfo2 (the chapter on screen) and preload its
 * neighbours. Server replies are matched to requests through the FIFO id queues
 * dataRequestChapterIds and pendingBookmarks, and through toDisplayChapterId with loadState
 * EWaitingData. The static instance holds the one live reader.
 */
package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookShelfSyncer;
import com.obletec.bplusc.bookshelf.BookUtil;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.dialog.PresetBookDialog;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.bookcontent.BookContentLoader;
import com.obletec.bplusc.meb.listener.MebListener;
import com.obletec.bplusc.localbook.model.BookInfo;
import com.obletec.bplusc.localbook.model.PageLocation;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginFailureDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.AddSystemBookmarkPresenter;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.BuyStatusPresenter;
import com.obletec.bplusc.presenter.ChapterClusterPresenter;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.GetAllAnnotationPresenter;
import com.obletec.bplusc.presenter.NetChapterDataPresenter;
import com.obletec.bplusc.presenter.NextFasciclePresenter;
import com.obletec.bplusc.presenter.OrderAnnotationPresenter;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.SubscribeSource;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoReloadPresenter;
import com.obletec.bplusc.presenter.parser.MonthTicketPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.ChapterDownloadCache;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ContentSyncRequest;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.MonthTicketRsp;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;
import com.obletec.bplusc.reader.PlayKeyCallback;
import com.obletec.bplusc.reader.PlayerCallback2;
import com.obletec.bplusc.reader.ReaderActionListener2;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ReaderEventListener;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ReaderMenuBar;
import com.obletec.bplusc.reader.ReaderPopup;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteHolder;
import com.obletec.bplusc.reader.book.booknote.NoteActionListener;
import com.obletec.bplusc.reader.display.ScreenModeController;
import com.obletec.bplusc.reader.localbook.BottomBarListener;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.page.CoverPage;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.page.PageData;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.recentlyread.ContentBookmarkRequest;
import com.obletec.bplusc.reader.touch.TouchInterceptor;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.reader.widget.BarListener;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.ScrollListener;
import com.obletec.bplusc.settings.BrightSettings;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.ErrorDetail;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.FileExistUtils;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StatisticsUtil;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil.RESOURCE_TYPE;
import com.iflytek.cloud.util.ResourceUtil;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.neusoft.reader.cache.PageCache;
import com.neusoft.reader.model.TextRange;
import com.neusoft.reader.ui.pageflip.FlipTouchFilter;
import com.neusoft.reader.ui.pageflip.PageAnimation;
import com.neusoft.reader.ui.pageflip.PageBitmap;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipCache;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PagePosition;
import com.neusoft.reader.ui.pageflip.PageType;
import com.neusoft.reader.ui.pageflip.e;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BookReader extends CMActivity implements ReaderListener {
    /**
     * Cleared by the subscription branches of handleResult before they finish the reader on codes
     * such as 2049 and 2053; nothing in this class sets it back to true.
     */
    public static boolean canFinishOnExit = true;
    /**
     * The one live reader. onCreate finishes any other instance before taking the slot, and
     * onDestroy and clear empty it only while it still points at themselves. getInstance and the
     * audio-manager calls that pass instance read it.
     */
    public static BookReader instance = null;
    /**
     * Upper bound on local bookmarks. addBookmark and trimBookmarks move entries beyond it from
     * the tail of bookMarkList into deletedBookMarkList.
     */
    static int maxBookmarks = 5;
    public static boolean hasStarted = false;
    /**
     * The chapter on screen. updatePageState copies chapterInfo into it after composing, and most
     * navigation reads its currentPageIndex, page count and neighbour ids. It stays null until the
     * first chapter is shown, and several error paths finish the reader only in that case.
     */
    ChapterInfo2Rsp chapterInfo2;
    /**
     * Cleared whenever a chapter is promoted to chapterInfo2. When a reservation is cancelled
     * before anything was shown, onActivityResult falls back to it.
     */
    ChapterInfo2Rsp nextChapterInfo;
    /**
     * Local books only: the chapter after the one on screen, loaded with type 102 and filled by
     * updateOfflineChapterInfo. loadLocalChapter swaps it with chapterInfo2 when the user moves
     * into it.
     */
    ChapterInfo2Rsp nextChapterCache;
    /**
     * Local books only: the chapter before the one on screen, loaded with type 101 and swapped in
     * the same way.
     */
    ChapterInfo2Rsp prevChapterCache;
    /**
     * The chapter being prepared for display. The result handlers or loadLocalChapter set it,
     * updatePageState consumes it, and it is set to null once it has become chapterInfo2.
     */
    ChapterInfo2Rsp chapterInfo;
    int chapterIndex;
    /**
     * The page shown now. Offsets saved in bookmarks and reading progress come from its page entry
     * through getCurrentOffset.
     */
    PageContent currentPage;
    /**
     * Holds the page returned by the adapter's nextPage or prevPage before it becomes currentPage.
     */
    private PageContent pendingPage;
    /**
     * Composes the pages of a chapter; resetPageController recreates it. updatePageState returns
     * early while it is null, and resetReaderState reloads only once it exists.
     */
    PageController chapterAdapter;
    /**
     * Page to show within chapterInfo. -2 means find the page that holds offsetIndex, -1 means the
     * chapter's last page, and other values are page numbers.
     */
    int pageIndex;
    /**
     * Character offset inside the chapter used to place the page. -1 means the page is laid out
     * from its end with pageDirection 2, and -2 is the reset value after a chapter is shown.
     */
    int offsetIndex;
    private Toast toast;
    float horizontalSpace;
    float pageScaleY;
    /**
     * True while read-aloud is active, paused or not. refreshPageView reads it together with
     * isBusy to decide whether reading goes on when the new page appears.
     */
    boolean isSpeaking;
    /**
     * Voice selection. Online voices are 0 to 9, and 10 and 11 are the two local voice packs, as
     * getVoiceName and restartSpeech read them.
     */
    private int voiceType;
    PageMenu pageMenu;
    ReaderDisplaySettingView displaySettingView;
    DisplaySelector displaySelector;
    ReaderProgressView progressView;
    ReaderLightSettingView lightSettingView;
    MoreView moreView;
    TTSMoreView ttsMoreView;
    int voiceIndex;
    int voiceSpeed;
    float lineSpacing;
    float paragraphSpacing;
    float verticalSpace;
    /**
     * playText sets it to false once speaking starts. refreshTtsView shows the paused state while
     * it is true, and startSpeaking stops the engine first when it is set.
     */
    boolean isBusy;
    private int currentCursorIndex;
    int highlightIndex;
    private String pageId;
    private String blockId;
    DisplayMetrics displayMetrics;
    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentDisplayView;
    PullAddBookMarkView bookmarkView;
    Rect contentRect;
    private MonthTicketRsp readerHelper;
    String titleText;
    String progressText;
    String timeText;
    SpeechSynthesizer speechSynthesizer;
    private BroadcastReceiver connectionReceiver;
    SpeechTextProvider speechTextProvider;
    private BookRecord bookDbForm;
    private String bookNoteId;
    ReaderAlertDialog bottomMenuView;
    ReaderAlertDialog bookMarkLayout;
    float pageScale;
    int verticalMarginProgress;
    int horizontalMarginProgress;
    int pageTopMargin;
    int pageBottomMargin;
    int lineSpacingProgress;
    int paragraphSpacingProgress;
    private int bookmarkRetryCount;
    private AddUserBookMarkRsp addBookMarkRsp;
    ReaderMenuBar chapterListLayer;
    ChapterListViewBook chapterListView;
    MebPageEntry cachedPageEntry;
    private boolean isLoading;
    boolean isBookmarkBusy;
    private ContentBookmarkRequest bookmarkRequest;
    /**
     * Bookmarks parsed by bookmarkRequest from the server reply; handleResult case 68 merges them
     * into bookMarkList once.
     */
    private ArrayList bookmarkList;
    /**
     * Local bookmarks, held as maps with the keys contentId, chapterID, location (a decimal offset
     * string), chapterName and, once the server has one, bookmarkID. The newest entry is first,
     * because addBookmark inserts at index 0. onPause uploads every entry that has no bookmarkID.
     */
    ArrayList<Map<String, String>> bookMarkList;
    /**
     * Bookmarks removed locally. onPause asks the server to delete those that carry a bookmarkID,
     * and addBookmark takes an entry back out when the same spot is marked again.
     */
    ArrayList<Map<String, String>> deletedBookMarkList;
    /**
     * The bookmark that updateBookmarkState found on the shown page, or null.
     */
    private Map currentPageBookmark;
    Context appContext;
    private int[] bookshelfItemLocation;
    private boolean fromBookshelf;
    boolean isChapterLoaded;
    boolean autoTurnEnabled;
    private BookNoteHolder noteLoader;
    List bookNotes;
    TextRange selectedRange;
    BookNote currentNote;
    boolean isNoteEditing;
    private boolean isSwipeLocked;
    private boolean isTtsPlaying;
    private HeadSetPlugListenner headSetListener;
    /**
     * Length of the read-aloud sleep timer in milliseconds, set by selectTimer. stopTimingTask
     * compares it with the time elapsed since timedStopStart.
     */
    long timedStopMillis;
    /** When the sleep timer was chosen (SystemClock.elapsedRealtime) */
    private long timedStopStart;
    /**
     * The timer button chosen, or null when no sleep timer runs. Choosing the same button again
     * cancels the timer.
     */
    ToolbarButton selectedTimer;
    private boolean busyFlag;
    ReaderAlertDialog firstChapterDialog;
    long lastTouchTime;
    boolean readerStopped;
    public ReaderToolsBar toolsBar;
    boolean isPageLoaded;
    public ErrorDialog ttsErrorDialog;
    private boolean isRestarting;
    /**
     * Taken from the BSVIEW_FLAG extra. A chapter reply with status 8001 finishes the reader only
     * when it is set.
     */
    private boolean isDirty = false;
    private boolean isBookmarkAdded = false;
    /**
     * Guards gotoChapterProductInfo so the purchase screen opens once. The 2053 and 2016 handlers
     * clear it before calling.
     */
    private boolean isPriceMatched = false;
    private boolean downloadFlag = false;
    /**
     * Set after the first successful subscription, so the success toast of the tag 9 reply appears
     * only once.
     */
    private boolean finishedFlag = false;
    private String pendingBookId = null;
    public boolean autoFlip = false;
    private boolean comeFromOffline = false;
    boolean skipOpenAnimation = false;
    Dialog progressDialog = null;
    ErrorDialog loadingDialog = null;
    BookFlipAnimationLayout flipAnimationLayout = null;
    protected Thread loadThread = null;
    String bigLogoUrl = null;
    private String smallLogoUrl = null;
    String contentId = null;
    String chapterId = null;
    String bookVersion = null;
    String bookName = null;
    private String chargeMode = null;
    private String productId = null;
    /**
     * Passed to the chapter purchase screen as CHAPTER_FETCHREMAINING_TAG.
     */
    private String readMode = "1";
    private String downloadAttribute = "0";
    String author = null;
    private String coverImagePath = null;
    /**
     * Ids whose resources were requested. handleResult case 1 consumes them from the head, and
     * only then bookmarkHistory.
     */
    private LinkedList historyChapters = new LinkedList();
    private LinkedList bookmarkHistory = new LinkedList();
    /**
     * A chapter reply kept for the chapter after chapterInfo2. showNextChapter composes from it
     * without a request when it already holds page 0.
     */
    private ChapterInfo2Rsp prefetchedNextChapter = null;
    /**
     * The chapter before chapterInfo2, kept by updatePageState. showPreviousChapter uses it when
     * it already holds the wanted page.
     */
    private ChapterInfo2Rsp prefetchedPrevChapter = null;
    /**
     * FIFO of ids sent with subscription requests (tag 9). The subscription branches of
     * handleResult pop the head to learn which chapter a reply is for, and use toDisplayChapterId
     * when it is empty.
     */
    private LinkedList pendingBookmarks = new LinkedList();
    /**
     * FIFO of chapter ids whose requests are in flight, for local and online books.
     * fetchChapterDataOnline and the preloading in updatePageState append to it; the reply
     * handlers pop the head or remove the id; isChapterRequested checks it so a chapter is not
     * requested twice.
     */
    LinkedList dataRequestChapterIds = new LinkedList();
    /**
     * Chapter ids that came back through the reload request (tag 13). updatePageState fetches the
     * rest of such a chapter with a subscription request instead of a plain chapter request.
     */
    private LinkedList annotationQueue = new LinkedList();
    /**
     * Page entries keyed "chapterId_pageIndex", filled by turnToNextPage when it leaves a composed
     * range and read by updatePageState. Every font, spacing or size change clears it, because the
     * stored offsets belong to the old layout.
     */
    Hashtable cachedPages = new Hashtable();
    /**
     * Loads the chapters of a downloaded book. judgeOnline creates it for local sources, and it
     * stays null for online books.
     */
    BookContentLoader chapterLoader = null;
    private String catalogId = null;
    private String catalogId2 = null;
    String currentBookUrl = null;
    /**
     * True selects the cloud engine with voices 0 to 9; false selects the local engine with voice
     * 10 or 11.
     */
    boolean useOnlineVoice = false;
    String logTag = "BookReader";
    private final float pageRatio;
    int currentChapterNum;
    String currentChapterId;
    int startOffset;
    int endOffset;
    int pageNumber;
    private GestureDetector gestureDetector;
    private boolean isMenuShowing;
    boolean isRelayouting;
    /**
     * EInit until data is first requested, EWaitingData while a chapter is awaited, EIdle once it
     * is shown, and EStop when back cancels the first load. The result handlers move the page only
     * while it is EWaitingData.
     */
    ReaderLoadState loadState;
    private ContentProductInfo contentProductInfo;
    protected String bookUrl;
    private boolean isFirstLoad;
    ToolbarButton pendingButton;
    ToolbarButton currentAction;
    boolean isTtsMode;
    boolean showToolbar;
    List bookNoteList;
    private String lastChapterName;
    boolean coverDownloadPending;
    private boolean isHighlightMode;
    private boolean hasLargeCover;
    private boolean isEraseMode;
    boolean isChapterEnd;
    boolean isCoverPage;
    int currentSentence;
    boolean isPageReady;
    /**
     * False until updatePageState shows a page. addSystemBookmark and saveReadProgress do nothing
     * before then, so a half-loaded book never overwrites the saved position.
     */
    private boolean bookmarkAllowed;
    Handler uiHandler;
    /**
     * Boolean objects rather than primitives. clear sets them to null, so unboxing them after
     * clear throws.
     */
    private Boolean trackBsReading;
    Boolean trackDtReading;
    private Boolean autoStartTts;
    private Boolean fromDownloadNotice;
    boolean bottomBarVisible;
    boolean isDraggingPage;
    boolean bookmarksLoaded;
    Intent pendingIntent;
    boolean dialogShown;
    /**
     * Selects which cached flip image shows the current page; refreshPageView and redrawPage draw
     * into it.
     */
    PagePosition pagePosition;
    boolean isAudioMuted;
    boolean isNetworkAvailable;
    private boolean isClickListeningEvent;
    boolean isSyncEnabled;
    /**
     * Passed to the chapter list as isFinished. processGetChapterInfo2Result sets it from the
     * reply's feeFlag.
     */
    boolean isChapterFree;
    /**
     * URLs already handed to loadUrlOnce, so each one is downloaded at most once.
     */
    List loadedUrls;
    private boolean isPresetBook;
    /**
     * When true, fetchChapterDataOnline tries ChapterDownloadCache first and sends a request only
     * on a miss.
     */
    private boolean isBackEnabled;
    private boolean canShowGuide;
    boolean isMovieStyle;
    int currentColor;
    int chapterCount;
    private SynthesizerListener synthesizerListener;
    private MebListener downloadListener;
    Handler mainHandler;
    private ContentLoadListener chapterLoaderTask;
    ReaderActionListener2 bookmarkPopup;
    private ReaderEventListener readerEventListener;
    ReaderEventListener menuListener;
    private PlayKeyCallback playKeyCallback;
    ScrollListener scrollListener;
    DisplaySettingListener settingsListener;
    private FlipTouchFilter pageFlipStarter;
    private com.neusoft.reader.ui.pageflip.i flipListener;
    GestureDetector.OnGestureListener gestureListener;
    Handler backgroundHandler;
    LoginCallback readAloudLoginCallback;
    LoginCallback downloadLoginCallback;
    LoginCallback noteLoginCallback;
    LoginCallback commentLoginCallback;
    LoginCallback recommendLoginCallback;
    LoginCallback presentBookLoginCallback;
    LoginCallback scoringLoginCallback;
    Handler chapterHandler;
    private PageSwitchListener pageChangeListener;
    Handler pageCacheHandler;
    private BroadcastReceiver batteryReceiver;
    boolean isFirstResume;
    ToolbarListener toolbarListener;
    Handler requestResultHandler;
    LoginCallback addToShelfLoginCallback;
    PlayerCallback2 playerCallback;
    private NoteActionListener noteListener;
    private BroadcastReceiver networkReceiver;
    boolean isTtsInitialized;
    Handler idleHandler;
    InitListener ttsInitListener;
    BarListener barListener;
    boolean isBookOpened;
    /**
     * 1 shows the first page of the composed range and 2 the last. Every navigation path sets it
     * before composing.
     */
    int pageDirection;
    /**
     * hideFlipLayout sets it to true when the first page is shown. Before that, a failed compose
     * in updatePageState finishes the reader; afterwards the failure is ignored.
     */
    boolean bookLoading;
    /**
     * reloadBookNotes sets it when a note load starts, and isNoteLoadedFlag reports it.
     */
    boolean bookmarkPending;
    /**
     * True while a bookmark request is outstanding, so requestBookmarks sends only one.
     * handleResult case 68 clears it.
     */
    boolean bookmarkRequesting;
    int flipAnimType;
    int pageMode;
    /**
     * The first valid download attribute seen for this book. loadIntentData clears it when the
     * book or the version changes.
     */
    private String validDownloadAttribute;
    int formatIndex;
    int fontSize;
    TouchInterceptor touchInterceptor;
    String authorName = null;
    String toDisplayChapterId;
    boolean firstPageShown;
    int speakProgress;
    boolean isChapterChanging;
    boolean isTextEnded;
    private LoginCheck bookDataManager;
    boolean hasSpoken;
    float touchStartX;
    float touchStartY;
    boolean directionPending;
    private int selectedHandle;
    int displayMode;
    boolean isPluginReading;
    /**
     * The plugin that a plugin reading mode needs: 11 needs the male voice pack and 10 the TTS
     * pack. onResume switches it to whichever is installed.
     */
    private int pluginType;
    private int screenBrightness;
    private boolean useSystemBrightness;
    /**
     * Set in finish and reported by isFinishRequested.
     */
    boolean finishCalled;
    NoteMenuPopup notePopup;
    private boolean pageStyleOption;
    /**
     * Recomputed by dispatchKeyEvent for every key. During plugin reading it is false unless one
     * of the two key-flip flags is set.
     */
    private boolean volumeKeyFlipAllowed;
    private boolean skipSyncOnPause;
    /**
     * Where the book is read from, decided by judgeOnline. clear sets it to null.
     */
    BookSourceType bookSource;
    private boolean mLocalFileMissing = false;
    private boolean mReserveWaiting = false;
    private boolean mReserveSucceeded = false;
    private String subscribePrice = null;
    boolean keyFlipEnabled = false;
    boolean pluginPromptShown = false;
    private boolean backKeyDown;
    /**
     * True while the user selects text after a long press. Touches then drive the selection
     * handles instead of turning pages.
     */
    boolean textSelecting;
    protected String bookFormat;
    private boolean syncOnPause;
    /**
     * resetPageState sets it once a page is shown, and dispatchTouchEvent drops touches until
     * then.
     */
    boolean touchEnabled;
    private String currentFontName;
    /**
     * Set together with touchEnabled when the first page is shown. Before that, dispatchTouchEvent
     * returns false and onResume does not lay pages out again.
     */
    boolean contentLoaded;
    boolean touchConsumed;
    boolean keyFlipForced;
    private boolean hasSubscribeChapter = false;
    boolean flipEnabled;
    String bookId;
    boolean isFontChanged;
    boolean isRetryAllowed;
    int themeIndex;
    boolean atEnd;
    int screenWidth;
    int screenHeight;
    String chapterId2;
    protected String bookmarkId;
    ReaderPopup readerPopup;
    SeekBarController formatPanel;
    String contentId2;
    ShareDialog shareDialog;
    ReaderAlertDialog ttsConnectDialog;
    PageCache pageCache;
    boolean networkErrorShown;
    boolean pendingFirstPageDialog;
    boolean isTtsReading;
    private ReaderHelper layoutManager;
    ReadingSettingsListener progressListener;
    String selectedText;
    /**
     * Cleared whenever the progress panel opens.
     */
    boolean progressDirty;
    /**
     * addNote and removeNote set it and reloadBookNotes clears it; isNotesModified reports it.
     */
    boolean notesModified;

    public BookReader() {
        pageRatio = 0.167F;
        currentChapterNum = 1;
        currentChapterId = null;
        startOffset = 0;
        endOffset = 0;
        pageNumber = 1;
        gestureDetector = null;
        isMenuShowing = false;
        isRelayouting = false;
        // updatePageState ignores every result while the state is EInit; startDataFetching moves
        // it to EWaitingData.
        loadState = ReaderLoadState.EInit;
        contentProductInfo = null;
        bookUrl = null;
        isFirstLoad = true;
        pendingButton = null;
        currentAction = null;
        isTtsMode = false;
        showToolbar = true;
        bookNoteList = null;
        lastChapterName = "";
        coverDownloadPending = false;
        isHighlightMode = true;
        hasLargeCover = false;
        isEraseMode = false;
        isChapterEnd = false;
        isCoverPage = true;
        // -1 means no sentence is being read.
        currentSentence = -1;
        isPageReady = true;
        bookmarkAllowed = false;
        // The handler binds to the thread that constructs the activity. checkFreeStorage and
        // showProgressPanel check it for null because clear empties it.
        uiHandler = new Handler();
        trackBsReading = false;
        trackDtReading = false;
        autoStartTts = false;
        fromDownloadNotice = false;
        bottomBarVisible = false;
        isDraggingPage = false;
        bookmarksLoaded = false;
        pendingIntent = null;
        dialogShown = false;
        // Pages are drawn into the current-page slot until a flip changes this value.
        pagePosition = PagePosition.CUR_PAGE;
        isAudioMuted = false;
        isNetworkAvailable = false;
        isClickListeningEvent = false;
        isSyncEnabled = true;
        isChapterFree = false;
        loadedUrls = new ArrayList();
        isPresetBook = false;
        isBackEnabled = false;
        canShowGuide = true;
        isMovieStyle = false;
        currentColor = 0;
        // Every listener, handler and receiver from here on gets this object while the constructor
        // is still running. Fields assigned further down, such as isFirstResume, isTtsInitialized
        // and idleHandler, still hold their defaults at that point. A listener constructor must not
        // read them. Moving an assignment below these lines changes what the listeners see.
        synthesizerListener = new BookReaderTtsListener(this);
        downloadListener = new MebObserver(this);
        mainHandler = new EmptyReaderHandler(this);
        chapterLoaderTask = new ReaderChapterLoadListener(this);
        bookmarkPopup = new TtsControlListener(this);
        readerEventListener = new ReaderEventHandler(this);
        menuListener = readerEventListener;
        playKeyCallback = new PlayKeyListener(this);
        scrollListener = new ReaderScrollListener(this);
        settingsListener = new BookMenuListener(this);
        pageFlipStarter = new BookFlipFilter(this);
        flipListener = new ReaderPageFlipListener(this);
        gestureListener = new ReaderGestureListener(this);
        backgroundHandler = new ReaderHandler(this);
        readAloudLoginCallback = new ReaderLoginTask(this);
        downloadLoginCallback = new EndLoginCallback(this);
        noteLoginCallback = new BookNoteAction(this);
        commentLoginCallback = new BookstoreAction(this);
        recommendLoginCallback = new RecommendBookAction(this);
        presentBookLoginCallback = new PresentBookAction(this);
        scoringLoginCallback = new ScoringAction(this);
        chapterHandler = new ChapterLoadHandler(this);
        pageChangeListener = new ReaderPageChangeListener(this);
        pageCacheHandler = new PageCacheHandler(this);
        batteryReceiver = new ReaderReceiver(this);
        isFirstResume = true;
        toolbarListener = new ButtonActionHandler(this);
        requestResultHandler = new ReaderHandler2(this);
        addToShelfLoginCallback = new RefreshLoginCallback(this);
        playerCallback = new BookPageChangeListener(this);
        noteListener = new ReaderNoteListener(this);
        networkReceiver = new ReaderNotifyReceiver(this);
        isTtsInitialized = false;
        idleHandler = new ReaderMessageHandler(this);
        ttsInitListener = new TtsInitListener(this);
        barListener = new ReaderBarListener(this);
        bookDataManager = new LoginGate(this);
        progressListener = new BookActionHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Other reader activities are finished first, so only one reader of any kind stays open.
        finishOtherReaders();
        super.onCreate(savedInstanceState);

        // Releases the audio session that a previous reader may have left before this one
        // registers its own.
        ReaderAudioManager.getInstance(this).release();

        appContext = this;

        StatisticsUtil.init();
        StatisticsUtil.onEvent(appContext, "start_bookreader", "sbr_start_bookreader");

        onKVEventStart("time_bookReader", "tbr_bookReader");

        startTrackOnEvent("rate_loadBookReade", "");

        // A window feature must be requested before content is added, so this comes long before
        // setContentView at the end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ContentDisplayView.initialized = false;

        // Page mode 5 is kept only while orientation is locked. An invalid mode, or 5 without the
        // lock, falls back to mode 2, which is saved at once.
        int pageModel = AppConfig
         .getPageMode();
        if(!ReaderThemeChecker.isValidTheme(pageModel) || !AppConfig.isOrientationLocked() && pageModel == 5 ) {
            AppConfig.setPageMode(2);
            AppConfig.save();
        }
        // 创建ContentDisplayView
        contentDisplayView = new ContentDisplayView(appContext);
        contentDisplayView.setContentLoadListener(chapterLoaderTask);

        // The pull-to-bookmark view wraps the page view. Its pull gesture goes to bookDataManager,
        // and it shares the flip filter with the page widget.
        bookmarkView = new PullAddBookMarkView(this);
        bookmarkView.setPullListener(bookDataManager);
        bookmarkView.setContentDisplayView(contentDisplayView);
        bookmarkView.setPageFlipStarter(pageFlipStarter);

        // The page widget is looked up inside the display view's layout, so the display view has
        // to exist first.
        pageFlipWidget = (PageContentView) contentDisplayView.findViewById(R.id.reader_pagecontentview);

        pageFlipWidget.a(flipListener);
       pageFlipWidget.setTouchInterceptor(pageFlipStarter);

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
        toolsBar.setToolsListener(toolbarListener);

        // 初始菜单栏为不可见
        toolsBar.setVisibility(View.INVISIBLE);

        // 添加到bookmarkView上面
        bookmarkView.addView(toolsBar);

        chapterListLayer.setMenuListener(menuListener);
        chapterListLayer.getViewTreeObserver().addOnGlobalLayoutListener(new MenuLayerLayoutListener(this));

        // Both lists start empty. handleResult case 68 fills the first from the server and
        // addBookmark adds to it.
        bookMarkList = new ArrayList();
        deletedBookMarkList = new ArrayList();

        // Finishing a leftover instance keeps instance pointing at the live reader. The old
        // reader's onDestroy and clear empty the field only while it still points at that reader.
        if (instance != null && instance != this) {
        	instance.finish();
            instance = null;

        }
        instance = this;
        
        isChapterChanging = false;
        firstPageShown = false;


        // Must run before the settings below and before the flip animation check, because
        // skipOpenAnimation comes from the intent.
        loadIntentData();

        flipAnimType = AppConfig.getFlipMode();

        pageMode = AppConfig.getPageMode();

        lineSpacing = AppConfig.getLineSpacing();
        paragraphSpacing = AppConfig.getParagraphSpacing();

        // 未设置时按旧的取值换算
        if (lineSpacing != -1.0F) {
            // Example: a stored line spacing of 1.5 with no paragraph spacing becomes 1.54 here
            // and gets a paragraph spacing of 0.6 below. 1.0 maps to 1.14 and 0.2, and anything
            // else to 1.34 and 0.4. When a paragraph spacing is stored, both values are already in
            // the new form and are kept.
            if (paragraphSpacing == -1.0F) {
                if (lineSpacing == 1.0F) {
                    lineSpacing = 1.14F;
                }
                else if (lineSpacing == 1.5F) {
                    lineSpacing = 1.54F;
                }
                else {
                    lineSpacing = 1.34F;
                }
            }
        }
        else {
            lineSpacing = 1.34F;
        }

        // Keyed on the raw stored line spacing rather than the converted value, so the pair
        // matches the branch above.
        if (paragraphSpacing == -1.0F) {
            if (AppConfig.getLineSpacing() == 1.0F) {
                paragraphSpacing = 0.2F;
            }
            else if (AppConfig.getLineSpacing() == 1.5F) {
                paragraphSpacing = 0.6F;
            }
            else {
                paragraphSpacing = 0.4F;
            }
        }

        // A stored -1 margin falls back to the dimension resources, the same defaults that
        // changeLayoutStyle uses.
        verticalSpace = AppConfig.getVerticalSpace();
        if (verticalSpace == -1.0F) {
            verticalSpace = appContext.getResources().getDimension(R.dimen.reader_common_vertical_space);
        }

        horizontalSpace = AppConfig.getHorizontalSpace();
        if (horizontalSpace == -1.0F) {
            horizontalSpace = appContext.getResources().getDimension(R.dimen.reader_common_horizontal_space);

        }

        // 未设置时使用默认值
        lineSpacingProgress = AppConfig.getThemeColor0();
        // Each slider position stored as -1 takes its default from SeekBarController, one slider
        // index per value.
        if (lineSpacingProgress == -1) {
            lineSpacingProgress = SeekBarController.getDefaultValue(appContext, 0);
        }
        paragraphSpacingProgress = AppConfig.getThemeColor1();
        if (paragraphSpacingProgress == -1) {
            paragraphSpacingProgress = SeekBarController.getDefaultValue(appContext, 1);
        }
        verticalMarginProgress = AppConfig.getThemeColor2();
        if (verticalMarginProgress == -1) {
            verticalMarginProgress = SeekBarController.getDefaultValue(appContext, 2);
        }
        horizontalMarginProgress = AppConfig.getThemeColor3();
        if (horizontalMarginProgress == -1) {
            horizontalMarginProgress = SeekBarController.getDefaultValue(appContext, 3);
        }

        formatIndex = AppConfig.getCurrentIndex();

        fontSize = AppConfig.getFontSize();
        bookmarkRetryCount = AppConfig.getBookmarkRetryCount();
        isSwipeLocked = AppConfig.isOrientationLocked();

        // Back may cancel the loading dialog but a touch outside may not; LoadingDialogListener
        // receives its callbacks.
        loadingDialog = new ErrorDialog(this);

        loadingDialog.setMessage(this.getString(R.string.loading_inprocess));
        loadingDialog.setCancelable(true);
        if (loadingDialog.getDialog() != null)
        loadingDialog.getDialog().setCanceledOnTouchOutside(false);
        loadingDialog.setOnDialogListener(new LoadingDialogListener(this));

        // 翻页动画处理
        flipAnimationLayout = new BookFlipAnimationLayout(this, true);
        // The animation layer is stacked over the page at full size, so it must be hidden or
        // finish before the page can be seen.
        contentDisplayView.addView(flipAnimationLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        // skipOpenAnimation holds the FLIP_ANIMATION extra. When it is false, the opening animation
        // plays. Otherwise the animation layer is hidden, stopped and reset so it does not cover
        // the page.
        if (!skipOpenAnimation) {
            flipAnimationLayout.startOpenAnimation();
        }
        else {
            flipAnimationLayout.setVisibility(View.GONE);
            flipAnimationLayout.stopAnimation();
            flipAnimationLayout.reset();
        }

        // Gets a global layout callback from the page widget.
        pageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(new PageLayoutListener(this));

        // dispatchTouchEvent feeds touches to this detector when no selection is active.
        gestureDetector = new GestureDetector(this, gestureListener);
        applyNightMode(isSwipeLocked);
        // The menu bar is a FrameLayout: the list takes the title bar's size and margins in its params.
        chapterListView.setLayoutParams(new FrameLayout.LayoutParams(toolsBar.getTitleLayoutParams()));



        IntentFilter filter = new IntentFilter();
        connectionReceiver = new ReaderBroadcastReceiver(this);
        this.registerReceiver(connectionReceiver, filter);



        // These broadcasts go to batteryReceiver, which onDestroy unregisters. Each custom action
        // carries the package name as a suffix.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client");
        filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter2.addAction("PLAY_MEDIAPLAYERcom.mirotra.client");
        filter2.addAction("action_download_finishcom.mirotra.client");
        registerReceiver(batteryReceiver, filter2);

        // DRAWMODE is static, so this selection style applies to every HTML view.
        HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;
        // The speech utility is set up before any synthesizer is created.
        initSpeechUtility();

        // The text provider splits pages into sentences for read-aloud and reports to
        // pageChangeListener.
        speechTextProvider = new SpeechTextProvider();
        speechTextProvider.setListener(pageChangeListener);

        // Login and web-refresh broadcasts go to networkReceiver, which onDestroy also
        // unregisters.
        IntentFilter filterLocalBookmarkAction = new IntentFilter();
        filterLocalBookmarkAction.addAction("AUTHENTICATE_SUCCESScom.mirotra.client");
        filterLocalBookmarkAction.addAction("WEB_VIEW_REFRESH_ACTIONcom.mirotra.client");
        this.registerReceiver(networkReceiver, filterLocalBookmarkAction);

        // Headset plug events reach HeadSetPlugHandler; clear releases the listener.
        headSetListener = new HeadSetPlugListenner(appContext, new HeadSetPlugHandler(this));
        updateTopBar();

        // Chooses online or local voice from AppConfig and the installed voice packs before the
        // panel is first opened.
        loadVoiceSettings();

       
        // The menu layer is the root view; the page view sits inside it through bookmarkView.
        setContentView(chapterListLayer);

    }

    protected final void setVoiceSpeed(int voiceSpeed) {
        this.voiceSpeed = voiceSpeed;
        Logger.debug("TTSPlayer", "BookReader.mSynListener.setSpeed(), mVoiceSpeed=" + this.voiceSpeed);
    }

    protected final void playText(String text) {
        // -1 means no progress has been reported yet for this text.
        speakProgress = -1;
        // Without a synthesizer the call does nothing, not even the end-of-text page turn.
        if (speechSynthesizer != null) {
            isTextEnded = false;
            // An empty or null text means nothing is left on the page, so the else branch turns to
            // the next page through onTtsTextEnd.
            if (!TextUtils.isEmpty(text)) {
                Logger.debug("TTSPlayer",
                        "BookReader.mSynListener.playText(), setSpeed=" + String.valueOf(voiceSpeed));
                Logger.debug("TTSPlayer", "BookReader.mSynListener.playText(), content=" + text);
                // Speed is set on every call, so a value given to setVoiceSpeed applies from the
                // next text.
                speechSynthesizer.setParameter("spd", String.valueOf(voiceSpeed));
                if (ttsMoreView != null) {
                    isTtsPlaying = true;
                    ttsMoreView.setPlayStatus(true, isTtsPlaying);
                }
                speechSynthesizer.setParameter("voice_name", getVoiceName());
                // 本地引擎需先初始化
                if (!useOnlineVoice) {
                    // The utility is created again before each local-engine start.
                    initSpeechUtility();
                    speechSynthesizer.setParameter("engine_type", "local");
                    speechSynthesizer.setParameter("book_type",
                            getResources().getString(R.string.tts_novel_type));
                    speechSynthesizer.setParameter("book_title", bookName);
                    int startSpeaking = speechSynthesizer.startSpeaking(text, synthesizerListener);
                    // A non-zero return from startSpeaking is shown as an error code in a toast;
                    // the state below is still set as if speaking had started.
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
                // Audio focus goes through ReaderAudioManager, because restartSpeech turns off the
                // engine's own focus handling.
                ReaderAudioManager.getInstance(instance).requestAudioFocus();
                isSpeaking = true;
                isBusy = false;
                refreshTtsView();
                // Stays true once any text has been started.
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
        // An intent flagged FromNotice is ignored completely: the book on screen stays and the
        // activity's intent is not replaced.
        if (!intent.getBooleanExtra("FromNotice", false)) {
            this.setIntent(intent);
            if (touchInterceptor != null) {
                touchInterceptor.hide();
            }
            // The book reloads only when loadIntentData reports a change; it returns false only
            // for the same book, version and chapter.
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
        // Runs only once the toolbar, its title bar and a content id exist; the comment button's
        // target is then cleared on the title bar.
        if (toolsBar != null && toolsBar.titleBar != null && contentId != null) {
            if (!BookMarkDbManager.getInstance().contains(contentId)
                    && (bookNoteList == null || contentId == null || !bookNoteList.contains(contentId))
                    && !BookUtil.hasLocalNote(this, contentId)) {
                TitleBar.resetStatic();
            }
            else {
                TitleBar.resetStatic();
            }
            toolsBar.clearTitleTarget(ToolbarButton.TOPBAR_COMMENT);
        }
    }

    /**
     * 获取Intent传递的参数
     */
    private boolean loadIntentData() {
        // Returns false only when the intent names the same book, version and chapter that are
        // already loaded, so nothing reloads; every other path returns true. The extras overwrite
        // the reader's fields first, so callers cannot read the old ids afterwards.
        boolean needReload = false;
        // 存储历史数据用来判断是否重新加载数据
        String tmpContentID = contentId;
        String tmpBookVersion = bookVersion;
        String tmpToDisplayChapterID = null;
        
        // The chapter to compare with is the one on screen if there is one, else the one that was
        // about to load.
        if (chapterInfo2 == null) {
        	tmpToDisplayChapterID = toDisplayChapterId;
		} else {
			tmpToDisplayChapterID = chapterInfo2.getChapterId();
		}

        Intent getIntent = this.getIntent();
        contentId = getIntent.getStringExtra("CONTENT_ID_TAG");
        bookVersion = getIntent.getStringExtra("FASCICLE_ID_TAG");
        trackDtReading = getIntent.getBooleanExtra("TAG_FROM_DETAIL_FORTRACK", false);
        autoStartTts = getIntent.getBooleanExtra("TTS", false);
        trackBsReading = getIntent.getBooleanExtra("TAG_FROM_BOOKSHELF_FROTRACK", false);
        fromDownloadNotice = getIntent.getBooleanExtra("COME_FROM_DOWNLOADCOMPLETEDNOTICE", false);
        toDisplayChapterId = chapterId = getIntent.getStringExtra("CHAPTER_ID_TAG");
        offsetIndex = getIntent.getIntExtra("CHAPTER_NUM_TAG", 0);
        authorName = getIntent.getStringExtra("AUTHOR_NAME_TAG");
        // A download-complete notice without an offset reopens at the offset of the page on
        // screen, or 0 when none is shown.
        if(0 == offsetIndex && fromDownloadNotice) {
        		offsetIndex = this.getCurrentOffset();
        	}
        offsetIndex = (offsetIndex < 0) ? 0 : offsetIndex;

        if (tmpContentID != null && tmpContentID.equals(contentId)
                && (tmpBookVersion == null || tmpBookVersion.equals(bookVersion))) {
            // 同一本书且章节未变时无需重新加载
            if (isBookOpened) {
                // With isBookOpened set, the same book reloads once and the flag clears. Otherwise
                // an unchanged chapter id, both null included, ends here and returns false.
                isBookOpened = false;
            } else if (toDisplayChapterId != null && toDisplayChapterId.equals(tmpToDisplayChapterID)
                    || toDisplayChapterId == null && tmpToDisplayChapterID == null) {
                return needReload;
            }
        } else {

            // A different book or version: its cover data is read, and every queue, cache and
            // loaded chapter of the previous book is dropped.
            bookName = getIntent.getStringExtra("BOOKNAME_TAG");
            bigLogoUrl = getIntent.getStringExtra("BIG_LOGO_TAG");
            smallLogoUrl = getIntent.getStringExtra("SMALL_LOGO_TAG");
            
            
            isPresetBook = getIntent.getBooleanExtra("IS_PRESET", false);
            fromBookshelf = getIntent.getBooleanExtra("from_bookshelf", false);
            bookshelfItemLocation = getIntent.getIntArrayExtra("bookshelf_item_location");

            // Read-aloud and the sleep timer stop, since they belong to the previous book.
            stopSpeaking2();
            cancelTimedStop();

            loadState = ReaderLoadState.EInit;
            isPriceMatched = false;
          
            finishedFlag = false;
            pendingBookId = null;
            chapterInfo = null;
            chapterInfo2 = null;
            nextChapterInfo = null;
            prefetchedPrevChapter = null;
            annotationQueue.clear();
            dataRequestChapterIds.clear();
            pendingBookmarks.clear();  
            cachedPages.clear();

            // 取得大图的URL
            if (bigLogoUrl != null && bigLogoUrl.startsWith("http://")) {
                // A missing cover file is downloaded with request tag 1 while coverDownloadPending
                // is set, and handleResult sets the audio cover when it arrives; an existing file
                // sets it at once.
                String obj = StorageUtils.getCacheFileName(bigLogoUrl);
                if (obj != null) {
        String imageFileName = StorageUtils.getImagesDir() + obj;
                    if (!FileExistUtils.exists(imageFileName) && NetworkManager.getInstance().isNetworkAvailable()) {
                        this.coverDownloadPending = true;
                        this.dispatchPresenterRequest(1, new Object[]{bigLogoUrl});
                    } else if (FileExistUtils.exists(imageFileName)) {
                        ReaderAudioManager.getInstance(appContext).setCoverPath(bigLogoUrl);
                    }
                    // coverImagePath receives the local cover file path.
                    coverImagePath = imageFileName;
                   
                }
            } else if (bookDbForm != null && bookDbForm.filePath != null) {
                // Preset books use the cover image path under the images folder instead.
                if (bookDbForm.filePath.contains("pre")) {
                    String imageFileName  = this.getCoverImagePath();
                    coverImagePath = imageFileName;
                    if (FileExistUtils.exists(imageFileName)) {
                        ReaderAudioManager.getInstance(appContext).setCoverPath(imageFileName);
                    }
                }
            }
            if (NetworkManager.getInstance().isNetworkAvailable() && LoginModel.isAuthenticated()) {
                updateTopBar();
            }

            // The valid download attribute is cleared whenever the version or the content changes from a
            // known previous value.
            if ((tmpBookVersion != null && !tmpBookVersion.equals(bookVersion)) || 
        			   (tmpContentID != null && !tmpContentID.equals(contentId))){
                validDownloadAttribute = null;
            }

            // Only when the content id changes from a known value are the chapter list, bookmarks
            // and notes rebuilt. The new list view uses page mode 5 while orientation is locked.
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
                    if (deletedBookMarkList != null) {
                        deletedBookMarkList.clear();
                    }
                    chapterListLayer.removeView(chapterListView);
                    chapterListLayer.removeView(bookmarkView);
                    chapterListView.release();

                    // 创建ChapterListLayout
                    chapterListView = new ChapterListViewBook(this);
                    // 把ChapterListLayout添加到MenuBarLayout里面
                    chapterListLayer.addView(chapterListView);

                    int p = AppConfig.getPageMode();
                    if (!AppConfig.isOrientationLocked()) {
                        chapterListView.setPageMode(p);
                    }
                    else {
                        chapterListView.setPageMode(5);
                    }

                    // 把bookmarkView添加到MenuBarLayout里面
                    chapterListLayer.addView(bookmarkView);

                    chapterListView.setOrientationLocked(AppConfig.isOrientationLocked());

                    if (noteLoader != null) {
                        noteLoader.release();
                        noteLoader = null;
                        bookmarkPending = false;
                    }

                    bookNotes = null;
                }
            }
            isBookOpened = false;
            firstPageShown = false;
        }
        // Progress and bookmarks stay blocked until updatePageState shows the new chapter.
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

        skipOpenAnimation = getIntent.getBooleanExtra("FLIP_ANIMATION", false);

        // 未传入时使用默认值
        if (pageId == null || pageId.equals("")) {
            pageId = "-99";
        }
        if (blockId == null || blockId.equals("")) {
            blockId = "-1";
        }
        
        // Stops the reading of the previous page and gives up audio focus.
        if(speechSynthesizer != null)
		{
        	Logger.info("dev_1", "998...stopSpeaking()");
        	speechSynthesizer.stopSpeaking();
        	
        	ReaderAudioManager.getInstance(appContext).abandonAudioFocus();
		}

        // pageIndex -2 makes the next load find the page by offsetIndex, and pageDirection 1 shows
        // the first page of the composed range.
        pageIndex = -2;
        pageDirection = 1;
        isSpeaking = false;
        
        // bookName is read only for a new book, so a reload of the same book keeps the earlier
        // name here.
        ReaderAudioManager.getInstance(appContext).setBookName(bookName);        
        
 /* 日志 */
		Logger.info(logTag,"BookReader.getIntentData() entered: mContentID=" + contentId
					+ ", mToDisplayChapterID=" + toDisplayChapterId 
					+", mCharacterOffset=" + offsetIndex);
		String method = String.valueOf(AppConstants.LOG_PREFIX) + (AppConstants.LOG_CODE_BASE + 5);
		String bodyText = "BookReader.getIntentData() entered: mContentID=" + contentId
				+ ", mToDisplayChapterID=" + toDisplayChapterId
				+ ", mCharacterOffset=" + offsetIndex;
		ErrorReporter.getInstance().report(this, new ErrorInfo("Service", method), bodyText);
		
		Logger.info(logTag,"dev getIntent() mCharacterOffset = " + offsetIndex);
        return true;
    }

    /**
     * Re-applies settings that other screens may have changed: flip animation, fonts, brightness,
     * night mode, flip mode and the font name. At most one re-layout runs: a new font recomposes
     * the page, otherwise a night-mode change relays out the pages, otherwise a flip-mode change
     * only redraws.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(logTag, "BookReader.onResume() entered!");
        resetReaderConfig();
        FontManager.getInstance().loadFonts("/sdcard/com.mirotra.client/Fonts/");
        if (displaySettingView != null) {
            FontManager.getInstance().getFontMap();
            ReaderDisplaySettingView.onFinish();
        }
        // The saved brightness is applied to the window only when the display setting view exists.
        screenBrightness = AppConfig.getBrightness();
        contentDisplayView.refreshDisplay();
        ReaderToolsBar.prepareStatic();
        AppConfig.getToolbarMode();
        ReaderToolsBar.prepareStatic();
        useSystemBrightness = false;
        if (useSystemBrightness) {
            ContentResolver contentResolver = getContentResolver();
            int systemBrightness;
            try {
                systemBrightness = Settings.System.getInt(contentResolver, "screen_brightness");
            } catch (Exception e) {
                e.printStackTrace();
                systemBrightness = screenBrightness;
            }
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = systemBrightness / 255.0F;
            getWindow().setAttributes(attributes);
            attributes.screenBrightness = screenBrightness / 255.0F;
            getWindow().setAttributes(attributes);
        } else if (displaySettingView != null) {
            applyBrightness(screenBrightness);
        }
        if (displaySettingView != null) {
            String fontName = this.currentFontName;
            if (fontName == null || !FontManager.getInstance().isFontLoaded(fontName)) {
                ReaderDisplaySettingView.onStart();
            }
        }
        if (chapterListLayer != null) {
            chapterListLayer.refresh();
        }
        if (lightSettingView != null) {
            lightSettingView.refresh();
        }
        String fontName = AppConfig.getFontName();
        // displayMode is compared with the saved flip mode; on a mismatch both the reader and the
        // display view take the saved value and the theme is applied again.
        int savedDisplayMode = AppConfig.getFlipMode();
        boolean fontChanged = !fontName.equalsIgnoreCase(this.currentFontName);
        boolean displayModeChanged = displayMode != savedDisplayMode;
        boolean savedPageStyleOption = AppConfig.isNightMode();
        // The XOR is true exactly when the stored night flag differs from the one last applied
        // here.
        boolean pageStyleChanged = pageStyleOption ^ savedPageStyleOption;
        if (pageStyleChanged) {
            pageStyleOption = savedPageStyleOption;
            applyNightMode(pageStyleOption);
        }
        if (displayModeChanged) {
            displayMode = contentDisplayView.flipMode = savedDisplayMode;
            contentDisplayView.setTheme(contentDisplayView.themeIndex);
            chapterListView.setTheme(contentDisplayView.themeIndex);
        }
        // A new font drops cachedPages, whose offsets belong to the old layout.
        if (fontChanged) {
            if (cachedPages != null) {
                cachedPages.clear();
            }
            this.currentFontName = fontName;
            if (contentDisplayView != null) {
                contentDisplayView.setFontName(fontName);
            }
        }
        if (fontChanged && contentLoaded) {
            reloadPageView();
        } else if (pageStyleChanged && contentLoaded) {
            relayoutPages();
        } else if (displayModeChanged && contentLoaded && PageFlipManager.getInstance() != null) {
            contentDisplayView.display(PageFlipManager.getInstance().getPage(PageType.CUR_PAGE));
            redrawPage();
        }
        // pluginType 11 needs the male pack and 10 the TTS pack. Example: type 11 without the male
        // pack but with the TTS pack reaches the else branch, which sets pluginType to 10 and
        // switches to local voice. With neither pack, a connected user is sent to voice
        // management; an offline user gets local voice and no further prompt.
        if (!pluginPromptShown) {
            boolean listenInstalled = PluginUtils.isMaleTtsInstalled();
            boolean ttsInstalled = PluginUtils.isTtsInstalled();
            // 当前阅读模式所需的插件未安装
            if (((pluginType == 11 && !listenInstalled) || (pluginType == 10 && !ttsInstalled)) && isPluginReading) {
                if (!listenInstalled && !ttsInstalled) {
                    if (NetworkManager.getInstance().isConnected()) {
                        openTtsManagement(true);
                    } else {
                        pluginPromptShown = true;
                        switchVoiceSource(false);
                    }
                } else if (isPluginReading) {
                    boolean listenReady = PluginUtils.isMaleTtsInstalled();
                    boolean ttsReady = PluginUtils.isTtsInstalled();
                    if (listenReady || ttsReady) {
                        pluginPromptShown = false;
                        // 切换到已安装的插件
                        if (pluginType != 11 || !listenReady) {
                            if (pluginType == 10 && ttsReady) {
                                pluginType = 10;
                            } else if (!listenReady) {
                                pluginType = 10;
                            } else {
                                pluginType = 11;
                            }
                        } else {
                            pluginType = 11;
                        }
                        switchVoiceSource(false);
                    }
                }
            }
            if (ttsMoreView != null) {
                ttsMoreView.refreshState();
            }
        }
    }

    /**
     * Saves the position locally and to the server, queued for later when offline, then pushes
     * bookmark changes: deletes for removed entries that have a server id, and adds for entries
     * that still lack one. The lists are not cleared here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideLoading();
        addSystemBookmark(true);
        saveReadProgress();
        // 删除服务器上已移除的书签
        for (Map map : deletedBookMarkList) {
            if (map.get("bookmarkID") != null && !map.get("bookmarkID").equals("")) {
                String bookmarkId = (String) map.get("bookmarkID");
                BookmarkPresenter deletePresenter = new BookmarkPresenter(requestResultHandler);
                Bundle bundle = new Bundle();
                bundle.putString("bookmarkId", bookmarkId);
                deletePresenter.sendRequest(bundle);
            }
        }
        // 上传尚未同步的书签
        for (Map map : bookMarkList) {
            if (map.get("bookmarkID") != null && !map.get("bookmarkID").equals("")) {
                continue;
            }
            String markChapterId = (String) map.get("chapterID");
            // location must hold a decimal integer; any other text throws NumberFormatException
            // here.
            int position = Integer.parseInt((String) map.get("location"));
            AbsPresenter presenter = new AddBookmarkPresenter(requestResultHandler);
            Bundle bundle = new Bundle();
            bundle.putString("contentID", contentId);
            bundle.putString("chapterID", markChapterId);
            bundle.putInt("position", position);
            presenter.sendRequest(bundle);
        }
        if (pageFlipWidget != null) {
            PageFlipWidget.releaseResources();
        }
        // The book goes to the shelf on pause only if it is downloaded or listed in bookNoteList,
        // syncOnPause is set and skipSyncOnPause is not.
        if ((contentId != null && DownloadDb.getInstance().findByContentId(contentId) != null
                || bookNoteList != null && contentId != null && bookNoteList.contains(contentId)) && syncOnPause
                && !skipSyncOnPause) {
            addToBookShelf(false);
        }
    }

    /**
     * finishCalled turns true only after super.finish, and isFinishRequested reports it from then
     * on.
     */
    @Override
    public void finish() {
        super.finish();
        finishCalled = true;
    }

    /**
     * Ends the timing events that judgeOnline started, choosing online or offline names by
     * bookSource. This must run before clear, which sets bookSource and the tracking flags to
     * null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bookSource != BookSourceType.ONLINE) {
            if (trackDtReading) {
                onKVEventEnd("time_dtBookOflineRea", "tdbofr_dtBookOflineRea");
            }
            if (trackBsReading) {
                onKVEventEnd("time_bsBookOflineRea", "tbofr_bsBookOflineRea");
            }
        } else {
            if (trackDtReading) {
                onKVEventEnd("time_dtBookOnlineRea", "tdbor_dtBookOnlineRea");
            }
            if (trackBsReading) {
                onKVEventEnd("time_bsBookOnlineRea", "tbor_bsBookOnlineRea");
            }
        }
        // 手动设置的屏幕亮度,退出后保存
        int brightTemp = BrightSettings.getSavedBrightness(this);
        // The saved value is written into the system brightness setting.
        Settings.System.putInt(getContentResolver(), "screen_brightness", brightTemp);
        // clear releases views, data and the connection receiver; the battery and network
        // receivers are unregistered after it.
        clear();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(networkReceiver);
        uiHandler = null;
        networkReceiver = null;
        batteryReceiver = null;
        System.gc();
        if (instance == this) {
            instance = null;
        }
        String errID = new StringBuilder(String.valueOf(AppConstants.moduleId))
                .append(AppConstants.codeBase + 25).toString();
        ErrorReporter.getInstance()
                .report(appContext, new ErrorInfo("Service", errID), "BookReader.onDestroy() entered");
    }

    /**
     * resultCode selects the branch, and requestCode 10 marks a return from the purchase screen
     * that gotoChapterProductInfo started. 1 is a cancelled reservation, 2 a success whose price
     * is kept in subscribePrice, and 3 an error that finishes the reader; 5 with requestCode 0
     * closes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1:
                if (requestCode == 10) {
                    mReserveWaiting = false;
                    Logger.info(logTag,
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve canceled");
                    // Nothing shown yet: a known next chapter becomes the chapter on screen,
                    // otherwise the reader finishes because there is nothing to return to.
                    if (chapterInfo2 == null) {
                        if (nextChapterInfo != null) {
                            chapterInfo2 = nextChapterInfo;
                            nextChapterInfo = null;
                            toDisplayChapterId = null;
                            break;
                        }
                        finish();
                        break;
                    }
                    // A chapter is on screen: waiting stops, both queues empty and the chapter
                    // list marks the chapter shown again.
                    dataRequestChapterIds.clear();
                    pendingBookmarks.clear();
                    hideLoading();
                    toDisplayChapterId = null;
                    loadState = ReaderLoadState.EIdle;
                    if (chapterListView != null) {
                        chapterListView.setCurrentChapter(chapterInfo2.getChapterId());
                    }
                }
                break;
            case 2:
                if (requestCode == 10) {
                    mReserveWaiting = false;
                    mReserveSucceeded = true;
                    if (data != null) {
                        // updatePageState and processGetChapterInfo2Result compare subscribePrice
                        // with chapter prices to decide on automatic subscription.
                        subscribePrice = data.getStringExtra("PRODUCT_PRICE");
                    }
                    Logger.info(logTag,
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve succeed, mSubscribePrice ="
                            + subscribePrice);
                }
                break;
            case 3:
                if (requestCode == 10) {
                    mReserveWaiting = false;
                    Logger.info(logTag,
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve error");
                    finish();
                }
                break;
            case 5:
                if (requestCode == 0) {
                    closeReader();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Until a page is shown (contentLoaded), every touch is dropped and false returned. With
     * content but no chapter on screen, touches are consumed. Otherwise a touch passes through the
     * interceptor, the selection handling and the gesture detector before it reaches the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (contentLoaded) {
            touchConsumed = false;
            if (chapterInfo2 == null) {
                handled = true;
            } else if (touchEnabled && (chapterListView == null || !chapterListView.isDialogShowing())
                    && (notePopup == null || !notePopup.handleEvent(event))) {
                // The interceptor's detector gets the event first when no menu, selection, flip or
                // pull is active. If it takes the event, the flip animation stops and the event
                // goes no further.
                if (!textSelecting && toolsBar.isHidden() && pageFlipWidget.isIdle() && !chapterListLayer.isShowing()
                        && !bookmarkView.isPulling() && touchInterceptor != null
                        && touchInterceptor.getGestureDetector() != null) {
                    touchConsumed = touchInterceptor.getGestureDetector().onTouchEvent(event);
                    if (touchConsumed) {
                        if (pageFlipWidget != null) {
                            pageFlipWidget.stopAnimation();
                        }
                        return handled;
                    }
                }
                // Action 0 is ACTION_DOWN. A down outside the open toolbar, or while the chapter
                // list shows, lets the list slide and makes it visible (0); any other down turns
                // sliding off and sets the list to gone (8).
                if (event.getAction() == 0) {
                    if (pageFlipWidget != null) {
                        pageFlipWidget.stopAnimation();
                    }
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (!toolsBar.isHidden() && !toolsBar.isPointInCurrentView(x, y) || chapterListLayer.isShowing()) {
                        chapterListLayer.setSlideEnabled(true);
                        chapterListView.setVisibility(0);
                    } else {
                        chapterListLayer.setSlideEnabled(false);
                        chapterListView.setVisibility(8);
                    }
                }
                // During selection, events the display view does not take move the handles. A down
                // picks the handle under the finger; with none there, selection ends and the event
                // is consumed.
                if (textSelecting && !contentDisplayView.dispatchSelectionTouch(event)) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    switch (event.getAction()) {
                        case 0:
                            selectedHandle = contentDisplayView.findSelectionHandle(x, y);
                            if (selectedHandle == -1) {
                                exitSelectionMode();
                                return true;
                            }
                            contentDisplayView.dragSelectionHandle(selectedHandle);
                            break;
                        // Action 2 is ACTION_MOVE. Example: from (100, 100), a move to (100, 115)
                        // is more than 10 px down, so handle 1 is dragged; a move to (85, 100)
                        // picks handle 0; smaller moves pick none and wait. Once a handle is
                        // chosen, the event is rewritten as a down so the view starts the drag.
                        case 2:
                            // 根据移动方向选择要拖动的选区端点
                            if (directionPending) {
                                if (!(y - touchStartY > 10.0F) && !(x - touchStartX > 10.0F)) {
                                    if (!(touchStartY - y > 10.0F) && !(touchStartX - x > 10.0F)) {
                                        selectedHandle = -1;
                                    } else {
                                        selectedHandle = 0;
                                    }
                                } else {
                                    selectedHandle = 1;
                                }
                                if (selectedHandle != -1) {
                                    contentDisplayView.dragSelectionHandle(selectedHandle);
                                    event.setAction(0);
                                    directionPending = false;
                                }
                            }
                            break;
                        default:
                            selectedHandle = -1;
                            break;
                    }
                } else {
                    gestureDetector.onTouchEvent(event);
                }
                // Any touch cancels the idle message 3 that resetIdleTimer posted.
                if (idleHandler != null) {
                    idleHandler.removeMessages(3);
                }
                // The event still goes on to the views.
                handled = super.dispatchTouchEvent(event);
            }
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Key 4 is back. It acts only when onKeyDown recorded the down in backKeyDown, so a press
     * whose down closed a dialog or ended a selection does not also exit. Then the note popup, the
     * open toolbar and the chapter list are handled in turn before the reader exits.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            case 4:
                if (backKeyDown) {
                    backKeyDown = false;
                    if (notePopup != null && notePopup.handleEvent(event)) {
                        return handled;
                    }
                    if (toolsBar != null && !toolsBar.isHidden() && chapterListLayer != null
                            && !chapterListLayer.isShowing()) {
                        toolsBar.show();
                        return handled;
                    }
                    if (chapterListLayer != null && chapterListLayer.isShowing()) {
                        chapterListLayer.close();
                        return handled;
                    }
                    exitReader();
                }
                return handled;
            // Keys 24 and 25 are volume up and down. The key goes to super when the note popup is
            // showing, or when no dialog or flip animation blocks and volume flipping
            // does not apply. Otherwise it is consumed so the system volume does not change; this
            // must match onKeyDown and dispatchKeyEvent.
            case 24:
                if (notePopup != null && notePopup.isShowing() || (progressDialog == null || !progressDialog.isShowing())
                        && (loadingDialog == null || !loadingDialog.isShowing())
                        && (flipAnimationLayout == null || !flipAnimationLayout.isAnimating())
                        && (!AppConfig.isVolumeKeyPaging() || !volumeKeyFlipAllowed || toolsBar == null
                        || !toolsBar.isHidden() || chapterListLayer.isShowing())) {
                    break;
                }
                return handled;
            case 25:
                if (notePopup != null && notePopup.isShowing() || (progressDialog == null || !progressDialog.isShowing())
                        && (loadingDialog == null || !loadingDialog.isShowing())
                        && (flipAnimationLayout == null || !flipAnimationLayout.isAnimating())
                        && (!AppConfig.isVolumeKeyPaging() || !volumeKeyFlipAllowed || toolsBar == null
                        || !toolsBar.isHidden() || chapterListLayer.isShowing())) {
                    break;
                }
                return handled;
            default:
                break;
        }
        handled = super.onKeyUp(keyCode, event);
        return handled;
    }

    /**
     * The order number of the chapter on screen is broadcast under ORDER_NUM before the reader
     * closes.
     */
    final void exitReader() {
        if (chapterInfo2 != null) {
            Intent intent = new Intent("BROADCAST_ORDER_NUM");
            intent.putExtra("ORDER_NUM", chapterInfo2.chapterOrder);
            sendBroadcast(intent);
        }
        closeReader();
    }

    /**
     * For back this only records backKeyDown, unless a loading dialog or a selection takes the
     * press first; onKeyUp does the rest.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            case 4:
                // An open tools panel refreshes its progress on back.
                if (toolsBar != null && toolsBar.hasActiveView()) {
                    toolsBar.refreshProgress();
                }
                // While either dialog is up, back cancels loading; if no chapter was ever
                // shown there is nothing to return to, so the reader stops and finishes.
                if (progressDialog != null && progressDialog.isShowing() || loadingDialog != null && loadingDialog.isShowing()) {
                    hideLoading();
                    toDisplayChapterId = null;
                    if (chapterInfo2 == null) {
                        loadState = ReaderLoadState.EStop;
                        finish();
                    }
                    return handled;
                }
                // Back during text selection only leaves selection mode.
                if (textSelecting) {
                    exitSelectionMode();
                    return handled;
                }
                backKeyDown = true;
                return handled;
            case 24:
                if (notePopup != null && notePopup.isShowing() || (progressDialog == null || !progressDialog.isShowing())
                        && (loadingDialog == null || !loadingDialog.isShowing())
                        && (flipAnimationLayout == null || !flipAnimationLayout.isAnimating())
                        && (!AppConfig.isVolumeKeyPaging() || !volumeKeyFlipAllowed || toolsBar == null
                        || !toolsBar.isHidden() || chapterListLayer.isShowing())) {
                    break;
                }
                return handled;
            case 25:
                if (notePopup != null && notePopup.isShowing() || (progressDialog == null || !progressDialog.isShowing())
                        && (loadingDialog == null || !loadingDialog.isShowing())
                        && (flipAnimationLayout == null || !flipAnimationLayout.isAnimating())
                        && (!AppConfig.isVolumeKeyPaging() || !volumeKeyFlipAllowed || toolsBar == null
                        || !toolsBar.isHidden() || chapterListLayer.isShowing())) {
                    break;
                }
                return handled;
            default:
                break;
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Runs before onKeyDown and onKeyUp. It sets volumeKeyFlipAllowed for this key, then turns the
     * volume keys into page turns when volume paging applies.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if (isPluginReading) {
            if (!keyFlipEnabled && !keyFlipForced) {
                volumeKeyFlipAllowed = false;
            } else {
                volumeKeyFlipAllowed = true;
            }
        } else {
            volumeKeyFlipAllowed = true;
        }
        switch (event.getKeyCode()) {
            case 4:
                // Back first removes focus from any focused view.
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                break;
            case 24:
                if (notePopup != null && notePopup.isShowing()) {
                    break;
                }
                // While a loading dialog or the opening animation is up, the volume keys are
                // swallowed.
                if (progressDialog != null && progressDialog.isShowing() || loadingDialog != null && loadingDialog.isShowing()
                        || flipAnimationLayout != null && flipAnimationLayout.isAnimating()) {
                    return handled;
                }
                // 音量键翻页
                if (AppConfig.isVolumeKeyPaging() && volumeKeyFlipAllowed && toolsBar != null
                        && toolsBar.isHidden() && !chapterListLayer.isShowing() && !bookmarkView.isPulling()) {
                    // Action 1 is ACTION_UP, so the page turns on release; the down is consumed
                    // too, so the volume does not change. Volume up (24) turns back.
                    if (event.getAction() == 1) {
                        pageFlipWidget.flip(PageType.PRE_PAGE);
                    }
                    return handled;
                }
                break;
            case 25:
                if (notePopup != null && notePopup.isShowing()) {
                    break;
                }
                if (progressDialog != null && progressDialog.isShowing() || loadingDialog != null && loadingDialog.isShowing()
                        || flipAnimationLayout != null && flipAnimationLayout.isAnimating()) {
                    return handled;
                }
                if (AppConfig.isVolumeKeyPaging() && volumeKeyFlipAllowed && toolsBar != null
                        && toolsBar.isHidden() && !chapterListLayer.isShowing() && !bookmarkView.isPulling()) {
                    // Volume down (25) turns forward.
                    if (event.getAction() == 1) {
                        pageFlipWidget.flip(PageType.NEXT_PAGE);
                    }
                    return handled;
                }
                break;
            // Key 82 is menu. On its down, if nothing blocks it, the toolbar shows; an event is
            // logged when the toolbar was not visible (0).
            case 82:
                if (flipAnimationLayout != null && flipAnimationLayout.isAnimating()
                        || notePopup != null && notePopup.isShowing() || event.getAction() != 0 || textSelecting
                        || chapterListLayer.isShowing()) {
                    return handled;
                }
                if (toolsBar.getVisibility() != 0) {
                    startTrackOnEvent("book_cMT_notFullS", "");
                }
                toolsBar.show();
                return handled;
            default:
                break;
        }
        handled = super.dispatchKeyEvent(event);
        return handled;
    }

    /**
     * Returns the live list, so changes a caller makes also change what onPause uploads.
     */
    public final ArrayList getBookmarkList() {
        return bookMarkList;
    }

    /**
     * Decides the book source from the download record and starts loading. Example: a record whose
     * file exists, is not marked missing and has file type 3 reads locally as LOCAL_NORMAL; a
     * record with fascicles and no version reads as LOCAL_FASCICLE; a record opened with a version
     * but no chapter, or one whose file is gone, reads online.
     */
    final void judgeOnline() {
        isEraseMode = false;
        BookSourceType bookSource = BookSourceType.ONLINE;
        bookDbForm = DownloadDb.getInstance().findByContentId(contentId);
        if (bookDbForm != null) {
            if (bookVersion != null && toDisplayChapterId == null) {
                bookSource = BookSourceType.ONLINE;
            } else if (!StringUtils.isBlank(bookDbForm.filePath)) {
                // 判断本地文件的存在
                File localBook = new File(bookDbForm.filePath);
                // For a local file, the loader is prepared and given the cover path, and the cover
                // is checked for size. A record at page -1 with no chapter requested sets
                // isEraseMode, which refreshPageView reads together with hasLargeCover.
                if (!mLocalFileMissing && localBook.exists() && bookDbForm.fileType == 3) {
                    chapterLoader = new BookContentLoader(bookDbForm.filePath, downloadListener);
                    bookSource = BookSourceType.LOCAL_NORMAL;
                    chapterLoader.prepare();
                    chapterLoader.setPath(getCoverImagePath());
                    hasLargeCover = isCoverImageLarge();
                    if (bookDbForm.page == -1 && toDisplayChapterId == null) {
                        isEraseMode = true;
                    }
                }
            } else if (bookDbForm.fascicleList.size() > 0 && bookVersion == null) {
                chapterLoader = new BookContentLoader(bookDbForm, downloadListener);
                bookSource = BookSourceType.LOCAL_FASCICLE;
            } else {
                bookSource = BookSourceType.ONLINE;
            }
        } else {
            String errID = new StringBuilder(String.valueOf(AppConstants.moduleId))
                    .append(AppConstants.codeBase + 6).toString();
            String errContent = "BookReader.judgeOnline() entered: mToDisplayChapterID= " + toDisplayChapterId
                    + " mContentID = " + contentId;
            ErrorReporter.getInstance().report(this, new ErrorInfo("Service", errID), errContent);
        }
        this.bookSource = bookSource;
        // An adapter that already exists learns the source and the loader before data arrives.
        if (chapterAdapter != null) {
            chapterAdapter.bindSource(this.bookSource, chapterLoader);
        }
        // Loading starts before the tracking events are sent.
        startDataFetching();
        // Start events chosen by the source found now; onDestroy ends them by bookSource at that
        // time.
        if (this.bookSource != BookSourceType.ONLINE) {
            if (trackDtReading) {
                startTrackOnEvent("dt_book_offlineRead", "");
                onKVEventStart("time_dtBookOflineRea", "tdbofr_dtBookOflineRea");
            }
            if (trackBsReading) {
                startTrackOnEvent("bs_book_offlineRead", "");
                onKVEventStart("time_bsBookOflineRea", "tbofr_bsBookOflineRea");
            }
        } else {
            if (trackDtReading) {
                startTrackOnEvent("dt_book_onlineRead", "");
                onKVEventStart("time_dtBookOnlineRea", "tdbor_dtBookOnlineRea");
            }
            if (trackBsReading) {
                startTrackOnEvent("bs_book_onlineRead", "");
                onKVEventStart("time_bsBookOnlineRea", "tbor_bsBookOnlineRea");
            }
        }
    }

    /**
     * Progress shows unless the opening animation covers the screen. loadState becomes
     * EWaitingData so the reply is accepted.
     */
    final void startDataFetching() {
        Logger.info(logTag, "BookReader.startDataFetching() entered");
        if (flipAnimationLayout == null || !flipAnimationLayout.isShown()) {
            showLoadingProgress();
        }
        loadState = ReaderLoadState.EWaitingData;
        // Local sources start at page 0 and load the chapter with type 100, the chapter to
        // display.
        if (bookSource != BookSourceType.ONLINE) {
            pageIndex = 0;
            chapterListView.setContentLoader(chapterLoader, bookSource);
            Logger.info(logTag, "BookReader.startDataFetching() retrieving data from MEB, chapterID=" + toDisplayChapterId);
            // 本地书籍信息
            chapterLoader.loadChapter(toDisplayChapterId, 100);
        } else if (toDisplayChapterId == null && bookVersion != null && bookVersion.trim().length() > 0) {
            // 在线丛书
            fetchFascicleDataOnline();
        } else if (toDisplayChapterId != null && toDisplayChapterId.trim().length() > 0) {
            Logger.info(logTag,
                    "BookReader.startDataFetching() requesting data from server, chapterID=" + toDisplayChapterId
                    + ", pageOrder=" + pageIndex + ", mCharacterOffset=" + offsetIndex);
            // 在线单书
            pageIndex = -2;
            offsetIndex = offsetIndex >= 0 ? offsetIndex : 0;
            fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex, true);
        } else if (toDisplayChapterId == null && bookVersion == null && !contentLoaded) {
            // With no chapter and no version nothing can load: the file counts as lost and the
            // reader finishes.
            Toast.makeText(this, com.mirotra.client.R.string.download_complete_file_lost_alert_msg,
                    Toast.LENGTH_LONG).show();
            finish();
        }
        String errID = new StringBuilder(String.valueOf(AppConstants.moduleId)).append(AppConstants.codeBase + 7)
                .toString();
        String errContent = "BookReader.startDataFetching() requesting data from server, chapterID="
                + toDisplayChapterId + ", pageOrder=" + pageIndex + ", mCharacterOffset=" + offsetIndex;
        ErrorReporter.getInstance().report(this, new ErrorInfo("Service", errID), errContent);
    }

	/**
	 * Callback for a chapter read from a local book. It removes the chapter from the in-flight
	 * queue, records the folder of its page files and fills chapterInfo, prevChapterCache or
	 * nextChapterCache according to chapterType.
	 */
	static void updateOfflineChapterInfo(BookReader reader, PageData pageData, int chapterType) {
		reader.currentBookUrl = null;
		if (pageData != null) {
			if (pageData.chapterId != null && !reader.dataRequestChapterIds.isEmpty()) {
				reader.dataRequestChapterIds.remove(pageData.chapterId);
			}
			try {
				// Example: a first page path "/books/123/p1.htm" gives currentBookUrl
				// "/books/123/", and a path without a slash gives "". A failure leaves it null.
				String path = ((PageLocation) pageData.pageLocations.elementAt(0)).path;
				reader.currentBookUrl = path.substring(0, path.lastIndexOf("/") + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 100: chapter to display, 101: previous chapter, otherwise next chapter
			if (100 == chapterType) {
				if (reader.chapterInfo == null) {
					reader.chapterInfo = new ChapterInfo2Rsp();
				}
				reader.fillPageRspInfo(reader.chapterInfo, pageData);
				String chapterId;
				if (pageData.chapterId == null) {
					chapterId = "";
				} else {
					chapterId = pageData.chapterId;
				}
				reader.currentChapterId = chapterId;
				reader.toDisplayChapterId = chapterId;
				// chapterIndex counts from zero and currentChapterNum from one.
				reader.currentChapterNum = pageData.chapterIndex + 1;
				reader.updatePageState();
				if (reader.chapterListView != null && reader.chapterInfo2 != null) {
					reader.chapterListView.setCurrentChapter(reader.chapterInfo2.getChapterId());
				}
			} else if (101 == chapterType) {
				if (reader.prevChapterCache == null) {
					reader.prevChapterCache = new ChapterInfo2Rsp();
				}
				reader.fillPageRspInfo(reader.prevChapterCache, pageData);
				// When the user is already waiting for this neighbour, loadLocalChapter swaps it
				// in at once.
				if (reader.toDisplayChapterId != null && reader.toDisplayChapterId.equalsIgnoreCase(pageData.chapterId)) {
					reader.loadLocalChapter();
				}
			} else {
				if (reader.nextChapterCache == null) {
					reader.nextChapterCache = new ChapterInfo2Rsp();
				}
				reader.fillPageRspInfo(reader.nextChapterCache, pageData);
				if (reader.toDisplayChapterId != null && reader.toDisplayChapterId.equalsIgnoreCase(pageData.chapterId)) {
					reader.loadLocalChapter();
				}
			}
		}
		String serviceTag = new StringBuilder(String.valueOf(AppConstants.errorPrefix))
				.append(AppConstants.errorCodeBase + 12).toString();
		String message = "BookReader.updateOfflineChapterInfo() entered: chapterType= " + chapterType;
		ErrorReporter.getInstance().report(reader.appContext, new ErrorInfo("Service", serviceTag), message);
	}

	/**
	 * Composes chapterInfo at pageIndex and offsetIndex, makes it the chapter on screen and starts
	 * preloading. Callers set chapterInfo and both positions first. It returns early before
	 * loading has begun, after the reader stopped, or while there is no adapter.
	 */
	final void updatePageState() {
		// reader closed or not initialised yet
		if (loadState == ReaderLoadState.EStop || loadState == ReaderLoadState.EInit || null == chapterAdapter) {
			return;
		}
		// -2: locate the page by offset, -1: last page of the chapter
		if (pageIndex == -2) {
			offsetIndex = (offsetIndex < 0) ? 0 : offsetIndex;
			pageIndex = chapterInfo.getPageIndexAtOffset(offsetIndex);
		} else if (pageIndex == -1) {
			pageIndex = chapterInfo.getPageCount() - 1;
			String pageKey = new StringBuilder(String.valueOf(chapterInfo.getChapterId())).append("_").append(pageIndex).toString();
			// cachedPages is keyed by "chapterId_pageIndex", for example "c12_3". A hit reuses
			// that entry's offset and composes forwards from its position.
			if (!cachedPages.isEmpty() && cachedPages.containsKey(pageKey)) {
				cachedPageEntry = (MebPageEntry) cachedPages.get(pageKey);
				isDraggingPage = true;
				offsetIndex = cachedPageEntry.getStart();
				pageDirection = 1;
			} else {
				pageDirection = 2;
				offsetIndex = -1;
			}
		} else {
			// A plain page index with offset -1 also reuses a cached start when one exists;
			// otherwise offset -1 stays and the page is laid out from its end.
			if (offsetIndex == -1) {
				String pageKey = new StringBuilder(String.valueOf(chapterInfo.getChapterId())).append("_").append(pageIndex).toString();
				if (!cachedPages.isEmpty() && cachedPages.containsKey(pageKey)) {
					cachedPageEntry = (MebPageEntry) cachedPages.get(pageKey);
					isDraggingPage = true;
					offsetIndex = cachedPageEntry.getStart();
					pageDirection = 1;
				}
			}
		}

		// Moving to another page of the same chapter stores the old page's content back and loads
		// the new page's content into the chapter object.
		if (pageIndex != chapterInfo.currentPageIndex) {
			chapterInfo.setPageContent(chapterInfo.currentPageIndex, chapterInfo.getContent());
			chapterInfo.currentPageIndex = pageIndex;
			chapterInfo.setContent(chapterInfo.getPageContent(pageIndex));
		}

		// The chapter being replaced is kept as the prefetched neighbour on its side, so turning
		// back to it needs no new request.
		if (null != chapterInfo2) {
			if (chapterInfo2.getChapterId().equalsIgnoreCase(chapterInfo.getPrevChapterId())) {
				prefetchedPrevChapter = chapterInfo2;
				prefetchedNextChapter = null;
			} else if (chapterInfo2.getChapterId().equalsIgnoreCase(chapterInfo.getNextChapterId())) {
				prefetchedNextChapter = chapterInfo2;
				prefetchedPrevChapter = null;
			}
		}

		if (offsetIndex == -1) {
			pageDirection = 2;
		} else {
			// Example: page 3 starts at offset 1200 while offsetIndex is 900, so the offset
			// becomes 1200 and the range is composed forward from the page start.
			if (offsetIndex < chapterInfo.getPageStartOffset(pageIndex)) {
				offsetIndex = chapterInfo.getPageStartOffset(pageIndex);
				pageDirection = 1;
			}
		}

		if (chapterAdapter != null) {
			// With isDraggingPage, a cached entry with a real offset is composed from that entry's
			// own offset with sync off; without one, offsetIndex is used with sync on. A normal
			// compose passes isSyncEnabled, which is then cleared, so it is true only for the
			// first compose after loadIntentData.
			if (isDraggingPage) {
				if (cachedPageEntry != null && offsetIndex != -1) {
					chapterAdapter.compose(chapterInfo, currentBookUrl, pageIndex, cachedPageEntry.getOffset(), false);
				} else {
					chapterAdapter.compose(chapterInfo, currentBookUrl, pageIndex, offsetIndex, true);
				}
				isDraggingPage = false;
			} else {
				chapterAdapter.compose(chapterInfo, currentBookUrl, pageIndex, offsetIndex, isSyncEnabled);
				if (isSyncEnabled) {
					isSyncEnabled = false;
				}
			}

			// Direction 1 shows the first page of the composed range and 2 the last, as when
			// turning back into a range.
			if (pageDirection == 1) {
				currentPage = chapterAdapter.getFirstPage();
			} else {
				currentPage = chapterAdapter.getLastPage();
			}
		}

		// A failed compose before any page was shown ends the reader with a network or format
		// toast; once a page has been shown, the failure is ignored.
		if (currentPage == null && !bookLoading) {
			Logger.error(logTag, "BookReader.parseContent() error when composing; content=" + chapterInfo.getContent());
			if (BookSourceType.ONLINE == bookSource) {
				Toast.makeText(appContext, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(appContext, R.string.format_error, Toast.LENGTH_SHORT).show();
			}

			finish();
			return;
		}

		toDisplayChapterId = null;

		resetPageState();

		bookmarkAllowed = true;
		loadState = ReaderLoadState.EIdle;

		// chapterInfo becomes chapterInfo2 and is cleared, both positions go back to -2 so the
		// next load locates by offset, and the new position is saved.
		if (chapterInfo != null) {
			chapterInfo2 = chapterInfo;
			if (nextChapterInfo != null) {
				nextChapterInfo = null;
			}

			chargeMode = chapterInfo2.chargeMode;
			chapterInfo = null;
			pageIndex = -2;
			offsetIndex = -2;
			addSystemBookmark(false);

			saveReadProgress();

			if (bookSource == BookSourceType.ONLINE) {
				// Online preloading waits until no chapter request and no subscription request is
				// pending.
				if (null != chapterInfo2 && dataRequestChapterIds.isEmpty() && pendingBookmarks.isEmpty()) {
					if (null != chapterInfo2) {
						int nextIndex = chapterInfo2.currentPageIndex + 1;
						String currentId = chapterInfo2.getChapterId();
						// The rest of a partly loaded chapter is fetched from its first missing
						// page: by a chapter request, or by subscription when the chapter came
						// through the reload request.
						if (nextIndex < chapterInfo2.getPageCount() && !chapterInfo2.hasPage(nextIndex)) {
							if (!annotationQueue.contains(chapterInfo2.getChapterId())) {
								Logger.debug(logTag, "BookReader.getNextPreparedPageInfo(), fetch remaining pages from " + nextIndex);
								fetchChapterDataOnline(currentId, nextIndex, -1, true);
							} else if (annotationQueue.contains(chapterInfo2.getChapterId())) {
								requestRemainingPages(currentId, nextIndex);
							}
						}
					}
					if (null != chapterInfo2 && null != chapterInfo2.getNextChapterId()) {
						if (null != prefetchedNextChapter && null != prefetchedNextChapter.getChapterId() && !prefetchedNextChapter.getChapterId().equals(chapterInfo2.getNextChapterId())) {
							prefetchedNextChapter = null;
						}

						if (null == prefetchedNextChapter) {

							// A free next chapter ("0") is fetched whole. Otherwise, with
							// subscription enabled, the next chapter is reloaded (tag 13) only
							// when no manual subscription is needed. Example: with
							// hasSubscribeChapter set, charge mode "2", subscribePrice "200" and a
							// next-chapter price of "200", the reload is sent; a price of "300" or
							// a missing price needs manual subscription, and nothing is requested.
							if ("0".equalsIgnoreCase(chapterInfo2.getNextChargeMode())) {
								Logger.debug(logTag, "BookReader.getNextPreparedChapterInfo(), charge mode 0, fetching all chapter");
								fetchChapterDataOnline(chapterInfo2.getNextChapterId(), 0, -1, true);
							} else if (chapterInfo2.subscribeEnabled) {
								String nextChapterId = chapterInfo2.getNextChapterId();
								boolean needSubscribe = !hasSubscribeChapter;
								String chargeMode2 = null;
								String price = subscribePrice;
								if (null != chapterInfo2 && null != nextChapterId) {
									if (nextChapterId.equals(chapterInfo2.getNextChapterId())) {
										price = chapterInfo2.nextChapterPrice;
										chargeMode2 = chapterInfo2.getNextChargeMode();
									} else if (nextChapterId.equals(chapterInfo2.getPrevChapterId())) {
										price = chapterInfo2.prevChapterPrice;
										chargeMode2 = chapterInfo2.getPrevChargeMode();
									} else if (nextChapterId.equals(chapterInfo2.getChapterId())) {
										price = subscribePrice;
										chargeMode2 = chapterInfo2.getPrevChargeMode();
									} else {
										price = null;
										chargeMode2 = chapterInfo2.chargeMode;
									}
									// a chapter charged per chapter needs a manual subscription when its price changed
									if ("2".equalsIgnoreCase(chargeMode2)
											&& (null == subscribePrice || null == price || !subscribePrice.equals(price))) {
										needSubscribe = true;
									}
								}
								Logger.debug(logTag, "BookReader.needManualSubscribe(chapterId=" + nextChapterId + "), return " + needSubscribe
										+ ", hasSubscribeChapter=" + hasSubscribeChapter + ", chargeMode=" + chargeMode2
										+ ", mSubscribePrice=" + subscribePrice + ", curPrice=" + price);
								if (!needSubscribe) {
									Logger.debug(logTag, "BookReader.getNextPreparedChapterInfo(), charge mode 2, reload page 0");
									Object[] params = new Object[3];
									params[1] = contentId;
									params[2] = chapterInfo2.getNextChapterId();
									dispatchPresenterRequest(13, params);

									// Queued so the tag 13 reply in handleResult can pop it, and
									// so the same chapter is not requested twice.
									dataRequestChapterIds.add(chapterInfo2.getNextChapterId());
								}
							}
						}
					}
				}

			} else if (null != chapterInfo2) {
				// A local book preloads both neighbours, with types 102 and 101, unless the cache
				// on that side already points back to this chapter or a request for it is in
				// flight. A missing neighbour id is only reported.
				if (null == nextChapterCache || null == nextChapterCache.getPrevChapterId() || !nextChapterCache.getPrevChapterId().equalsIgnoreCase(chapterInfo2.getChapterId())) {
					String nextChapterId = chapterInfo2.getNextChapterId();
					if (null == nextChapterId || dataRequestChapterIds.contains(nextChapterId)) {
						String serviceTag = new StringBuilder(String.valueOf(AppConstants.errorPrefix)).append(AppConstants.errorCodeBase + 20).toString();
						String message = "BookReader.preloadPageData() entered: NextChapterID = " + nextChapterId;
						ErrorReporter.getInstance().report(appContext, new ErrorInfo("Service", serviceTag), message);
					} else {
						chapterLoader.loadChapter(nextChapterId, 102);
						dataRequestChapterIds.add(nextChapterId);
					}
				}

				if (null == prevChapterCache || null == prevChapterCache.getNextChapterId() || !prevChapterCache.getNextChapterId().equalsIgnoreCase(chapterInfo2.getChapterId())) {
					String prevChapterId = chapterInfo2.getPrevChapterId();
					if (null == prevChapterId || dataRequestChapterIds.contains(prevChapterId)) {
						String serviceTag = new StringBuilder(String.valueOf(AppConstants.errorPrefix)).append(AppConstants.errorCodeBase + 20).toString();
						String message = "BookReader.preloadPageData() entered: PrevChapterID = " + prevChapterId;
						ErrorReporter.getInstance().report(appContext, new ErrorInfo("Service", serviceTag), message);
					} else {
						chapterLoader.loadChapter(prevChapterId, 101);
						dataRequestChapterIds.add(prevChapterId);
					}

				}
			}
			// Bookmarks are fetched once per book, after its first page.
			if (!bookmarksLoaded) {
				requestBookmarks();
			}
		}

		refreshPageView();
		hideFlipLayout();
	}

	/**
	 * Turns a locally read chapter into a one-page ChapterInfo2Rsp whose page starts at 0 and runs
	 * to the end of the last page location. Example: a last location at offset 4000 with length
	 * 500 gives one page of length 4500 and a content length of 4500.
	 */
	private void fillPageRspInfo(ChapterInfo2Rsp theChapterInfo, PageData theChapter) {

		theChapterInfo.setChapterId(theChapter.chapterId);
		theChapterInfo.setChapterName(theChapter.chapterName);
		if (null != theChapter.content) {
			theChapterInfo.setContent(new String(theChapter.content));
		}
		theChapterInfo.setNextChapterId(theChapter.nextChapterId);
		theChapterInfo.setNextChapterName(theChapter.nextChapterName);
		theChapterInfo.setPrevChapterId(theChapter.prevChapterId);
		theChapterInfo.setPrevChapterName(theChapter.prevChapterName);

		if (null != theChapter.pageLocations && theChapter.pageLocations.size() > 0) {
			theChapter.pageCount = theChapter.pageLocations.size();
			ArrayList locations = new ArrayList<>();

			PageLocation chapterInfo2Rsp_PageInfo_locationStruct = (PageLocation) theChapter.pageLocations.get(theChapter.pageLocations.size() - 1);

			ChapterInfo2Rsp_PageInfo pageTable = new ChapterInfo2Rsp_PageInfo();
			pageTable.setStartOffset(0);
			pageTable.setLength(chapterInfo2Rsp_PageInfo_locationStruct.startOffset + chapterInfo2Rsp_PageInfo_locationStruct.length);
			pageTable.setPageIndex(0);
			PageLocation pageLocationTable = (PageLocation) theChapter.pageLocations.elementAt(0);

			// directory of the page files
			String imgPath = pageLocationTable.path;
			int index = imgPath.lastIndexOf("/") + 1;
			imgPath = imgPath.substring(0, index);

			pageTable.setImagePath(imgPath);

			pageTable.setContent(theChapterInfo.getContent());
			// isBookmarkAdded turns true when the saved offset falls inside the chapter.
			if (!isBookmarkAdded && offsetIndex >= pageTable.getStartOffset() && offsetIndex < pageTable.getStartOffset() + pageTable.getLength()) {
				isBookmarkAdded = true;
			}
			locations.add(pageTable);
			theChapterInfo.setPageInfoList(locations);

			int startOffset = chapterInfo2Rsp_PageInfo_locationStruct.startOffset;
			int lastPageLength = chapterInfo2Rsp_PageInfo_locationStruct.length;
			theChapterInfo.setContentLength(lastPageLength + startOffset);

		}
		// Always one page, even without locations, so local chapters never take the multi-page
		// paths.
		theChapterInfo.setPageCount(1);

		theChapterInfo.chapterOrder = theChapter.chapterNum;
		theChapterInfo.sourceType = 1;
		theChapterInfo.currentPageIndex = 0;

		// The charge mode of the whole book is copied onto the chapter.
		BookInfo requestParam = chapterLoader.getBookInfo();
		if (null != requestParam) {
			theChapterInfo.chargeMode = String.valueOf(requestParam.chargeMode);
		}
		String serviceTag = new StringBuilder(String.valueOf(AppConstants.errorPrefix)).append(AppConstants.errorCodeBase + 13).toString();
		String message = "BookReader.fillPageRspInfo() entered: chatperId= " + theChapter.chapterId + " nextChapterId= " + theChapter.nextChapterId
				+ " preChapterId= " + theChapter.prevChapterId;
		ErrorReporter.getInstance().report(appContext, new ErrorInfo("Service", serviceTag), message);
	}

	/**
	 * Resolves the special page positions in chapterInfo, then either composes the page or, when
	 * its data is missing, fetches it. Example: pageIndex -1 on a 5-page chapter becomes page 4
	 * with offset -1 and direction 2, so the last page of the range is shown.
	 */
	private void sinkOnlineData() {
		if (pageIndex == -2) {
			pageDirection = 1;
			offsetIndex = (offsetIndex < 0) ? 0 : offsetIndex;
			pageIndex = chapterInfo.getPageIndexAtOffset(offsetIndex);
		}

		// end page
		if (pageIndex == -1) {
			pageDirection = 2;
			offsetIndex = -1;
			pageIndex = chapterInfo.getPageCount() - 1;
		}

		if (chapterInfo.hasPage(pageIndex)) {
			Logger.debug(logTag, "BookReader.sinkOnlineData(), next charge mode=" + chapterInfo.getNextChargeMode() + ", prev charge mode="
					+ chapterInfo.getPrevChargeMode());
			updatePageState();
			toDisplayChapterId = null;
		} else {
			// A page that is missing before anything was shown cannot be waited for: a network
			// toast shows and the reader exits.
			if (null != chapterInfo2) {

				Logger.debug(logTag, "BookReader.sinkOnlineData() data is not in current rsp,  fetching it");
				showLoadingProgress();
				fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex, true);
			} else {
				showToast(getString(R.string.network_error_hint));
				exitReader();
			}
		}
	}

	/**
	 * Replaces the page adapter and the touch interceptor with new ones for the current display
	 * view; the old adapter is released first.
	 */
	static void resetPageController(BookReader reader) {
		if (reader.chapterAdapter != null) {
			reader.chapterAdapter.release();
			reader.chapterAdapter = null;
		}
		// The compose helper is prepared before the new adapter is built.
		PageComposeHelper.prepare(reader);
		HtmlViewer viewer = reader.contentDisplayView.getContentView();
		reader.chapterAdapter = new PageController(viewer, reader);
		ContentDisplayView displayView = reader.contentDisplayView;
		PageFlipManager.getInstance();
		reader.touchInterceptor = new TouchInterceptor(reader, displayView, displayView);
		reader.chapterAdapter.setTouchInterceptor(reader.touchInterceptor);
	}

	/**
	 * A drag on the progress panel: no page turn follows, and the cached entry's offset is reused
	 * when the page does not change.
	 */
	static void seekToDragOffset(BookReader reader, int offset) {
		reader.seekToPageByPercentInChapter(offset, false, true);
	}

	/**
	 * Despite its name, percent is a character offset in chapterInfo2 here; seekToPercent converts
	 * a percentage first. The offset is clamped, its page found and the offset snapped to the page
	 * bounds, then the reader seeks within the composed page or loads another page.
	 */
	private void seekToPageByPercentInChapter(int percent, boolean turnTo, boolean isDrag) {
		pageDirection = 1;
		boolean needRecomputeOffset = false;
		if (percent <= 0) {
			offsetIndex = 0;
			pageIndex = 0;
		} else if (percent >= chapterInfo2.getContentLength()) {
			// Example: with a content length of 10000, an offset of 12000 goes to the last page at
			// offset 10000.
			offsetIndex = chapterInfo2.getContentLength();
			pageIndex = chapterInfo2.getPageCount() - 1;
		} else {
			pageIndex = chapterInfo2.getPageIndexAtOffset(percent);
			// -2 from the lookup counts as an error: the seek lands at the end of the last page
			// and turns.
			if (pageIndex == -2) {
				Logger.error(logTag, "BookReader.seekToPageByPercentInChapter() get page index error");
				needRecomputeOffset = true;
			}
			offsetIndex = chapterInfo2.toContentOffset(percent);
		}

		if (needRecomputeOffset) {
			pageIndex = chapterInfo2.getPageCount() - 1;
			offsetIndex = chapterInfo2.getPageStartOffset(pageIndex) + chapterInfo2.getPageLength(pageIndex);
			pageDirection = 2;
			turnTo = true;
		} else {
			int displayStartOffset = chapterInfo2.getPageStartOffset(pageIndex);
			int displayEndOffset = displayStartOffset + chapterInfo2.getPageLength(pageIndex);
			// Offsets at or before the page start snap to it and compose forward; offsets at or
			// past its end snap to the end and compose backward.
			if (offsetIndex <= displayStartOffset) {
				pageDirection = 1;
				offsetIndex = displayStartOffset;
			} else if (offsetIndex >= displayEndOffset) {
				pageDirection = 2;
				offsetIndex = displayEndOffset;
			} else {
				pageDirection = 1;
			}
		}

		// Same page as shown: the adapter seeks within it directly.
		if (pageIndex == chapterInfo2.currentPageIndex) {
			if (isDrag && null != cachedPageEntry) {
				currentPage = chapterAdapter.seek(cachedPageEntry.getOffset(), turnTo, pageDirection, false);
			} else {
				currentPage = chapterAdapter.seek(offsetIndex, turnTo, pageDirection, true);
			}
			refreshPageView();
		} else {
			// Another page: loading shows, and for an online book the page is composed if present
			// or requested once. Local chapters are single pages, so they take the branch above.
			isDraggingPage = isDrag;
			pageIndex = (pageIndex < 0) ? 0 : pageIndex;
			if (null != chapterInfo2 && pageIndex < chapterInfo2.getPageCount() && pageIndex != chapterInfo2.currentPageIndex) {
				toDisplayChapterId = chapterInfo2.getChapterId();
				if (!loadingDialog.isShowing() && !isReaderStopped()) {
					loadingDialog.show();
				}

				if (bookSource == BookSourceType.ONLINE) {
					if (chapterInfo2.hasPage(pageIndex)) {
						chapterInfo = chapterInfo2;
						sinkOnlineData();
					} else {
						if (!isChapterRequested(toDisplayChapterId)) {
							loadState = ReaderLoadState.EWaitingData;
							showLoadingProgress();
							fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex, false);
						} else {
							loadState = ReaderLoadState.EWaitingData;
						}
					}
				}
			}
		}

		// turnTo prepares the next page's image after the seek.
		if (turnTo) {
			turnToNextPage(true);
		}
	}

	/**
	 * Example: a chapter of 8000 characters at 25 percent seeks to offset 2000; only 100 percent
	 * also turns.
	 */
	static void seekToPercent(BookReader reader, int percent) {
		reader.seekToPageByPercentInChapter((int) (reader.chapterInfo2.getContentLength() * percent / 100.0F), percent == 100, false);
	}

	/**
	 * Brings every view in line with currentPage: the chapter list, touch handling, notes,
	 * bookmark pull, audio notification, page image and progress panel. It then decides whether
	 * read-aloud goes on. The cover and relayout follow-ups at the end run even when there is no
	 * page.
	 */
	private void refreshPageView() {
		if (null != chapterListView && chapterListView.isShown()) {
			updateChapterListInfo();
		}

		if (currentPage != null && contentDisplayView != null) {

			if (touchInterceptor != null) {
				touchInterceptor.setPage(currentPage);
				touchInterceptor.setBookInfo(bookName, bigLogoUrl, authorName);
			}

			// Notes load once per book; reloadBookNotes starts the loader.
			if (noteLoader == null) {
				reloadBookNotes();
			}

			if (chapterListView != null && chapterListView.isLoaderIdle()) {
				chapterListView.reloadChapters();
			}

			// Cover pages and pages flagged as not markable cannot be pulled to add a bookmark.
			if (currentPage instanceof CoverPage || currentPage.isBookmarkDisabled()) {

				if (null != bookmarkView) {
					bookmarkView.setPullDisabled(true);
				}

			} else {

				if (null != bookmarkView) {
					bookmarkView.setPullDisabled(false);
				}

			}
			ReaderAudioManager.getInstance(instance).setChapterName(getChapterTitle());

			// While read-aloud is on, the notification shows playing or paused.
			if (isSpeaking) {
				if (!isBusy) {
					ReaderAudioManager.getInstance(instance).showPlaying();
				} else {
					ReaderAudioManager.getInstance(instance).showPaused();
				}
			}

			if (flipEnabled) {
				disableAutoFlip();
			}
			updateBookmarkState();

			// Notes are applied to a page entry only once; hasSetObject tells the display to draw
			// the entry with them.
			MebPageEntry entry = currentPage.getPageEntry();
			boolean hasSetObject = false;
			if (entry != null && !entry.hasFillExtraAnt()) {
				applyNotesToEntry(entry, bookNotes);
				hasSetObject = true;
			}
			contentDisplayView.showPage(PageFlipManager.getInstance().getFlipMode(pagePosition), currentPage, hasSetObject);
			contentDisplayView.updatePageInfo(currentPage);

			// The first page shown ends the load-time events.
			if (!firstPageShown) {
				startTrackOnEvent("rate_loadBookReadeS", "");
				onKVEventEnd("time_bookReader", "tbr_bookReader");
			}
			firstPageShown = true;
			updateDownloadAttribute();
			if (progressView != null && null != toolsBar && toolsBar.hasActiveView() && toolsBar.getCurrentTarget() == ToolbarButton.PROGRESSBUTTON) {

				progressView.update(currentPage, true, false);
				// Codes 47 to 49 clear the pending button and reset the seek bar; 77 resets the
				// bar but keeps the button. currentAction then takes the pending button.
				if (pendingButton != null) {
					switch (getButtonCodes()[pendingButton.ordinal()]) {
					case 47:
					case 48:
					case 49:
						pendingButton = null;
						progressView.resetSeekBar();
						break;
					case 77:
						progressView.resetSeekBar();
						break;
					default:
						break;
					}
				}
				currentAction = pendingButton;
			}
			if (null != chapterListView) {
				chapterListView.setCurrentChapter(chapterInfo2.getChapterId());
			}
			// "4" is the play state assumed when there is no synthesizer.
			String playState = "4";
			if (null != speechSynthesizer) {
				playState = speechSynthesizer.getParameter("tts_play_state");
			}
			// Read-aloud on the new page: a chapter-end flag is consumed; a font change landing on
			// a chapter's last page pauses; a pending retry restarts. Otherwise active reading
			// resumes when it uses the online voice with no plugin running, no request pending and
			// the engine not in state 2 or 0, and restarts on the new page in every other case.
			if (true == isChapterEnd) {
				isChapterEnd = false;
			} else if (true == isFontChanged && null != currentPage && currentPage.isChapterLastPage()) {
				if (isSpeaking) {
					pauseSpeaking2();
					busyFlag = true;
				}
			} else if (isRetryAllowed && null != speechTextProvider) {
				busyFlag = false;
				stopSpeaking2();
				startSpeaking();
			} else {
				busyFlag = false;
				if (isSpeaking && !isBusy && null != speechTextProvider && null != speechSynthesizer) {
					boolean needManualSub = false;
					if (playState.equals("2") || playState.equals("0")) {
						needManualSub = true;
					}

					if (useOnlineVoice && !PluginUtils.isRunning() && !NetworkManager.getInstance().hasPendingRequest() && !needManualSub) {
						if (null != speechTextProvider) {
							speechTextProvider.resumeSpeaking();
						}
					} else {
						stopSpeaking2();
						startSpeaking();
					}
				} else if (null != speechSynthesizer
						&& (playState.equals("4") || playState.equals("3"))) {
					// Not reading, but the engine is still in state 4 or 3, so it is stopped.
					stopSpeaking2();
				}
			}
			// The TTS extra starts read-aloud once a page appears; updateTtsControls clears the
			// flag.
			if (autoStartTts) {
				startReadAloud(false);
			}
		}
		// Only with highlight and erase modes set and a large cover does the reader save progress
		// and, on page 0 of a first chapter, turn back.
		if (true == isHighlightMode && true == isEraseMode && true == hasLargeCover) {
			isEraseMode = false;
			addSystemBookmark(false);
			saveReadProgress();
			if (null != chapterInfo2) {
				if (null != currentPage && currentPage.getPageIndex() == 0) {
					if (null == chapterInfo2.getPrevChapterId()) {
						turnToPreviousPage();
					}
				}
			}
		}
		// The erase flag and the cover flag are reset after every refresh.
		isEraseMode = false;
		if (null != pageFlipWidget) {
			pageFlipWidget.invalidate();
		}
		isCoverPage = true;
		if (true == isFontChanged) {
			isFontChanged = false;
		}
		// Muted audio causes a relayout of the pages.
		if (true == isAudioMuted) {
			relayoutPages();
		}
	}

	void updateDownloadAttribute() {
		if (chapterInfo2 != null) {
			downloadAttribute = chapterInfo2.downloadAttribute;
			Logger.debug("zc", "bookreader...1419..mDisplayedPageRsp.downloadAttribute=" + chapterInfo2.downloadAttribute);
			// validDownloadAttribute takes the first valid download attribute ("0", "1" or "2") and is never
			// overwritten afterwards.
			if ("1".equals(downloadAttribute) || "2".equals(downloadAttribute) || "0".equals(downloadAttribute)) {
				if (validDownloadAttribute == null) {
					validDownloadAttribute = downloadAttribute;
				}
			}
			Logger.debug("zc", "bookreader...2138..validDownloadAttribute=" + validDownloadAttribute);
			// The download button shows whenever the chapter's attribute is set and is not "0".
			if (moreView != null) {
				if (downloadAttribute != null && !"0".equals(downloadAttribute)) {
					moreView.setButtonVisibility(ToolbarButton.DOWNLOAD, View.VISIBLE);

				} else {
					moreView.setButtonVisibility(ToolbarButton.DOWNLOAD, View.GONE);

				}
			}
		}
	}

	/**
	 * The text read aloud after the text just spoken: the page on screen from its top while read
	 * aloud has not handed it to the engine (the text provider starts over on each page), else
	 * nothing, as every text handed out runs to the page's end; playText then turns to the next
	 * page.
	 */
	final String getFullString() {
		if (speechTextProvider == null || speechTextProvider.sentences != null) {
			return "";
		}
		return getPageText(false);
	}

	/**
	 * Returns null for a cover page or when no page is shown. Sentences are split on first use;
	 * isPart continues from where reading stopped, otherwise the whole page is returned.
	 */
	private String getPageText(boolean isPart) {
		String text = null;
		if ((currentPage != null) && !(currentPage instanceof CoverPage)) {
			if (speechTextProvider.sentences == null) {
				speechTextProvider.splitSentences(currentPage);
			}
			if (isPart) {
				text = speechTextProvider.getPartialText(currentPage);
			} else {
				text = speechTextProvider.getFullText(currentPage);
			}
		}
		return text;
	}

	/**
	 * Starts the download of the current book, using the stored download record if there is one.
	 */
	final void downloadContent(){
        // For a preset book no stored download record is looked up, and the same flag is sent as
        // IS_PRESET.
        BookRecord preloadRecord;
        if (isPresetBook) {
            validDownloadAttribute = "2";
            preloadRecord = null;
        } else {
            preloadRecord = getPreloadRecord();
        }
        validDownloadAttribute = "2";
		if ("2".equals(validDownloadAttribute)) {
			ArrayList<Object> preloadList = new ArrayList<>();
            if(preloadRecord != null){
                // The stored record is queued without its old downloadParam.
                preloadRecord.downloadParam = null;
            	preloadList.add(preloadRecord);
            }else{
            	HashMap<String, String> preloadMap = new HashMap<>();
            	preloadMap.put("contentID", contentId);
				preloadMap.put("authorName", "");
				preloadMap.put("catalogId", catalogId2);
				preloadMap.put("contentName", bookName);
				preloadMap.put("bigLogo", bigLogoUrl);
				preloadMap.put("chargeMode", chargeMode);
				preloadMap.put("contentType", "1");
            	preloadList.add(DownloadContentController.buildContent(preloadMap, 1));
            }
            Bundle bundle = new Bundle();
            // The download request carries the list under "datas", the cover URL under imageUrl,
            // DownloadType 1 and the preset flag.
            bundle.putSerializable("datas", preloadList);
            bundle.putString("imageUrl", bigLogoUrl);
            bundle.putInt("DownloadType", 1);
            bundle.putBoolean("IS_PRESET", isPresetBook);
            DownloadContentController.getInstance(this).startDownload(bundle);
		}
		else if ("1".equals(validDownloadAttribute)) {
			HashMap<String, String> downloadMap = new HashMap<>();
			if (preloadRecord != null) {
				downloadMap.put("contentID", preloadRecord.contentId);
				downloadMap.put("authorName", "");
				downloadMap.put("catalogId", catalogId2);
				downloadMap.put("contentName", preloadRecord.contentName);
				downloadMap.put("bigLogo", preloadRecord.coverUrl);
				downloadMap.put("chargeMode", String.valueOf(preloadRecord.chargeMode));
				downloadMap.put("contentType", "1");
			} else {
				downloadMap.put("contentID", contentId);
				downloadMap.put("authorName", "");
				downloadMap.put("catalogId", catalogId2);
				downloadMap.put("contentName", bookName);
				downloadMap.put("bigLogo", bigLogoUrl);
				downloadMap.put("chargeMode", chargeMode);
				downloadMap.put("contentType", "1");
			}
			ArrayList<Object> downloadList = new ArrayList<>();
			BookRecord currentRecord = getPreloadRecord();
			if (currentRecord != null) {
				currentRecord.downloadParam = null;
				downloadList.add(currentRecord);
			} else {
				downloadList.add(DownloadContentController.buildContent(downloadMap, 2));
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("datas", downloadList);
			bundle.putInt("DownloadType", 2);
			bundle.putString("imageUrl", downloadMap.get("bigLogo"));
			bundle.putString("contentType", downloadMap.get("contentType"));
			DownloadContentController.getInstance(appContext).startDownload(bundle);
		}
		else {
			Toast.makeText(appContext, getString(R.string.no_download_chapter), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Opens the read-aloud panel, creating it on first use, and starts reading when the panel is
     * open or auto-start was asked and the engine is not already in play state 1, 2 or 3.
     */
    protected final void updateTtsControls(boolean animated) {
        if ( this.ttsMoreView == null ) {
            this.ttsMoreView = new TTSMoreView(this);
            this.ttsMoreView.setCallback(playerCallback);
            this.ttsMoreView.setVoiceChangeListener(bookmarkPopup);
        }
        toolsBar.showContentAnimated(this.ttsMoreView, ToolbarButton.TTSBUTTON, animated);

		// autoStartTts is a Boolean and is unboxed here, so it must not be null.
		if (toolsBar.hasActiveView() || autoStartTts) {
			//语音未在播放时重新开始合成
			if (speechSynthesizer == null || !isSpeaking
					|| !speechSynthesizer.getParameter("tts_play_state").equals("2")
						&& !speechSynthesizer.getParameter("tts_play_state").equals("3")
						&& !speechSynthesizer.getParameter("tts_play_state").equals("1")) {
	            // Voice settings are read again and saved so the restart uses the packs installed
	            // now.
	            this.loadVoiceSettings();
	            this.saveVoiceSettings();
	            // The voice is marked before reading starts: marking it pauses what is being read.
	            if(this.ttsMoreView!=null){
	            	this.ttsMoreView.selectVoice(
	            	this.ttsMoreView.getVoiceByIndex(voiceType));
	            }
	            // true makes restartSpeech start at the top of the current page.
	            restartSpeech(true);
	            ReaderAudioManager.getInstance(appContext).setCoverPath(bigLogoUrl);
	            ReaderAudioManager.getInstance(instance).showPlaying();
			}
			// Cleared so the TTS extra starts reading only once.
			autoStartTts = false;
		}
		this.ttsMoreView.refreshState();
	}

	/**
	 * Routes a display-setting button to the font size, theme or layout change it stands for.
	 */
	static void handleToolbarClick(BookReader reader, ToolbarButton button) {
		switch (button) {
			case DECREASEBUTTON:
			case INCREASEBUTTON:
				reader.changeFontSize(button);
				break;
			case THEMEWHITE:
			case THEMEGREEN:
			case THEMESHEEPSKIN:
			case THEMEPINK:
			case THEMEDARK:
				reader.changeTheme(button);
				break;
			case FORMATSTANDARD:
			case FORMATCOMPACT:
			case FORMATLOOSE:
				reader.changeLayoutStyle(button);
				break;
			default:
				break;
		}
	}

	/**
	 * The switch codes of the toolbar buttons, from the local reader's table.
	 */
	static int[] getButtonCodes() {
		return BottomBarListener.getButtonCodeMap();
	}

	/**
	 * Changes the font size by one step; the button code comes from the toolbar switch table.
	 */
	private void changeFontSize(ToolbarButton button) {
		int newFontSize = 0;
		// Code 50 shrinks and 51 grows the size by 2 within 12 to 35. Example: 34 grows to 35; at
		// 12 a shrink leaves 12, so nothing is laid out again.
		switch (getButtonCodes()[button.ordinal()]) {
			case 50:
				startTrackOnEvent("book_dis_fontDec", "");
				newFontSize = Math.max(this.fontSize - 2, 12);
				break;
			case 51:
				startTrackOnEvent("book_dis_fontInc", "");
				newFontSize = Math.min(this.fontSize + 2, 35);
				break;
			default:
				break;
		}
		if (newFontSize != this.fontSize) {
			// Cached page entries are dropped before recomposing, because their offsets belong to
			// the old size.
			cachedPages.clear();
			this.contentDisplayView.setFontSize(newFontSize);
			this.fontSize = newFontSize;
			AppConfig.setFontSize(newFontSize);
			reloadPageView();
		}
		updateFontButtons();
	}

	/**
	 * Codes 20 to 24 pick themes 0 to 4 and log an event; any other code keeps the current theme.
	 * The theme is applied and saved only when it differs from the saved one or a refresh is
	 * pending, and the page is then redrawn without recomposing.
	 */
	void changeTheme(ToolbarButton button) {
		switch (getButtonCodes()[button.ordinal()]) {
			case 20:
				startTrackOnEvent("book_dis_whiThem", "");
				this.themeIndex = 0;
				break;
			case 21:
				startTrackOnEvent("book_dis_greThem", "");
				this.themeIndex = 1;
				break;
			case 22:
				startTrackOnEvent("book_dis_parThem", "");
				this.themeIndex = 2;
				break;
			case 23:
				startTrackOnEvent("book_dis_pinThem", "");
				this.themeIndex = 3;
				break;
			case 24:
				startTrackOnEvent("book_dis_blaThem", "");
				this.themeIndex = 4;
				break;
			default:
				break;
		}
		if (this.themeIndex != AppConfig.getTheme() || AppConfig.isThemeRefreshNeeded()) {
			this.contentDisplayView.setTheme(this.themeIndex);
			this.chapterListView.setTheme(this.themeIndex);
			ThemeColors.init(this);
			AppConfig.setTheme(this.themeIndex);
			AppConfig.save();
			redrawPage();
		}
	}

	/**
	 * Applies one of the normal, compact or loose layout presets.
	 */
	void changeLayoutStyle(ToolbarButton button) {
		// The starting values are the standard preset, the same values onCreate uses for unset
		// settings. Compact and loose override the two spacings; the margins stay at their
		// defaults.
		float lineSpacing = 1.34F;
		float paragraphSpacing = 0.4F;
		float verticalMargin = this.appContext.getResources()
				.getDimension(R.dimen.reader_common_vertical_space);
		float horizontalMargin = this.appContext.getResources()
				.getDimension(R.dimen.reader_common_horizontal_space);
		switch (getButtonCodes()[button.ordinal()]) {
			case 12:
				startTrackOnEvent("book_dis_nomForm", "");
				break;
			case 13:
				startTrackOnEvent("book_dis_comForm", "");
				lineSpacing = 1.14F;
				paragraphSpacing = 0.2F;
				break;
			case 14:
				startTrackOnEvent("book_dis_looForm", "");
				lineSpacing = 1.54F;
				paragraphSpacing = 0.6F;
				break;
			default:
				break;
		}
		applyLayoutSpacing(lineSpacing, paragraphSpacing, verticalMargin, horizontalMargin);
	}

	/**
	 * Recomposes the current page with new settings, except on a cover page: the adapter builds a
	 * fresh page, drops the neighbouring pages, and the view refreshes. Font, spacing and size
	 * changes use it.
	 */
	final void reloadPageView() {
		/* Reload page view with new settings */
		if (this.chapterAdapter != null
				&& (this.currentPage == null || !(this.currentPage instanceof CoverPage))) {
			this.currentPage = this.chapterAdapter.createPage();
			this.chapterAdapter.invalidatePages();
			refreshPageView();
			loadPageInfo(true);
		}
	}

	/**
	 * Redraws with new colours without recomposing: the adapter's pages and every cached page
	 * image are dropped and the current page is drawn again.
	 */
	final void redrawPage() {
		/* Reload page view with new settings */
		if (this.chapterAdapter != null) {
			this.chapterAdapter.invalidatePages();
			if (PageBitmapManager.getInstance() != null) {
				PageBitmapManager.getInstance().clear();
			}

			if ( currentPage != null ) {
				updateDownloadAttribute();
				updateBookmarkState();
				// Draws the current page into the image slot that pagePosition names.
				this.contentDisplayView.showPage(PageBitmapManager.getInstance().getPage(pagePosition),
						currentPage, true);
				this.contentDisplayView.updatePageInfo(currentPage);
				// The progress panel handles pending button codes the same way refreshPageView
				// does.
				if ( this.progressView != null && this.toolsBar != null
						&& this.toolsBar.hasActiveView() && this.toolsBar.getCurrentTarget() == ToolbarButton.PROGRESSBUTTON ) {
					this.progressView.update(currentPage, true, false);
					if (pendingButton != null){
						switch (getButtonCodes()[pendingButton.ordinal()]) {
							//向前、后推1页
							case 47:
							case 48:
							case 49:
								pendingButton = null;
								ReaderProgressView progress = this.progressView;
								progress.resetSeekBar();
								break;
							case 77:
								progress = this.progressView;
								progress.resetSeekBar();
								break;
							default:
								break;
						}
					}
					currentAction = pendingButton;
				}

				if ( this.chapterListView != null && this.chapterInfo2 != null ) {
					this.chapterListView.setCurrentChapter(this.chapterInfo2.getChapterId());
				}
			}
			if ( this.pageFlipWidget != null ) {
				this.pageFlipWidget.invalidate();
			}

			//加载计算章节的页面信息
			loadPageInfo(true);

			/* Set page to ready status */
			isPageReady = true;
		}
	}

	/**
	 * Clamps the level to 30 through 255, applies it to the window as a fraction of 255 and saves
	 * it. Example: 10 becomes 30, 128 stays 128 (about half), and 300 becomes 255. The level is
	 * also broadcast with the auto-brightness flag.
	 */
	void applyBrightness(int level) {
		int brightness = 255;
		int clamped = 30;
		if (level > 30) {
			clamped = level;
		}
		if (clamped <= 255) {
			brightness = clamped;
		}
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.screenBrightness = brightness / 255.0F;
		getWindow().setAttributes(attributes);
		Intent intent = new Intent("pdf_broadcast_receivercom.mirotra.client");
		intent.putExtra("BRIGHTNESS", brightness);
		intent.putExtra("ISAUTOBRIGHT", AppConfig.isAutoBrightness());
		sendBroadcast(intent);
		AppConfig.setBrightness(brightness);
		AppConfig.save();
	}

	/**
	 * Each single setting is saved and recomposed only when it differs from the stored value.
	 */
	void changeLineSpacing(float lineSpacing) {
		if (lineSpacing != AppConfig.getLineSpacing()) {
			cachedPages.clear();
			this.contentDisplayView.setLineSpacing(lineSpacing);
			AppConfig.setLineSpacing(lineSpacing);
			AppConfig.save();
			reloadPageView();
		}
	}

	void changeParagraphSpacing(float paragraphSpacing) {
		if (paragraphSpacing != AppConfig.getParagraphSpacing()) {
			cachedPages.clear();
			this.contentDisplayView.setParagraphSpacing(paragraphSpacing);
			AppConfig.setParagraphSpacing(paragraphSpacing);
			AppConfig.save();
			reloadPageView();
		}
	}

	void changeVerticalMargin(float verticalMargin) {
		if (verticalMargin != AppConfig.getVerticalSpace()) {
			cachedPages.clear();
			this.contentDisplayView.setVerticalMargin(verticalMargin);
			AppConfig.setVerticalSpace(verticalMargin);
			AppConfig.save();
			reloadPageView();
		}
	}

	void changeHorizontalMargin(float horizontalMargin) {
		if (horizontalMargin != AppConfig.getHorizontalSpace()) {
			cachedPages.clear();
			this.contentDisplayView.setHorizontalMargin(horizontalMargin);
			AppConfig.setHorizontalSpace(horizontalMargin);
			AppConfig.save();
			reloadPageView();
		}
	}

    /**
     * Applies a preset: cached entries are always dropped and the page always recomposed, but only
     * changed values are saved.
     */
    void applyLayoutSpacing(float lineSpacing, float paragraphSpacing,
            float verticalMargin, float horizontalMargin) {
      cachedPages.clear();
      if (lineSpacing != AppConfig.getLineSpacing()) {
          this.contentDisplayView.setLineSpacing(lineSpacing);
          AppConfig.setLineSpacing(lineSpacing);
          AppConfig.save();
      }
      if (paragraphSpacing != AppConfig.getParagraphSpacing()) {
          this.contentDisplayView.setParagraphSpacing(paragraphSpacing);
          AppConfig.setParagraphSpacing(paragraphSpacing);
          AppConfig.save();
      }
      if (verticalMargin != AppConfig.getVerticalSpace()) {
          this.contentDisplayView.setVerticalMargin(verticalMargin);
          AppConfig.setVerticalSpace(verticalMargin);
          AppConfig.save();
      }
      if (horizontalMargin != AppConfig.getHorizontalSpace()) {
          this.contentDisplayView.setHorizontalMargin(horizontalMargin);
          AppConfig.setHorizontalSpace(horizontalMargin);
          AppConfig.save();
      }
      reloadPageView();
  }

    /**
	 * Clamps the font size and enables the size buttons according to the limits.
	 */
	public final void updateFontButtons() {
        // displaySettingView must exist. A size beyond a limit is clamped and the matching button
        // disabled.
        if ( this.fontSize >= 35 ) {
            /* Max font size */
            this.fontSize = 35;
            displaySettingView.setButtonEnabled(ToolbarButton.INCREASEBUTTON, false);
        } else {
            displaySettingView.setButtonEnabled(ToolbarButton.INCREASEBUTTON, true);
        }

        if ( this.fontSize <= 12 ) {
            /* Min font size */
            this.fontSize = 12;
            displaySettingView.setButtonEnabled(ToolbarButton.DECREASEBUTTON, false);
        } else {
            displaySettingView.setButtonEnabled(ToolbarButton.DECREASEBUTTON, true);
        }
	}

	/**
	 * Returns the image at flipKey when it exists and is not recycled, first redrawing it when it
	 * holds another page than currentPage; otherwise returns null. For logged-in users the
	 * bookmark indicator is cleared.
	 */
	private Bitmap getPageBitmap(PagePosition flipKey) {
		Bitmap bitmap = null;
		if (PageBitmapManager.getInstance() != null) {
			PageBitmap pageBitmap = PageBitmapManager.getInstance().getPage(flipKey);
			Bitmap drawn = pageBitmap.getBitmap();
			if (drawn != null && !drawn.isRecycled()) {
				if (pageBitmap.getPage() != this.currentPage && this.contentDisplayView != null) {
					this.contentDisplayView.showPage(pageBitmap, this.currentPage, true);
				}
				if (LoginModel.isAuthenticated()) {
					this.bookmarkView.setBookmarkState(false);
				}
				bitmap = drawn;
			}
		}
		return bitmap;
	}

	/**
	 * Shows the next page: from the adapter when it is already composed, else by moving to the
	 * next range of the chapter or to the next chapter. atEnd records whether the end of the book
	 * stopped the turn.
	 */
	final void turnToNextPage() {
		// Leaving the cover releases it and recycles the page widget.
		if (currentPage != null && currentPage instanceof CoverPage) {
            currentPage.release();
            if (pageFlipWidget != null) {
                pageFlipWidget.recycle();
            }
        }
		this.pageDirection = 1;
		/* Test if next page is cached */
		this.pendingPage = this.chapterAdapter.nextPage();
		if ( this.pendingPage != null ) {
            this.currentPage = this.pendingPage;
            refreshPageView();
        } else {
        	//存储上一页数据
            if (chapterInfo2 != null && currentPage != null && currentPage.getPageEntry() != null) {
            	// Before the range is left, the page entry is kept under "chapterId_pageIndex", so
            	// turning back can compose from its saved offset.
            	String key = new StringBuilder(String.valueOf(chapterInfo2.getChapterId())).append("_")
    			.append(chapterInfo2.currentPageIndex).toString();
            	cachedPages.put(key, currentPage.getPageEntry());
            }
            boolean reachedEnd;
        	if (this.chapterInfo2 == null) {
        		Logger.error(logTag, "BookReader.nextPage() error called");
        		String appErrCode = String.valueOf(AppConstants.moduleCode)
                        + (AppConstants.errorBase + 17);
        		ErrorReporter.getInstance().report(appContext, new ErrorInfo("Service", appErrCode),
        				"BookReader.nextDataPage() entered: mDisplayedPageRsp = null");
        		reachedEnd = false;
        	}
        	else if (chapterInfo2.currentPageIndex >= chapterInfo2.getPageCount() - 1) {
        		// At the chapter's last page the next chapter opens; showNextChapter reports
        		// whether the book ended.
        		reachedEnd = showNextChapter();
        	}
        	else {
        		this.toDisplayChapterId = chapterInfo2.getChapterId();
        		this.pageIndex = chapterInfo2.currentPageIndex + 1;
        		this.offsetIndex = chapterInfo2.getPageStartOffset(this.pageIndex);
        		this.chapterInfo = this.chapterInfo2;
        		// Page data already at hand is composed at once. Otherwise the page is requested,
        		// unless a request for the chapter is already in flight, in which case the reader
        		// only waits.
        		if (this.chapterInfo.hasPage(this.pageIndex)) {
        			sinkOnlineData();
        		}
        		else if (!isChapterRequested(this.toDisplayChapterId)) {
        			/** Load page data. */
        			this.loadState = ReaderLoadState.EWaitingData;
        			showLoadingProgress();
        			fetchChapterDataOnline(this.toDisplayChapterId, this.pageIndex, this.offsetIndex,
        					true);
        		}
        		else {
        			showLoadingProgress();
        			this.loadState = ReaderLoadState.EWaitingData;
        		}
        		reachedEnd = false;
        	}
        	atEnd = reachedEnd;
        }
	}

	/**
	 * Mirror of turnToNextPage. At the cover it reports the start and stays.
	 */
	final void turnToPreviousPage() {
		boolean reachedStart = false;
		if (this.currentPage != null && this.currentPage instanceof CoverPage) {
			 atEnd = true;
			 showToast(getString(R.string.bookreader_reach_cover));
	     }
		else {
			this.pageDirection = 2;
            /* Test if previous page is cached */
			this.pendingPage = this.chapterAdapter.prevPage();

			if (this.pendingPage != null) {
				this.currentPage = this.pendingPage;
				refreshPageView();
	        }
			else {
	        	if (this.chapterInfo2 != null && this.chapterInfo2.currentPageIndex >= 0) {
	            	// Page 0 opens the previous chapter at its last page, so both positions become
	            	// -1.
	            	if (this.chapterInfo2.currentPageIndex == 0) {
	            		this.pageIndex = -1;
	            		this.offsetIndex = -1;
	            		reachedStart = showPreviousChapter();
	            	}
	            	else {
	            		this.toDisplayChapterId = chapterInfo2.getChapterId();
	    				this.pageIndex = chapterInfo2.currentPageIndex - 1;
	    				// Offset -1 makes the previous page lay out from its end.
	    				this.offsetIndex = -1;
	            		this.chapterInfo = this.chapterInfo2;
	                	if (this.chapterInfo.hasPage(this.pageIndex)) {
	                		sinkOnlineData();
	                	}
	                	else {
	                		/** Load page data. */
	                		if (!isChapterRequested(this.toDisplayChapterId)) {
	                			showLoadingProgress();
	                			this.loadState = ReaderLoadState.EWaitingData;
	                			fetchChapterDataOnline(this.toDisplayChapterId, this.pageIndex, this.offsetIndex, false);
	                    	}
	                		else {
	                    		showLoadingProgress();
	                    		this.loadState = ReaderLoadState.EWaitingData;
	                    	}
	                	}
	            	}
	            }
	        	else {
	        		Logger.error(logTag, "BookReader.previousPage() error called");
	        	}
	        	atEnd = reachedStart;
	    	}
	    }
	}

	/**
	 * The page's long-press handler decides whether selection starts, and only then is the note,
	 * share and copy menu shown at the touch point. Returns whether selection mode is on.
	 */
	boolean handleLongPress(MotionEvent event) {
		textSelecting = this.currentPage != null && this.currentPage.getLongPressHandler() != null
				&& this.currentPage.getLongPressHandler().onLongPress(event);
		if (textSelecting) {
			// The selection's menu: note, share and copy reach chapterLoaderTask with the selection made then.
			ShareToolBar menu = (ShareToolBar) LayoutInflater.from(this).inflate(R.layout.share_tool_bar, null);
			menu.setListener((ShareActionListener) chapterLoaderTask);
			menu.applyTextColor();
			notePopup = new NoteMenuPopup(menu);
			notePopup.showAtLocation(contentDisplayView, Gravity.TOP | Gravity.LEFT, (int) event.getX(), (int) event.getY());
		}
		return textSelecting;
	}

	//获取本地章节装载信息
	final void loadLocalChapter() {

		// Brings toDisplayChapterId onto the screen for a local book. If a neighbour cache holds
		// it, the caches rotate; otherwise the chapter is loaded with type 100 and shown when
		// updateOfflineChapterInfo receives it. Without a chapter on screen it only reports.
		if (this.chapterInfo2 == null) {
			String appErrCode = String.valueOf(AppConstants.moduleCode)
                    + (AppConstants.errorBase + 1);
			String errorLocation = "BookReader.getLocalChapterInfo() entered: mDisplayedPageRsp"
				+ chapterInfo2;
			ErrorReporter.getInstance().report(appContext, new ErrorInfo("Service", appErrCode), errorLocation);
		}
		else {
			showLoadingProgress();
			if (prevChapterCache != null && prevChapterCache.getChapterId() != null
					&& prevChapterCache.getChapterId().equals(this.toDisplayChapterId)) {
				// The far-side cache is released and moved into the emptied slot, and the chapter
				// that was on screen becomes the cache on the side the user left.
				if (nextChapterCache != null) {
					nextChapterCache.release();
				}
				ChapterInfo2Rsp chapterInfo2Temp = nextChapterCache;
				nextChapterCache = chapterInfo2;
				chapterInfo = prevChapterCache;
				prevChapterCache = chapterInfo2Temp;
				updatePageState();
	        }
	        else if (nextChapterCache != null && nextChapterCache.getChapterId() != null
	        		&& nextChapterCache.getChapterId().equals(this.toDisplayChapterId)) {
	        	if (prevChapterCache != null) {
	        		prevChapterCache.release();
	        	}
	        	ChapterInfo2Rsp chapterInfo2Temp = prevChapterCache;
	        	prevChapterCache = chapterInfo2;
	    		chapterInfo = nextChapterCache;
	    		nextChapterCache = chapterInfo2Temp;
	        	updatePageState();
	        }
	        else {
	        	/** Load chapter data without displaying. */
	    		dataRequestChapterIds.add(this.toDisplayChapterId);
	    		this.loadState = ReaderLoadState.EWaitingData;
	    		chapterLoader.loadChapter(this.toDisplayChapterId, 100);
	    		// Loading an uncached chapter counts one chapter forward; updateOfflineChapterInfo
	    		// later sets the number from the chapter's own index.
	    		this.currentChapterNum++;
	    		String errCode = String.valueOf(AppConstants.moduleCode)
	    				+ (AppConstants.errorBase + 14);
	    		String errLocation = "BookReader.getLocalChapterInfo() enterd: mToDisplayChapterID = "
	    			+ this.toDisplayChapterId;
	    		ErrorReporter.getInstance().report(appContext, new ErrorInfo("Service", errCode), errLocation);
	        }
		}
	}

	//检查存储空间
    public final void checkFreeStorage() {
        long freeSize = StorageUtils.isPhoneStorage() ? 5 * 1024 * 1024L : 20 * 1024 * 1024L;
        if ((this.uiHandler != null)
                && (StorageUtils.getFreeSpace() < freeSize))
            this.uiHandler.post(new StorageCheckTask(this));
    }

    /** Add bookmark at the current location. */
	private void addSystemBookmark(boolean isDelayed) {
		// Records the position as a system bookmark: to the server when online and logged in,
		// queued for later only when isDelayed, and always on the local shelf. The result intent
		// carries the position back to the caller.
		if (!bookmarkAllowed || chapterInfo2 == null || currentPage == null){
			return;
		}
		/** Add system bookmark */
		String bookMarkText = currentPage.getSummary();
		if (bookMarkText == null) {
			bookMarkText = "";
		} else {
			bookMarkText = bookMarkText.trim();
		}
		int bookmarkOffset = getCurrentOffset();
		String chapterId = chapterInfo2.getChapterId();
		String chapterName = chapterInfo2.getChapterName();
		if (chapterId == null) {
			return;
		}
		/** Send request for saving bookmark */
		Bundle bundle = new Bundle();
		bundle.putString("contentID", contentId);
		bundle.putString("chapterID", chapterId);
		bundle.putInt("position", bookmarkOffset);
		bundle.putInt("isResponse", 0);
		AddSystemBookmarkPresenter bookMarkPres = new AddSystemBookmarkPresenter(requestResultHandler);
		if (NetworkManager.getInstance().isConnected() && LoginModel.isAuthenticated()) {
			Logger.debug(logTag, "AddSystemBookmarkPresenter.sendRequest()");
			bookMarkPres.sendRequest(bundle);
		} else if (isDelayed){
			Logger.debug(logTag, "AddSystemBookmarkPresenter.sendDelayedRequest()");
			bookMarkPres.sendDelayedRequest(bundle);
		}

		/** Save on the local client */
		BookshelfManager.getInstance(this).saveBookmark(1, contentId, chapterId, chapterName, bookmarkOffset, bookMarkText);
		Intent intent = (Intent)getIntent().clone();
		intent.putExtra("CHAPTER_ID_TAG", chapterId);
		intent.putExtra("CHAPTER_NAME_TAG", chapterName);
		intent.putExtra("CHAPTER_NUM_TAG", bookmarkOffset);
		// A clone of the launch intent, so the activity's own intent keeps its extras.
		setResult(RESULT_OK, intent);
	}

	/** Adds the online book at the current location to the bookshelf. */
	void addToBookShelf(boolean syncPosition) {
		// Online books only. Logged-in users also sync the position, with syncPosition passed on.
		// A book already on the shelf has its position updated; otherwise a new shelf item is
		// inserted with cover, author and position.
		Logger.info("xr", "[BookReader] addToBookShelf 1");
		if (chapterInfo2 != null && currentPage != null) {
			String summary = currentPage.getSummary();
			String bookMarkText = summary == null ? "" : summary.trim();
			int bookmarkOffset = getCurrentOffset();
			String chapterId = chapterInfo2.getChapterId();
			String chapterName = chapterInfo2.getChapterName();
			if (chapterId != null && bookSource == BookSourceType.ONLINE) {
				if (NetworkManager.getInstance().isConnected() && LoginModel.isAuthenticated()) {
					new BookShelfSyncer(getApplicationContext()).sync(contentId, bookmarkOffset, chapterId, syncPosition);
				}
				BookMarkDbManager shelfDb = BookMarkDbManager.getInstance();
				Logger.info("xr", "[BookReader] addToBookShelf 2");
				if (shelfDb.contains(contentId)) {
					BookshelfManager.getInstance(this).saveBookmark(1, contentId, chapterId, chapterName, bookmarkOffset, bookMarkText);
				} else {
					BookMarkItem item = new BookMarkItem();
					item.contentId = contentId;
					item.contentName = bookName;
					item.contentType = "1";
					item.authorName = authorName;
					item.coverUrl = bigLogoUrl;
					item.smallCoverUrl = smallLogoUrl;
					item.readProgress = bookMarkText;
					item.status = 1;
					item.chapterInfo.chapterId = chapterId;
					item.chapterInfo.chapterName = chapterName;
					item.chapterInfo.position = bookmarkOffset;
					shelfDb.insert(item);
				}
				toolsBar.titleBar.refreshBookmark();
				// The content id is added to bookNoteList, the list that the favourites branches
				// of handleResult also fill, and the top bar refreshes.
				if (bookNoteList != null) {
					bookNoteList.add(contentId);
				}
				updateTopBar();
			}
		}
	}

    /**
     * 保存阅读的进度
     */
    final void saveReadProgress() {
        // Saves the position locally for local books and for online books with a download record.
        // Nothing is saved before the first page (bookmarkAllowed) or without a chapter and a
        // page; errors are only printed.
        if ((!this.bookmarkAllowed) || (this.chapterInfo2 == null)
                || (this.currentPage == null)) {
            return;
        }
        int offset = 0;
        String strText = "";

        strText = this.currentPage.getText();

        if (strText == null) {
            strText = "";
        }
        strText = strText.trim();

        offset = getCurrentOffset();
        String chapterId = this.chapterInfo2.getChapterId();
        String chapterName = this.chapterInfo2.getChapterName();

        try {
            if (this.bookSource != BookSourceType.ONLINE || hasLocalContent(contentId)) {
                BookshelfManager.getInstance(getApplicationContext()).saveBookmark(1, contentId,
                        chapterId, chapterName, offset, strText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地是否有该书内容：有下载路径，或者有分册记录且当前不是分册阅读
     */
    private boolean hasLocalContent(String key) {
        try {
            BookRecord localBook = DownloadDb.getInstance().findByContentId(key);
            if (localBook != null) {
                if (!StringUtils.isEmpty(localBook.filePath)
                        || localBook.fascicleList.size() > 0 && this.bookVersion == null) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新目录界面的阅读信息.
     */
    final void updateChapterListInfo() {

        // Hands the reader's state to the chapter list as Intent extras, and is skipped while the
        // list's dialog is open. The temp values are added only with a network, and CHAPTER_ID_TAG
        // is overwritten by the chapter on screen when there is one.
        boolean isOpen = false;
        if (!(chapterListView == null)) {
            isOpen = chapterListView.isDialogShowing();
        }

        if (chapterListView != null && !isOpen) {

            Intent intent = new Intent();
            intent.putExtra("CONTENT_ID_TAG", this.contentId);
            intent.putExtra("BOOK_NAME_TAG", this.bookName);
            intent.putExtra("CONTENT_TYPE_TAG", "1");
            intent.putExtra("DOWNLOAD_FLAG", this.downloadFlag);
            intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
            intent.putExtra("COME_FROM_OFFLINE", this.comeFromOffline);
            intent.putExtra("CHARGE_MODE_TAG", chargeMode);
            intent.putExtra("CURRENT_CHAPTER_NUM_TAG", this.currentChapterNum);
            intent.putExtra("CHAPTER_ID_TAG", this.chapterId);

            intent.putExtra("PAGE_ID_TAG", pageId);
            intent.putExtra("BLOCK_ID_TAG", blockId);

            intent.putExtra("AUTHOR_NAME_TAG", authorName);
            intent.putExtra("isonline", this.bookSource == BookSourceType.ONLINE);
            intent.putExtra("isFinished", isChapterFree);

            // 如果不是online的，则是offline，带着chargemode
            if (this.bookSource != BookSourceType.ONLINE) {
                intent.putExtra("CHARGEMODE", chargeMode);
            }

            intent.putExtra("FASCICLE_ID_TAG", this.bookVersion);
            if (this.chapterInfo2 != null) {
                intent.putExtra("ORDER_NUM", this.chapterInfo2.chapterOrder);

                int offset = this.getCurrentOffset();
                String strChapterId = chapterInfo2.getChapterId();
                String strName = chapterInfo2.getChapterName();
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    intent.putExtra("tempChapterID", strChapterId);
                    intent.putExtra("tempChaterName", strName);
                    intent.putExtra("tempOffset", offset);
                }
                intent.putExtra("CHAPTER_ID_TAG", strChapterId);

            }
            this.chapterListView.loadIntentData(intent);
        }
    }

    /**
     * 进入章节订购信息界面
     */
    private void gotoChapterProductInfo() {
        // Opens the purchase screen once, with request code 10, guarded by isPriceMatched;
        // onActivityResult handles its answer. Offline with nothing on screen, the reader finishes
        // instead.
        Logger.debug(logTag, "BookReader.gotoChapterProductInfo() entered");
        try {
            // contentProductInfo may be null; the exception is caught and the old values stay.
            productId = contentProductInfo.getProductId();
            chargeMode = contentProductInfo.getChargeMode();
            catalogId = contentProductInfo.getCatalogId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            if (!isPriceMatched) {
                isPriceMatched = true;
                finishedFlag = false;
                Intent intent = new Intent(this, ChapterProductRichInfo.class);
                intent.putExtra("CONTENT_ID_TAG", contentId);
                intent.putExtra("CHAPTER_ID_TAG", toDisplayChapterId);
                intent.putExtra("CONTENT_TYPE_TAG", "1");
                intent.putExtra("REQUEST_TAG", 14);
                intent.putExtra("BOOKNAME_TAG", bookName);
                intent.putExtra("CHAPTER_FETCHREMAINING_TAG", readMode);
                intent.putExtra("PAGE_ID_TAG", pageId);
                intent.putExtra("BLOCK_ID_TAG", blockId);
                intent.putExtra("CONTENT_PRODUCT_INFO", contentProductInfo);
                intent.putExtra("CHARGEMODE", chargeMode);
                intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
                startActivityForResult(intent, 10);
                hideLoading();
            }
        } else if (chapterInfo2 == null) {
            finish();
        }
    }

    /**
     * 显示等待对话框
     */
    static void showProgressDialog(BookReader reader) {
        // Created on first use with a flag that depends on whether the toolbar is hidden; later
        // calls only show it. Nothing happens once the reader is stopped.
        if (!reader.isReaderStopped()) {
            if (reader.progressDialog == null) {
                if (reader.toolsBar != null && reader.toolsBar.isHidden()) {
                    reader.progressDialog = ErrorDialog.createDialog(reader,
                            reader.getString(R.string.boutique_reserve_progress_info), true, false);
                } else {
                    reader.progressDialog = ErrorDialog.createDialog(reader,
                            reader.getString(R.string.boutique_reserve_progress_info), true, true);
                }
            } else {
                reader.progressDialog.show();
            }
        }
    }

    /**
     * 消除各种Dialog等操作
     */
    final void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The loading dialog's progress is hidden but the dialog itself is left in place.
        if (loadingDialog != null) {
            if (loadingDialog.isProgressShowing()) {
                loadingDialog.hideProgress();
            }
        }
    }

    /**
     * 隐藏flipAnimationLayout布局
     */
    final void hideFlipLayout() {
        // Runs once per reader: hides the opening animation, sets bookLoading and updates the
        // chapter list. The bookmark indicator updates too, unless bookmarks are still expected
        // from the network, in which case handleResult case 68 updates it.
        if ((flipAnimationLayout != null) && !bookLoading) {
            flipAnimationLayout.setAnimationFinished(true);
            flipAnimationLayout.setVisibility(View.GONE);
            bookLoading = true;
            updateChapterListInfo();

            if (bookmarksLoaded == false && NetworkManager.getInstance().isNetworkAvailable()) {
                // wait
            } else {
                updateBookmarkState();
            }
        }
    }

    /**
     * 显示下一个ChapterData
     * @return boolean 是否已经将ChapterData显示完毕
     */
    final boolean showNextChapter() {
        // Opens the next chapter at page 0 and offset 0, or handles the end of the book. True is
        // returned only when a local book reaches its end; an online book at its end shows the
        // toast but returns false.
        boolean reachEnd = false;
        if (chapterInfo2 != null) {
            String nextChapterId = chapterInfo2.getNextChapterId();
            if (nextChapterId == null) {
                if (bookSource == BookSourceType.ONLINE) {
                    showToast(getString(R.string.bookreader_reach_end));
                } else if (bookSource != BookSourceType.LOCAL_FASCICLE) {
                    hideLoading();

                    // For a preset book the end is shown through the preset-book dialog or a toast
                    // instead of the usual end toast.
                    if (isPresetBook) {
                        BookRecord temp = DownloadDb.getInstance().findByContentId(contentId);

                        //预置彩信书阅读到尽头，弹框点击提示
                        if (null != temp && temp.extraInfo.contains("isPreSetBook=1")) {
                            PresetBookDialog.newInstance(temp).showDialog(getSupportFragmentManager(), "preset");
                        } else {
                            Toast.makeText(this, R.string.preset_book_full_downloaded, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showToast(getString(R.string.bookreader_reach_end));
                    }
                    reachEnd = true;
                } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    // 如果网络不通
                    hideLoading();
                    showToast(getString(R.string.bookreader_fascile_reach_end));
                    reachEnd = true;
                } else if (chapterInfo2 != null && chapterInfo2.getChapterId() != null) {
                    //如果是分册书，请求下一个分册
                    showLoadingProgress();
                    // Online, a fascicle book at its last chapter asks for the next fascicle, with
                    // the reply going to chapterHandler.
                    NextFasciclePresenter presenter = new NextFasciclePresenter(this.chapterHandler);
                    Bundle dataBundle = new Bundle();

                    dataBundle.putString("contentId", contentId);
                    dataBundle.putString("chapterId", chapterInfo2.getChapterId());
                    presenter.chapterInfo = chapterInfo2;
                    presenter.sendRequest(dataBundle);
                }
            } else {
                showLoadingProgress();
                toDisplayChapterId = nextChapterId;
                pageIndex = 0;
                //每章都是从第一页开始
                offsetIndex = 0;

                pageDirection = 1;

                // A prefetched chapter with another id is dropped.
                if (prefetchedNextChapter != null) {
                    // 当进入下章时请求缓存的下章中的内容无效
                    if (!toDisplayChapterId.equalsIgnoreCase(prefetchedNextChapter.getChapterId())) {
                        prefetchedNextChapter = null;
                    }
                }

                if (bookSource != BookSourceType.ONLINE) {
                    if (!dataRequestChapterIds.contains(toDisplayChapterId)) {
                        loadLocalChapter();
                    }
                } else if (prefetchedNextChapter != null && prefetchedNextChapter.getPage(pageIndex) != null) {
                    // A prefetched next chapter holding page 0 is composed without a request.
                    // Otherwise the chapter is fetched unless already requested, with its
                    // remaining pages only when nothing was prefetched.
                    chapterInfo = prefetchedNextChapter;
                    prefetchedNextChapter = null;
                    sinkOnlineData();
                } else if (!isChapterRequested(toDisplayChapterId)) {
                    loadState = ReaderLoadState.EWaitingData;
                    boolean bFetchRemain = true;
                    if (prefetchedNextChapter != null) {
                        bFetchRemain = false;
                    }
                    fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex,
                            bFetchRemain);
                } else {
                    loadState = ReaderLoadState.EWaitingData;
                }
            }
        }
        return reachEnd;
    }

    /**
     * 显示前一个ChapterData
     * @return boolean 是否已经将ChapterData显示完毕
     */
    final boolean showPreviousChapter() {
        // Opens the previous chapter at its last page when pageIndex is -1 (set by
        // turnToPreviousPage) or at page 0 when it is 0. Without a previous chapter, the cover
        // shows when allowed; otherwise the start is reported and true returned.
        boolean bFetchRemain = true;
        boolean reachHead = false;
        if (chapterInfo2 != null && chapterInfo2.getPrevChapterId() != null) {
            showLoadingProgress();
            toDisplayChapterId = chapterInfo2.getPrevChapterId();

            // productId follows the chapter on screen.
            if (chapterInfo2.getProductId() != null) {
                productId = chapterInfo2.getProductId();
            }

            if (bookSource != BookSourceType.ONLINE) {
                if (!dataRequestChapterIds.contains(toDisplayChapterId)) {
                    pageIndex = 0;
                    loadLocalChapter();
                }
            } else if (prefetchedPrevChapter != null && toDisplayChapterId != null
                    && toDisplayChapterId.equals(prefetchedPrevChapter.getChapterId())) {
                // Example: a prefetched previous chapter of 6 pages with pageIndex -1 opens at
                // page 5 from its end, and the remaining pages are not requested.
                if (pageIndex == -1) {
                    pageIndex = prefetchedPrevChapter.getPageCount() - 1;
                    offsetIndex = -1;
                    pageDirection = 2;
                    bFetchRemain = false;
                } else if (pageIndex == 0) {
                    pageDirection = 1;
                }
                if (prefetchedPrevChapter.hasPage(pageIndex)) {
                    chapterInfo = prefetchedPrevChapter;
                    prefetchedPrevChapter = null;

                    sinkOnlineData();
                } else {
                    loadState = ReaderLoadState.EWaitingData;
                    fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex,
                            bFetchRemain);
                }
            } else if (!isChapterRequested(toDisplayChapterId)) {
                // The same positions are used for a request; -1 stays for sinkOnlineData to
                // resolve once the reply arrives.
                if (pageIndex == -1) {
                    pageIndex = -1;
                    offsetIndex = -1;
                    pageDirection = 2;
                    bFetchRemain = false;
                } else if (pageIndex == 0) {
                    pageIndex = 0;
                    offsetIndex = 0;
                    pageDirection = 1;
                }
                showLoadingProgress();
                loadState = ReaderLoadState.EWaitingData;
                fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex,
                        bFetchRemain);
            } else {
                loadState = ReaderLoadState.EWaitingData;
            }
        } else {
            CoverPage coverPage;
            // At the first chapter a cover page is offered only in highlight mode with a large cover
            // and only when the current page is not already a cover. If none can be built,
            // hasLargeCover is switched off.
            if (isHighlightMode && null != currentPage && hasLargeCover
                    && !(currentPage instanceof CoverPage) && CoverPageProvider.getInstance() != null) {
                coverPage = CoverPageProvider.getInstance().getCoverPage(
                        getCoverImagePath(), chapterInfo2.getNextChapterId());
                if (coverPage == null) {
                    hasLargeCover = false;
                }
            } else {
                coverPage = null;
            }
            if (null != coverPage) {

                hideLoading();
                currentPage = coverPage;
                toDisplayChapterId = null;
                // The cover replaces the composed pages: the adapter resets and the flip caches
                // empty before it is drawn.
                if (null != chapterAdapter) {
                    chapterAdapter.reset();
                }
                if (null != pageFlipWidget) {
                    PageFlipWidget.releaseCache();
                }
                if (null != PageFlipManager.getInstance()) {
                    PageFlipManager.getInstance().clear();
                }
                if (null != chapterListView)
                    chapterListView.setCurrentChapter(chapterInfo2.getChapterId());

                refreshPageView();
            } else {
                hideLoading();
                if (bookSource != BookSourceType.LOCAL_FASCICLE) {
                    showToast(getString(R.string.bookreader_reach_head));
                } else {
                    showToast(getString(R.string.bookreader_fascicle_reach_head));
                }
                reachHead = true;
            }
        }
        return reachHead;
    }

    /**
     * The start of the shown page's entry, or 0 without one; bookmarks and progress store this
     * value.
     */
    final int getCurrentOffset() {
        int offset = 0;
        if (currentPage != null) {
            if (currentPage.getPageEntry() != null) {
                offset = currentPage.getPageEntry().getStart();
            }
        }
        return offset;
    }

    /** 根据屏幕尺寸设定合适的页面翻页区域 */
    final void initPageRects() {
        // Divides the screen into tap areas. Example on 720 x 1280: the previous-page areas span x
        // 0 to 240 with y 0 to 213 and 1066 to 1280, the next-page areas span x 479 to 720 at the
        // same heights, and contentRect is (240, 213, 479, 1066).
        float LEFTRATIO = 0.167f;
        float RIGHTRATIO = 0.833f;
        // 左侧区域
        Rect prevTopRect = new Rect(0, 0, (int) (screenWidth * LEFTRATIO * 2),
                (int) (screenHeight * LEFTRATIO));
        Rect prevBottomRect = new Rect(0, (int) (screenHeight * RIGHTRATIO),
                (int) (screenWidth * LEFTRATIO * 2), screenHeight);
        // 右侧区域
        Rect nextTopRect = new Rect((int) (screenWidth * 0.666f), 0, screenWidth,
                (int) (screenHeight * LEFTRATIO));
        Rect nextBottomRect = new Rect((int) (screenWidth * 0.666f),
                (int) (screenHeight * RIGHTRATIO), screenWidth, screenHeight);

        if (pageFlipWidget != null) {
            pageFlipWidget.setScreenSize(screenWidth, screenHeight);
            pageFlipWidget.setTouchAreas(prevTopRect, prevBottomRect, nextTopRect, nextBottomRect);
        }
        // 内容显示区域
        contentRect = new Rect(prevTopRect.right, prevTopRect.bottom, nextTopRect.left,
                nextBottomRect.top);
        // 更新菜单栏尺寸
        if (toolsBar != null)
            toolsBar.updateContentRects(screenWidth, screenHeight);
    }

    /**
     * 返回当前实例
     * @return BookReader 实例
     */
    public static BookReader getInstance()
    {
        return instance;
    }

    /**
     * Shows the spinner unless it already shows or the reader is stopped.
     */
    public final void showLoadingProgress() {
        if (!loadingDialog.isProgressShowing() && !isReaderStopped()) {
            loadingDialog.showProgress();
        }
    }

    /**
     * Case-insensitive check; chapterId must not be null.
     */
    private boolean isChapterRequested(String chapterId) {
        Iterator requestIter = dataRequestChapterIds.iterator();
        while (requestIter.hasNext()) {
            if (chapterId.equalsIgnoreCase((String) requestIter.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks through a subscription request (tag 9, fetch flag "1") for the pages of chapterId from
     * pageOrder on. toDisplayChapterId is queued in pendingBookmarks for the reply to pop.
     */
    private void requestRemainingPages(String chapterId, int pageOrder) {
        Logger.debug(logTag, "BookReader.doAutoSubscribe(), fetch remaining pages, "
                + "requestChapterId=" + chapterId
                + ", pageIndex=" + pageOrder);
        pendingBookmarks.add(toDisplayChapterId);
        dispatchPresenterRequest(9,
                "1", productId, contentId, chapterId, null, null, pageOrder, 0, null, null);

        String errorCode = String.valueOf(AppConstants.ERROR_PREFIX)
                + (AppConstants.ERROR_BASE + 23);
        String errorInfo = "BookReader.doAutoSubscribe() entered: requestChapterId="
                + chapterId + ", pageIndex=" + pageOrder;

        ErrorReporter.getInstance().report(this.appContext,
                new ErrorInfo("Service", errorCode), errorInfo);
    }

    /**
     * Requests a fascicle's first page through subscription. The fascicle id stands in for a
     * chapter id in pendingBookmarks and toDisplayChapterId, so the reply for it is accepted.
     */
    final void fetchFascicleDataOnline() {
        dispatchPresenterRequest(9,
                "1", productId, contentId, null, bookVersion, catalogId2, 0, 0, null, null);
        pendingBookmarks.add(bookVersion);

        this.toDisplayChapterId = this.bookVersion;
        this.pageIndex = 0;
        this.offsetIndex = 0;
        Logger.debug(logTag, "BookReader.fetchFascicleDataOnline(), request subcribeContent2 , "
                + "mProductID=" + productId + ", mContentID=" + contentId
                + ", mFascicleID=" + bookVersion);
        String errorCode = String.valueOf(AppConstants.ERROR_PREFIX)
                + (AppConstants.ERROR_BASE + 9);
        String errorInfo = "BookReader.fetchFascicleDataOnline(), request subcribeContent2 , "
                + "mProductID=" + productId + ", mContentID=" + contentId + ", mFascicleID="
                + bookVersion;

        ErrorReporter.getInstance().report(this,
                new ErrorInfo("Service", errorCode),
                errorInfo);

    }

    /**
     * 关闭翻页效果.
     */
    public final void disableAutoFlip() {
        // Turns flipping off on both the widget and the display view.
        flipEnabled = false;
        if (pageFlipWidget != null) {
            pageFlipWidget.setFlipEnabled(false);
        }
        if (contentDisplayView != null) {
            contentDisplayView.setFlipEnabled(flipEnabled);
        }
    }

    /**
     * 退出阅读界面
     */
    public final void closeReader() {
        // Stops the local loader and finishes, then plays the shelf closing animation with the
        // cover and whether a page was ever shown.
        if (chapterLoader != null) {
            chapterLoader.stop();
        }
        this.finish();
        // The closing animation runs only when opened from the shelf and the shelf position is
        // known.
        if (fromBookshelf && bookshelfItemLocation != null) {
            Intent it = new Intent(this, BookOpenAnimation.class);
            it.putExtra("open_book_animation", false);
            it.putExtra("bookshelf_item_location", bookshelfItemLocation);
            it.putExtra("image_path", coverImagePath);
            it.putExtra("need_update_shelf_item", firstPageShown);
            startActivity(it);
        }
    }

    /**
     * Static entry that always asks for the remaining pages too.
     */
    static void fetchChapterWithRemaining(BookReader reader, String chapterId, int pageIndex, int offset) {
        reader.fetchChapterDataOnline(chapterId, pageIndex, offset, true);
    }

    /**
     * 请求联网模式下的章节数据.
     * @param chapterId 需要请求的章节ID
     * @param pageIndex 请求章节的起始Index
     * @param offset    偏移量
     * @param fetchRemaining  是否请求剩余页
     */
    private void fetchChapterDataOnline(String chapterId,
            int pageIndex,
            int offset,
            boolean fetchRemaining) {
        // Requests a chapter page from the server (tag 14). A blank id, or a queue already
        // cleared, is only reported. The id is queued before sending, so replies, which pop the
        // queue head, match requests in order.
        Logger.debug(logTag, "BookReader.fetchChapterDataOnLine() entered, chapterId=" + chapterId);

        if ((chapterId == null) || chapterId.trim().length() <= 0 || null == dataRequestChapterIds) {
            String errorCode = String.valueOf(AppConstants.ERROR_PREFIX)
                    + (AppConstants.ERROR_BASE + 10);
            String errorInfo = "BookReader.fetchChapterDataOnLine() entered: " + "chatperId="
                    + chapterId + "pageIndex=" + pageIndex + "offset=" + offset + "bFetchRemain="
                    + fetchRemaining;

            ErrorReporter.getInstance().report(this.appContext,
                    new ErrorInfo("Service", errorCode), errorInfo);
            return;
        }

        Logger.debug(logTag, "BookReader.fetchChapterDataOnLine() requesting data from server, "
                + "chapterID=" + chapterId
                + ", pageIndex=" + pageIndex
                + ", offset=" + offset);

        dataRequestChapterIds.add(chapterId);

        String strFetchRemaining = "0";
        if (fetchRemaining) {
            strFetchRemaining = "1";
        }

        // With isBackEnabled the download cache is tried first; a hit is processed at once and
        // pops the id just queued.
        if (isBackEnabled) {
            String contentId = this.contentId;
            Logger.debug(logTag, "zxc readChapterFromDownloadCache() contentId = " + contentId + " chapterId = " + chapterId);
            ChapterInfo2Rsp rsp = ChapterDownloadCache.readChapter("1", this.contentId, chapterId);
            boolean bOK = false;
            if (rsp != null) {
                Logger.debug(logTag, "zxc readChapterFromDownloadCache() success");
                processGetChapterInfo2Result("0", rsp);
                bOK = true;
            } else {
                Logger.debug(logTag, "zxc readChapterFromDownloadCache() failed");
            }
            if (!bOK) {
                // The argument order matches tag 14: fetch flag, catalog id (null here), content
                // id, chapter id, page, offset, page id and block id.
                dispatchPresenterRequest(14, strFetchRemaining, null, this.contentId, chapterId, pageIndex, offset, pageId, blockId);
            }
        } else {
            dispatchPresenterRequest(14, strFetchRemaining, null, this.contentId, chapterId, pageIndex, offset, pageId, blockId);
        }
    }

    /**
     * Tag 15 reads only the content id field, so params are not read.
     */
    static void requestBuyStatus(BookReader reader, Object[] params) {
        reader.dispatchPresenterRequest(15, params);
    }

    /**
     * Arguments are positional and cast per tag. A wrong type throws ClassCastException and too
     * few throw ArrayIndexOutOfBoundsException. Every presenter reports to requestResultHandler, and
     * tags not listed are silently ignored.
     */
    void dispatchPresenterRequest(int requestTag, Object... params) {
        AbsPresenter presenter;
        Bundle dataBundle = new Bundle();

        switch (requestTag) {
        case 1:
            presenter = new DownloadPresenter(requestResultHandler, HttpRequestType.DOWNLOAD_IMAGE_HTTP);
            dataBundle.putString("url", (String) params[0]);
            presenter.sendRequest(dataBundle);
            break;
        case 4:
            presenter = new AddBookmarkPresenter(requestResultHandler);
            dataBundle.putString("contentID", (String) params[0]);
            dataBundle.putString("chapterID", (String) params[1]);
            dataBundle.putInt("position", (Integer) params[2]);
            presenter.sendRequest(dataBundle);
            break;
        case 5:
            presenter = new AddSystemBookmarkPresenter(requestResultHandler);
            dataBundle.putString("contentID", (String) params[0]);
            dataBundle.putString("chapterID", (String) params[1]);
            dataBundle.putInt("position", (Integer) params[2]);
            dataBundle.putInt("isResponse", (Integer) params[3]);
            presenter.sendRequest(dataBundle);
            break;
        case 6:
            presenter = new GetAllAnnotationPresenter(requestResultHandler);
            dataBundle.putString("contentID", contentId);
            presenter.sendRequest(dataBundle);
            break;
        // Tag 9 reads params[0] to params[6] in the order the puts show; later entries are not
        // read.
        case 9:
            presenter = new SubscribeContentPresenter(requestResultHandler);
            dataBundle.putString("fetchRemaining", (String) params[0]);
            dataBundle.putString("productId", (String) params[1]);
            dataBundle.putString("contentId", (String) params[2]);
            dataBundle.putString("chapterId", (String) params[3]);
            dataBundle.putString("fascicleId", (String) params[4]);
            dataBundle.putString("catalogId", (String) params[5]);
            dataBundle.putInt("pageOrder", (Integer) params[6]);
            ((SubscribeContentPresenter) presenter).source =
                    SubscribeSource.BOOK_READER;
            presenter.sendRequest(dataBundle);
            break;
        // Tag 13 reads no params and always asks for the chapter after chapterInfo2, so
        // chapterInfo2 must be set.
        case 13:
            presenter = new ChapterClusterPresenter(requestResultHandler);
            dataBundle.putString("catalogId", null);
            dataBundle.putString("contentId", contentId);
            dataBundle.putString("chapterId", chapterInfo2.getNextChapterId());
            presenter.sendRequest(dataBundle);
            break;
        // Tag 14 reads eight params: fetch flag, catalog id, content id, chapter id, page order,
        // offset, page id and block id.
        case 14:
            Context context = getApplicationContext();
            presenter = new NetChapterDataPresenter(requestResultHandler);
            dataBundle.putString("fetchRemaining", (String) params[0]);
            dataBundle.putString("catalogID", (String) params[1]);
            dataBundle.putString("contentId", (String) params[2]);
            dataBundle.putString("chapterId", (String) params[3]);
            dataBundle.putInt("pageOrder", (Integer) params[4]);
            dataBundle.putInt("offset", (Integer) params[5]);
            dataBundle.putString("pageId", (String) params[6]);
            dataBundle.putString("blockId", (String) params[7]);
            presenter.sendRequest(dataBundle);
            break;
        case 15:
            presenter = new BuyStatusPresenter(requestResultHandler);
            dataBundle.putString("contentId", contentId);
            dataBundle.putInt("type", 1);
            dataBundle.putString("ticketCode", null);
            dataBundle.putString("verifyCode", null);
            dataBundle.putString("needSubVC", null);
            presenter.sendRequest(dataBundle);
            break;
        case 83:
            presenter = new OrderAnnotationPresenter(requestResultHandler);
            dataBundle.putString("contentID", contentId);
            presenter.sendRequest(dataBundle);
            break;
        default:
            break;
        }
    }

  /**
   * Handles a reply by request id. status is a numeric string, and 0 is success in every branch.
   * Chapter replies are matched to the head of the matching queue, and only the awaited chapter
   * moves the page.
   */
  public final void handleResult(final String status, final int requestID, Object presenter) {
      switch (requestID) {
      // resource download finished
      case 1:
      case 20: {
          Logger.debug(logTag, "zxc processGetResourcesResult()");
          String chapterOrBlockID = "";
          // For the requested cover this result is used once to set the audio cover, and the flag is
          // cleared. No page is redrawn, and no queued id is consumed.
          if(coverDownloadPending) {
              coverDownloadPending = false;
              ReaderAudioManager.getInstance(appContext).setCoverPath(bigLogoUrl);
          } else {
              // Ids come from historyChapters first and then bookmarkHistory; without one the
              // reply is dropped.
              if (historyChapters.size() > 0) {
                  chapterOrBlockID = (String) historyChapters.removeFirst();
              } else if (bookmarkHistory.size() > 0) {
                  chapterOrBlockID = (String) bookmarkHistory.removeFirst();
              }
              if (chapterOrBlockID == null || chapterOrBlockID.equals("")) {
                  Logger.error(logTag,"BookReader.processGetResourcesResult(), error url");
                  return;
              }
              if(currentPage != null && PageFlipManager.getInstance() != null 
                      && pageFlipWidget != null  && contentDisplayView!= null){
                  String cName = StorageUtils
                          .getCacheFileName(chapterOrBlockID);
                  // When no flip runs, the current page and the cached current page are redrawn if
                  // they use the resource; during a flip the current and next pages are.
                  if (pageFlipWidget != null && !pageFlipWidget.isFlipping()) {
                      if (currentPage.containsResource(cName)) {
                          contentDisplayView.display(PageFlipManager
                                  .getInstance().getPage(pagePosition));
                      }
                      PageContent next = (PageContent) PageFlipManager
                              .getInstance().getPage(PagePosition.CUR_PAGE).getContent();
                      if (next != null
                              && next.containsResource(cName))
                          contentDisplayView.showPage(PageFlipManager
                                  .getInstance().getPage(PagePosition.CUR_PAGE), next, true);
                  } else {
                      if (currentPage.containsResource(cName)) {
                          contentDisplayView.display(PageFlipManager
                                  .getInstance().getPage(PagePosition.CUR_PAGE));
                          contentDisplayView.refreshDisplay();
                      }
                      PageContent nextItem = (PageContent) PageFlipManager
                              .getInstance().getPage(PagePosition.NEXT_PAGE).getContent();
                      if (nextItem != null
                              && nextItem.containsResource(cName))
                          contentDisplayView.showPage(PageFlipManager
                                  .getInstance().getPage(PagePosition.NEXT_PAGE),
                                  nextItem, true);
                  }
              }
          }
        
      }
        break;

      // add bookmark
      case 4: {
          DescriptionResult resObj = (DescriptionResult) presenter;

          // Statuses for adding a bookmark: 0 succeeds, 3125 asks to overwrite, 3124 follows up,
          // 3109 is silent, 7071 and -1 offer a retry, and the rest show their message.
          switch (StringUtils.toInt(status, -1)) {
          case 0:
              this.hideLoading();
              showToast(getString(R.string.abstract_addbookmark_from_bs_successed));
              break;
          case 3125:
              this.hideLoading();
              ReaderAlertDialog dialog = new ReaderAlertDialog(
                      this, 0);
              dialog.setTitle(R.string.default_title_text)
                  .setMessage(R.string.abstract_addbookmark_overwrite)
                  .setPositiveButton(
                      R.string.button_confirm,
                      new DialogDismissListener(this,
                          dialog)).show();

              break;
          case 3124:
              // The bookmark id comes from addBookMarkRsp, read from resObj, and resObj is then
              // reset. Loading is not hidden here; it stays up while BookmarkPresenter runs its
              // follow-up request on requestResultHandler.
              if (resObj != null) {
                  addBookMarkRsp = new AddUserBookMarkRsp(resObj);
                  bookmarkId = addBookMarkRsp
                      .getBookmarkId();
                  resObj.reset();
              }
              com.obletec.bplusc.presenter.BookmarkPresenter presenter2 = new com.obletec.bplusc.presenter.BookmarkPresenter(
                  requestResultHandler);
              Bundle bundle = new Bundle();
              bundle.putString("bookmarkId", bookmarkId);
              presenter2.sendRequest(bundle);
              break;
          case 3109:
              this.hideLoading();
              break;
          case 7071:
          case -1:
              this.hideLoading();
              if (!ErrorDialog.isShowing(this)) {
                ErrorDialog dialog2 = new ErrorDialog(this);
                dialog2
                    .show(
                        status,
                        new LoginRetryListener(
                            this));
              }
              break;
          default:
              this.hideLoading();
              Toast.makeText(this,
                  ErrorMessages.getMessage(status),
                  Toast.LENGTH_SHORT).show();
              break;
          }
      }
      break;

      case 5:
          break;

      // add to favorites
      case 6: {
          hideLoading();
          // Favourites: on 0 the content id goes into bookNoteList, 2019 sends request 83, and
          // 7018 means the list is full. The top bar refreshes in every case.
          switch (StringUtils.toInt(status, -1)) {
          case -1:
          case 7071:
              if (!ErrorDialog.isShowing(this)) {
                  ErrorDialog errorDialog = new ErrorDialog(this);
                  errorDialog.show(status, new FavoriteRetryListener(this));
              }
              break;
          case 0:
              if (bookNoteList == null) {
                  bookNoteList = new ArrayList();
              }
              if (contentId != null && !bookNoteList.contains(contentId)) {
                  bookNoteList.add(contentId);
              }
              Toast.makeText(this,
                  getString(R.string.abstract_favoriate_toast) + getString(R.string.success),
                  Toast.LENGTH_SHORT).show();

              break;
          case 2019:
              dispatchPresenterRequest(83, new Object[0]);
              break;
          case 7018:
              ReaderAlertDialog dialog = new ReaderAlertDialog(this,
                      1);
              dialog.setTitle(R.string.abstract_favoriate_full)
                  .setPositiveButton(R.string.button_confirm,
                  new DialogDismissListener(this, dialog)).show();
              break;
          default:
              Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
              break;
          }

          updateTopBar();
      }
      break;

      // subscribe content
      case 8:
      case 82: {
          Logger
              .error(
                  logTag,
                  new StringBuilder(
                      "BookReader.processSubscribeContentResult() entered, status=")
                      .append(status)
                      .append(", mToDisplayChapterID=")
                      .append(toDisplayChapterId)
                      .append(
                          ", mSubscribeContentChapterIDLinkedList[0]=")
                      .append(
                          pendingBookmarks.isEmpty() ? null
                              : (String) pendingBookmarks
                                  .getFirst())
                      .append(", mReaderStatus=")
                      .append(loadState)
                      .append(", isFirstPageDisplayed=")
                      .append(
                          chapterInfo2 == null ? false
                              : true).toString());

          // The chapter id comes from the head of pendingBookmarks, or is the awaited chapter when
          // the queue is empty.
          String chapterId = pendingBookmarks.isEmpty() ? toDisplayChapterId
              : ((String) pendingBookmarks.removeFirst());

          this.hideLoading();

          switch (StringUtils.toInt(status, -1)) {
          // Success fetches the awaited chapter again, with its remaining pages.
          case 0:
          case 2022:

              finishedFlag = true;
              annotationQueue.clear();
              Toast.makeText(appContext,
                  getString(R.string.boutique_reserve_success),
                  Toast.LENGTH_SHORT).show();
              fetchChapterDataOnline(toDisplayChapterId,
                  pageIndex, offsetIndex, true);

              // Both 8 and 82 refetch the chapter on success. Only 82 also sets downloadAttribute to "1"
              // and starts downloadContent, in that order, so the download sees the new flag.
              if (82 == requestID) {
                  downloadAttribute = "1";
                  downloadContent();
              }

              break;
          case 2049:
              com.obletec.bplusc.reader.ui.DialogUtil.showDialog(
                  appContext,
                  BookReader.this.getString(R.string.consume_warning_title),
                  getString(R.string.server_response_2049));
              canFinishOnExit = false;
              finish();
              break;
          case 2053:
              // 2053 opens the purchase screen only for the awaited chapter.
              canFinishOnExit = false;
              if (chapterId != null
                  && chapterId
                      .equalsIgnoreCase(toDisplayChapterId)) {
                  isPriceMatched = false;
                gotoChapterProductInfo();
              }
              break;
          case -1:
          case 7071:
          case 9002:
          case 9003:
              if (!ErrorDialog.isShowing(this)) {
                  ErrorDialog dialog = new ErrorDialog(this);
                  dialog.show(status, new ResendErrorListener(
                          this, chapterId));
              }
              break;
          default:
              Toast.makeText(appContext,
                  getString(R.string.boutique_reserve_failed),
                  Toast.LENGTH_SHORT).show();
              canFinishOnExit = false;
              finish();
              break;
          }
      }
          break;
      
      // subscribe content with chapter info
      case 9:
      {
          Logger
              .error(
                  logTag,
                  new StringBuilder(
                      "BookReader.processSubscribeContent2Result() entered, status=")
                      .append(status)
                      .append(", mToDisplayChapterID=")
                      .append(toDisplayChapterId)
                      .append(
                          ", mSubscribeContentChapterIDLinkedList[0]=")
                      .append(
                          pendingBookmarks.isEmpty() ? null
                              : (String) pendingBookmarks
                                  .getFirst())
                      .append(", mReaderStatus=")
                      .append(loadState)
                      .append(", isFirstPageDisplayed=")
                      .append(
                          chapterInfo2 == null ? false
                              : true).toString());

          // Same matching as tags 8 and 82: the head of pendingBookmarks, else the awaited
          // chapter.
          String chapterId = pendingBookmarks.isEmpty() ? toDisplayChapterId
              : ((String) pendingBookmarks.removeFirst());
          String opCode = String.valueOf(AppConstants.appChannel)
              + (AppConstants.moduleCode + 27);
          String errorMessage = (new StringBuilder(
              "BookReader.processSubscribeContent2Result() entered, status=")
              .append(status)
              .append(", mToDisplayChapterID=")
              .append(toDisplayChapterId)
              .append(", mSubscribeContentChapterIDLinkedList[0]=")
              .append(
                  pendingBookmarks.isEmpty() ? null : (String) pendingBookmarks
                      .getFirst())
              .append(", mReaderStatus=")
              .append(loadState)
              .append(", isFirstPageDisplayed=")
              .append(
                  chapterInfo2 == null ? false : true).toString());

          ErrorInfo errorInfo = new ErrorInfo("Service",
              opCode);
          ErrorReporter.getInstance().report(appContext, errorInfo, errorMessage);

          switch (StringUtils.toInt(status, -1)) {
          case 0:
          case 2022:
          case 2017:
              ChapterInfo2Rsp chapterInfo2Rsp = (ChapterInfo2Rsp) presenter;

              // Statuses 0, 2022 and 2017 carry chapter data. It is shown only when this reply is
              // for the awaited chapter and the reader waits; otherwise it updates the chapter
              // objects already held.
              if (chapterId != null
                  && chapterId
                      .equalsIgnoreCase(toDisplayChapterId)
                  && loadState == ReaderLoadState.EWaitingData) {
                  if (chapterInfo2Rsp == null) {
                      this.hideLoading();
                      Toast.makeText(this,
                              getString(R.string.bookreader_format_error),
                              Toast.LENGTH_SHORT).show();
                      finish();
                      break;
                  }
                  // The success toast appears only on the first success with status 0.
                  if(!finishedFlag && status.equalsIgnoreCase("0")){
                      Toast.makeText(this,
                          getString(R.string.boutique_reserve_success),
                          Toast.LENGTH_SHORT).show();
                  }
                  finishedFlag = true;
                  chapterInfo = chapterInfo2Rsp;
                  toDisplayChapterId = chapterInfo.getChapterId();
                  sinkOnlineData();
              }else {
                  if(chapterInfo != null){
                      chapterInfo.updateFrom(chapterInfo2Rsp);
                  }
                  if(chapterInfo2 != null){
                      chapterInfo2.updateFrom(chapterInfo2Rsp);
                  }
              }
              break;
          case -1:
          case -2:
              if (loadState == ReaderLoadState.EWaitingData && chapterId != null && chapterId
                      .equalsIgnoreCase(toDisplayChapterId)) {
                  this.hideLoading();
                  Toast.makeText(this,
                      getString(R.string.network_error_hint),
                      Toast.LENGTH_SHORT).show();

                  if (chapterInfo2 == null) {
                      finish();
                  }
              }

              break;

          case 7071:
          case 9002:
          case 9003:
              if (!ErrorDialog.isShowing(this)) {
                  ErrorDialog dialog = new ErrorDialog(this);
                  dialog.show(status, new ResendErrorListener(
                          this, chapterId));
              }
              break;

          case 2049:
              if (chapterInfo2 == null
                  || (loadState == ReaderLoadState.EWaitingData && chapterId != null && chapterId
                      .equalsIgnoreCase(toDisplayChapterId))) {
                  com.obletec.bplusc.reader.ui.DialogUtil
                      .showDialog(
                          appContext,
                          BookReader.this
                              .getString(R.string.consume_warning_title),
                          getString(R.string.server_response_2049));
                  canFinishOnExit = false;
                  finish();
              }
              break;
          case 7187:
              this.hideLoading();

              LoginFailureDialogs.showWarningDialog(appContext);
              break;
          case 2053:
              if (chapterInfo2 == null
                  || (chapterId != null && chapterId
                      .equalsIgnoreCase(toDisplayChapterId))) {
                  isPriceMatched = false;
                gotoChapterProductInfo();
              }
              break;

          default:
              this.hideLoading();
              if (loadState == ReaderLoadState.EWaitingData
                  && chapterId != null
                  && chapterId.equalsIgnoreCase(toDisplayChapterId)) {
                  Toast.makeText(this,
                      getString(R.string.boutique_reserve_failed),
                      Toast.LENGTH_SHORT).show();
                  if (chapterInfo2 == null) {
                      canFinishOnExit = false;
                      finish();
                  }
              }
              break;
          }
          break;
      }
      // subscribe catalog
      case 11: {

          // Catalog subscription. On 0 a refresh is broadcast, the toast names the product for
          // catalogs "3" and "4" while the product screen exists, and the awaited chapter is
          // fetched again.
          String chapterId = pendingBookmarks.isEmpty() ? toDisplayChapterId
              : ((String) pendingBookmarks.removeFirst());
          Logger.error(logTag,
              "BookReader.processSubscribeCatalogResult() entered ,requestChapterID="
                  + chapterId + " ,mToDisplayChapterID="
                  + toDisplayChapterId + " ,mToDisplayPageIndex="
                  + pageIndex + " ,mCharacterOffset=" + offsetIndex);

          switch (StringUtils.toInt(status, -1)) {
          case -2:
              this.hideLoading();
              Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
              if (chapterInfo2 == null) {
                  finish();
              }
              break;
          case -1:
          case 7071:
          case 9002:
          case 9003:
              this.hideLoading();
              if (!ErrorDialog.isShowing(this)) {
                  ErrorDialog dialog = new ErrorDialog(this);
                  dialog.show(status, new ResendErrorListener(this, chapterId));
              }
              break;
          case 0:
              finishedFlag = true;
              annotationQueue.clear();
              sendBroadcast(new Intent("com.mirotra.client.BOUTIQUEMONTHDETAIL_NEW"));
              if (ChapterProductRichInfo.getInstance() != null
                  && ("3".equals(catalogId) || "4".equals(catalogId))) {
                  Toast.makeText(
                      this,
                      new StringBuilder(
                          getString(R.string.boutique_reserve_success1))
                          .append(
                              ChapterProductRichInfo
                                  .getInstance()
                                  .getProductName())
                          .append(
                              getString(R.string.boutique_reserve_success2))
                          .toString(), Toast.LENGTH_SHORT).show();
              } else {
                  Toast.makeText(this,
                      getString(R.string.boutique_reserve_success),
                      Toast.LENGTH_SHORT).show();
              }
              fetchChapterDataOnline(toDisplayChapterId,
                  pageIndex, offsetIndex, true);

              break;
          case 2027:
              this.hideLoading();
              Toast.makeText(
                  this,
                  getString(R.string.subscribe_catalog_limit_non_cm_user),
                  Toast.LENGTH_LONG).show();
              finish();
              break;
          case 2049:
              this.hideLoading();
              com.obletec.bplusc.reader.ui.DialogUtil.showDialog(
                  appContext,
                  BookReader.this
                      .getString(R.string.consume_warning_title),
                  getString(R.string.server_response_2049));
              finish();
              break;
          case 7086:
              this.hideLoading();
              Toast.makeText(this,
                  getString(R.string.subscribe_catalog_failed),
                  Toast.LENGTH_LONG).show();
              finish();
              break;
          default:
              this.hideLoading();
              Toast.makeText(this,
                  getString(R.string.boutique_reserve_failed),
                  Toast.LENGTH_SHORT).show();
              break;
          }
      }
          break;
      // reload chapter info
      case 13: {
          DescriptionResult resObj = (DescriptionResult) presenter;

          Logger
              .error(
                  logTag,
                  new StringBuilder(
                      "BookReader.processGetReloadChapterInfoResult() entered, status=")
                      .append(status)
                      .append(", mToDisplayChapterID=")
                      .append(toDisplayChapterId)
                      .append(
                          ", mDataRequestChapterIDLinkedList[0]=")
                      .append(
                          dataRequestChapterIds.isEmpty() ? null
                              : (String) dataRequestChapterIds
                                  .getFirst())
                      .append(", mReaderStatus=")
                      .append(loadState)
                      .append(", isFirstPageDisplayed=")
                      .append(
                          chapterInfo2 == null ? false
                              : true).toString());

          String requestChapterID = null;
          // Reload replies pop dataRequestChapterIds, where updatePageState queued the next
          // chapter.
          requestChapterID = dataRequestChapterIds.isEmpty() ? toDisplayChapterId
              : ((String) dataRequestChapterIds.removeFirst());

          switch (StringUtils.toInt(status, -1)) {
          case -1:
          case -2:
              if (loadState == ReaderLoadState.EWaitingData && requestChapterID != null &&
                  requestChapterID.equalsIgnoreCase(toDisplayChapterId)) {
                  this.hideLoading();
    
                  Toast.makeText(this, getString(R.string.network_error_hint),
                          Toast.LENGTH_SHORT).show();
    
                  if (chapterInfo2 == null) {
                      finish();
                  }
              } else {
                  String opCode = String.valueOf(AppConstants.appChannel) + AppConstants.moduleCode;
                  String logMessage = "BookReader.processGetReloadChapterInfoResult(), handle -1 or -2:" +
                      "requestChapterID="+ requestChapterID + " mToDisplayChapterID = " + toDisplayChapterId;
                  ErrorDetail errorDetail = new ErrorDetail ("GetReloadChapterInfo",
                          "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId", 
                          String.valueOf(-1) );
                  ErrorReporter.getInstance().report(appContext,
                          new ErrorInfo(null, opCode), errorDetail.toString(), logMessage );
              }

              break;
          case 0:
              
              ChapterInfo2Rsp reloadedChapterRsp = new ChapterInfoReloadPresenter(
                      resObj).parse();
              
              Logger
                .error(
                    logTag,
                    new StringBuilder(
                        "BookReader.processGetReloadChapterInfoResult(), handle 0: reloadedChapterInfo2Rsp.chapterId=")
                        .append(
                            reloadedChapterRsp == null ? null
                                : reloadedChapterRsp
                                    .getChapterId())
                        .append(
                            ", reloadedChapterRsp.prevChapterId=")
                        .append(
                            reloadedChapterRsp == null ? null
                                : reloadedChapterRsp
                                    .getPrevChapterId())
                        .toString());

              if (reloadedChapterRsp != null) {
                // A reloaded chapter is marked as not cached.
                reloadedChapterRsp.isCached = false;
              }

              if (reloadedChapterRsp == null) {

                  String opCode = String.valueOf(AppConstants.appChannel) + AppConstants.moduleCode;
                  String errorMessage = new StringBuilder(
                          "BookReader.processGetReloadChapterInfoResult(), handle 0: reloadedChapterInfo2Rsp.chapterId=")
                          .append(
                              reloadedChapterRsp == null ? null
                                  : reloadedChapterRsp
                                      .getChapterId())
                          .append(
                              ", reloadedChapterRsp.prevChapterId=")
                          .append(
                              reloadedChapterRsp == null ? null
                                  : reloadedChapterRsp
                                      .getPrevChapterId())
                          .toString();

                  ErrorInfo errorInfo = new ErrorInfo(
                          "Service", opCode);
                  ErrorReporter.getInstance().report(appContext, errorInfo, errorMessage);

                  Logger
                      .error(
                          logTag,
                          "BookReader.processGetReloadChapterInfoResult(), error parsing chapterinfo");
                  break;
              }

              // The reloaded chapter becomes the displayed chapterInfo only if it matches the
              // awaited id in EWaitingData. Otherwise it is kept as prefetchedNextChapter when
              // chapterInfo2 is null or the id equals chapterInfo2's next chapter id. Anything else
              // is only logged.
              if (reloadedChapterRsp.getChapterId()
              		.equalsIgnoreCase(toDisplayChapterId) && loadState == ReaderLoadState.EWaitingData) {
                  chapterInfo = reloadedChapterRsp;
                  annotationQueue.add(chapterInfo.getChapterId());
                  sinkOnlineData();
              }  
              else if (chapterInfo2 == null
                  || reloadedChapterRsp.getChapterId()
                      .equalsIgnoreCase(
                          chapterInfo2.getNextChapterId())) {
                  prefetchedNextChapter = reloadedChapterRsp;
                  annotationQueue.add(prefetchedNextChapter.getChapterId());
              } else {
                 Logger
                      .error(
                          logTag,
                          "BookReader.processGetReloadChapterInfoResult(), error request condition");
              }

              break;

          case 7071:
              if (!ErrorDialog.isShowing(this)) {

                  ErrorDialog dialog = new ErrorDialog(this);
                  dialog.show(status, new ResendErrorListener(this,
                          requestChapterID));

                  String opCode = String.valueOf(AppConstants.appChannel) + AppConstants.moduleCode;
                  String logMessage = "BookReader.processGetReloadChapterInfoResult(), handle 7071:" +
                      "requestChapterID="+ requestChapterID + " mToDisplayChapterID = " + toDisplayChapterId;
                  ErrorDetail errorDetail = new ErrorDetail ("GetReloadChapterInfo",
                          "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId", 
                          String.valueOf(7071) );
                  ErrorReporter.getInstance().report(appContext, new ErrorInfo(
                          null, opCode), errorDetail.toString(), logMessage );
              }
              break;

          default:
              this.hideLoading();
              if (loadState == ReaderLoadState.EWaitingData && requestChapterID != null &&
                  requestChapterID.equalsIgnoreCase(toDisplayChapterId)) {
                  Toast.makeText(this,
                      ErrorMessages.getMessage(status),
                      Toast.LENGTH_SHORT).show();
              } 
              break;
          }
      }
          break;

      case 14:
          processGetChapterInfo2Result(status, presenter);
          break;

      // month ticket
      case 15:
          {
              // Month ticket: 0 confirms the submission, and 7107 opens a purchase dialog with the
              // book name in place of "$".
              DescriptionResult resObj = (DescriptionResult) presenter;
              hideLoading();
              switch (StringUtils.toInt(status, -1)) {
              case 0:
                  MonthTicketPresenter.init();
                  readerHelper = MonthTicketPresenter.parseSubmitResult(resObj);

                  if (resObj != null && readerHelper != null) {
                      Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
                  } else {
                      Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                  }
                  break; 
              case 7107:
                  try {                      
                      MonthTicketPresenter.init();
                      readerHelper = MonthTicketPresenter.parseTicketInfo(resObj);

                      if (resObj != null && readerHelper != null) {
                          bookId = readerHelper.getBookId();
                          chapterId2 = readerHelper.getChapterId();
                          NeedBuyMonthTicketDialog dialog = new NeedBuyMonthTicketDialog(this);
                          dialog.setListener(new MonthTicketListener(this, dialog));
                          dialog.setTipsText(getString(R.string.need_buy_month_ticket).replace("$", bookName));
                          dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                          dialog.show();
                      } else {
                          Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                      }
                  } catch (Exception e) {
                      hideLoading();
                      e.printStackTrace();
                  }
                  break;
             case 7187:
                 LoginFailureDialogs.showWarningDialog(appContext);
                 break;
              default :
                  Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_LONG).show();
              }
          }
          break;

      // delete bookmark
      case 38:
          // Deleting a bookmark only reports success or the error message.
          this.hideLoading();

          switch (StringUtils.toInt(status, -1)) {
          case 0:
              Toast.makeText(this,
                  getString(R.string.delete_bookmark_sucess),
                  Toast.LENGTH_SHORT).show();
              break;
          default:
              Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
              break;
          }
          break;

      // content bookmarks loaded
      case 68: {
          DescriptionResult resObj = (DescriptionResult) presenter;
          // On 0 the server bookmarks merge into the local list once. If the local list already
          // had entries, it is trimmed to maxBookmarks. Example: 3 local and 4 from the server
          // make 7, and the last 2 move to the deleted list. bookmarkRequesting clears for any
          // status.
          if (status != null && status.equals("0")) {
              if (bookmarkRequest == null)
                  break;
              bookmarkList = bookmarkRequest
                  .parseBookmarks(resObj);
              boolean want_add = true;
              if (bookMarkList != null && bookMarkList.size() > 0)
                  want_add = false;
              if (bookmarkList != null  && !bookmarksLoaded) {
                  if (bookMarkList == null)
                      bookMarkList = new ArrayList();
                  bookMarkList.addAll(bookmarkList);
              }
              if (!want_add)
                  trimBookmarks();
              if (backgroundHandler != null)
                backgroundHandler.sendEmptyMessage(0);

              bookmarksLoaded = true;
              updateBookmarkState();
          }else if (status != null && status.equalsIgnoreCase("7071")) {
              if (!ErrorDialog.isShowing(appContext)) {
                  ErrorDialog dialog = new ErrorDialog(appContext);
                  dialog.show(status, new LoginRetryListener2(this));
              }
          }
          
          bookmarkRequesting = false;
          if (chapterListView != null) {
              chapterListView.refreshBookmarks();
          }
          Logger.debug(logTag, "zxc processGetContentBookMark() status = " + status);
      }
          break;

      // delete from favorites
      case 83:
          this.hideLoading();

          // On success the book is removed from bookNoteList.
          if (!status.equalsIgnoreCase("0")) {
              Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
              return;
          }
          if (contentId != null && bookNoteList != null) {
              bookNoteList.remove(contentId);
          }
          Toast.makeText(
                  this,
                  getString(R.string.abstract_delete_favoriate_toast)
                          + getString(R.string.success),
                          Toast.LENGTH_SHORT).show();
      break;

      default: {
          // Unknown ids: 7071 opens a retry dialog unless one shows, and every reply is reported.
          if ("7071".equalsIgnoreCase(status) &&
                  !ErrorDialog.isShowing(this)) {
              ErrorDialog dialog = new ErrorDialog(
                      this);
              dialog.show(status, new ResendErrorListener(this, null));
          }

          String opCode = String.valueOf(AppConstants.appChannel) + (AppConstants.moduleCode + 24);
          String errorMessage = "BookReader.handleResult() entered: request = " + requestID + " status = " + status;
          ErrorInfo errorInfo = new ErrorInfo("Service", opCode);
          ErrorReporter.getInstance().report(appContext, errorInfo, errorMessage);
      }
          break;

      }
  }

    /**
     * Handles the result of a chapter-info request. status is a numeric status string. response is
     * a ChapterInfo2Rsp for status 0 and a ContentProductInfo for 2016. Messages and finishing
     * apply only to the chapter the user is waiting for; results for other chapters are only
     * reported or merged.
     */
    private void processGetChapterInfo2Result(String status, Object response) {
        // The log line records the queue head before it is popped below.
        Logger.error(logTag,
                "BookReader.processGetChapterInfo2Result() entered, status=" + status + ", mToDisplayChapterID=" + toDisplayChapterId
                        + ", mDataRequestChapterIDLinkedList[0]=" + (dataRequestChapterIds.isEmpty() ? null : (String) dataRequestChapterIds.getFirst())
                        + ", mReaderStatus=" + loadState + ", isFirstPageDisplayed=" + (chapterInfo2 != null));

        String requestChapterId = null;
        // Pops the head of dataRequestChapterIds, which fetchChapterDataOnline filled in request
        // order; with an empty queue the awaited chapter is assumed.
        if ((dataRequestChapterIds.isEmpty()))
            requestChapterId = toDisplayChapterId;
        else
            requestChapterId = (String) dataRequestChapterIds.removeFirst();

        switch (StringUtils.parseInt(status, -1)) {
            case -2:
            case -1:
                if (loadState == ReaderLoadState.EWaitingData && requestChapterId != null
                        && requestChapterId.equalsIgnoreCase(toDisplayChapterId)) {
                    hideLoading();
                    // During read-aloud, the first network error stops reading with a toast and
                    // sets networkErrorShown; later errors show a retry dialog instead.
                    if (this.isTtsReading) {
                        if (networkErrorShown) {
                            boolean ttsReading = this.isTtsReading;
                            View view = LayoutInflater.from(appContext).inflate(R.layout.bookstore_dialog, null);
                            ((TextView) view.findViewById(R.id.TitleText)).setText(R.string.book_reader_exit_remind);
                            TextView dialogText = (TextView) view.findViewById(R.id.DialogText);
                            dialogText.setTextColor(ThemeColors.getColor(R.color.content_text_color));
                            ((LinearLayout) view.findViewById(R.id.line_layout)).setVisibility(View.VISIBLE);
                            RelativeLayout checkboxLayout = (RelativeLayout) view.findViewById(R.id.DialogLinearLayout_checkbox);
                            float textWidth = appContext.getResources().getDimension(R.dimen.cm_reader_dialog_width)
                                    - appContext.getResources().getDimension(R.dimen.Common_Padding2) * 2.0F;
                            Paint paint = dialogText.getPaint();
                            String tip = instance.getResources().getString(R.string.tts_connect_tip);
                            // stretch the text when a line would start with punctuation
                            if (textWidth < paint.measureText(tip)) {
                                int breakIndex = paint.breakText(tip, true, textWidth, new float[tip.length()]);
                                String nextChar = tip.substring(breakIndex, breakIndex + 1);
                                if (Pattern.matches("\uff0c", nextChar) || Pattern.matches("\u3002", nextChar)
                                        || Pattern.matches("\u3001", nextChar) || Pattern.matches("\uff01", nextChar)) {
                                    dialogText.setTextScaleX(1.2F);
                                }
                            }
                            dialogText.setText(tip);
                            checkboxLayout.setVisibility(View.GONE);
                            ttsConnectDialog = new ReaderAlertDialog(appContext, 2);
                            ttsConnectDialog.setView(view)
                                    .setPositiveButton(R.string.tts_connect_retry, new TtsRetryListener(this, ttsReading))
                                    .setNegativeButton(R.string.tts_connect_cancle, new TtsCancelListener(this));
                            ttsConnectDialog.setOnCancelListener(new DialogCancelListener(this));
                            ttsConnectDialog.show();
                        } else {
                            networkErrorShown = true;
                            stopSpeaking2();
                            Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!pendingFirstPageDialog) {
                        Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                    }
                    // With nothing on screen, a pending first-chapter dialog is shown instead of
                    // finishing.
                    if (chapterInfo2 == null) {
                        if (pendingFirstPageDialog) {
                            pendingFirstPageDialog = false;
                            showFirstPageDialog();
                            break;
                        }
                        finish();
                    }
                } else {
                    String messageId = String.valueOf(AppConstants.messageIdPrefix) + AppConstants.messageIdSuffix;
                    String errorCause = "BookReader.processGetChapterInfo2Result() entered: requestChapterID=" + requestChapterId
                            + " mToDisplayChapterID = " + toDisplayChapterId;
                    ErrorReporter.getInstance().report(appContext, new ErrorInfo(null, messageId),
                            new ErrorDetail("GetChapterInfo2",
                                    "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                    String.valueOf(-1)).toString(), errorCause);
                }
                break;
            case 0:
                ChapterInfo2Rsp requestedChapterRsp = (ChapterInfo2Rsp) response;
                // isChapterFree follows feeFlag: "0" gives false and anything else true, and only
                // when isFirstLoad is false.
                if (!isFirstLoad && requestedChapterRsp != null) {
                    if (requestedChapterRsp.feeFlag != null && requestedChapterRsp.feeFlag.equalsIgnoreCase("0")) {
                        isChapterFree = false;
                    } else {
                        isChapterFree = true;
                    }
                }
                if (requestedChapterRsp == null) {
                    Logger.error(logTag, "BookReader.processGetChapterInfo2Result(), error parsing chapter info, requestedChapterRsp is null");
                    hideLoading();
                    if (loadState == ReaderLoadState.EWaitingData) {
                        Toast.makeText(this, getString(R.string.bookreader_format_error), Toast.LENGTH_SHORT).show();
                    }
                    if (chapterInfo2 == null
                            && (toDisplayChapterId != null && toDisplayChapterId.equalsIgnoreCase(requestChapterId))) {
                        finish();
                    }
                    String messageId = String.valueOf(AppConstants.messageIdPrefix) + AppConstants.messageIdSuffix;
                    String errorCause = "BookReader.processGetChapterInfo2Result() entered: requestedChapterRsp = null";
                    ErrorReporter.getInstance().report(appContext, new ErrorInfo("Service", messageId), errorCause);
                }
                else if (chapterInfo2 != null) {
                    // A response that is not for the awaited chapter, or arrives when nothing is
                    // waiting, does not change the page. If it is the chapter after the current
                    // one, it is kept as prefetchedNextChapter. Otherwise it is merged into the
                    // current chapter objects.
                    if (!requestedChapterRsp.getChapterId().equalsIgnoreCase(toDisplayChapterId) || loadState != ReaderLoadState.EWaitingData) {
                        if (requestedChapterRsp.getChapterId().equalsIgnoreCase(chapterInfo2.getNextChapterId())) {
                            prefetchedNextChapter = requestedChapterRsp;
                        } else {
                            if (chapterInfo2 != null)
                                chapterInfo2.updateFrom(requestedChapterRsp);
                            if (chapterInfo != null)
                                chapterInfo.updateFrom(requestedChapterRsp);
                        }
                    } else {
                        // The awaited chapter is merged with the copy on screen if it is the same
                        // chapter, then composed.
                        chapterInfo = requestedChapterRsp;
                        if (chapterInfo2 != null && chapterInfo2.getChapterId().equals(toDisplayChapterId)) {
                            chapterInfo.updateFrom(chapterInfo2);
                        }
                        sinkOnlineData();
                    }
                } else {
                    chapterInfo = requestedChapterRsp;
                    if (chapterInfo2 != null && chapterInfo2.getChapterId().equals(toDisplayChapterId)) {
                        chapterInfo.updateFrom(chapterInfo2);
                    }
                    sinkOnlineData();
                }
                break;
            case 7071:
                if (loadState == ReaderLoadState.EWaitingData && (toDisplayChapterId != null && toDisplayChapterId.equalsIgnoreCase(requestChapterId))) {
                    if (!ErrorDialog.isShowing(this)) {
                        new ErrorDialog(this).show(status, new ResendErrorListener(this, requestChapterId));
                    }
                } else {
                    String messageId = String.valueOf(AppConstants.messageIdPrefix) + AppConstants.messageIdSuffix;
                    String errorCause = "BookReader.processGetChapterInfo2Result() entered: mToDisplayChapterID=" + toDisplayChapterId;
                    ErrorReporter.getInstance().report(appContext, new ErrorInfo(null, messageId),
                            new ErrorDetail("GetChapterInfo2",
                                    "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                    String.valueOf(7071)).toString(), errorCause);
                }
                break;
            // 9009 logs in again when the reply concerns the awaited chapter or nothing is shown;
            // other cases are only reported.
            case 9009:
                if (chapterInfo2 != null && (toDisplayChapterId == null || !toDisplayChapterId.equalsIgnoreCase(requestChapterId))) {
                    String messageId = String.valueOf(AppConstants.messageIdPrefix) + AppConstants.messageIdSuffix;
                    String errorCause = "BookReader.processGetChapterInfo2Result() entered: mToDisplayChapterID=" + toDisplayChapterId;
                    ErrorReporter.getInstance().report(appContext, new ErrorInfo(null, messageId),
                            new ErrorDetail("GetChapterInfo2",
                                    "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                    String.valueOf(9009)).toString(), errorCause);
                } else {
                    LoginHelper.relogin(this, new ReLoginListener(this));
                }
                break;
            // 2016 means the chapter must be bought. A price equal to subscribePrice subscribes
            // automatically from page 0; any other price opens the purchase screen. Example:
            // subscribePrice "200" with price "200" requests the remaining pages, while "300"
            // opens the screen.
            case 2016:
                if (toDisplayChapterId != null && toDisplayChapterId.equalsIgnoreCase(requestChapterId)) {
                    Logger.info(logTag, "BookReader.processGetChapterInfo2Result(), handle 2016: " + ", mSubscribePrice=" + subscribePrice + ", mProductID="
                            + (contentProductInfo != null ? contentProductInfo.getProductId() : null) + ", mChargeMode="
                            + (contentProductInfo != null ? contentProductInfo.getChargeMode() : null) + ", curPrice="
                            + (contentProductInfo != null ? contentProductInfo.price : null));
                    contentProductInfo = (ContentProductInfo) response;

                    if (contentProductInfo != null) {
                        productId = contentProductInfo.getProductId();
                        chargeMode = contentProductInfo.getChargeMode();
                        String curPrice = contentProductInfo.price;
                        if (curPrice != null && curPrice.equalsIgnoreCase(subscribePrice)) {
                            requestRemainingPages(toDisplayChapterId, 0);
                        } else {
                            isPriceMatched = false;
                            gotoChapterProductInfo();
                        }
                    } else {
                        if (chapterInfo2 == null) {
                            Toast.makeText(this, getString(R.string.bookreader_format_error), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } else {
                    String messageId = String.valueOf(AppConstants.messageIdPrefix) + AppConstants.messageIdSuffix;
                    String errorCause = "BookReader.processGetChapterInfo2Result() entered : mToDisplayChapterID=" + toDisplayChapterId;
                    ErrorReporter.getInstance().report(appContext, new ErrorInfo(null, messageId),
                            new ErrorDetail("GetChapterInfo2",
                                    "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                    String.valueOf(2016)).toString(), errorCause);
                }

                break;
            // 8001 finishes only when the reader came with the BSVIEW_FLAG extra.
            case 8001:
                hideLoading();
                if (isDirty) {
                    finish();
                }
                break;
            default:
                hideLoading();
                if (toDisplayChapterId != null && toDisplayChapterId.equalsIgnoreCase(requestChapterId)) {
                    if (loadState == ReaderLoadState.EWaitingData)
                        Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();

                    if (chapterInfo2 == null) {
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one showing instead of waiting behind it.
     */
    private void showToast(String str) {
        if (toast == null)
            toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        else
            toast.setText(str);
        toast.show();
    }

    /**
     * Releases everything the reader holds and drops every reference, after which no page can be
     * shown. Reading stops before the synthesizer is destroyed, and instance is cleared only if it
     * points here. Callbacks that arrive later find these fields null.
     */
    @Override
    public void clear() {
        isCoverPage = true;
        bookSource = null;
        subscribePrice = null;
        // Speech stops before the synthesizer is destroyed and before the fields are cleared.
        if (speechSynthesizer != null) {
            stopSpeaking2();
            Logger.info("dev_1", "6419...stopSpeaking()");
            speechSynthesizer.stopSpeaking();
            speechSynthesizer.destroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.release();
            loadingDialog = null;
        }
        if (flipAnimationLayout != null) {
            flipAnimationLayout.recycle();
            flipAnimationLayout = null;
        }
        coverImagePath = null;
        loadThread = null;
        bigLogoUrl = null;
        smallLogoUrl = null;
        contentId = null;
        chapterId = null;
        bookVersion = null;
        bookName = null;
        chargeMode = null;
        productId = null;
        readMode = null;
        downloadAttribute = null;
        authorName = null;
        if (historyChapters != null) {
            historyChapters.clear();
            historyChapters = null;
        }
        if (bookmarkHistory != null) {
            bookmarkHistory.clear();
            bookmarkHistory = null;
        }
        if (chapterInfo != null) {
            chapterInfo.release();
            chapterInfo = null;
        }
        if (chapterInfo2 != null) {
            chapterInfo2.release();
            chapterInfo2 = null;
        }
        if (nextChapterInfo != null) {
            nextChapterInfo.release();
            nextChapterInfo = null;
        }
        if (prevChapterCache != null) {
            prevChapterCache.release();
            prevChapterCache = null;
        }
        if (nextChapterCache != null) {
            nextChapterCache.release();
            nextChapterCache = null;
        }
        if (prefetchedNextChapter != null) {
            prefetchedNextChapter.release();
            prefetchedNextChapter = null;
        }
        if (prefetchedPrevChapter != null) {
            prefetchedPrevChapter.release();
            prefetchedPrevChapter = null;
        }
        if (pendingBookmarks != null) {
            pendingBookmarks.clear();
            pendingBookmarks = null;
        }
        if (dataRequestChapterIds != null) {
            dataRequestChapterIds.clear();
            dataRequestChapterIds = null;
        }
        if (annotationQueue != null) {
            annotationQueue.clear();
            annotationQueue = null;
        }
        if (cachedPages != null) {
            cachedPages.clear();
            cachedPages = null;
        }
        if (chapterLoader != null) {
            chapterLoader.release();
            chapterLoader = null;
        }
        catalogId = null;
        catalogId2 = null;
        currentBookUrl = null;
        logTag = null;
        pageId = null;
        blockId = null;
        displayMetrics = null;
        if (pageFlipWidget != null) {
            pageFlipWidget = null;
        }
        contentRect = null;
        if (readerHelper != null) {
            readerHelper.release();
            readerHelper = null;
        }
        bookId = null;
        chapterId2 = null;
        contentId2 = null;
        toDisplayChapterId = null;
        if (currentPage != null) {
            currentPage.release();
            currentPage = null;
        }
        if (pendingPage != null) {
            pendingPage.release();
            pendingPage = null;
        }
        if (chapterAdapter != null) {
            chapterAdapter.release();
            chapterAdapter = null;
        }
        if (toolsBar != null) {
            toolsBar.release();
            toolsBar = null;
        }
        toast = null;
        gestureDetector = null;
        if (readerPopup != null) {
            readerPopup.dismiss();
            readerPopup = null;
        }
        loadState = null;
        if (contentProductInfo != null) {
            contentProductInfo.release();
            contentProductInfo = null;
        }
        if (displaySettingView != null) {
            displaySettingView.release();
            displaySettingView = null;
        }
        if (formatPanel != null) {
            formatPanel.release();
            formatPanel = null;
        }
        if (progressView != null) {
            progressView.release();
            progressView = null;
        }
        if (moreView != null) {
            moreView.release();
            moreView = null;
        }
        if (ttsMoreView != null) {
            ttsMoreView.release();
            ttsMoreView = null;
        }
        bookFormat = null;
        if (addBookMarkRsp != null) {
            addBookMarkRsp.release();
            addBookMarkRsp = null;
        }
        if (chapterListLayer != null) {
            chapterListLayer.release();
            chapterListLayer = null;
        }
        if (chapterListView != null) {
            chapterListView.release();
            chapterListView = null;
        }
        pendingButton = null;
        currentAction = null;
        cachedPageEntry = null;
        if (bookmarkView != null) {
            bookmarkView.release();
            bookmarkView = null;
        }
        if (bookmarkRequest != null) {
            bookmarkRequest.release();
            bookmarkRequest = null;
        }
        if (bookmarkList != null) {
            bookmarkList.clear();
            bookmarkList = null;
        }
        if (bookMarkList != null) {
            bookMarkList.clear();
            bookMarkList = null;
        }
        if (deletedBookMarkList != null) {
            deletedBookMarkList.clear();
            deletedBookMarkList = null;
        }
        if (currentPageBookmark != null) {
            currentPageBookmark.clear();
            currentPageBookmark = null;
        }
        if (bookNoteList != null) {
            bookNoteList.clear();
            bookNoteList = null;
        }
        bookNoteId = null;
        isSpeaking = false;
        if (ttsErrorDialog != null) {
            ttsErrorDialog.hide();
            ttsErrorDialog.release();
            ttsErrorDialog = null;
        }
        if (speechTextProvider != null) {
            speechTextProvider.release();
            speechTextProvider = null;
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        bookDbForm = null;
        validDownloadAttribute = null;
        if (ttsConnectDialog != null) {
            ttsConnectDialog.release();
            ttsConnectDialog = null;
        }
        uiHandler = null;
        trackDtReading = null;
        trackBsReading = null;
        fromDownloadNotice = null;
        if (firstChapterDialog != null) {
            firstChapterDialog.release();
            firstChapterDialog = null;
        }
        pendingIntent = null;
        pagePosition = null;
        if (touchInterceptor != null) {
            touchInterceptor.release();
            touchInterceptor = null;
        }
        if (noteLoader != null) {
            noteLoader.release();
            noteLoader = null;
        }
        if (bookNotes != null) {
            bookNotes.clear();
            bookNotes = null;
        }
        pageCache = null;
        currentNote = null;
        if (loadedUrls != null) {
            loadedUrls.clear();
            loadedUrls = null;
        }
        if (contentDisplayView != null) {
            contentDisplayView.release();
            contentDisplayView = null;
        }

        ReaderAudioManager.getInstance(appContext).release();
        // Only the connection receiver is unregistered here; onDestroy unregisters the other two.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        if (idleHandler != null) {
            idleHandler.removeMessages(3);
        }
        idleHandler = null;
        if (instance == this) {
            instance = null;
        }

        appContext = null;
        bookDataManager = null;
        bookmarkPopup = null;
        playKeyCallback = null;
        addToShelfLoginCallback = null;
        mainHandler = null;
        pageCacheHandler = null;
        downloadLoginCallback = null;
        readAloudLoginCallback = null;
        backgroundHandler = null;
        gestureListener = null;
        flipListener = null;
        settingsListener = null;
        playerCallback = null;
        progressListener = null;
        toolbarListener = null;
        layoutManager = null;
        settingsListener = null;
        chapterHandler = null;
        downloadListener = null;
        synthesizerListener = null;
        requestResultHandler = null;
        scoringLoginCallback = null;
        recommendLoginCallback = null;
        commentLoginCallback = null;
        noteLoginCallback = null;
        presentBookLoginCallback = null;
        pageChangeListener = null;
        chapterLoaderTask = null;
        ttsInitListener = null;
        if (headSetListener != null) {
            headSetListener.release();
            headSetListener = null;
        }

        // Removes the window's background drawable.
        getWindow().getDecorView().setBackgroundDrawable(null);

        super.clear();
    }

    /**
     * Finishes the other readers that are open: paper, magazine and local book.
     */
    private static void finishOtherReaders() {

        if (MnPaperReader.getInstance() != null) {
            MnPaperReader.getInstance().finish();
        }
        if (MagazineReader.getInstance() != null) {
            MagazineReader.getInstance().finish();
        }

        if (LocalBookReader.getInstance() != null) {
            LocalBookReader.getInstance().finish();
        }
    }

	/**
	 * 设置翻页动画：0无动画，1仿真，2滑动，3平移
	 */
    void setPageAnimation(int type) {
		flipAnimType = type;
		contentDisplayView.flipMode = type;
		// Types 0 to 3 select the four animations; other values set the fields and the saved mode
		// but keep the widget's animation. Saving the type lets resetReaderConfig skip applying it
		// again.
		switch (type) {
		case 0:
			pageFlipWidget.setAnimation(PageAnimation.ANIM_NONE);
			break;
		case 1:
			pageFlipWidget.setAnimation(PageAnimation.ANIM_SIMULATE);
			break;
		case 2:
			pageFlipWidget.setAnimation(PageAnimation.ANIM_SLIDE);
			break;
		case 3:
			pageFlipWidget.setAnimation(PageAnimation.ANIM_TRANSLAT);
			break;
		default:
			break;
        }
		AppConfig.setFlipMode(type);
	}
	
	
	/**
	 * 应用夜间模式
	 * 
	 * @param night  true应用夜间模式，false应用日间模式
	 * @return 总是返回true
	 */
	boolean applyNightMode(boolean night) {
		// The pull view and the toolbar learn the mode first; then the theme and every panel that
		// exists repaint.
		bookmarkView.setNightMode(night);
		toolsBar.setBottomBarLocked(night);
		isSwipeLocked = night;
		
		// Night mode fixes the theme at 5. Day mode restores the user's pageMode.
		if (night)
		{
			contentDisplayView.setTheme(5);
			chapterListView.setTheme(5);
		}
		else
		{
			contentDisplayView.setTheme(pageMode);
			chapterListView.setTheme(pageMode);
		}
		AppConfig.setNightMode(night);
		NightModeManager.getInstance().apply();
		chapterListView.setNightMode(night);
		if (null != toolsBar)
		{
			toolsBar.refreshSkin();
		}
		if (null != moreView)
		{
			moreView.applyTheme();
		}
		if (null != progressView) 
		{
		    progressView.refreshTheme();
		}
		
		if (contentDisplayView != null) {
			contentDisplayView.refreshDisplay();
		}
		// Read again after saving, so it ends equal to night.
		isSwipeLocked = AppConfig.isNightMode();
		
		// The read-aloud panel shows playing only when reading is on, not busy, and the engine is
		// not in state 3 or 4.
		if (ttsMoreView != null) {
			boolean isInterrupted = true;
			if (speechSynthesizer != null) {
				String str = speechSynthesizer.getParameter("tts_play_state");
				isInterrupted = str.equals("3") || str.equals("4");
			}
			ttsMoreView.setPlayStatus(isSpeaking && !isBusy && !isInterrupted, false);
		}
		return true;
	}

	/**
	 * Switches the screen mode controller and saves the choice.
	 */
	static void applyScreenMode(boolean enabled) {
		if (enabled) {
			ScreenModeController.getInstance().enable();
		} else {
			ScreenModeController.getInstance().disable();
		}
		AppConfig.setScreenMode(enabled);
	}

	/**
	 * 刷新菜单栏
	 */
	@Override
	public final void refreshView() {
		chapterListLayer.refresh();
	}
    
    /**
     * 记录待处理的Intent
     * 
     * @param pendingIntent 待处理的Intent
     */
	@Override
    public final void setPendingIntent(Intent pendingIntent)
    {
        dialogShown = true;
		this.pendingIntent = pendingIntent;
	}

	@Override
	public final void closeChapterList() {
		if (chapterListLayer != null && chapterListLayer.isShowing()) {
			chapterListLayer.close();
		}
	}

	@Override
	public final void dismissChapterList() {
		closeChapterList();
	}

	@Override
	public final void goBack() {
		closeChapterList();
	}

	/**
	 * Opens a chapter picked in the chapter list (a chapter, bookmark or note): its extras replace
	 * those of the launching intent, and it opens at its start unless it names an offset.
	 */
	@Override
	public final void openChapter(Intent intent) {
		// Reuses the activity's intent, so extras the picked intent lacks, such as the content id,
		// stay. CHAPTER_NUM_TAG is set to 0 before the picked extras, so an offset in the picked
		// intent wins.
		Intent chapter = getIntent();
		chapter.putExtra("CHAPTER_NUM_TAG", 0);
		chapter.putExtras(intent);
		onNewIntent(chapter);
	}

	/**
	 * True once the reader is finishing: the chapter list then loads nothing and reports no errors.
	 */
	public final boolean isFinishRequested() {
		return finishCalled;
	}

	/**
	 * A new book or chapter was asked for (onNewIntent): it is loaded in place of the one shown. Before
	 * the first layout PageLayoutListener starts the loading instead.
	 */
	final void resetReaderState() {
		if (chapterAdapter != null) {
			judgeOnline();
		}
	}

	/**
	 * Settings changed on other screens take effect on return: the page turn animation.
	 */
	final void resetReaderConfig() {
		if (pageFlipWidget != null && contentDisplayView != null && flipAnimType != AppConfig.getFlipMode()) {
			setPageAnimation(AppConfig.getFlipMode());
		}
	}

	/**
	 * A page is on screen: loading is over, from now on touches reach it, and no text selection is
	 * left from before.
	 */
	final void resetPageState() {
		hideLoading();
		contentLoaded = true;
		touchEnabled = true;
		textSelecting = false;
	}

	/**
	 * Ends selection: the handle clears, the menu is dismissed and the selection is removed from
	 * the page.
	 */
	final void exitSelectionMode() {
		textSelecting = false;
		selectedHandle = -1;
		if (notePopup != null) {
			notePopup.dismiss();
		}
		if (contentDisplayView != null) {
			contentDisplayView.clearSelection();
			contentDisplayView.refreshDisplay();
		}
	}

	/**
	 * After pages were laid out again the progress panel, when open, is placed for the new layout.
	 */
	final void loadPageInfo(boolean refresh) {
		if (refresh && toolsBar != null && toolsBar.hasActiveView()) {
			toolsBar.updateProgressPosition();
		}
	}

	/**
	 * The audio notification shows whether reading aloud plays or is paused.
	 */
	final void refreshTtsView() {
		if (isBusy) {
			ReaderAudioManager.getInstance(this).showPaused();
		} else {
			ReaderAudioManager.getInstance(this).showPlaying();
		}
	}

	/**
	 * The page's text has all been read aloud: the reader turns to the next page, where refreshPageView
	 * goes on reading. At the end of the book reading stops.
	 */
	final void onTtsTextEnd() {
		if (pageFlipWidget != null && currentPage != null) {
			pageFlipWidget.flip(PageType.NEXT_PAGE);
			if (atEnd) {
				stopSpeaking2();
			}
		}
	}

	/**
	 * 联网且已登录时发送同步请求
	 */
	static void sendContentSyncRequest(BookReader reader) {
		// Sent only online and logged in; the request reports to ContentSyncCallback.
		if (NetworkManager.getInstance().isNetworkAvailable() && LoginModel.isAuthenticated()) {
			new ContentSyncRequest(reader, new ContentSyncCallback(reader));
		}
	}
	
	/**
	 * 请求当前书的书签，只请求一次
	 */
	final void requestBookmarks() {
		// bookmarkRequesting blocks a second request until handleResult case 68 clears it.
		if (NetworkManager.getInstance().isNetworkAvailable()
				&& LoginModel.isAuthenticated()
				&& !bookmarkRequesting) {
			Logger.info(logTag, "zxc sendGetContentBookMarkRequest()");
			bookmarkRequesting = true;
			bookmarkRequest = new ContentBookmarkRequest(this, contentId,
					requestResultHandler);
		}
	}
	
	/** 超出上限的书签移到被移除书签列表中
	 */
	private void trimBookmarks() {
		// Cuts bookMarkList to maxBookmarks from the tail, moving the cut entries to
		// deletedBookMarkList so onPause deletes them on the server. Example: 7 entries with a
		// limit of 5 move the last two.
		if (null != bookMarkList) {
			int bCount = bookMarkList.size();
			if (bCount > maxBookmarks) {
				while (bCount > maxBookmarks) {
					Map<String, String> item = bookMarkList
							.get(bookMarkList.size() - 1);
					deletedBookMarkList.add(item);
					bookMarkList.remove(bookMarkList.size() - 1);
					bCount--;
				}
			}
		}
	}

	/**
	 * 删除当前页上的书签
	 */
	final void deleteBookmark() {
		// Removes every bookmark of this book and chapter whose location lies in the page's range
		// [start, end) and queues it for deletion. Example: a page from 1200 to 1800 removes
		// bookmarks at 1200 and 1799 but not 1800. i and count step back after each removal so the
		// next entry is not skipped; chapterInfo2 must be set.
		if (this.currentPage != null) {
			int startOffset = this.getCurrentOffset();
			int endOffset = this.currentPage.getEndPosition();
			String chapterId = this.chapterInfo2.getChapterId();
			String contentId = this.contentId;
			int count = this.bookMarkList != null ? this.bookMarkList.size() : 0;
			for (int i = 0; i < count; i++) {
				Map<String, String> map = this.bookMarkList.get(i);
				int location = Integer.parseInt(map.get("location"));
				if (map.get("contentId").equals(contentId) && map.get("chapterID").equals(chapterId)
						&& location >= startOffset && location < endOffset) {
					count--;
					this.bookMarkList.remove(map);
					this.deletedBookMarkList.add(map);
					i--;
				}
			}
			this.bookmarkView.setBookmarkState(false);
			this.bookmarkView.setPullHintState(false);
						this.toolsBar.titleBar.setBookmarked(false);
		}
	}

	/**
	 * 在当前位置添加书签，优先恢复被移除的同位置书签
	 */
	final void addBookmark() {
		// Marks the page at its start offset. With maxBookmarks entries already, the last one
		// moves to the deleted list first. An entry removed earlier at the same spot is taken back
		// with its bookmarkID, so onPause neither deletes nor adds it again; otherwise a new entry
		// without an id goes to the head.
		int offset = this.getCurrentOffset();
		String chapterId = this.chapterInfo2.getChapterId();
		String contentId = this.contentId;
		String position = String.valueOf(offset);
		Logger.info(this.logTag, "zxc addBookMark() position = " + position);
		if (this.bookMarkList.size() >= maxBookmarks) {
			this.deletedBookMarkList.add(this.bookMarkList.get(this.bookMarkList.size() - 1));
			this.bookMarkList.remove(this.bookMarkList.size() - 1);
		}
		boolean restored = false;
		Iterator<Map<String, String>> iterator = this.deletedBookMarkList.iterator();
		while (iterator.hasNext()) {
			Map<String, String> map = iterator.next();
			// location is compared as text, so "1200" matches only the same decimal string.
			if (map.get("contentId").equals(contentId) && map.get("chapterID").equals(chapterId)
					&& map.get("location").equals(position)) {
				this.bookMarkList.add(0, map);
				this.deletedBookMarkList.remove(map);
				restored = true;
				break;
			}
		}
		if (!restored) {
			Map<String, String> map = new HashMap<>();
			map.put("contentId", contentId);
			map.put("chapterID", chapterId);
			map.put("location", position);
			map.put("chapterName", this.currentPage.getChapterName());
			this.bookMarkList.add(0, map);
		}
		this.bookmarkView.setBookmarkState(true);
		this.bookmarkView.setPullHintState(true);
				this.toolsBar.titleBar.setBookmarked(true);
		Logger.info(this.logTag, "addBookMark() chapterID = " + chapterId + ", offset = " + offset);
		this.startTrackOnEvent("book_pull_addbookM", "");
	}
	
    /** 更新书签状态显示，指示当前页是否有书签
     */
	final void updateBookmarkState() {
    	// Marks the page as bookmarked when an entry of this book and chapter lies in [start, end)
    	// of the shown page; cover pages never are. Skipped while isBookmarkBusy is set.
    	if (!this.isBookmarkBusy && this.bookMarkList != null && this.chapterInfo2 != null && currentPage != null) {
    		this.currentPageBookmark = null;
			int pageStart = this.currentPage.getStartPosition();
			int pageEnd = this.currentPage.getEndPosition();
			String chapterId = this.chapterInfo2.getChapterId();
			if (this.currentPage == null || !(this.currentPage instanceof CoverPage)) {
				Iterator<Map<String, String>> localIterator = this.bookMarkList.iterator();
				for (;;) {
					if (!localIterator.hasNext()) {
						break;
					}
					Map<String, String> bookmark = localIterator.next();
					int i = Integer.parseInt(bookmark.get("location"));
					if ((bookmark.get("contentId").equals(this.contentId))
							&& (bookmark.get("chapterID").equals(chapterId)) 
							&& (i >= pageStart) && (i < pageEnd)) {
								currentPageBookmark = bookmark;
								break;
					}
				}
			} else {
				this.currentPageBookmark = null;
			}
			if (this.currentPageBookmark != null) {
				this.bookmarkView.setBookmarkState(true);
				this.toolsBar.titleBar.setBookmarked(true);
			} else {
				this.bookmarkView.setBookmarkState(false);
				this.toolsBar.titleBar.setBookmarked(false);
			}
    	}
	}
    
	/**
	 * 准备并显示下一页
	 * @param turnAlong 传给显示的标志，下一页补充了笔记时置为true
	 */
	final void turnToNextPage(boolean turnAlong) {
		// Draws the page after currentPage into the next-page image without turning. It takes the
		// adapter's page, else one built from chapter data by getNextPage; notes not yet applied
		// are applied, which forces turnAlong to true.
		if ((this.currentPage != null) && ((this.currentPage == null) || (!(this.currentPage instanceof CoverPage)))) {
			if ((this.chapterAdapter != null) && (PageFlipCache.getInstance() != null) && contentDisplayView != null) {
				PageContent localPage;
				
				localPage = this.chapterAdapter.nextPageOf(this.currentPage);
				if (localPage == null) {
					localPage = getNextPage();
				}
					
				if (localPage != null) {
					MebPageEntry entry = localPage.getPageEntry();
					if(entry != null && !entry.hasFillExtraAnt()) {
						applyNotesToEntry(entry, this.bookNotes);
						turnAlong = true;
					}
				}
				contentDisplayView.showPage(PageFlipCache.getInstance().getPage(PagePosition.NEXT_PAGE), localPage, turnAlong);
			}
		}
	}
	
	private String getCoverImagePath()
	{
		// The cover path is the images folder plus the content id and ".jpg".
		StringBuilder sb=new StringBuilder();
		sb.append(String.valueOf(StorageUtils.getImagesDir()));
		sb.append(contentId);
		sb.append(".jpg");
		String path=sb.toString();
		// The first path computed is kept in coverImagePath; later calls leave it as it is.
		if(coverImagePath == null){
			coverImagePath = path;
		}
		return path;
	}
	
	private boolean isCoverImageLarge()
	{
		
		boolean result = false;
		
		// Reads only the image bounds, without decoding pixels. A cover of at least 480 x 360 =
		// 172800 pixels counts as large; 400 x 400 = 160000 does not. Errors give false, and
		// out-of-memory is also reported.
		try{
			String path = getCoverImagePath();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;
			int imageSize = imageWidth * imageHeight;
			if(imageSize >= 480 * 360)
			{
				result = true;
			}
		}catch (OutOfMemoryError e) {
			String msg = String.valueOf(AppConstants.errorCodePrefix) + (AppConstants.errorCodeBase + 3);
			ErrorReporter.getInstance().report(
					BookReader.this,
			        new ErrorInfo("Service",
			        msg), null, e);
			result = false;
		}catch(Exception e){
			result	= false;
		}
		return result;
	}
	
	/**
	 * 重新创建语音合成对象并播放
	 * @param playFromBeginning true从当前页开始播放；false继续播放
	 */
	private void restartSpeech(boolean playFromBeginning) {
		// Builds a new synthesizer for the current voice and starts reading: from the top of the
		// page when playFromBeginning, else from where reading stopped. ttsMoreView must exist,
		// since the voice is taken from it. The old synthesizer is destroyed first.
		ReaderAudioManager.getInstance(appContext).setBookName(this.bookName != null ? this.bookName : "");
		ReaderAudioManager.getInstance(appContext).setChapterName(getChapterTitle());

		this.isSpeaking = false;
		
		if (this.ttsMoreView != null) {
			this.ttsMoreView.setPlayStatus(isSpeaking, false);
		}
		
		ToolbarButton voice = ttsMoreView.getVoiceByIndex(this.voiceType);
		
		Setting.setLocationEnable(false);
		
		if (speechSynthesizer != null) {
			speechSynthesizer.destroy();
		}
	
		// useOnlineVoice false selects the local engine. The resource path and the voice name must
		// agree: type 11 uses the male file and getVoiceName gives the female name only for 10.
		if (!this.useOnlineVoice) {
			// 本地发音
			initSpeechUtility();
			String voice1 = "";
			if (voiceType == 11) {
				voice1 = "/sdcard/com.mirotra.client/TTS/Male/Resource_xiaofeng.irf";
			} else {
				voice1 = "/sdcard/com.mirotra.client/TTS/Female/Resource_xiaoyan.irf";
			}
			this.speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, ttsInitListener);	
			speechSynthesizer.setParameter("engine_type", "local");
			speechSynthesizer.setParameter("engine_start", "tts");
			speechSynthesizer.setParameter("tts_res_path", new StringBuffer().append(ResourceUtil.generateResourcePath(this, RESOURCE_TYPE.path, voice1)).append(",").append("voice_name="+getVoiceName()).toString());			
		} else {
			// 联网发音
			this.speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, ttsInitListener);	
			speechSynthesizer.setParameter("engine_type", "cloud");
		}
		
		// The engine's own audio focus is off; playText asks for focus through ReaderAudioManager.
		speechSynthesizer.setParameter("request_audio_focus", "false");
		if (this.ttsMoreView != null) {
			ttsMoreView.selectVoice(voice);
		}
		
		setVoiceSpeed(voiceSpeed);
		
		isSpeaking = true;
		if (playFromBeginning) {	
			startSpeaking();
		} else {
			restartPlayback();
		}
		resetIdleTimer();
	}

	/**
	 * Chooses online or local voice. Online is used when it is set or no local pack exists, but
	 * only with a network, and a stored local type 10 or 11 then becomes 1. Otherwise the local
	 * type follows the installed packs. Example: offline with type 11 stored and only the female
	 * pack gives type 10; no pack at all gives online type 1 even offline.
	 */
	private void loadVoiceSettings() {
		this.voiceSpeed = AppConfig.getTtsSpeed();
		boolean male = PluginUtils.isMaleTtsInstalled();
		boolean female = PluginUtils.isFemaleTtsInstalled();
		boolean isOnline = AppConfig.isOnlineVoice();
		Logger.debug("TTSPlayer", "BookReader.mSynListener.getVoiceAttr(), mVoiceSpeed=" + voiceSpeed);
		if (isOnline || (!male && !female)) {
			NetworkManager netmanager = NetworkManager.getInstance();
			if (netmanager.isNetworkAvailable()) {
				this.useOnlineVoice = true;
				AppConfig.setOnlineVoice(true);
				this.voiceType = AppConfig.getVoiceType();
				// 10、11为本地发音，联网时改用默认联网发音
				if (this.voiceType == 11 || this.voiceType == 10) {			
					this.voiceType = 1;
				}
			} else {
				isOnline = false;
			}
		}
		if (!isOnline) {
			this.useOnlineVoice = false;
			// The stored type 11 keeps the male pack if it is installed, else the female one. With
			// no pack at all, useOnlineVoice is set to true and type 1 is used.
			if (AppConfig.getVoiceType() == 11) {
				if (male) {
					this.voiceType = 11;
				} else if (female) {
					this.voiceType = 10;
				} else {
					this.useOnlineVoice = true;
					this.voiceType = 1;
				}
			} else if (female) {
				this.voiceType = 10;
			} else if (male) {
				this.voiceType = 11;
			} else {
				this.voiceType = 1;
				this.useOnlineVoice = true;
			}
		}
	}
	
	final void saveVoiceSettings() {
		AppConfig.setOnlineVoice(this.useOnlineVoice);
		AppConfig.setTtsSpeed(this.voiceSpeed);
		AppConfig.setVoiceType(this.voiceType);
		AppConfig.save();
	}
	
	/**
	 * 切换到联网和未联网发音
	 * 
	 * @param isOnline 是否联网
	 */
	final void switchVoiceSource(boolean isOnline) {
		// Acts when the requested source differs or nothing is being read. Online with a network
		// restarts on the cloud engine. Otherwise a local pack is chosen: the current type when
		// its pack is installed, else the other; without any pack, voice management opens.
		// Example: type 10 with only the male pack becomes 11.
		if ((isOnline != this.useOnlineVoice) || (!this.isSpeaking)) {
			if ((isOnline) && (NetworkManager.getInstance().isNetworkAvailable())) {
				this.useOnlineVoice = isOnline;
				restartSpeech(false);
			} else {
				if (isOnline) {
					if (!NetworkManager.getInstance().isConnected()) {
						Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(this,
							R.string.tts_online_voice_disconnect_toast,
							Toast.LENGTH_LONG).show();
				}
				boolean male = PluginUtils.isMaleTtsInstalled();
                boolean female = PluginUtils.isFemaleTtsInstalled();
                
				if ((!male) && (!female)) {
					openTtsManagement(true);
				} else {
					this.useOnlineVoice = false;
					
					if ((this.voiceType != 11) || (!male)) {
						if ((this.voiceType == 10) && (female)) {
							this.voiceType = 10;
						} else if (!male) {
							this.voiceType = 10;
						} else {
							this.voiceType = 11;
						}
					} else {
						this.voiceType = 11;
					}

					restartSpeech(false);
				}
			}
		} 
	}

	/**
	 * 根据选择的图标，切换本地或者联网发音
	 * @param localToolbarButton 选择的图标
	 */
	void selectVoice(ToolbarButton localToolbarButton) {
		// Maps the button code to a voice type: 31 and 32 are local 10 and 11, 34 is online 0, 35
		// to 42 are online 2 to 9, and 33 and unknown codes are online 1; 33 falls through into
		// default after logging its event.
		int voiceType;
		boolean isOnline = (localToolbarButton != ToolbarButton.LOC_VOICE_FEMALE)
				&& (localToolbarButton != ToolbarButton.LOC_VOICE_MALE);		
		switch ((getButtonCodes())[localToolbarButton.ordinal()]) {
        case 31:
        	voiceType = 10;
        	break;
        case 32:
        	voiceType = 11;
        	break;
        case 33: // 女声
        	startTrackOnEvent("book_readA_femaVoice","");
        default:
        	voiceType = 1;
        	break;
        case 34: // 男声
        	startTrackOnEvent("book_readA_maleVoece","");
        	voiceType = 0;
		    break;
        case 35:
        	voiceType = 2;
            break;
        case 36:
        	voiceType = 3;
            break;
        case 37:
        	voiceType = 4;
            break;
        case 38:
        	voiceType = 5;
            break;
        case 39:
        	voiceType = 6;
            break;
        case 40:
        	voiceType = 7;
            break;
        case 41:
        	voiceType = 8;	
            break;
        case 42:
        	voiceType = 9;
            break;
		}
		// An online voice switches only if it differs. Offline but connected, the reader falls
		// back to local voice; with no connection only a toast shows.
		if (isOnline) {
			if(voiceType!=this.voiceType){
				this.useOnlineVoice = true;
				if (NetworkManager.getInstance().isNetworkAvailable()) {
					this.voiceType = voiceType;
					saveVoiceSettings();
					restartSpeech(false);
				} else {
					if (NetworkManager.getInstance().isConnected()) {
						Toast.makeText(this,R.string.tts_online_voice_disconnect_toast,Toast.LENGTH_LONG).show();
						switchVoiceSource(false);
					} else {
						Toast.makeText(this,R.string.network_error_hint,Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			// A local voice needs its pack, and a missing pack opens voice management; any other
			// type prefers the female pack.
			boolean male = PluginUtils.isMaleTtsInstalled();  //未联网使用
			boolean female = PluginUtils.isFemaleTtsInstalled();

			if ((voiceType != this.voiceType) || ((voiceType != 11) || (!male)) && ((voiceType != 10) || (!female))) {
				if ((!male) && (!female)) {
					openTtsManagement(true);
				} else {
					this.useOnlineVoice = false;
					
					if (voiceType == 11) {  //男声
						if (male) {
							this.voiceType = 11;
						} else {
							openTtsManagement(true);
							return;
						}
					} else if(voiceType == 10){ //女声
						if (female) {
							this.voiceType = 10;
						} else {
							openTtsManagement(true);
							return;
						}
					} 
					else if (female) {  //女声优先
						this.voiceType = 10;
					} else {
						this.voiceType = 11;
					}
					restartSpeech(false);
				}
			} 
		}
	}

	/**
	 * 到语音管理页面
	 * @param showToast 是否显示无本地资源的提醒Toast
	 */
	final void openTtsManagement(boolean showToast) {
		// The toast tells the user that no local voice resource was found before the management
		// screen opens.
		if (showToast)
			Toast.makeText(this.appContext,
					R.string.tts_local_res_not_found,
					Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, TTSManagement.class));
	}

	/**
	 * The name the engine gets for voiceType. Online types 0 to 9 map to the listed names and any
	 * other type keeps the default; locally type 10 has its own name and every other type the
	 * second, matching the file restartSpeech loads.
	 */
	private String getVoiceName() {
		String voice = "vixy";
		if (this.useOnlineVoice) {
			switch (voiceType) {
			case 0:
				voice = "vivixiaohong";
				break;
			case 1:
				voice = "vixy";
				break;
			case 2:
				voice = "xiaoling";
				break;
			case 3:
				voice = "xiaohui";
				break;
			case 4:
				voice = "xiaorui";
				break;
			case 5:
				voice = "vixx";
				break;
			case 6:
				voice = "vixm";
				break;
			case 7:
				voice = "vixr";
				break;
			case 8:
				voice = "xiaoqian";
				break;
			case 9:
				voice = "vixqa";
				break;
			}	
		} else {
			if (voiceType == 10) {
				voice = "xiaoyan";
			} else {
				voice = "xiaofeng";
			}
		}
		return voice;
	}
    
	/**
	 * 停止朗读
	 */
	final void stopSpeaking2() {
		// Stops reading completely: the engine stops, the highlight clears, and the panel and
		// notification show paused. The text provider resets even without an engine, so the next
		// start begins at the top of a page.
		if (speechSynthesizer != null) {
			Logger.info("zc_1", "7859...stopSpeaking()");
			this.speechSynthesizer.stopSpeaking();
			contentDisplayView.clearSpeechHighlight();
			this.isSpeaking = false;
         
			if (this.ttsMoreView != null) {
				this.ttsMoreView.setPlayStatus(false, false);
			}
			ReaderAudioManager.getInstance(this.appContext).showPaused();
		} 
		
		if (this.speechTextProvider != null) {
			this.speechTextProvider.reset();
		} 
		this.isRetryAllowed = false;
		this.currentSentence = -1;
	}
	
	/**
	 * 暂停朗读
	 */
	public final void pauseSpeaking2() {
		// Pauses without resetting the text provider, so restartPlayback and
		// resumeSpeakingIfPaused can go on from the same place.
		if ((this.isSpeaking) && (speechSynthesizer != null)) {
			speechSynthesizer.pauseSpeaking();
			ReaderAudioManager.getInstance(this.appContext).showPaused();
			if (this.ttsMoreView != null) {
				this.ttsMoreView.setPlayStatus(false, false);
			}
		} 
		
		this.isRetryAllowed = false;
		this.currentSentence = -1;
	}
	
	final void restartPlayback() {
		// Goes on reading from where it stopped: any error dialog hides, the engine pauses, and
		// the rest of the page is handed over after the next block is set as next_text.
		if((bottomMenuView != null) && (bottomMenuView.isShowing())){
		    bottomMenuView.dismiss();
		}
		
		if ((this.isSpeaking) && (speechSynthesizer != null)) {
			if(ttsErrorDialog != null) {
				ttsErrorDialog.hide();
			}
			this.speechSynthesizer.pauseSpeaking();
			String s =getPageText(true);
			appendNextBlock();
			playText(s);
		}
	}

	/**
	 * 朗读中时延迟两秒发送错误消息
	 */
	static void postSpeechError(BookReader reader, int errorCode) {
		// Posts message 1 with the error code to idleHandler after 2 seconds, and only while
		// reading; otherwise the error is dropped.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("errorCode", errorCode);
		message.setData(bundle);
		message.what = 1;
		if (reader.isSpeaking) {
			reader.idleHandler.sendMessageDelayed(message, 2000L);
		}
	}
	
	/**
	 * A ringing phone pauses reading; onPhoneIdle resumes only when reading was not paused by the
	 * user (isBusy).
	 */
	@Override
	public void onPhoneRing() {
		if (this.isSpeaking) {
			pauseSpeaking2();
		}
	}

	@Override
	public void onPhoneIdle() {
		if ((!this.isBusy) && (this.isSpeaking)) {
			restartPlayback();
		} 
	}
	
	private String getChapterTitle() {
		// The trimmed chapter name of the shown page, or "" without one.
		String str = "";
		if(this.currentPage != null){
			str = this.currentPage.getChapterName();
			if (str == null) {
				str = "";
			} else {
				str = str.trim();
			}		
		}
		return str;
	}

	static void readIntentAction(Intent intent) {
		intent.getAction();
	}
	
	public final synchronized void startSpeaking() {
		// Reads the current page from its top: the provider resets and splits the sentences again,
		// a busy engine stops, the next block is set and the full page text plays. Nothing happens
		// unless the page, provider, synthesizer and display view all exist.
		if ((this.currentPage != null) && (speechTextProvider != null) 
				&& (this.speechSynthesizer != null)
				&& (this.contentDisplayView != null)) {
			this.isChapterEnd = false;
			this.isRetryAllowed = false;
			contentDisplayView.clearSpeechHighlight();
			
			if (this.isBusy) {
				Logger.info("zc_1", "8152...pauseSpeaking()");
				speechSynthesizer.stopSpeaking();
			}
			
			speechTextProvider.reset();
			speechTextProvider.splitSentences(currentPage);
			isSpeaking = true;
			String s = getPageText(false);
			appendNextBlock();
			playText(s);
		}
	}
	
	public final synchronized void resumeSpeakingIfPaused() {
		// speechSynthesizer must exist. When reading, busy, or in play state 2 or 0, the engine
		// pauses and the rest of the page is handed over again.
		String state = this.speechSynthesizer.getParameter("tts_play_state");
		if ((this.isSpeaking) || (state.equals("2")) || (state.equals("0")) || (this.isBusy)) {
			speechSynthesizer.pauseSpeaking();
			
			String s = getPageText(true);
			appendNextBlock();
			playText(s);
		} 
	}
	
	public final synchronized void appendNextBlock() {
		// Sets the engine parameter next_text to the provider's next block.
		if ((chapterAdapter != null) && (speechSynthesizer != null) && (this.speechTextProvider != null)) {
			String appendContent = this.speechTextProvider.nextBlock();
			Logger.debug("TTSPlayer", "appendNextBlockContent() appendContent = "+appendContent);
			speechSynthesizer.setParameter("next_text", appendContent);
			speechSynthesizer.setParameter("book_title",  getResources().getString(R.string.tts_novel_type));
			speechSynthesizer.setParameter("book_title", this.bookName);
		}
	}
	
	final boolean isFlipLayoutHidden() {
		// 0 is View.VISIBLE, so this is true when the animation layer is missing or not visible.
		if(null == this.flipAnimationLayout || this.flipAnimationLayout.getVisibility() != 0) {
			return true;
		}
		return false;
	}

	final PageContent getNextPage() {
		// Builds the page after the current range without turning: the next page of chapterInfo2
		// when its data is present, else page 0 of the preloaded next chapter. Parsed documents
		// are cached in the adapter and on the page info, so each page is parsed once.
		PageContent pageContent = null;

		if (chapterAdapter != null && chapterInfo2 != null) {
			int nextPageIndex = chapterInfo2.currentPageIndex + 1;
			if (chapterInfo2.hasPage(nextPageIndex)) {
				ChapterInfo2Rsp_PageInfo pageInfo = chapterInfo2.getPage(nextPageIndex);
				if (pageInfo != null) {
					String pageHtml = pageInfo.getContent();
					if (pageInfo.getDocument() == null && null != pageHtml) {
						// The characters listed in the pattern become spaces before parsing, and
						// the page's start offset keeps offsets relative to the chapter.
						HtmlDocumentRsp html = HtmlViewer.getIntance()
								.parseHtmlDocument(
										pageHtml.replaceAll(
												"[\\ue618\\ue011\\ue10b]", " "), HtmlParseType.PARSE_MEB_BOOK,
										true, pageInfo.getStartOffset());
						String pageChapterId = chapterInfo2.getChapterId();
						chapterAdapter.cacheDocument(
								pageChapterId,
								String.valueOf(pageInfo.getPageIndex()),
								html,
								bookSource == BookSourceType.ONLINE,
								chapterLoader);
						pageInfo.setDocument(html);
					}
					pageContent = chapterAdapter.createPage(chapterInfo2, nextPageIndex);
				}
			} else if (nextChapterCache != null || prefetchedNextChapter != null) {
				ChapterInfo2Rsp chapterInfo2Rsp = nextChapterCache;
				String nextChapterId = chapterInfo2.getNextChapterId();
				if (chapterInfo2Rsp == null) {
					chapterInfo2Rsp = prefetchedNextChapter;
				}
				
				// The preloaded chapter is used only when its id matches the current chapter's
				// next id, compared case-insensitively. nextChapterCache takes priority over
				// prefetchedNextChapter.
				if (nextChapterId != null
						&& nextChapterId.equalsIgnoreCase(chapterInfo2Rsp.getChapterId())) {
					ChapterInfo2Rsp_PageInfo pageInfo = chapterInfo2Rsp
							.getPage(0);
					if (pageInfo != null) {
						String firstPageHtml = pageInfo.getContent();
						if (pageInfo.getDocument() == null && null != firstPageHtml) {
							HtmlDocumentRsp html = HtmlViewer.getIntance()
									.parseHtmlDocument(
											firstPageHtml.replaceAll(
													"[\\ue618\\ue011\\ue10b]", " "),
											HtmlParseType.PARSE_MEB_BOOK, true, 0);
							String preloadedChapterId = chapterInfo2Rsp.getChapterId();
							chapterAdapter.cacheDocument(
									preloadedChapterId,
									String.valueOf(pageInfo.getPageIndex()),
									html,
									bookSource == BookSourceType.ONLINE,
									chapterLoader);
							pageInfo.setDocument(html);
						}
						pageContent = chapterAdapter.createPage(chapterInfo2Rsp, 0);
					}
				}
			}
		}

		return pageContent;
	}
	
	private BookRecord getPreloadRecord() {
		// Only with a record already loaded by judgeOnline: the record is read again and returned
		// when its file path contains "pre_", else null.
		if (bookDbForm != null) {
			bookDbForm = DownloadDb.getInstance().findByContentId(contentId);
			String string = bookDbForm != null ? bookDbForm.filePath : null;
			if ((null != string) && string.contains("pre_")) {
				return bookDbForm;
			}
		}
		return null;
	}
	
	public final void setVoiceByCode(String code) {
		// Opens the panel if needed and switches to local voice; then "0401" picks the male and
		// "0402" the female local voice, and other codes change only the source.
		if ((this.ttsMoreView == null) && (!this.isSpeaking)) {
			updateTtsControls(false);
		}
		switchVoiceSource(false);
		if ("0401".equals(code)) {
			selectVoice(ToolbarButton.LOC_VOICE_MALE);
		} else if ("0402".equals(code)) {
			selectVoice(ToolbarButton.LOC_VOICE_FEMALE);
		}
	}
	
	final void showFirstPageDialog() {
		TextView titleText;
		TextView dialogText;
		// Built on first use and reused; a touch outside does not dismiss it.
		if (firstChapterDialog == null) {
			Resources resources = instance.getResources();
			View contentView = LayoutInflater.from(appContext).inflate(R.layout.bookstore_dialog, null);
			titleText = (TextView) contentView.findViewById(R.id.TitleText);
			titleText.setTextColor(ThemeColors.getColor(R.color.blue));
			titleText.setText(appContext.getResources().getString(R.string.book_reader_fist_page_title));
			dialogText = (TextView) contentView.findViewById(R.id.DialogText);
			dialogText.setTextColor(ThemeColors.getColor(R.color.black));
            RelativeLayout checkBoxLayout = (RelativeLayout) contentView.findViewById(R.id
                    .DialogLinearLayout_checkbox);
            TextView checkBoxText = (TextView) contentView.findViewById(R.id.DialogText_checkbox);
            checkBoxText.setTextColor(ThemeColors.getColor(R.color.black));
			dialogText.setText(resources.getString(R.string.readlocal_first_chapter));
			checkBoxLayout.setVisibility(View.GONE);
			firstChapterDialog = new ReaderAlertDialog(appContext, 2);
			firstChapterDialog.setView(contentView);
			firstChapterDialog.setCanceledOnTouchOutside(false);
			
			firstChapterDialog.setPositiveButton(R.string.readlocal_confirm, new FirstChapterConfirmListener(this))
					.setNegativeButton(R.string.readlocal_cancel, new FirstChapterCancelListener(this));
			
			firstChapterDialog.setOnCancelListener(new FirstChapterCancelListener(this));
		}
		
		if (!firstChapterDialog.isShowing()) {
			firstChapterDialog.show();
		}
	}
	
	// Reopens the book at its first chapter.
	static void openFirstChapter(BookReader reader) {
		// Changes the activity's own intent in place and reloads through onNewIntent at offset 0.
		// Online books have no loader, so nothing happens for them.
		if (reader.chapterLoader != null) {
			Intent intent = reader.getIntent();
			intent.putExtra("CHAPTER_ID_TAG", reader.chapterLoader.getFirstChapterId());
			intent.putExtra("CHAPTER_NUM_TAG", 0);
			reader.onNewIntent(intent);
		}
	}
	
	public final boolean isChapterListReady() {
		// True without a list view, else the list's static tap flag.
		return chapterListView == null ? true : ChapterListViewBook.sTapAllowed;
	}
	
	public final boolean isPopupShowing() {
		return readerPopup != null && !readerPopup.isDismissed();
	}
	
	static void showProgressPanel(BookReader reader, ToolbarButton action) {
		// Opens the progress panel, creating it on first use with the screen width and density.
		// The seek bar and pending actions reset only when the panel was not already open for this
		// action.
		if (!reader.readerStopped && reader.uiHandler != null) {
			if (reader.progressView == null) {
				reader.progressView = new ReaderProgressView(reader.appContext);
				int widthPixels = reader.displayMetrics.widthPixels;
				float density = reader.displayMetrics.density;
				reader.progressView.setScreenInfo(widthPixels, density);
				reader.progressView.setProgressListener(reader.progressListener);
			}
			reader.progressDirty = false;
			if (!reader.toolsBar.hasActiveView() || reader.toolsBar.getCurrentTarget() != action) {
				reader.progressView.update(reader.currentPage, true, false);
				reader.currentAction = null;
				reader.pendingButton = null;
				reader.progressView.resetSeekBar();
			}
			reader.toolsBar.showContentAnimated(reader.progressView, action, false);
		}
	}
	
	final boolean initSpeechUtility() {
		// Called before every local-engine start in playText and restartSpeech; it always returns
		// true.
		SpeechUtility.createUtility(this, new StringBuffer().append("appid=APP_ID_PLACEHOLDER")
				.append(new StringBuilder(",besturl_search=0,server_url=")
				.append("http://speech.example/msp.do").toString()).toString());
		return true;
	}
	
	public final boolean isBookmarkRequestPending() {
		// Pending while the request helper exists and a request has been flagged.
		return bookmarkRequest != null && bookmarkRequesting;
	}
	
	public final void reloadBookNotes() {
		// Drops the old note loader and starts a new one for the book; bookmarkPending marks the
		// load as started and notesModified starts false.
		if(null != this.noteLoader)
        {
            this.noteLoader.release();
            this.noteLoader = null;
        }
		this.bookmarkPending = true;
		this.notesModified = false;
		this.noteLoader = new BookNoteHolder(this, this.contentId,
				new BookNoteLoadListener(this));
	}
	
	private static void attachNotesToPage(PageContent page, List list) {
		if ((page != null) && (page.getPageEntry() != null)) {
			applyNotesToEntry(page.getPageEntry(), list);
		}
	}
	
	private static void applyNotesToEntry(MebPageEntry entry, List list) {
		// Rebuilds the entry's note annotations. A note is added when its range overlaps the page:
		// [pageSt, pageEd) and [nodeSt, nodeEd) overlap when pageSt < nodeEd and pageEd > nodeSt.
		// Example: a page from 100 to 200 takes a note from 190 to 250 but not one from 200 to
		// 210. The entry is marked filled even without notes.
		entry.clearExtraAnnotations();
		if (list != null) {
			String chapterId = entry.getChapterId();
			
			int pageSt = entry.transformOffset(entry.getOffset(), true);
			int pageEd = entry.transformOffset(pageSt + entry.getContentLength(), true);
			Iterator localIterator = list.iterator();
			
			while (true) {
				if (!localIterator.hasNext()) {
					break;
				}
				BookNote localN = (BookNote) localIterator.next();
				
				if (localN.getChapterId() == null 
						|| !localN.getChapterId().equalsIgnoreCase(chapterId))
					continue;
				int nodeSt = localN.getStartPosition();
				int nodeEd = localN.getEndPosition();
				
				if (pageSt < nodeEd && pageEd > nodeSt) {
					int annotationStart = entry.transformOffset(nodeSt, false);
					int annotationEnd = entry.transformOffset(nodeEd, false);
					BookNoteAnnotation annotation = 
							new BookNoteAnnotation(localN.getNoteId(), annotationStart, annotationEnd,
									localN.getDigest(), localN.getContent());
					
					annotation.setRelatedData(localN);
					entry.addExtraAnnotion(annotation);
				}
			}
		}
		entry.setHasFillExtraAnt(true);
	}
	
	public final boolean isNoteLoadedFlag() {
		return this.bookmarkPending;
	}
	
	// Builds a note for the selected range, merging it with the notes of the chapter that overlap it.
	static BookNote createBookNote(BookReader reader, String chapterId, int start, int end, String selection) {
		// Builds a note for [start, end), merging the chapter's notes that overlap it: the range
		// widens to cover them, their texts are joined, and the quote is stitched from their
		// digests and page text. Example: selecting 50 to 80 over a note from 40 to 60 gives a
		// note from 40 to 80 quoting that digest plus the text from 60 to 80.
		String noteText = null;
		List overlapping = null;
		String quote;
		if (reader.bookNotes != null && reader.bookNotes.size() > 0) {
			List notes = reader.bookNotes;
			overlapping = null;
			if (notes != null) {
				for (BookNote note : (List<BookNote>) notes) {
					if (chapterId != null && note.getChapterId() != null
							&& note.getChapterId().equalsIgnoreCase(chapterId)) {
						int noteStart = note.getStartPosition();
						if (start < note.getEndPosition() && end > noteStart) {
							if (overlapping == null) {
								overlapping = new ArrayList();
							}
							overlapping.add(note);
						}
					}
				}
			} else {
				overlapping = null;
			}
			if (overlapping != null && overlapping.size() > 0) {
				BookNote lastNote = null;
				StringBuilder builder = new StringBuilder("");
				BookNote firstNote = null;
				for (BookNote item : (List<BookNote>) overlapping) {
					// Deleted notes do not widen the range, yet they stay in the list handed to
					// the new note.
					if (!item.isDeleted()) {
						int itemStart = item.getStartPosition();
						int itemEnd = item.getEndPosition();
						if (itemStart < start) {
							firstNote = item;
							start = itemStart;
						}
						if (itemEnd > end) {
							lastNote = item;
						} else {
							itemEnd = end;
						}
						String itemText = item.getContent();
						if (itemText != null) {
							builder.append(itemText);
						}
						end = itemEnd;
					}
				}
				noteText = builder.toString();
				if (firstNote != null && lastNote != null) {
					if (firstNote == lastNote) {
						quote = firstNote.getDigest();
					} else if (firstNote.getEndPosition() < lastNote.getStartPosition()) {
						quote = new StringBuilder(String.valueOf(firstNote.getDigest()))
								.append(reader.contentDisplayView.getTextBetween(firstNote.getEndPosition(),
										lastNote.getStartPosition()))
								.append(lastNote.getDigest()).toString();
					} else {
						quote = selection;
					}
				} else if (firstNote != null && lastNote == null) {
					quote = new StringBuilder(String.valueOf(firstNote.getDigest()))
							.append(reader.contentDisplayView.getTextBetween(firstNote.getEndPosition(), end))
							.toString();
				} else if (firstNote == null && lastNote != null) {
					quote = new StringBuilder(String.valueOf(
							reader.contentDisplayView.getTextBetween(start, lastNote.getStartPosition())))
							.append(lastNote.getDigest()).toString();
				} else {
					quote = reader.selectedText;
				}
			} else {
				quote = selection;
			}
		} else {
			quote = selection;
		}
		// A quote or text longer than 256 characters is cut to its first 255.
		String shortQuote = quote != null && quote.length() > 256 ? quote.substring(0, 255) : quote;
		String shortNoteText = noteText != null && noteText.length() > 256 ? noteText.substring(0, 255) : noteText;
		return new BookNote(reader.contentId, chapterId, start, end, shortQuote, shortNoteText, overlapping);
	}
	
	public final void removeNote(BookNote n) {
		// Removes the note, applies notes again and marks notes as changed; deleteNote does the
		// same without setting the flag.
		if (this.bookNotes != null && n != null && this.bookNotes.contains(n)) {
			this.bookNotes.remove(n);
			refreshNotes();
			this.notesModified = true;
			if (this.chapterListView != null) {
				this.chapterListView.refreshNotes("0");
			}
		}
	}
	
	public final String getNoteIdAt(String chapterId, int offsetSt, int offsetEd){
		// Returns the id of the note with this chapter, compared case-insensitively, and exactly
		// these bounds, or null.
		if (this.bookNotes == null || this.bookNotes.size() == 0){
			return null;
		}
		Iterator localIterator = this.bookNotes.iterator();
		BookNote localN;
		do {
			if (!localIterator.hasNext()){
				return null;
			}
			localN = (BookNote) localIterator.next();
		} while ((chapterId == null || !chapterId.equalsIgnoreCase(localN.getChapterId())) 
				|| (offsetSt != localN.getStartPosition()) || (offsetEd != localN.getEndPosition()));
		return localN.getNoteId();
	}
	
	public final void addNote(BookNote bookNote) {
		// A new note goes to the head; a note already contained is ignored.
		if (bookNote == null) {
			return;
		}
		
		if (this.bookNotes == null){
			this.bookNotes = new ArrayList();
		}
		
		if (!this.bookNotes.contains(bookNote)) {
			this.bookNotes.add(0, bookNote);
			refreshNotes();
			this.notesModified = true;
			if (this.chapterListView != null) {
				this.chapterListView.refreshNotes("0");
			}
		}
	}
	
	public final void updateNote(String nodeId, String title, String note){
		// Edits the matching note and moves it to the head; without a list or an id nothing
		// happens.
		if ((nodeId == null) || (this.bookNotes == null))
			return;
		
		if (this.bookNotes == null) {
			this.bookNotes = new ArrayList();
		}
		Iterator noteIt = this.bookNotes.iterator();
		
		BookNote curNote = null;
		
		while (true) {
			if (!noteIt.hasNext()) 
				return;
			curNote = (BookNote) noteIt.next();
			if (nodeId.equalsIgnoreCase(curNote.getNoteId()))
				break;
		}
		
		curNote.setDigest(title);
		curNote.setContent(note);
		this.bookNotes.remove(curNote);
		this.bookNotes.add(0, curNote);
		refreshNotes();
		if (this.chapterListView != null) {
			this.chapterListView.refreshNotes("0");
		}
	}
	
	public final void deleteNote(BookNote n){
		if (n == null) 
			return;
		
		if (this.bookNotes == null) {
			this.bookNotes = new ArrayList();
		}
		
		if ((this.bookNotes != null) && (this.bookNotes.contains(n))) {
			this.bookNotes.remove(n);
			refreshNotes();
			if (this.chapterListView != null) {
				this.chapterListView.refreshNotes("0");
			}
		}
	}
	
	final void refreshNotes(){
		// The adapter's pages are dropped so they are rebuilt with notes, and the current page
		// gets the notes at once.
		if(this.chapterAdapter != null) {
			this.chapterAdapter.clearPages();
		}
		
		attachNotesToPage(this.currentPage, this.bookNotes);
		if (e.a() != null){
			if ((this.pageFlipWidget != null) && (!this.pageFlipWidget.f())){
				this.contentDisplayView.display(e.a().getPage(this.pagePosition));
				PageContent pageContent2 = (PageContent) e.a()
						.a(com.neusoft.reader.ui.pageflip.g.CUR_PAGE).a();
				attachNotesToPage(pageContent2, this.bookNotes);
				
				this.contentDisplayView.showPage(e.a().a(com.neusoft.reader.ui.pageflip.g.CUR_PAGE), pageContent2, true);
			} else {
				this.contentDisplayView.display(e.a().a(com.neusoft.reader.ui.pageflip.g.CUR_PAGE));
				turnToNextPage(true);
			}
		}
		
		// Final repaint after the notes are attached.
		this.contentDisplayView.refreshDisplay();
	}
	
	public final List getNotes() {
		return this.bookNotes;
	}
	
	public final boolean isNotesModified(){
		return this.notesModified;
	}
	
	public final BookNote getCurrentNote() {
		return this.currentNote;
	}
	
	// Compares the stored display size with the current one and relayouts the pages when it changed.
	static void checkScreenSizeChanged(BookReader reader) {
		boolean sizeChanged = false;
		int widthPixels;
		int heightPixels;
		if (reader.displayMetrics != null) {
			widthPixels = reader.displayMetrics.widthPixels;
			heightPixels = reader.displayMetrics.heightPixels;
		} else {
			heightPixels = 0;
			widthPixels = 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		reader.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (widthPixels != metrics.widthPixels || heightPixels != metrics.heightPixels) {
			reader.displayMetrics = metrics;
			sizeChanged = true;
		}
		// The relayout runs immediately only once a first page was shown and pageFlipWidget.f()
		// holds. Otherwise isRelayouting stays true.
		if (sizeChanged) {
			reader.isRelayouting = true;
			if (reader.firstPageShown && reader.pageFlipWidget != null && reader.pageFlipWidget.f()) {
				reader.relayoutPages();
			}
		}
	}
	
	final void relayoutPages() {
		// Applies the current display size to the page view, the tap areas and the layout; once a
		// page has been shown, the cache drops and the page is recomposed.
		isRelayouting = false;
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		if (contentDisplayView != null) {
			contentDisplayView
					.setLayoutParams(new LinearLayout.LayoutParams(
							displayMetrics.widthPixels,
							displayMetrics.heightPixels));
		}
		if (e.a() != null) {
			e.a().a(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}
		initPageRects();
		if (contentDisplayView != null) {
			contentDisplayView.relayout();
		}
		if (firstPageShown) {
			if (cachedPages != null) {
				cachedPages.clear();
			}
			reloadPageView();
		}
	}
	
	static void clearBusyFlag(BookReader reader) {
		reader.busyFlag = false;
	}
	
	public final boolean loadUrlOnce(String url){
		// Starts a download for a URL not seen before and returns true; later calls for the same
		// URL return false. Replies go to mainHandler.
		if (this.loadedUrls == null) {
			this.loadedUrls = new ArrayList();
		}
		
		boolean bStartDownload;
		if (!this.loadedUrls.contains(url)) {
			this.loadedUrls.add(url);
			DownloadPresenter eInfo = new DownloadPresenter(this.mainHandler, HttpRequestType.DOWNLOAD_IMAGE_HTTP);
			Bundle localBundle = new Bundle();
			localBundle.putString("url", url);
			eInfo.sendRequest(localBundle);
			bStartDownload = true;
		} else {
			bStartDownload = false;
		}
		
		return bStartDownload;
	}
	
	/** The chapter cache's reference is dropped once it has been released. */
	static void releaseChapterCache(BookReader reader) {
		reader.prevChapterCache = null;
	}

	/** The preloaded chapter cache's reference is dropped once it has been released. */
	static void releaseSecondaryCache(BookReader reader) {
		reader.nextChapterCache = null;
	}

	final void onChapterCacheCleared() {
		releaseChapterCache(this);
	}

	final void onPreloadCacheCleared() {
		releaseSecondaryCache(this);
	}

	/** The synthesizer's reference is dropped once it has been destroyed. */
	static void releaseSpeechSynthesizer(BookReader reader) {
		reader.speechSynthesizer = null;
	}

	/** The progress panel opens with no seek made yet. */
	final void resetPanels() {
		progressDirty = false;
	}

	/** The progress panel's pending action is cleared when it opens afresh. */
	final void clearProgressState() {
		currentAction = null;
	}

	/** The chapter to display is shown from its start. */
	static void refreshChapterDisplay(BookReader reader) {
		reader.offsetIndex = 0;
	}

	/**
	 * An image of a downloaded chapter is not in the image cache yet; HtmlImageLoader takes it
	 * from the book's package next.
	 */
	final void onImageMissing() {
		Logger.debug(logTag, "onImageMissing(), taken from the package");
	}

	static void startReadAloudForced(BookReader reader) {
		reader.startReadAloud(true);
	}
	
	/**
	 * On the first read-aloud the first-use flag is cleared; when the TTS plugin is missing then, a
	 * dialog is shown and the method returns without updating the TTS controls.
	 */
	final void startReadAloud(boolean forceReload) {
		startTrackOnEvent("book_click_readAlou", "");
		
		// The audio manager's play keys go to playKeyCallback.
		ReaderAudioManager.getInstance(this.appContext).setCallback(this.playKeyCallback);
		
		if (AppConfig.isFirstTtsUse()) {
			AppConfig.clearFirstTtsUse();
			AppConfig.save();
			
			if (!PluginUtils.isTtsInstalled()) {
				toolsBar.refreshProgress();
				TtsReaderHelper aView = new TtsReaderHelper(this);
				ReaderAlertDialog aLayer = new ReaderAlertDialog(this, 2);
				aLayer.setView(aView).setPositiveButton(
						R.string.tts_first_read_dialog_ok, new TtsDialogConfirmListener(this, aLayer))
						.setNegativeButton(R.string.tts_first_read_dialog_cancel,
								new TtsDialogCancelListener(this, forceReload, aLayer));
				aLayer.setCancelable(true);
				aLayer.show();
				return;
			}
		}
		updateTtsControls(forceReload);
	}
	
	public final boolean isReaderStopped() {
		return readerStopped;
	}

	public final void resetIdleTimer() {
		if (this.idleHandler != null) {
			// message 3 fires after 15 seconds without activity
			this.idleHandler.removeMessages(3);
			this.idleHandler.sendEmptyMessageDelayed(3, 15000L);
		}
	}
	
	// Selecting the active timer again cancels it; otherwise the stop delay is taken from the chosen option.
	static void selectTimer(BookReader reader, ToolbarButton timer) {
		// Example: code 85 sets 30 minutes (1800000 ms) counted from now; 83 sets ten minutes, 86
		// an hour and 88 two hours. An unknown code keeps the previous length.
		if (reader.selectedTimer != null && reader.selectedTimer == timer) {
			reader.cancelTimedStop();
		} else {
			reader.timedStopStart = SystemClock.elapsedRealtime();
			switch (getButtonCodes()[timer.ordinal()]) {
				case 83:
					reader.timedStopMillis = 600000L;
					break;
				case 85:
					reader.timedStopMillis = 1800000L;
					break;
				case 86:
					reader.timedStopMillis = 3600000L;
					break;
				case 88:
					reader.timedStopMillis = 7200000L;
					break;
				default:
					break;
			}
			if (reader.ttsMoreView != null) {
				reader.ttsMoreView.highlightTimer(timer);
			}
			reader.selectedTimer = timer;
		}
	}
	
	/**
	 * The sleep timer chosen in the read-aloud panel: once timedStopMillis have passed since it was
	 * chosen, reading stops as the text being read ends, and the timer is cleared.
	 */
	final void stopTimingTask() {
		if (selectedTimer != null && SystemClock.elapsedRealtime() - timedStopStart >= timedStopMillis) {
			stopSpeaking2();
			cancelTimedStop();
		}
	}

	final void cancelTimedStop(){
		// Clears the timer and its buttons; timedStopMillis keeps its value but is ignored while
		// selectedTimer is null.
		if (this.ttsMoreView != null) {
            this.ttsMoreView.resetTimerButtons();
        }
		this.selectedTimer = null;
	}
}
