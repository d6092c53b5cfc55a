/*
 * Full-screen reader activity for local txt, umd and epub files and for preset books. handleIntent
 * takes the file path and saved position from the launching Intent and the download database.
 * loadBook hands them to a LocalBookLoader, and updatePageView pushes each page the loader returns
 * to the screen, the progress panel, the chapter list and the shared audio manager. Reading
 * settings are applied to the ContentDisplayView and written to AppConfig as they change, and
 * onResume compares AppConfig with the fields to catch changes made on other screens. Reading
 * aloud runs on a SpeechSynthesizer that is rebuilt on each voice change and fed page text by a
 * SpeechTextProvider; onPause stores the position as a bookmark, and the static instance field
 * lets getInstance reach the live reader.
 */
package com.obletec.bplusc.reader.localbook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.bookshelf.BookUtil;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.dialog.PresetBookDialog;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.reader.ChapterListCallback;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.PlayKeyCallback;
import com.obletec.bplusc.reader.PlayerCallback2;
import com.obletec.bplusc.reader.ReaderActionListener2;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ReaderEventListener;
import com.obletec.bplusc.reader.ReaderMenuBar;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ContentDisplayView;
import com.obletec.bplusc.reader.book.DisplaySettingListener;
import com.obletec.bplusc.reader.book.FontManager;
import com.obletec.bplusc.reader.book.PageContentView;
import com.obletec.bplusc.reader.book.PageSwitchListener;
import com.obletec.bplusc.reader.book.PullAddBookMarkView;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.book.ReaderLightSettingView;
import com.obletec.bplusc.reader.book.ReaderListener;
import com.obletec.bplusc.reader.book.ReaderProgressView;
import com.obletec.bplusc.reader.book.ReaderThemeChecker;
import com.obletec.bplusc.reader.book.ReaderToolsBar;
import com.obletec.bplusc.reader.book.ReadingSettingsListener;
import com.obletec.bplusc.reader.book.SeekBarController;
import com.obletec.bplusc.reader.book.SpeechTextProvider;
import com.obletec.bplusc.reader.book.TtsReaderHelper;
import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.page.CoverPage;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.reader.widget.BarListener;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.ErrorDialog;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.mirotra.client.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.html.HtmlViewer;
import com.neusoft.reader.ui.pageflip.FlipAnimation;
import com.neusoft.reader.ui.pageflip.PageCache;
import com.neusoft.reader.ui.pageflip.PageFlipCallback;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageIndex;
import com.neusoft.reader.ui.pageflip.PageItem;
import com.neusoft.reader.ui.pageflip.PageTouchFilter;

import java.io.File;
import java.util.List;

/**
 * 本地书阅读器
 */
public class LocalBookReader extends CMActivity implements ChapterListCallback {
	
	/** 指向当前LocalBookReader实例的引用 */
	static LocalBookReader instance = null;
	/**
	 * Intent extra keys read by handleIntent and passed on by exitReader; screens that start this
	 * reader must put their data under the same strings.
	 */
	public static String KEY_FILE_PATH = "filePath";
	public static String KEY_FILE_NAME = "fileName";
	public static String KEY_CHAPTER_OFFSET = "chapterOffset";
	public static String KEY_CHAPTER_NAME = "chapterName";
	public static String KEY_CHAPTER_ID = "chapterID";
	public static String KEY_OFFSET_IN_CHAPTER = "offsetInChapter";
	public static String KEY_OFFSET_IN_TOTAL = "offsetInTotal";
	public static String KEY_BOOK_TYPE = "bookType";
	public static String KEY_START_CHAPTER_INDEX = "startChapterIndex";
	public static String KEY_HREF = "href";
	public static String KEY_TITLE = "title";
	/**
	 * Values of the KEY_FROM extra. A chapter-list jump only fills tocEntry, while offline and
	 * import launches also bring the preset flags and look up the saved position.
	 */
	public static String ACTION_LOCAL_FILE_IMPORT = "localFileImport";
	public static String ACTION_OFFLINE_OPERATION = "OfflineOperation";
	public static String ACTION_CHAPTER_LIST_BLOCK = "LocalBookChapterListBlock";
	public static String KEY_FROM = "from";
	public static int FLAG_ONE = 1;
	public static int FLAG_ZERO = 0;
	
	/**
	 * Layer between the menu bar and the page: it holds the content view and the tool bar, and
	 * passes pull gestures to touchFilter.
	 */
	PullAddBookMarkView pullBookMarkView;
	/**
	 * Loading dialog shown around chapter jumps. showLoading builds it lazily and hideLoading
	 * drops it, so each jump gets a fresh one. While it shows, it also blocks volume-key paging
	 * and the chapter-list slide.
	 */
	private Dialog dialog;
	private CenterMenuPanel centerMenuPanel;
	private ToolbarMenuConfig toolbarMenuConfig;
	/** 屏幕宽 */
	int screenWidth;
	/** 屏幕高 */
	int screenHeight;
	/** Screen metrics */
	DisplayMetrics displayMetrics;
	/** Motion Event Detector*/
	private GestureDetector gestureDetector;
	/** 屏幕中部的点击区域 */
	Rect centerRect;
	/** 文件路径 */
	private String filePath;
	/**
	 * Book id from the CONTENT_ID_TAG extra. It keys the preset-book bookmark saved on pause, the
	 * preset-book deletion and the download-record lookups.
	 */
	String contentId;
	/** 当前章偏移*/
	private int offsetInChapter;
	/**
	 * Page offset read from the download record for this path. A negative value is clamped to 0
	 * when it is copied into offsetInChapter.
	 */
	private int savedOffset;
	/**
	 * Paging engine for the open file. loadBook rebuilds it and clear releases it. The page-turn
	 * and chapter methods check it for null, but turnToProgress, restorePosition and
	 * turnToChapterIndex need a loaded book.
	 */
	LocalBookLoader bookLoader;
	/** 当前阅读页*/
	PageContent pageContent;
	/**
	 * Reused by showToast, so a new message replaces the text on screen instead of queueing
	 * another toast.
	 */
	Toast toast;
	/** 当前目录项 */
	ChapterItem tocEntry;
	/** 阅读排版设置UI*/
	ReaderDisplaySettingView displaySettingView;
	SeekBarController seekBarController;
	/** 进度条视图 */
	ReaderProgressView progressView;
	/** The page picture the progress button drops when it opens the panel afresh; the local reader draws none. */
	Bitmap pageBitmap;
	/** 亮度设置视图 */
	ReaderLightSettingView lightSettingView;
	/** Flip mode*/
	int flipMode;
	/** Theme*/
	int themeIndex;
	/** Line spacing*/
	float lineSpacing;
	/**
	 * The PageContentView inside contentDisplayView. It animates page turns, reports them through
	 * pageFlipCallback, and the key handlers turn pages on it directly.
	 */
	protected PageFlipWidget pageFlipWidget;
	/**
	 * Receives screen-off and user-present broadcasts. It is registered in onCreate and
	 * unregistered in clear.
	 */
	private BroadcastReceiver unlockReceiver;
	/** Tts控制器*/
	SpeechTextProvider ttsController;
	/**
	 * Cleared by resetProgressView on each press of the progress button.
	 */
	boolean progressChanged;
	/**
	 * Name and logo tags from a shelf or import launch. They are stored with the preset-book
	 * bookmark in onPause, and a non-empty name tag replaces the file name as the chapter-list
	 * title.
	 */
	private String bookNameTag;
	private String smallLogoTag;
	private String bigLogoTag;
	Context appContext;
	/**
	 * Watches the headset plug state through HeadSetStateCallback; clear releases it.
	 */
	private HeadSetPlugListenner headSetListener;
	/**
	 * Screen location of the shelf item the book was opened from. Together with fromBookshelf,
	 * exitReader passes it to the closing book animation.
	 */
	private int[] bookshelfItemLocation;
	private boolean fromBookshelf;
	/**
	 * Sleep-timer length in milliseconds, set by setTimer. For example, TIMER30 gives 30 × 60 ×
	 * 1000 = 1800000.
	 */
	long timerDuration;
	/**
	 * The sleep-timer option now active, or null. Choosing the same option again cancels the
	 * timer.
	 */
	ToolbarButton timerOption;
	/**
	 * While set, onPause returns before any position is saved.
	 */
	boolean screenLocked;
	/**
	 * Cover image path from the download record, handed to the closing book animation.
	 */
	private String smallLogoPath;
	/** Paragraph spacing*/
	float paragraphSpacing;
	/** Vertical space */
	float verticalSpace;
	/** Horizontal space */
	float horizontalSpace;
	/** Slider progress of the four layout tracks*/
	int lineSpacingProgress;
	int paragraphSpacingProgress;
	int verticalSpaceProgress;
	int horizontalSpaceProgress;
	/** Font color*/
	int fontColor;
	/** Font size*/
	int fontSize;
	/** Screen brightness*/
	private int brightness;
	/**
	 * Night mode as last applied. onResume compares it with AppConfig to see whether another
	 * screen changed it.
	 */
	boolean nightMode;
	/** 章目录 */
	LocalBookChapterList chapterList;
	/** 是否使用系统屏幕亮度 */
	private boolean useSystemBrightness;
	/**
	 * Set by clear and reported by isLocked.
	 */
	boolean destroyed;
	/**
	 * Reading-aloud panel, built lazily by showTtsMenu. restartSpeechWithVoice reads a voice
	 * button from it without a null check, so the panel has to exist before a voice change.
	 */
	TTSMoreView ttsMoreView;
	/**
	 * Replaced on each voice change by restartSpeechWithVoice, which destroys the old synthesizer
	 * first. It is null until that first call; startSpeech, restartSpeech and pauseSpeech do
	 * nothing while it is null.
	 */
	SpeechSynthesizer speechSynthesizer;
	/** 引擎是否在朗读 */
	boolean isSpeaking;
	/** 语音标记 */
	private int voiceId;
	/** tts语速标记 */
	int speechSpeed;
	/** 记录图书名称  */
	private String bookTitle;
	int seekStartOffset;
	/** Should the volume keys work as reader navigation*/
	private boolean volumeKeysEnabled;
	/**
	 * True from a startSpeakingText call until refreshTtsView clears it; the play button shows it
	 * as a loading state.
	 */
	boolean ttsLoading;
	/**
	 * Dismissed by restartSpeech before reading resumes.
	 */
	ReaderAlertDialog networkErrorDialog;
	long lastTtsTime;
	/**
	 * Root content view. It hosts the chapter list and the bookmark layer and slides the chapter
	 * list open; dispatchTouchEvent switches the slide on and off.
	 */
	ReaderMenuBar menuBar;
	public ErrorDialog errorDialog;
	/**
	 * Top and bottom tool bars. They start invisible and host panels such as the reading-aloud
	 * panel and the progress panel.
	 */
	ReaderToolsBar toolsBar;
	/** 阅读主界面 */
	ContentDisplayView contentDisplayView;
	/**
	 * Corner tap area factor used by initTouchAreas.
	 */
	private final float cornerRatio = 0.167F;
	/**
	 * Chapter position from the download record: decimal text for txt and umd, an href for epub,
	 * and null when no record exists.
	 */
	private String savedChapterId = null;
	/**
	 * Progress-panel action whose page is being loaded. updatePageView clears it after a next,
	 * previous or reset action, but keeps a seek so the panel's back button can still return to
	 * the seek's start.
	 */
	ToolbarButton pendingButton = null;
	/**
	 * Progress-panel action behind the page now shown, or null once the page came without the
	 * panel open. ensureChapterListLoaded keeps it only when it is a seek.
	 */
	ToolbarButton lastButton = null;
	/** font face name */
	String fontName = "";
	boolean animateProgress = false;
	/** is page loaded?*/
	private boolean contentReady = false;
	/** true:在线朗读 else 本地引擎朗读 */
	boolean useOnlineVoice = true;
	/**
	 * Reading aloud is paused. Together with isSpeaking, it decides whether a page change restarts
	 * speech and whether the volume keys turn pages.
	 */
	boolean paused = false;
	/**
	 * When set, the next updatePageView leaves speech alone and clears the flag.
	 */
	boolean skipNextRefresh = false;
	/**
	 * Set to -1 whenever speech starts, stops or pauses.
	 */
	int ttsRequestIndex = -1;
	boolean firstLayout = true;
	private boolean fromNotice = false;
	/**
	 * Page-cache slot that the next shown page is drawn into; CUR_PAGE by default.
	 */
	PageIndex flipTarget = PageIndex.CUR_PAGE;
	/**
	 * Book launched with IS_PRESET. Its name comes from the Intent, and onPause saves its position
	 * through BookshelfManager.saveBookmark and BookMarkDbManager.
	 */
	boolean presetBook = false;
	/**
	 * Makes the next updatePageView reset the page's draw state; updatePageView then clears the
	 * flag.
	 */
	boolean pendingRedraw = false;
	private Handler handler = new Handler();
	BookFlipAnimationLayout flipAnimationLayout = null;
	/**
	 * Each callback below is built once with a reference to this reader. clear nulls several of
	 * them.
	 */
	private ReaderListener readerListener = new EmptyReaderCallback(this);
	private ToolbarListener toolbarListener = new BottomBarListener(this);
	ReadingSettingsListener progressListener = new LocalBookActionListener(this);
	private ReaderEventListener readerEventListener = new TtsStateListener(this);
	DisplaySettingListener displaySettingListener = new LocalBookSettingsListener(this);
	LocalBookStateListener stateListener = new LocalBookStateListener(this);
	private PageTouchFilter touchFilter = new LocalBookTouchFilter(this);
	private PageFlipCallback pageFlipCallback = new LocalPageFlipCallback(this);
	GestureDetector.OnGestureListener gestureListener = new ReaderGestureListener(this);
	private BroadcastReceiver connectivityReceiver = new LocalBookReceiver(this);
	/**
	 * Set when a page had no text to read and the next page was requested. The following
	 * updatePageView then restarts speech on that page.
	 */
	private boolean restartPending = false;
	boolean toolbarVisible = true;
	ReaderActionListener2 actionListener = new LocalBookActionHandler(this);
	int ttsErrorCount = 0;
	private SynthesizerListener synthesizerListener = new TtsSynthesizerListener(this);
	private PlayerCallback2 playerCallback = new PageChangeListener(this);
	/**
	 * Receives delayed messages: 1 from postTtsError with an error code, 3 re-armed 15 s after
	 * each voice change and cancelled by every touch, and 4 from setTimer when the sleep timer
	 * runs out.
	 */
	Handler timerHandler = new ReaderMessageHandler2(this);
	PlayKeyCallback audioListener = new TtsPlayClickListener(this);
	private PageSwitchListener pageSwitchListener = new ChapterDataSource(this);
	InitListener initListener = new TtsInitListener(this);
	BarListener barListener = new ReaderWidgetListener(this);

	/**
	 * Only one reader screen lives at a time, so the magazine, book and paper readers are finished
	 * before this one builds its views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(MagazineReader.getInstance() != null)
		{
			MagazineReader.getInstance().finish();
		}
		if(BookReader.getInstance() != null)
		{
			BookReader.getInstance().finish();
		}
    	if(MnPaperReader.getInstance() != null)
    	{
    		MnPaperReader.getInstance().finish();
    	}
		super.onCreate(savedInstanceState);
		appContext = this;
		// Releases whatever the shared audio manager holds before this reader sets up its own
		// playback.
		ReaderAudioManager.getInstance(this).release();
		
		// The title feature has to be requested before setContentView, which runs further down in
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		ThemeColors.init(getApplicationContext());
		ContentDisplayView.initialized = false; 
		// A stored theme that fails the checker, or theme 5 while night mode is off, is replaced
		// by theme 2 and saved. Theme 5 is the one applyNightMode paints for night mode.
		int themeId = AppConfig.getTheme();
		if(!ReaderThemeChecker.isValidTheme(themeId) || (!AppConfig.isNightMode() && themeId == 5)) {
			AppConfig.setTheme(2);
			AppConfig.save();
		}
		contentDisplayView = new ContentDisplayView(appContext);
		contentDisplayView.setContentLoadListener(readerListener);
		
		
		flipAnimationLayout = new BookFlipAnimationLayout(this,true);
		// The flip animation layer fills the whole content view.
		contentDisplayView.addView(flipAnimationLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		/** 书签动画的面板,由外到内包括,书签滚动动画，阅读界面内容及点击处理界面 */
		pullBookMarkView = new PullAddBookMarkView(this);
		pullBookMarkView.setContentDisplayView(contentDisplayView);
		pullBookMarkView.setPageFlipStarter(touchFilter);
		pageFlipWidget = (PageContentView) contentDisplayView
				.findViewById(R.id.reader_pagecontentview);
		pageFlipWidget.setPageFlipCallback(pageFlipCallback);
		pageFlipWidget.setTouchInterceptor(touchFilter);
		
		menuBar = new ReaderMenuBar(this, displayMetrics.widthPixels);
		
		chapterList = new LocalBookChapterList(appContext);
		menuBar.addView(chapterList);
		
		//添加书签动画面板
		menuBar.addView(pullBookMarkView);
		
		// The tool bar, top and bottom
		toolsBar = new ReaderToolsBar(this);
		toolsBar.setToolsListener(toolbarListener);
		toolsBar.setVisibility(View.INVISIBLE);
		pullBookMarkView.addView(toolsBar);
		menuBar.setMenuListener(readerEventListener);
		// An older LocalBookReader that is still alive is finished, so instance names this newest
		// reader.
		if (instance != null && instance != this)
			instance.finish();
		instance = this;
		Logger.debug("LocalBookReader", "LocalBookReader onCreate in!");
		AppConfig.init(this);

		// Reads the launching Intent before setContentView. It can finish the activity on an empty
		// or unsupported file, and it sets filePath, which the txt check below uses.
		handleIntent(null);
		setContentView(menuBar);
		toolsBar.setTitleTarget(ToolbarButton.NULL);

		flipMode = AppConfig.getFlipMode();
		themeIndex = AppConfig.getTheme();
		lineSpacing = AppConfig.getLineSpacing();
		paragraphSpacing = AppConfig.getParagraphSpacing();

		// When no paragraph spacing is stored (-1), the stored line spacing is mapped to a preset:
		// 1.0 gives 1.14, 1.5 gives 1.54 and any other value gives 1.34. For example, a stored 1.5
		// becomes 1.54, with paragraph spacing 0.6 below. No stored line spacing gives 1.34.
		if (lineSpacing != -1) {
			if (paragraphSpacing == -1) {
				if (lineSpacing == 1.0f) {
					lineSpacing = 1.14f;
				} else if (lineSpacing == 1.5f) {
					lineSpacing = 1.54f;
				} else {
					lineSpacing = 1.34f;
				}
			}
		} else {
			lineSpacing = 1.34f;
		}
		if (paragraphSpacing == -1) {
			// Reads the line spacing from AppConfig again because the field may already have been
			// remapped above; the 1.0, 1.5 and other cases give 0.2, 0.6 and 0.4.
			if (AppConfig.getLineSpacing() == 1.0f) {
				paragraphSpacing = 0.2f;
			} else if (AppConfig.getLineSpacing() == 1.5f) {
				paragraphSpacing = 0.6f;
			} else {
				paragraphSpacing = 0.4f;
			}
		}
		
		verticalSpace = AppConfig.getVerticalSpace();

		// -1 means not stored; getDimension then returns the default margin in pixels.
		if (verticalSpace == -1) {
			verticalSpace = appContext.getResources().getDimension(R.dimen.reader_common_vertical_space);
		}
		
		horizontalSpace = AppConfig.getHorizontalSpace();

		if (horizontalSpace == -1) {
			horizontalSpace = appContext.getResources().getDimension(R.dimen.reader_common_horizontal_space);
		}

		// Slider positions of the four layout tracks are kept under the theme-color keys. -1 means
		// unset and takes SeekBarController's default for tracks 0 to 3.
		lineSpacingProgress = AppConfig.getThemeColor0();
		if (lineSpacingProgress == -1) {
			lineSpacingProgress = SeekBarController.getDefaultValue(appContext, 0);
		}

		paragraphSpacingProgress = AppConfig.getThemeColor1();
		if (paragraphSpacingProgress == -1) {
			paragraphSpacingProgress = SeekBarController.getDefaultValue(appContext, 1);
		}

		verticalSpaceProgress = AppConfig.getThemeColor2();
		if (verticalSpaceProgress == -1) {
			verticalSpaceProgress = SeekBarController.getDefaultValue(appContext, 2);
		}

		horizontalSpaceProgress = AppConfig.getThemeColor3();
		if (horizontalSpaceProgress == -1) {
			horizontalSpaceProgress = SeekBarController.getDefaultValue(appContext, 3);
		}

		fontColor = AppConfig.getFontColor();

		fontSize = AppConfig.getFontSize();
		
		brightness = AppConfig.getBrightness();
		nightMode = AppConfig.isNightMode();
		
		if(flipAnimationLayout != null){
			flipAnimationLayout.prepare();
		}
		
		// Registered on the page widget's view tree, so ReaderLayoutListener runs on each global
		// layout of the page view.
		pageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(
				new ReaderLayoutListener(this));

		gestureDetector = new GestureDetector(this, gestureListener);
		
		// Plain-text files get a relayout of the content view before the first page.
		if (BookUtil.getFileExtension(filePath).equalsIgnoreCase("txt")) {
			contentDisplayView.relayout();
		}
		
		toolsBar.setTitleTarget(ToolbarButton.ADDBOOKMARK);
		toolsBar.setTitleTarget(ToolbarButton.COLLECTION);
		toolsBar.setTitleTarget(ToolbarButton.DOWNLOAD);

		// Paints either the night theme or the day theme before the first page and brings the tool
		// bar skin in line.
		applyNightMode(nightMode);

		// One receiver handles the plugin-unzip, connectivity, preset-book-deletion and media-play
		// broadcasts; onDestroy unregisters it.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client");
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mFilter.addAction("action_preset_book_delcom.mirotra.client");
		mFilter.addAction("PLAY_MEDIAPLAYERcom.mirotra.client"); 
		registerReceiver(connectivityReceiver, mFilter);
		
		// A static setting, so character-container selection drawing applies to every
		// HtmlSelectView and not only this reader's.
		HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;
		initSpeechUtility();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		// Screen-off and user-present broadcasts go to LocalBookUnlockReceiver; clear unregisters
		// it.
		unlockReceiver = new LocalBookUnlockReceiver(this);
		registerReceiver(unlockReceiver, intentFilter);
		
		// Text provider for reading aloud. It splits a page into sentences and reports to
		// pageSwitchListener.
		ttsController = new SpeechTextProvider();
		ttsController.setListener(pageSwitchListener);
		headSetListener = new HeadSetPlugListenner(appContext, new HeadSetStateCallback(this));
		// Chooses the voice and engine from AppConfig, the installed local voice packs and the
		// network state.
		initVoiceSettings();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("LocalBookReader", "LocalBookReader onResume in!");
		
		FontManager fontManager = FontManager.getInstance();
		// Fonts are scanned again on every resume, so fonts installed through the font manager
		// appear in the font list.
		fontManager.loadFonts("/sdcard/com.mirotra.client/Fonts/");
		
        if(displaySettingView != null) {
			displaySettingView.setFonts(FontManager.getInstance().getFontMap());
        }
		brightness = AppConfig.getBrightness();
		
		contentDisplayView.refreshDisplay();
		toolsBar.refreshTitleBar();
		
		useSystemBrightness = false;
		if (useSystemBrightness) {
			final int MAXIMUM_BRIGHTNESS = 255;
			int systemBrightness = brightness;
			ContentResolver cr = this.getContentResolver();
			try {
				systemBrightness = Settings.System.getInt(cr,
						Settings.System.SCREEN_BRIGHTNESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.screenBrightness = Float.valueOf(systemBrightness)
					/ MAXIMUM_BRIGHTNESS;
			this.getWindow().setAttributes(lp);
			lp.screenBrightness = Float.valueOf(brightness) / MAXIMUM_BRIGHTNESS;
			this.getWindow().setAttributes(lp);
		} else {
			// The font-size buttons are refreshed only once the display settings panel exists,
			// because updateFontButtons uses that panel without a null check.
			if(displaySettingView != null) {
				updateFontButtons();
			}
		}

	    // A selected font that is no longer loaded resets the panel's font choice.
	    if (displaySettingView != null && !isFontInstalled(fontName)) {
	    	displaySettingView.resetFontSelection();
	    }
		
		if (menuBar != null) {
			menuBar.refresh();
		}
		if (lightSettingView != null) {
			lightSettingView.refresh();
		}

		// Detects changes made while the reader was in the background by comparing AppConfig with
		// the applied fields.
		String tempFontName = AppConfig.getFontName();
		int tempFlipMode = AppConfig.getFlipMode();
		boolean fontChanged = !tempFontName
				.equalsIgnoreCase(fontName);
		boolean flipChanged = flipMode != tempFlipMode;
		boolean tempNightMode = AppConfig.isNightMode();
		// XOR is true exactly when the stored night mode and the applied one differ.
		boolean nightChanged = nightMode ^ tempNightMode;
		if (nightChanged) {
			nightMode = tempNightMode;
			applyNightMode(nightMode);
		}

		if (flipChanged) {
			applyFlipMode(tempFlipMode);
			contentDisplayView.setTheme(contentDisplayView.themeIndex);
			chapterList.setTheme(contentDisplayView.themeIndex);
		}
		
	    if (fontChanged) {
	    	fontName = tempFontName;
			if (contentDisplayView != null) {
				contentDisplayView.setFontName(tempFontName);
			}
		}
		
		// Only one re-render runs. A font change repaginates through refreshPage; otherwise a
		// night-mode change rebuilds the layout through restorePage; otherwise a flip-mode change
		// redraws the cached current page. None of them runs before the first page has loaded.
		if (fontChanged && contentReady) {
			refreshPage();
		} else if (nightChanged && contentReady) {
			restorePage();
		} else if (flipChanged && contentReady && PageCache.getInstance() != null) {
			contentDisplayView.display(PageCache.getInstance().getPage(PageIndex.CUR_PAGE));
		}
		
		// With a local voice, checks whether its pack was uninstalled in the meantime. 11 is the
		// male pack and 10 the female pack, as handleVoiceButton maps them.
		if (!useOnlineVoice) { 
			boolean changed = false;
			boolean newMaleInstalled = PluginUtils.isMaleTtsInstalled();
			boolean newFemaleInstalled = PluginUtils.isFemaleTtsInstalled();
			if (voiceId == 11 && !newMaleInstalled) {
				changed = true;
			} else if (voiceId == 10 && !newFemaleInstalled) {
				changed = true;
			}
			// is current voice uninstalled
			if (changed) {
				// Only an ongoing reading is switched. It moves to the remaining local voice when
				// one pack is still installed; for example, voice 11 with only the female pack
				// left becomes 10.
				if (isSpeaking) {
					if (newMaleInstalled || newFemaleInstalled) {
						if (isSpeaking) {
							boolean maleInstall = PluginUtils
									.isMaleTtsInstalled();
							boolean femaleInstall = PluginUtils
									.isFemaleTtsInstalled();
							if (maleInstall || femaleInstall) {
								useOnlineVoice = false;

								if (voiceId == 11 && maleInstall) {
									voiceId = 11;
								} else if (voiceId == 10 && femaleInstall) {
									voiceId = 10;
								} else {
									if (!maleInstall) {
										voiceId = 10;
									} else {
										voiceId = 11;
									}
								}
								restartSpeechWithVoice(false);
							}
						}
					} else {
						// switch to online voice if available
						if (NetworkManager
								.getInstance().isConnected()) {
							switchVoiceOnline(true);
						} else {
							useOnlineVoice = true;
							restartSpeechWithVoice(false);
						}
					}
				}
			}
			// The voice state is saved whether or not a switch happened.
			saveVoiceSettings();
		}
	}


	@Override
	public void onDestroy() {
		// clear releases the views, the speech engine and the unlock receiver. The connectivity
		// receiver registered in onCreate is unregistered here.
		super.onDestroy();
		clear(); 
		unregisterReceiver(connectivityReceiver);
		System.gc();
		onKVEventEnd("time_impLocalFileRea", "tilf_impLocalFileRea");
		// Only this reader clears instance, so a newer reader that has already replaced it keeps
		// its reference.
		if(instance == this){
			instance = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops a running flip animation so the page is settled before the position is read.
		if (pageFlipWidget != null) {
			pageFlipWidget.stopAnimation();
		}
		if (screenLocked) {
			return;
		}
		boolean bShouldAddBookMark = false;
		// A preset book's position is saved only when its downloaded file is a txt file; other
		// books are always saved.
		if (presetBook == true) {
			BookRecord record = DownloadDb.getInstance().findByContentId(
					contentId);
			if (record != null && record.filePath != null) {
				if (BookUtil.getFileExtension(record.filePath).equalsIgnoreCase(
						"txt")) {
					bShouldAddBookMark = true;
				}
			}
		} else {
			bShouldAddBookMark = true;
		}

		if (bShouldAddBookMark) {

			if (presetBook == true) {
				if (!StringUtils.isEmpty(filePath) && pageContent != null) {
					// The bookmark label is the trimmed chapter name plus two spaces, followed by
					// the progress text. For example, chapter "Ch 3" and progress text P give "Ch
					// 3  P"; an empty name leaves only P.
					String chapTitle = pageContent.getChapterName();
					if (chapTitle == null || chapTitle.length() == 0) {
						chapTitle = "";
					} else {
						chapTitle = chapTitle.trim() + "  ";
					}

					// Preset books are saved twice: as a shelf bookmark, and in the bookmark
					// database together with the name and logo tags.
					BookshelfManager.getInstance(
							getApplicationContext()).saveBookmark(1,
							contentId,
							pageContent.getChapterId(),
							chapTitle
									+ contentDisplayView.getProgressText(),
							pageContent.getOffsetInChapter(), "");
					BookMarkDbManager.getInstance()
							.saveBookMark(contentId,
									bookNameTag,
									1,
									pageContent.getChapterId(),
									chapTitle
											+ contentDisplayView.getProgressText(),
									smallLogoTag, bigLogoTag,
									pageContent.getOffsetInChapter(),
									chapTitle, null);
				}
			} else {
				if (!StringUtils.isEmpty(filePath)
						&& pageContent != null) {
					String chapTitle = pageContent.getChapterName();
					if (chapTitle == null || chapTitle.length() == 0) {
						chapTitle = "";
					} else {
						chapTitle = chapTitle.trim() + "  ";
					}
					// The three supported extensions write the same shelf bookmark. The chapter
					// name is trimmed again for its own column, which drops the two-space suffix;
					// the offset is stored as text.
					if (BookUtil.getFileExtension(filePath)
							.equalsIgnoreCase("epub")) {
						BookshelfManager.getInstance(this).updateLocalBookMark(
								filePath,
								pageContent.getChapterId(),
								chapTitle.trim(),
								String.valueOf(pageContent
										.getOffsetInChapter()),
								chapTitle
										+ contentDisplayView
												.getProgressText());
					} else if (BookUtil.getFileExtension(filePath)
							.equalsIgnoreCase("umd")) {
						BookshelfManager.getInstance(this).updateLocalBookMark(
								filePath,
								pageContent.getChapterId(),
								chapTitle.trim(),
								String.valueOf(pageContent
										.getOffsetInChapter()),
								chapTitle
										+ contentDisplayView
												.getProgressText());
					} else if (BookUtil.getFileExtension(filePath)
							.equalsIgnoreCase("txt")) {
						BookshelfManager.getInstance(this).updateLocalBookMark(
								filePath,
								pageContent.getChapterId(),
								chapTitle.trim(),
								String.valueOf(pageContent
										.getOffsetInChapter()),
								chapTitle
										+ contentDisplayView
												.getProgressText());
					} else {
						Logger.debug("LocalBookReader",
								"Error: such type is not supported now!");
					}
					Logger.debug(
									"LocalBookReader",
									" after update addLocalBookMark mFilePath="
											+ filePath
											+ ", mChapterOffset="
											+ String.valueOf(pageContent.getChapterOffset())
											+ ",href= "
											+ pageContent.getHref() 
											+ ", mOffsetInChapter="
											+ offsetInChapter);
				}
			}
    	}
	}

	/**
	 * This returns the reference of current LocalBookReader instance
	 * @return 返回当前LocalBookReader实例的引用
	 */
	public static LocalBookReader getInstance() {
		return instance;
	}

	/** 
	 * 解析Intent中的书籍信息
	 */
	private void handleIntent(Intent intent) {

		// Null means the Intent that started the activity, as onCreate passes it; onNewIntent and
		// turnToChapter pass their own.
		if (intent == null) {
			intent = getIntent();
		}
		if (tocEntry == null) {
			tocEntry = new ChapterItem("", "");
		}
		
		fromNotice = intent.getBooleanExtra("FromNotice", false);
		String from = intent.getStringExtra(KEY_FROM);
		// Without a "from" extra, the path comes from the Intent's data Uri and reading starts at
		// the beginning; with no Uri, nothing is read.
		if (null == from) {
			Uri uri = intent.getData();
			if (uri == null) {
				Logger.debug("LocalBookReader",	"no such type");
				return;
			}
			this.filePath = uri.getPath();
			this.savedChapterId = null;
			this.offsetInChapter = 0;
		} else if (from
				.equalsIgnoreCase(ACTION_CHAPTER_LIST_BLOCK)) {
			// A chapter-list jump only fills tocEntry and returns. The file, the loader and the
			// speech state are left as they are.
			tocEntry.href = intent
					.getStringExtra(KEY_HREF);

			tocEntry.title = intent
					.getStringExtra(KEY_TITLE);

			tocEntry.chapterOffset = intent.getIntExtra(
					KEY_CHAPTER_OFFSET, 0);

			Logger.debug("LocalBookReader",
							"LocalBookReader getIntentData from=" + from);
			Logger.debug("LocalBookReader",
					"LocalBookReader getIntentData mTocEntry.href="
							+ tocEntry.href);
			Logger.debug(
							"LocalBookReader",
							"LocalBookReader getIntentData mTocEntry.chapterOffset="
									+ tocEntry.chapterOffset);
			return;
		} else if (from
				.equalsIgnoreCase(ACTION_OFFLINE_OPERATION)
				|| from
						.equalsIgnoreCase(ACTION_LOCAL_FILE_IMPORT)) {

			// Shelf and import launches carry the preset flag and tags, then look up the saved
			// position for the path.
			presetBook = intent.getBooleanExtra(
					"IS_PRESET", false);
			contentId = intent
					.getStringExtra("CONTENT_ID_TAG");
			bookNameTag = intent
					.getStringExtra("BOOKNAME_TAG");
			smallLogoTag = intent
					.getStringExtra("SMALL_LOGO_TAG");
			bigLogoTag = intent
					.getStringExtra("BIG_LOGO_TAG");

			this.filePath = intent
					.getStringExtra(KEY_FILE_PATH);

			BookRecord record;
			// 从缓存数据库中读取上次阅读位置
			Logger.debug("LocalBookReader", " queryFormDB() entered");
			// The path is SQL-escaped before it goes into the where clause. String.valueOf turns a
			// null path into the text "null".
			List<?> records = DownloadDb.getInstance().query("path=" + DatabaseUtils.sqlEscapeString(String.valueOf(filePath)), null, null, false);

			// The first matching record supplies the chapter position, the page offset and the
			// cover path.
			if (records != null && records.size() > 0) {
				record = (BookRecord) records.get(0);
				this.savedChapterId = record.chapterId; 
				this.savedOffset = record.page;
				this.smallLogoPath = record.imagePath;
			} else {
				this.savedChapterId = null;
				this.savedOffset = 0;
			}

			this.offsetInChapter = savedOffset < 0 ? 0 : savedOffset;

			fromBookshelf = intent.getBooleanExtra(
					"from_bookshelf", false);
			
			bookshelfItemLocation = intent
					.getIntArrayExtra("bookshelf_item_location");
			
		} else {
			// Any other "from" value is ignored.
			return;
		}
		
		if (filePath != null) {
			File f = new File(filePath);
			// File.length also returns 0 for a file that does not exist, so both an empty and a
			// missing file finish the reader with a notice.
			if (f.length() == 0) {				
				Toast.makeText(this, R.string.open_empty_file,Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			// The format is the lower-cased text after the last dot, so "Novel.TXT" gives "txt". A
			// name without a dot yields the whole name, and a directory counts as "package".
			String temp = f.getName();
			int pos = temp.lastIndexOf(".");
			int len = temp.length();
			String format = temp.substring(pos + 1, len).toLowerCase();
			if (f.isDirectory()) {
				format = "package";
			}
			
			// The display name drops the extension unless the path is a directory; a preset book's
			// name tag overrides it.
			String text = f.getName().toString();
			if (!f.isDirectory()) {
				int st = text.lastIndexOf(".");
				text = text.substring(0, st < 0 ? text.length() : st); 
			}
			if (bookNameTag != null && !bookNameTag.equals("")) {
				text = bookNameTag;
			}
			if(chapterList != null ){
				chapterList.setBookName(text);
			}
			if (format.equalsIgnoreCase("txt")
					|| format.equalsIgnoreCase("umd")) {
				
				// txt and umd positions are chapter offsets stored as decimal text, so "12" gives
				// chapterOffset 12. Epub positions are hrefs and are used as stored.
				if (savedChapterId != null && !savedChapterId.equalsIgnoreCase("")) {
					tocEntry.chapterOffset = Integer.valueOf(savedChapterId).intValue();
				} else {
					tocEntry.chapterOffset = 0;
				}

			} else if (format.equalsIgnoreCase("epub")) {
				tocEntry.href = this.savedChapterId;
			}else {
				// Any other format shows a failure notice and finishes the activity.
				Logger.debug("LocalBookReader", "not support such type now: "
								+ format);
				Toast.makeText(this, R.string.open_file_fail, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		// 停止朗读
		if(null != speechSynthesizer)
		{
			speechSynthesizer.stopSpeaking(); 
			ReaderAudioManager.getInstance(this).release();
		}
		isSpeaking = false;

		Logger.debug("LocalBookReader", "LocalBookReader getIntentData from="
						+ from);
		Logger.debug(
						"LocalBookReader",
						"LocalBookReader getIntentData filePath = "
								+ filePath);
		Logger.debug("LocalBookReader",
				"LocalBookReader getIntentData mTocEntry.href=" + tocEntry.href);
		Logger.debug(
						"LocalBookReader",
						"LocalBookReader getIntentData mTocEntry.chapterOffset="
								+ tocEntry.chapterOffset);
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Intents from the notification leave the current book and reading untouched.
    	fromNotice = intent.getBooleanExtra("FromNotice", false);
    	if(fromNotice){
    		return;
    	}
		stopSpeech();
        String oldFilePath = filePath;    
        handleIntent(intent);
        // Only when both paths are known and differ are the old chapters cleared and the new file
        // loaded. A chapter-list Intent keeps filePath, so it causes no reload here.
        if(oldFilePath != null && filePath != null && !oldFilePath.equals(filePath)){
        	if(chapterList != null){
        		chapterList.clearChapters();
        	}
        	loadBook();
        	ReaderAudioManager.getInstance(instance).release();
       }
        if(menuBar != null){
        	menuBar.refreshLayout();
        }
    }
	
   
	/**
	 * Releases the previous loader before building one on the content view's HtmlViewer. Loading
	 * starts at tocEntry and offsetInChapter, and LocalBookLoadListener receives the result.
	 */
	final void loadBook() {
		if (bookLoader != null) {
			bookLoader.release();
			bookLoader = null;
		}
		bookLoader = new LocalBookLoader((HtmlViewer) contentDisplayView.getContentView(), this);
		bookLoader.setLoadListener(new LocalBookLoadListener(this));
		bookLoader.load(filePath, tocEntry, offsetInChapter);
	}
	
	/**
	 * Each turn asks the loader for a page and hands it to updatePageView. If the loader returns
	 * null, that call shows nothing new.
	 */
	final void showPreviousPage() {
		if (bookLoader != null) {
			pageContent = bookLoader.previousPage();
		}
		updatePageView();
	}

	final void showNextPage() {
		if (bookLoader != null) {
			pageContent = bookLoader.nextPage();
		}
		updatePageView();
	}
    
    /**
     * Reload the current page content
     */
	final void refreshPage() {
		// Used after font and layout changes: reloadPage repaginates at the current position.
		if (bookLoader != null) {
			pageContent = bookLoader.reloadPage();
		}
		updatePageView();
	}
	

	/**
	 * 重构当前页面
	 */
	final void restorePage() {
		// Used after theme and night-mode changes. The loader layout is reset and every cached
		// page dropped, then the current pageContent is redrawn without asking the loader for a
		// new page. Unlike updatePageView, it leaves speech untouched.
		if (bookLoader != null) {
			bookLoader.resetLayout();
			if(PageCache.getInstance() != null) {
				PageCache.getInstance().clear();
			}
			if (pageContent != null && contentDisplayView != null) {
				syncPlaybackState();
				contentReady = true;
				contentDisplayView.showPage(PageCache.getInstance().getPage(flipTarget), pageContent, true);
				bookTitle = getBookName();
				contentDisplayView.updatePageInfo(pageContent);	
				toolsBar.setBookName(bookTitle);
				ReaderAudioManager.getInstance(instance).setBookName(bookTitle);
				if(progressView != null
						&& toolsBar != null && toolsBar.hasActiveView()
						&& toolsBar.getCurrentTarget() == ToolbarButton.PROGRESSBUTTON) {
					progressView.update(pageContent, false, animateProgress);
					
					if(pendingButton != null) {
						switch(pendingButton) {
						case NEXTBUTTON:
						case PREBUTTON:
						case RESETBUTTON:
							pendingButton = null;
							progressView.resetSeekBar();
							break;	
						case SEEKBAR:
							progressView.resetSeekBar();
							break;	
						default:
							break;
						}
					}
					lastButton = pendingButton;
				}
				if (chapterList != null) {
					chapterList.setCurrentChapter(pageContent.chapter);
				}
			}
		}
	}

	final void jumpToNextChapter() {
		// The loading dialog stays up while the chapter is fetched and shown.
		showLoading();
		if (bookLoader != null) {
			pageContent = bookLoader.nextChapter();
		}
		updatePageView();
		hideLoading();
	}

	final void jumpToPreviousChapter() {
		showLoading();
		if (bookLoader != null) {
			pageContent = bookLoader.previousChapter();
		}
		updatePageView();
		hideLoading();
	}

	final void turnToProgress(int progress) {
		// Needs a loaded book, because bookLoader is used without a null check.
		pageContent = bookLoader.seekToProgress(progress);
		updatePageView();
	}

	/** Back to the page a seek started from: position as LocalBookLoader.getOffset gave it. */
	final void restorePosition(int position) {
		pageContent = bookLoader.seekToPosition(position);
		updatePageView();
	}

	final void turnToChapterIndex(int chapterIndex) {
		// Needs a loaded book, as turnToProgress does.
		pageContent = bookLoader.seekToChapter(chapterIndex);
		updatePageView();
	}
	
	final void updatePageView() {
		// A pending redraw resets the new page's draw state. The flag is cleared at the end
		// whether or not a page came.
		if(pendingRedraw && pageContent != null) {
			pageContent.resetDrawState();
		}
		if (pageContent != null && contentDisplayView != null) {
			syncPlaybackState();
			// The page is drawn into the cache slot named by flipTarget.
			contentDisplayView.showPage(PageCache.getInstance().getPage(flipTarget), pageContent, false);
			contentDisplayView.updatePageInfo(pageContent);	
			if (!contentReady) {
				contentReady = true;
			}
			bookTitle = getBookName();
			toolsBar.setBookName(bookTitle); 
			ReaderAudioManager.getInstance(instance).setBookName(bookTitle); 
			// While the progress panel shows, it follows the new page. After a next, previous or
			// reset action, that action is finished and the seek bar is reset. A seek stays
			// pending so its back button can return.
			if(progressView != null
					&& toolsBar != null && toolsBar.hasActiveView()
					&& toolsBar.getCurrentTarget() == ToolbarButton.PROGRESSBUTTON) {
				progressView.update(pageContent, false, animateProgress);
				if(pendingButton != null) {
					switch(pendingButton) {
					case NEXTBUTTON:
					case PREBUTTON:
					case RESETBUTTON:
						pendingButton = null;
						progressView.resetSeekBar();
						break;	
					case SEEKBAR:
						progressView.resetSeekBar();
						break;	
					default:
						break;
					}
				}
				lastButton = pendingButton;
			} else {
				// A page shown with the progress panel closed ends the seek its back button undoes.
				lastButton = null;
			}
			if (chapterList != null) {
				chapterList.setCurrentChapter(pageContent.chapter);
			}
			// Speech follows the page. A flagged refresh is skipped once. A page reached because
			// the last one had no text restarts speech. A turn during unpaused reading restarts on
			// the new page, except that with the online engine, no local pack, no network and a
			// state other than 2 or 0, only the provider is reset. Otherwise a synthesizer in
			// state 4 is stopped.
			if(skipNextRefresh) {
				skipNextRefresh = false;
			} else {
				// Defaults to "4" when there is no synthesizer; the last branch also needs a
				// synthesizer, so the default changes nothing.
				String status = "4";
				if(speechSynthesizer != null) {
					status = speechSynthesizer.getParameter("tts_play_state");
				}
				if(skipNextRefresh) {
					skipNextRefresh = false;
				} else if(restartPending && ttsController != null) {
					stopSpeech();
					startSpeech();
				} else if(isSpeaking && !paused &&
						ttsController != null && speechSynthesizer != null) {
					boolean stopped = status.equals("2") || status.equals("0");
					if(useOnlineVoice && !PluginUtils.isTtsInstalled() && !(NetworkManager.getInstance().isConnected()) && !stopped) {
						if(ttsController != null) {
							ttsController.reset();
						}
					} else {
						stopSpeech();
						startSpeech();
					}
				} else {
					if(speechSynthesizer != null && (status.equals("4") || status.equals("4"))) {
						stopSpeech();
					}
				}
			}
		}
		if (pendingRedraw) {
			pendingRedraw = false;
		}
	}

	/**
	 * Preset books take the BOOKNAME_TAG of the starting Intent. Other books use the text between
	 * the last slash and the last dot, so "/books/Novel.txt" gives "Novel".
	 */
	private String getBookName(){
		String name = "";
		if (presetBook) {
			name = getIntent().getStringExtra("BOOKNAME_TAG");
		} else {
			name = filePath.substring(filePath.lastIndexOf("/") + 1,
					filePath.lastIndexOf("."));
		} 
		return name;
	}

	/**
	 * On the first use, when no local voice is installed, a dialog explains the choices and the
	 * player is not opened. The flag is cleared and saved before that check, so the dialog appears
	 * only once.
	 */
	final void onTtsButtonClicked() {
		startTrackOnEvent("book_click_readAlou", "");
		ReaderAudioManager.getInstance(instance).setCallback(audioListener);
		if (AppConfig.isFirstTtsUse()) {
			AppConfig.clearFirstTtsUse();
			AppConfig.save();
			if (!PluginUtils.isTtsInstalled()) {
				TtsReaderHelper firstReadView = new TtsReaderHelper(this);
				ReaderAlertDialog readDialog = new ReaderAlertDialog(this, 2);
				readDialog.setView(firstReadView)
						.setPositiveButton(R.string.tts_first_read_dialog_ok,
								new TtsFirstReadConfirmListener(this, readDialog))
						.setNegativeButton(R.string.tts_first_read_dialog_cancel,
								new TtsFirstReadCancelListener(this, readDialog));
				readDialog.setCancelable(true);
				readDialog.show();
				return;
			}
		}
		showTtsMenu(true);
	}
	
	/**
	 * Shows the reading-aloud panel in the tool bar. When the panel is now active and nothing is
	 * reading (no synthesizer, not speaking, or a state other than 1, 2 or 3), the voice is chosen
	 * again and saved. Reading then starts from the page top, and the audio manager gets the cover
	 * and the playing state.
	 */
	protected final void showTtsMenu(boolean showPlayer) {
		if(ttsMoreView == null) {
			ttsMoreView = new TTSMoreView(this);
			ttsMoreView.setCallback(playerCallback);
			ttsMoreView.setVoiceChangeListener(actionListener);
		}
		toolsBar.showContentAnimated(ttsMoreView, ToolbarButton.TTSBUTTON, showPlayer);
		if(toolsBar.hasActiveView()) {
			if(speechSynthesizer == null 
					|| !isSpeaking
					|| (
							!speechSynthesizer.getParameter("tts_play_state").equals("2") &&
							!speechSynthesizer.getParameter("tts_play_state").equals("3") &&
							!speechSynthesizer.getParameter("tts_play_state").equals("1")
							)) {
				initVoiceSettings();
				saveVoiceSettings();
				// The voice is marked before reading starts: marking it pauses what is being read.
				if(ttsMoreView != null) {
					ToolbarButton currentVioceBtn = ttsMoreView.getVoiceByIndex(voiceId);
					ttsMoreView.selectVoice(currentVioceBtn);
				}
				restartSpeechWithVoice(true);
				if (bookLoader != null) {
					ReaderAudioManager.getInstance(instance).setCover(
							LocalBookLoader.getBookCover(filePath));
				}
				ReaderAudioManager.getInstance(instance).showPlaying();
			}
		}
		ttsMoreView.refreshState();
	}

	/**
	 * Maps a font button to a face name. A face other than the system "normal" that is not loaded
	 * opens the font manager instead. Only a real change is stored and repaginated.
	 */
	final void changeFont(ToolbarButton buttonID) {
		String newFontName = fontName;
		switch (buttonID) {
		case FONTSYSTEM:
			newFontName = "normal";
			break;
		case FONTSONGDYNASTY:
			newFontName = "\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular";
			break;
		case FONTPRINTED:
			newFontName = "\u6c49\u4eea\u6977\u4f53K Regular";
			break;
		case FONTGROUP:
			newFontName = "\u7fbf\u521b\u4f18\u5706K Regular";
			break;
		default:
			break;
		}
		if (newFontName != "normal" && !isFontInstalled(newFontName)) {
			// 字体未安装时打开字体管理
			Intent intent = new Intent(instance, FontManagement.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			instance.startActivity(intent);
		} else if (!newFontName.equals(fontName)) {
			fontName = newFontName;
			// Kept, as changeFontSize keeps the size: onResume takes the font from AppConfig.
			AppConfig.setFontName(newFontName);
			AppConfig.save();
			if (contentDisplayView != null) {
				contentDisplayView.setFontName(newFontName);
			}
			refreshPage();
		}
	}

	/**
	 * Steps the size by 2 within 12 to 35. For example, 34 increased gives min(36, 35) = 35, and
	 * 12 decreased stays at max(10, 12) = 12.
	 */
	final void changeFontSize(ToolbarButton buttonID) {
		int newFontSize = 0;
		switch (buttonID) {
		case DECREASEBUTTON:
			newFontSize = Math.max(fontSize - 2, 12);
			break;
		case INCREASEBUTTON:
			newFontSize = Math.min(fontSize + 2, 35);
			break;
		default:
			break;
		}
		if (newFontSize != fontSize) {
			contentDisplayView.setFontSize(newFontSize);
			fontSize = newFontSize;
			AppConfig.setFontSize(newFontSize);
			AppConfig.save();
			refreshPage();
		}
		// Runs even when nothing changed, so the buttons reflect the size limits.
		updateFontButtons();
	}

	/**
	 * Clamps the value to 30..255: 30 or less gives 30, and more than 255 gives 255. For example,
	 * 128 gives screenBrightness 128 / 255 ≈ 0.50. Only this window's brightness changes.
	 */
	final void changeBrightness(int value) {
		int newBrightness = 255;
		int clamped = 30;
		if (value > 30) {
			clamped = value;
		}
		if (clamped <= 255) {
			newBrightness = clamped;
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = newBrightness / 255.0F;
		getWindow().setAttributes(lp);
		AppConfig.setBrightness(newBrightness);
		AppConfig.save();
	}

	/**
	 * Presets: compact gives line spacing 1.14 and paragraph spacing 0.2, loose gives 1.54 and
	 * 0.6, and any other button gives 1.34 and 0.4. The margins go back to the default dimensions
	 * in every case.
	 */
	final void changeLayoutFormat(ToolbarButton buttonID) {
		float newLineSpacing = 1.34F;
		float newParagraphSpacing = 0.4F;
		float newVerticalSpace = appContext.getResources()
				.getDimension(R.dimen.reader_common_vertical_space);
		float newHorizontalSpace = appContext.getResources()
				.getDimension(R.dimen.reader_common_horizontal_space);
		switch (buttonID) {
		case FORMATCOMPACT:
			newLineSpacing = 1.14F;
			newParagraphSpacing = 0.2F;
			break;
		case FORMATLOOSE:
			newLineSpacing = 1.54F;
			newParagraphSpacing = 0.6F;
			break;
		default:
			break;
		}
		applyLayoutSpacing(newLineSpacing, newParagraphSpacing, newVerticalSpace, newHorizontalSpace);
	}

	/**
	 * Mode 0 is no animation, 1 simulate, 2 slide and 3 translate. An unknown mode is still stored
	 * but leaves the animation unchanged. AppConfig is set here but not saved.
	 */
	void applyFlipMode(int mode) {
		flipMode = mode;
		contentDisplayView.flipMode = mode;
		switch (mode) {
		case 0:
			pageFlipWidget.setFlipAnimation(FlipAnimation.ANIM_NONE);
			break;
		case 1:
			pageFlipWidget.setFlipAnimation(FlipAnimation.ANIM_SIMULATE);
			break;
		case 2:
			pageFlipWidget.setFlipAnimation(FlipAnimation.ANIM_SLIDE);
			break;
		case 3:
			pageFlipWidget.setFlipAnimation(FlipAnimation.ANIM_TRANSLAT);
			break;
		default:
			break;
		}
		AppConfig.setFlipMode(mode);
	}

	/**
	 * Day themes are 0 to 4; theme 5 is reserved for night mode. The theme is applied when it
	 * differs from the stored one or while night mode is on, then restorePage repaints.
	 */
	final void changeTheme(ToolbarButton buttonID) {
		switch (buttonID) {
		case THEMEWHITE:
			themeIndex = 0;
			break;
		case THEMEGREEN:
			themeIndex = 1;
			break;
		case THEMESHEEPSKIN:
			themeIndex = 2;
			break;
		case THEMEPINK:
			themeIndex = 3;
			break;
		case THEMEDARK:
			themeIndex = 4;
			break;
		default:
			break;
		}
		if (themeIndex != AppConfig.getTheme() || AppConfig.isNightMode()) {
			contentDisplayView.setTheme(themeIndex);
			chapterList.setTheme(themeIndex);
			AppConfig.setTheme(themeIndex);
			AppConfig.save();
			restorePage();
		}
	}

	final void changeLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
		// Compares with the stored value rather than the field, so a value equal to AppConfig is
		// not rendered again.
		if (lineSpacing != AppConfig.getLineSpacing()) {
			contentDisplayView.setLineSpacing(lineSpacing);
			AppConfig.setLineSpacing(lineSpacing);
			AppConfig.save();
			refreshPage();
		}
	}

	final void changeParagraphSpacing(float paragraphSpacing) {
		this.paragraphSpacing = paragraphSpacing;
		if (paragraphSpacing != AppConfig.getParagraphSpacing()) {
			contentDisplayView.setParagraphSpacing(paragraphSpacing);
			AppConfig.setParagraphSpacing(paragraphSpacing);
			AppConfig.save();
			refreshPage();
		}
	}

	final void changeVerticalSpace(float verticalSpace) {
		this.verticalSpace = verticalSpace;
		if (verticalSpace != AppConfig.getVerticalSpace()) {
			contentDisplayView.setVerticalMargin(verticalSpace);
			AppConfig.setVerticalSpace(verticalSpace);
			AppConfig.save();
			refreshPage();
		}
	}

	final void changeHorizontalSpace(float horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
		if (horizontalSpace != AppConfig.getHorizontalSpace()) {
			contentDisplayView.setHorizontalMargin(horizontalSpace);
			AppConfig.setHorizontalSpace(horizontalSpace);
			AppConfig.save();
			refreshPage();
		}
	}
	
	/**
	 * 根据设定值显示当前页
	 * @param  lineSpacing  行距
	 * @param  paragraphSpacing  段落距
	 * @param  verticalSpace  上下边距
	 * @param  horizontalSpace  左右边距
	 */
	final void applyLayoutSpacing(float lineSpacing,float paragraphSpacing,
			float verticalSpace,float horizontalSpace) {
		
		// Only values that differ from AppConfig are pushed to the view and saved, but the page is
		// reloaded once at the end in every case.
		this.lineSpacing = lineSpacing;
		this.paragraphSpacing = paragraphSpacing;
		this.verticalSpace =verticalSpace;
		this.horizontalSpace = horizontalSpace;
		
		if(lineSpacing !=AppConfig.getLineSpacing()) {
			contentDisplayView.setLineSpacing(lineSpacing);
			AppConfig.setLineSpacing(lineSpacing);
			AppConfig.save();
		}
		
		if(paragraphSpacing != AppConfig.getParagraphSpacing()) {
			contentDisplayView.setParagraphSpacing(paragraphSpacing);
			AppConfig.setParagraphSpacing(paragraphSpacing);
			AppConfig.save();			
		}
		
		if(verticalSpace != AppConfig.getVerticalSpace()) {
			contentDisplayView.setVerticalMargin(verticalSpace);
			AppConfig.setVerticalSpace(verticalSpace);
			AppConfig.save();
		}
		
		if(horizontalSpace != AppConfig.getHorizontalSpace()){
			contentDisplayView.setHorizontalMargin(horizontalSpace);
			AppConfig.setHorizontalSpace(horizontalSpace);
			AppConfig.save();
		}
		
		refreshPage();
	}
	
	/**
	 * 根据字号大小设定字号放大缩小按钮状态
	 */
	public final void updateFontButtons() {
		// Also clamps fontSize into 12..35. It needs displaySettingView to exist.
		if (fontSize >= 35) {
			fontSize = 35;
			displaySettingView.setButtonEnabled(ToolbarButton.INCREASEBUTTON, false);
		} else {
			displaySettingView.setButtonEnabled(ToolbarButton.INCREASEBUTTON, true);
		}
		if (fontSize <= 12) {
			fontSize = 12;
			displaySettingView.setButtonEnabled(ToolbarButton.DECREASEBUTTON, false);
		} else {
			displaySettingView.setButtonEnabled(ToolbarButton.DECREASEBUTTON, true);
		}
	}
	
	/**
	 * Draws the cached page for the slot into the content view and returns its bitmap. It returns
	 * null when drawing throws or memory runs out.
	 */
	private Bitmap getPageBitmap(PageIndex flipTarget) {
    	Bitmap bitmap = null;
    	try {
    		PageItem pageSource = PageCache.getInstance().getPage(flipTarget);
    		contentDisplayView.display(pageSource);
    		bitmap = pageSource.getBitmap();
    	} catch(Exception e) {
    		e.printStackTrace();
    	} catch (OutOfMemoryError e) {
    		Logger.error("LocalBookReader", "BookReader.getViewBitmap(), OutOfMemoryError exception");
    		System.gc();
    	}
    	return bitmap;
    }

	/**
	 * Touches are swallowed until the first page is ready. On each press, the chapter-list slide
	 * is turned off while the loading dialog shows, or while the tool bar is hidden or the press
	 * lands in its panel and the menu is closed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (!contentReady)
			return false;
				
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			if ((dialog != null && dialog.isShowing())
					|| (toolsBar.isHidden() || toolsBar.isPointInCurrentView(x, y))
					&& !menuBar.isShowing()) {
				menuBar.setSlideEnabled(false);
				chapterList.setVisibility(View.GONE);
			} else {
				menuBar.setSlideEnabled(true);
				chapterList.setVisibility(View.VISIBLE);
			}
		}
		// The gesture detector sees every event before normal dispatch, and each touch cancels the
		// pending message 3.
		gestureDetector.onTouchEvent(ev);
		if(timerHandler != null) {
			timerHandler.removeMessages(3);
		}
		result = super.dispatchTouchEvent(ev);
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Logger.debug("LocalBookReader", "onTouchEvent() ev = " + ev.getAction());
		return super.onTouchEvent(ev);
	}

	/**
	 * The left d-pad key turns to the next page and the right key to the previous one. A volume
	 * key-up is consumed under the same conditions that dispatchKeyEvent uses for paging, so the
	 * system volume stays as it is.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			pageFlipWidget.turnPage(PageIndex.NEXT_PAGE);
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			pageFlipWidget.turnPage(PageIndex.PRE_PAGE);
			break;
		
		case KeyEvent.KEYCODE_VOLUME_UP:
			if ((dialog != null && dialog.isShowing())
					|| AppConfig.isVolumeKeyPaging() && volumeKeysEnabled && toolsBar != null
					&& toolsBar.isHidden() && !menuBar.isShowing()) {
				return result;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if ((dialog != null && dialog.isShowing())
					|| AppConfig.isVolumeKeyPaging() && volumeKeysEnabled && toolsBar != null
					&& toolsBar.isHidden() && !menuBar.isShowing()) {
				return result;
			}
			break;
		}
		result = super.onKeyUp(keyCode, event);
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume checks match onKeyUp. Back first closes an open tool bar (show toggles it),
		// then closes a shown menu, and only then leaves through exitReader.
		boolean result = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if ((dialog != null && dialog.isShowing())
					|| AppConfig.isVolumeKeyPaging() && volumeKeysEnabled && toolsBar != null
					&& toolsBar.isHidden() && !menuBar.isShowing()) {
				return result;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if ((dialog != null && dialog.isShowing())
					|| AppConfig.isVolumeKeyPaging() && volumeKeysEnabled && toolsBar != null
					&& toolsBar.isHidden() && !menuBar.isShowing()) {
				return result;
			}
			break;
		case KeyEvent.KEYCODE_BACK: 
			if (!toolsBar.isHidden() && menuBar != null && !menuBar.isShowing()) {
				toolsBar.show();
				return result;// 阅读界面菜单条打开时
			}
			
			if(menuBar != null && menuBar.isShowing()) {
				menuBar.close();
				return result;
			} else {
				exitReader();
			}
			return result;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys page only while nothing is read aloud, or while reading is paused or waiting
		// to restart. Volume up turns to the previous page and volume down to the next, on key-up
		// only, and both key actions are consumed. Menu opens the tool bar on key-down.
		boolean result = true;
		if(isSpeaking) {
			if(paused || restartPending) {
				volumeKeysEnabled = true;
			} else {
				volumeKeysEnabled = false;
			}
		} else {
			volumeKeysEnabled = true; 
		}
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (dialog != null && dialog.isShowing()) {
				return result;
			}
			if (AppConfig.isVolumeKeyPaging() && volumeKeysEnabled && toolsBar != null
					&& toolsBar.isHidden() && !menuBar.isShowing()) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					pageFlipWidget.turnPage(PageIndex.PRE_PAGE);
				}
				return result;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (dialog != null && dialog.isShowing()) {
				return result;
			}
			if (AppConfig.isVolumeKeyPaging() && volumeKeysEnabled && toolsBar != null
					&& toolsBar.isHidden() && !menuBar.isShowing()) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					pageFlipWidget.turnPage(PageIndex.NEXT_PAGE);
				}
				return result;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (getCurrentFocus() != null) {
				getCurrentFocus().clearFocus();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!menuBar.isShowing()) {
						toolsBar.show();						
				} 
			}
			return result;
		}
		result = super.dispatchKeyEvent(event);
		return result;
	}

	final void showToast(String message) {
		if (toast == null) {
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	/**
	 * Tears down what the reader owns; onDestroy calls it. Speech is stopped before the
	 * synthesizer is destroyed, the audio manager and the unlock receiver are released, and the
	 * dialog is dismissed.
	 */
	@Override
	public void clear() {
		destroyed = true;
		if (bookLoader != null) {
			bookLoader.release();
			bookLoader = null;
		}
		isSpeaking = false;
		if(null != speechSynthesizer)
		{
			stopSpeech();
			speechSynthesizer.stopSpeaking();
			speechSynthesizer.destroy();
		}
		ReaderAudioManager.getInstance(instance).release();
			
		if(unlockReceiver != null) {
			unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}
		
		ttsMoreView = null;
		
		if(dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		
		if (contentDisplayView != null) {
			contentDisplayView.release();
			Drawable bgDrawable = contentDisplayView.getBackground();
			// The background bitmap is recycled so its memory is freed at once. The view's
			// children are removed and the view is dropped, so nothing draws the recycled bitmap
			// again.
			if (bgDrawable != null) {
				bgDrawable.setCallback(null);
				if (bgDrawable instanceof BitmapDrawable) {
					((BitmapDrawable)bgDrawable).getBitmap().recycle();
				}
			}
			contentDisplayView.removeAllViews();
			contentDisplayView = null;
		}
		
		if (toolsBar != null) {
			toolsBar.refreshProgress();
			toolsBar.release();
			toolsBar = null;
		}
		
		if (pageFlipWidget != null) {
			pageFlipWidget = null;
		}
		
		if (centerMenuPanel != null) {
			centerMenuPanel.release();
			centerMenuPanel = null;
		}
		
		if (toolbarMenuConfig != null) {
			toolbarMenuConfig.clearMenu();
			toolbarMenuConfig = null;
		}
		
		if (pageContent != null) {
			pageContent = null;
		}
		
		if (flipAnimationLayout != null) {
			flipAnimationLayout.release();
			flipAnimationLayout = null;
		}
		destroyed = true;
		smallLogoPath = null;
		gestureDetector = null;
		displaySettingView = null;
		progressView = null;
		readerListener = null;
		toolbarListener = null;
		pageFlipCallback = null;
		gestureListener = null;
		System.gc();
		// Pending messages 3 and 4 are removed before the handler reference is dropped.
		if (timerHandler != null) {
			timerHandler.removeMessages(3);
			timerHandler.removeMessages(4);
		}
		timerHandler = null;
		initListener = null;
		if(headSetListener != null) {
			headSetListener.release();
			headSetListener = null;
		}
		super.clear();
	}

	/**
	 * 根据屏幕尺寸设定四角及中部的点击区域
	 */
	final void initTouchAreas() {
		// Uses cornerRatio 0.167. The left corners span 2 × 0.167 of the width and 0.167 of the
		// height; the right corners start at 0.666 of the width and the bottom ones at 0.833 of
		// the height. For example, 1080 × 1920 gives a top-left rect of 0,0–360,320 and a center
		// rect of 360,320–719,1599. screenWidth and screenHeight must be set first.
		Rect topLeft = new Rect(0, 0, (int) (screenWidth * cornerRatio * 2.0F), (int) (screenHeight * cornerRatio));
		Rect bottomLeft = new Rect(0, (int) (screenHeight * 0.833F), (int) (screenWidth * cornerRatio * 2.0F), screenHeight);
		Rect topRight = new Rect((int) (screenWidth * 0.666F), 0, screenWidth, (int) (screenHeight * cornerRatio));
		Rect bottomRight = new Rect((int) (screenWidth * 0.666F), (int) (screenHeight * 0.833F), screenWidth, screenHeight);
		if (pageFlipWidget != null) {
			pageFlipWidget.setScreenSize(screenWidth, screenHeight);
			pageFlipWidget.setTouchAreas(topLeft, bottomLeft, topRight, bottomRight);
		}
		centerRect = new Rect(topLeft.right, topLeft.bottom, topRight.left, bottomRight.top);
		toolsBar.updateContentRects(screenWidth, screenHeight);
	}

	final void deletePresetBookRecord() {
		// Deletes this book's bookmark-database entry; nothing is deleted without a content id.
		if (contentId != null) {
			BookMarkDbManager.getInstance().deleteByContentId(contentId);
		}
	}

	/** The open preset book was deleted from the shelf: its reading record goes and the reader closes. */
	static void closeDeletedBook(LocalBookReader reader) {
		reader.deletePresetBookRecord();
		reader.finish();
	}
	
	public final void refreshProgress() {
		// Updates the progress panel if it exists, then relayouts and repaginates.
		if (progressView != null) {
			progressView.update(pageContent, false, animateProgress);
		}
		contentDisplayView.relayout();
		refreshPage();
	}
	
	final void showLoading() {
		// An existing dialog is reused; the cancel listener is attached only when the dialog is
		// created.
		if (dialog == null) {
			dialog = new LoadingDialog(this);
			((LoadingDialog) dialog).setCancelListener(new LoadingCancelListener(this));
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	final void hideLoading() {
		// Drops the dialog even when it is not showing, so the next showLoading builds a new one.
		if((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
		dialog = null;
	}
	
	boolean applyNightMode(boolean nightMode) {
		// Night mode paints theme 5 on the content and the chapter list; day mode restores
		// themeIndex. The setting goes to AppConfig without a save and is then read back. The
		// bottom bar is locked while night mode is on.
		this.nightMode = nightMode;
		AppConfig.setNightMode(nightMode);

		if (nightMode) {
			NightModeManager.getInstance().enableNightMode();

			contentDisplayView.setTheme(5);
			chapterList.setTheme(5);
		} else {
			NightModeManager.getInstance().disableNightMode();
			
			contentDisplayView.setTheme(themeIndex);
			chapterList.setTheme(themeIndex);
		}
		// update view in ToolsBar
		toolsBar.setBottomBarLocked(nightMode);
		
		if (null != toolsBar) {
			toolsBar.refreshSkin();
		}
		
		if(null != progressView) {
			progressView.refreshTheme();
		}
		
		this.nightMode = AppConfig.isNightMode();
		
		// The panel's play button shows playing only while speaking, not paused, and in a state
		// other than 3 or 4. No synthesizer counts as stopped.
		if(ttsMoreView != null) {
			boolean isTtsStopped = false;
			if(speechSynthesizer != null) {
				String status = speechSynthesizer.getParameter("tts_play_state");
				isTtsStopped = status.equals("3") || status.equals("4");
			} else {
				isTtsStopped = true;
			}
			ttsMoreView.setPlayStatus(isSpeaking && !paused && !isTtsStopped, false);
		}
		return true;
	}

	@Override
	public final void onPhoneRingStop() {
		// The menu closes when a call's ringing stops.
		menuBar.close();
	}

	@Override
	public final void turnToChapter(Intent intent) {
		Logger.debug("LocalBookReader", "LocalBookReader turnToChapterFromList");
		handleIntent(intent); 

		if (!toolsBar.isHidden()) {
			toolsBar.show(); // hide
		}

		offsetInChapter = 0;
		if (bookLoader != null) {
			pageContent = bookLoader.gotoTocEntry(tocEntry, true);
		}
		updatePageView();
	}

	@Override
	public final void onPhoneRingEnd() {
		menuBar.close();
	}

	/**
	 * 自有字体是否安装 
	 * @param  fontName 字体名
	 * @return (boolean) 是否安装
	 */
	private static boolean isFontInstalled(String fontName) {
		// Null counts as not installed.
		return fontName != null ? FontManager.getInstance().isFontLoaded(fontName) : false;
	}

	protected final void startSpeakingText(String text) {
		// Sets speed, voice, engine type and book details on the synthesizer, then starts. A
		// non-zero return code appears as a toast. The local engine creates the speech utility
		// again first.
		ttsRequestIndex = -1;
		if(speechSynthesizer != null) {
			restartPending = false;
			if(!TextUtils.isEmpty(text)) {
				speechSynthesizer.setParameter("spd", String.valueOf(speechSpeed));
				if(ttsMoreView != null) {
					ttsLoading = true;
					ttsMoreView.setPlayStatus(true, ttsLoading);
				}
				speechSynthesizer.setParameter("voice_name", getVoiceName());
				int resultCode = 0;
				if(!useOnlineVoice) {
					initSpeechUtility();
					speechSynthesizer.setParameter("engine_type", "local");
					speechSynthesizer.setParameter("book_type", getResources().getString(R.string.tts_novel_type));
					speechSynthesizer.setParameter("book_title",bookTitle);
					resultCode = speechSynthesizer.startSpeaking(text, synthesizerListener);
					if(resultCode != 0) {
						Toast.makeText(this, "语音合成失败,错误码: "+resultCode,Toast.LENGTH_SHORT).show();
					}
				} else {
					speechSynthesizer.setParameter("engine_type", "cloud");
					speechSynthesizer.setParameter("book_type", getResources().getString(R.string.tts_novel_type));
					speechSynthesizer.setParameter("book_title",bookTitle);
					resultCode = speechSynthesizer.startSpeaking(text, synthesizerListener);
					if(resultCode != 0) {
						Toast.makeText(this, "语音合成失败,错误码: "+resultCode,Toast.LENGTH_SHORT).show();
					}
				}
				ReaderAudioManager.getInstance(instance).showPlaying();
				isSpeaking = true;
				paused = false;
				saveVoiceSettings();
				if(!toolbarVisible) {
					toolbarVisible = true;
				}
			} else {
				// 当前页无可朗读文字时翻页
				restartPending = true;
				showNextPage();
			}
		}
	}
	
	private void initVoiceSettings() {
		// The online voice wins when it is stored as chosen, or when no local pack is installed,
		// but only with a network; a stored local id 10 or 11 then becomes online voice 1.
		// Otherwise the stored male voice 11 is kept if its pack is installed, else the female 10,
		// falling back to online voice 1. For example, stored 11 with only the female pack gives
		// 10 and the local engine.
		speechSpeed = AppConfig.getTtsSpeed();
		boolean maleInstalled = PluginUtils.isMaleTtsInstalled();
		boolean femaleInstalled = PluginUtils.isFemaleTtsInstalled();
		boolean onlineVoiceAvailable = AppConfig.isOnlineVoice();
		
		if(onlineVoiceAvailable || !maleInstalled && !femaleInstalled) {
			if (NetworkManager.getInstance().isConnected()) {
				useOnlineVoice = true;
				AppConfig.setOnlineVoice(true);
				voiceId = AppConfig.getVoiceType();
				if (voiceId == 11 || voiceId == 10) {
					voiceId = 1;
				}
			} else {
				onlineVoiceAvailable = false;
			}
		}
			
		if (!onlineVoiceAvailable) {
			if(AppConfig.getVoiceType() == 11) {
				if(maleInstalled) {
					voiceId = 11;
					useOnlineVoice = false;
				} else if(femaleInstalled) {
					voiceId = 10;
					useOnlineVoice = false;
				} else {
					voiceId = 1;
					useOnlineVoice = true;
				}
			} else {
				if(femaleInstalled) {
					voiceId = 10;
					useOnlineVoice = false;
				} else if(maleInstalled) {
					voiceId = 11;
					useOnlineVoice = false;
				} else {
					voiceId = 1;
					useOnlineVoice = true;
				}
			}
		}
	}
	
	final void saveVoiceSettings() {
		// Persists the engine type, speed and voice id together.
		AppConfig.setOnlineVoice(useOnlineVoice);
		AppConfig.setTtsSpeed(speechSpeed);
		AppConfig.setVoiceType(voiceId);
		AppConfig.save();
	}
		
	void switchVoiceOnline(boolean shouldUseOnlineVoice) {
		// Does nothing when the engine type already matches. Going online needs a network; without
		// one, it warns and falls through to the local branch if any local voice exists. The local
		// branch keeps an installed local voice, otherwise takes the installed pack (female 10
		// when the male pack is missing), or opens the voice manager when none is installed.
		if(shouldUseOnlineVoice != useOnlineVoice) {
			if (shouldUseOnlineVoice && NetworkManager.getInstance().isConnected()) {
				useOnlineVoice = shouldUseOnlineVoice;
				restartSpeechWithVoice(false);
			} else {
				if(shouldUseOnlineVoice) {
					if(PluginUtils.isTtsInstalled()) {
						Toast.makeText(this, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
						return;
					}
				} 
				boolean maleInstalled = PluginUtils.isMaleTtsInstalled();
				boolean femaleInstaleld = PluginUtils.isFemaleTtsInstalled();
				if(!maleInstalled && !femaleInstaleld) {
					openTtsManagement(true);
				} else {
					useOnlineVoice = false;
					if (voiceId == 11 && maleInstalled) {
						voiceId = 11;
					} else if (voiceId == 10 && femaleInstaleld) {
						voiceId = 10;
					} else {
						if (!maleInstalled) {
							voiceId = 10;
						} else {
							voiceId = 11;
						}
					}
					restartSpeechWithVoice(false);
				}
			}
		}
	}
	
	void handleVoiceButton(ToolbarButton buttonID) {
		// Online buttons map to ids 0 to 9, local female to 10 and local male to 11; an unmapped
		// button keeps 1.
		boolean shouldUseOnlineVoice = buttonID != ToolbarButton.LOC_VOICE_FEMALE && buttonID != ToolbarButton.LOC_VOICE_MALE;
		int tempVoiceId = 1;
		switch (buttonID) {
		case VOICE_MALE:
			tempVoiceId = 0;
			break;
		case VOICE_FEMALE:
			tempVoiceId = 1;
			break;
		case VOICE_NET_XIAOLING:
			tempVoiceId = 2;
			break;
		case VOICE_NET_XIAOHUI:
			tempVoiceId = 3;
			break;
		case VOICE_NET_XIAOYING:
			tempVoiceId = 4;
			break;
		case VOICE_NET_XIAOXIN:
			tempVoiceId = 5;
			break;
		case VOICE_NET_GUANGDONG:
			tempVoiceId = 6;
			break;
		case VOICE_NET_SICHUAN:
			tempVoiceId = 7;
			break; 
		case VOICE_NET_DONGBEI:
			tempVoiceId = 8;
			break;
		case VOICE_NET_HUNAN:
			tempVoiceId = 9;
			break;
		case LOC_VOICE_MALE:
			tempVoiceId = 11;
			break;
		case LOC_VOICE_FEMALE:
			tempVoiceId = 10;
			break;
		default:
			break;
		}
		// An online choice applies only when it differs from the current one and a network is up.
		// Without a network, it falls back to an installed local voice or just warns.
		if(shouldUseOnlineVoice) {
			if(tempVoiceId != voiceId) {
				useOnlineVoice = true;
				if(NetworkManager.getInstance().isConnected()) {
					voiceId = tempVoiceId;
					saveVoiceSettings();
					restartSpeechWithVoice(false);
				} else {
					if(PluginUtils.isTtsInstalled()) {
						Toast.makeText(this, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
						switchVoiceOnline(false);
					} else {
						Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			boolean maleInstalled = PluginUtils.isMaleTtsInstalled();
			boolean femaleInstalled = PluginUtils.isFemaleTtsInstalled();
			// A local choice also runs again when the current local pack is missing. Choosing a
			// pack that is not installed opens the voice manager and leaves the voice unchanged.
			if(tempVoiceId != voiceId || 
					(voiceId == 11 && !maleInstalled)||
					(voiceId == 10 && !femaleInstalled)) {
				if(!maleInstalled && !femaleInstalled) {
					openTtsManagement(true);
				} else {
					useOnlineVoice = false;
					if(tempVoiceId == 11) {
						if(!maleInstalled) {
							openTtsManagement(true);
							return;
						} else {
							voiceId = 11;
						}
					} else {
						if(tempVoiceId == 10) {
							if(!femaleInstalled) {
								openTtsManagement(true);
								return;
							} else {
								voiceId = 10;
							}
						} else if(femaleInstalled) {
							voiceId = 10;
						} else {
							voiceId = 11;
						}
					}
					restartSpeechWithVoice(false);
				}
			}
		}
	}

	final void showTtsManagement() {
		openTtsManagement(false);
	}
	
	final void openTtsManagement(boolean isShowToast) {
		// The toast tells the user that no local voice resource was found before the voice manager
		// opens.
		if(isShowToast) {
			Toast.makeText(this, R.string.tts_local_res_not_found, Toast.LENGTH_LONG).show();
		}
		Intent intent = new Intent(this, TTSManagement.class);
		startActivity(intent);
	}
	
	private String getVoiceName() {
		// Online ids 0 to 9 map to the engine's voice names, and an unknown id maps to the one for
		// 1. Locally, 10 gives xiaoyan and any other id xiaofeng; for ids 10 and 11 this matches
		// the resource file chosen in restartSpeechWithVoice.
		String name = "";
		if (useOnlineVoice) {
			switch (voiceId) {
			case 0:
				name = "vivixiaohong";
				break;
			case 1:
				name = "vixy";
				break;
			case 2:
				name = "xiaoling";
				break;
			case 3:
				name = "xiaohui";
				break;
			case 4:
				name = "xiaorui";
				break;
			case 5:
				name = "vixx";
				break;
			case 6:
				name = "vixm";
				break;
			case 7:
				name = "vixr";
				break;
			case 8:
				name = "xiaoqian";
				break;
			case 9:
				name = "vixqa";
				break;
			default:
				name = "vixy";
				break;
			}
		} else {
			if (voiceId == 10) {
				name = "xiaoyan";
			} else {
				name = "xiaofeng";
			}
		}
		return name;
	}
	
	final void stopSpeech() {
		// Also clears the sentence highlight, resets the text provider and clears the restart flag
		// and request index, even when no synthesizer exists.
		if (speechSynthesizer != null) {
			speechSynthesizer.stopSpeaking();
			
			contentDisplayView.clearSpeechHighlight();
			isSpeaking = false;
			if (ttsMoreView != null) {
				ttsMoreView.setPlayStatus(isSpeaking, false);
			}
		}
		if (ttsController != null) {
			ttsController.reset();
		}
		restartPending = false;
		ttsRequestIndex = -1;
	}
	
	protected final void setSpeechSpeed(int speechSpeed) {
		this.speechSpeed = speechSpeed;
	}

	final String getCurrentSpeechText() {
		return getSpeechText(false);
	}
	
	final String getSpeechText(boolean needGenerateNextCache) {
		// Cover pages give null. Sentences are split only when the provider has none yet. true
		// asks for the partial text and false for the page's full text.
		String text = null;
		if (pageContent != null && !(pageContent instanceof CoverPage)
				&& ttsController != null) {
			if(ttsController.sentences == null) {
				ttsController.splitSentences(pageContent);
			}
			if (needGenerateNextCache) {
				text = ttsController.getPartialText(pageContent);
			} else {
				text = ttsController.getFullText(pageContent);
			}
		}
		return text;
	}

	void restartSpeechWithVoice(boolean shouldCount) {
		// Rebuilds the synthesizer for the chosen engine after destroying the old one. A local
		// engine gets the male or female resource file by voiceId plus the voice name; a cloud
		// engine gets only its type. Audio-focus requests are off. The panel's voice button is
		// read before the rebuild and selected after it. true starts from the page top through
		// startSpeech and false continues through restartSpeech, then message 3 is armed again.
		ReaderAudioManager.getInstance(instance).setChapterName(
				getChapterTitle());
		isSpeaking = false;
		if(ttsMoreView != null) {
			ttsMoreView.setPlayStatus(isSpeaking, false);
		}
		ToolbarButton voiceButton = ttsMoreView.getVoiceByIndex(voiceId);		
		Setting.setLocationEnable(false);
		if (null != speechSynthesizer) {
			speechSynthesizer.destroy();
		}  
		if (!useOnlineVoice) {
			initSpeechUtility();
			String path = voiceId == 11 ? "/sdcard/com.mirotra.client/TTS/Male/Resource_xiaofeng.irf"
					: "/sdcard/com.mirotra.client/TTS/Female/Resource_xiaoyan.irf";

			speechSynthesizer = SpeechSynthesizer.createSynthesizer(this,
					initListener);
			speechSynthesizer.setParameter("engine_type",
					"local");
			speechSynthesizer.setParameter(
					"engine_start", "tts");
			speechSynthesizer
					.setParameter(
							"tts_res_path",
							(new StringBuffer())
									.append(ResourceUtil
											.generateResourcePath(
													this,
													ResourceUtil.RESOURCE_TYPE.path,
													path))
									.append(",")
									.append("voice_name="+getVoiceName()).toString());
			
		} else {
			speechSynthesizer = SpeechSynthesizer.createSynthesizer(this,
					initListener);
			speechSynthesizer.setParameter("engine_type",
					"cloud");
		}
		speechSynthesizer.setParameter("request_audio_focus", "false");

		if(ttsMoreView != null) {
			ttsMoreView.selectVoice(voiceButton);
		}
		
		isSpeaking = true;
		if (!shouldCount) {
			restartSpeech();
		} else {
			startSpeech();
		}
		resetTimerHandler();
	} 
	
	public final void pauseSpeech() {
		// Pauses only while speaking with a synthesizer. The restart flag and request index are
		// cleared in either case.
		if(isSpeaking && speechSynthesizer != null) {			
			speechSynthesizer.pauseSpeaking();
			ReaderAudioManager.getInstance(instance).showPaused();
			if(ttsMoreView != null) {
				ttsMoreView.setPlayStatus(false, false);
			}
		}
		restartPending = false;
		ttsRequestIndex = -1;
	}

	final void restartSpeech() {
		// Stops the engine and starts again with the partial text. It runs only while isSpeaking
		// is set and a synthesizer exists.
		if(networkErrorDialog != null && networkErrorDialog.isShowing()) {
			networkErrorDialog.dismiss();
		}
		if(isSpeaking && speechSynthesizer != null) {
			speechSynthesizer.stopSpeaking();
			String text = getSpeechText(true);
			updateSpeechParams();
			startSpeakingText(text);
		}
	}

	public final void onVoiceCodeSelected(String voiceCode) {
		// Voice codes 0401 and 0402 choose the local male and female voices. The panel is built
		// first when needed, and the engine is switched to local before the choice.
		if (ttsMoreView == null && !isSpeaking) {
			showTtsMenu(false);
		}
		switchVoiceOnline(false);
		if("0401".equals(voiceCode)) {
			handleVoiceButton(ToolbarButton.LOC_VOICE_MALE);
		} else if("0402".equals(voiceCode)) {
			handleVoiceButton(ToolbarButton.LOC_VOICE_FEMALE);
		}
	}

	final void postTtsError(int errorCode) {
		// Posts message 1 carrying the error code to timerHandler 2000 ms later, and only while
		// speaking.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("errorCode", errorCode);
		message.setData(bundle);
		message.what = 1;
		if (isSpeaking) {
			timerHandler.sendMessageDelayed(message, 2000L);
		}
	}
	
	@Override
	public void onPhoneRing() {
		// A ringing call pauses an ongoing reading.
		if(isSpeaking) {
			pauseSpeech();
		}
	}

	@Override
	public void onPhoneIdle() {
		// After a call, reading resumes unless it was paused.
		if(!paused && isSpeaking) {
			restartSpeech();
		}
	}
	
	/**
	 * The text read aloud after the text just spoken: the page on screen from its top while it has
	 * not been handed to the engine, else nothing, as every text handed out runs to the page's end.
	 */
	final String getCurrentText() {
		if (ttsController == null || ttsController.sentences != null) {
			return "";
		}
		return getSpeechText(false);
	}

	/** The first progress after a start: the play button leaves its loading state. */
	final void refreshTtsView() {
		ttsLoading = false;
	}

	private String getChapterTitle() {
		// Trimmed chapter name of the current page, or empty when there is no page or no name.
		String text = "";
		if(pageContent != null) {
			text = pageContent.getChapterName();
			if(text == null) {
				text = "";
			} else {
				text = text.trim();
			}
		}
		return text;
	}

	static void readAction(Intent intent) {
		intent.getAction();
	}
	
	private void syncPlaybackState() {
		// Pushes the chapter name to the shared audio manager and, while speaking, the playing or
		// paused state.
		ReaderAudioManager.getInstance(instance).setChapterName(
			getChapterTitle());
		if(isSpeaking) {
			if(!paused) {
				ReaderAudioManager.getInstance(instance).showPlaying();
			} else {
				ReaderAudioManager.getInstance(instance).showPaused();
			}
		}
	}
	
	public synchronized final void startSpeech() {
		// Reads the current page from its first sentence: the highlight is cleared, a paused
		// engine is stopped, and the provider is reset and split again. Then the full text and the
		// next block are set before speaking. It does nothing without a page, provider,
		// synthesizer and content view, and is synchronized with resumeSpeech and
		// updateSpeechParams on this activity.
		if(pageContent != null && ttsController != null && 
				speechSynthesizer != null && contentDisplayView != null) {
			String text = null;			
			skipNextRefresh = false;
			restartPending = false;
			contentDisplayView.clearSpeechHighlight();
			if(paused) {
				speechSynthesizer.stopSpeaking();
			}
			ttsController.reset();
			ttsController.splitSentences(pageContent);
			isSpeaking = true;
			text = getSpeechText(false);
			updateSpeechParams();
			startSpeakingText(text);
		}
	}

	public synchronized final void resumeSpeech() {
		// Needs a synthesizer, since its state is read without a null check. It restarts with the
		// partial text when speaking, paused, or in state 2 or 0.
		String ttsState = speechSynthesizer.getParameter("tts_play_state");
		if(isSpeaking || ttsState.equals("2") || ttsState.equals("0")|| paused) {
			speechSynthesizer.stopSpeaking();
			String text = getSpeechText(true);
			updateSpeechParams();
			startSpeakingText(text);
		}		
	}

	public synchronized final void updateSpeechParams() {
		// Hands the engine the next text block ahead of time, plus the book type: txt, epub or umd
		// from the extension, otherwise empty.
		if(bookLoader != null && speechSynthesizer != null &&
				ttsController != null) {
			String text = ttsController.nextBlock();
			speechSynthesizer.setParameter("next_text", text);
			String type = "";
			if (filePath != null) {
				String fileType = BookUtil.getFileExtension(filePath);
				if ("txt".equals(fileType) || "epub".equals(fileType) || "umd".equals(fileType)) {
					type = fileType;
				}
			}
			speechSynthesizer.setParameter("book_type", type);
			speechSynthesizer.setParameter("book_title",bookTitle);
		}
	}

	final boolean initSpeechUtility() {
		// Creates the speech utility with the app id and server parameters. It is called at
		// startup and before each local synthesis, and returns true unconditionally.
		SpeechUtility.createUtility(this,
				new StringBuffer().append("appid=YOUR_APP_ID")
						.append(new StringBuilder(",besturl_search=0,server_url=")
								.append("http://tts.example/msp.do").toString()).toString());
		return true;
	}

	/** Opens the progress panel as its tool bar button does (BottomBarListener). */
	final void showProgressView(ToolbarButton buttonID) {
		toolbarListener.onButtonClick(buttonID);
	}

	/** Each press of the progress button: no progress change is pending. */
	final void resetProgressView() {
		progressChanged = false;
	}

	/**
	 * The progress panel opened afresh: the loader fills the chapter list itself once the chapters
	 * are parsed (LocalBookLoader.updateChapterState), so what is left is the panel's last action,
	 * forgotten unless it is a seek whose page is still shown; the back button then returns to
	 * where the seek started.
	 */
	final void ensureChapterListLoaded() {
		if (lastButton != ToolbarButton.SEEKBAR) {
			lastButton = null;
			pendingButton = null;
		}
	}

	final void showPresetBookDownload() {
		// A record whose extra info lacks isPreSetBook=1 is already complete and only gets a
		// toast; otherwise the preset-book dialog is shown for it. Nothing happens without a
		// record or extra info.
		BookRecord record = DownloadDb.getInstance().findByContentId(contentId);
		if (record != null && record.extraInfo != null) {
			if (!record.extraInfo.contains("isPreSetBook=1")) {
				Toast.makeText(this, R.string.preset_book_full_downloaded, Toast.LENGTH_SHORT).show();
			} else {
				PresetBookDialog.newInstance(record).showDialog(getSupportFragmentManager(), "preset");
			}
		}
	}
	
	public static LocalBookReader getInstance2()
	{
		// Returns the same reference as getInstance.
		return instance;
	}
	
	public final boolean isLocked(){
		// True once clear has run.
		return destroyed;
	}

	public final void resetTimerHandler() {
		// Re-arms message 3 to fire 15 × 1000 = 15000 ms from now, dropping any earlier one.
		if (timerHandler != null) {
			timerHandler.removeMessages(3);
			timerHandler.sendEmptyMessageDelayed(3, 15 * 1000);
		}
	}

	final void setTimer(ToolbarButton option) {
		// Choosing the active option again clears the timer. Message 4 stops the reading once the
		// chosen duration has passed.
		timerHandler.removeMessages(4);
		if (timerOption != null && timerOption == option) {
			if (ttsMoreView != null) {
				ttsMoreView.resetTimerButtons();
			}
			timerOption = null;
		} else {
			// For example, TIMER60 posts message 4 after 3600000 ms. An unmatched option reuses
			// the last duration.
			switch (option) {
			case TIMER10:
				timerDuration = 600000L;
				break;
			case TIMER30:
				timerDuration = 1800000L;
				break;
			case TIMER60:
				timerDuration = 3600000L;
				break;
			case TIMER120:
				timerDuration = 7200000L;
				break;
			default:
				break;
			}
			if (ttsMoreView != null) {
				ttsMoreView.highlightTimer(option);
			}
			timerOption = option;
			timerHandler.sendEmptyMessageDelayed(4, timerDuration);
		}
	}
	
	final void exitReader() {
		// Finishes first. For a book opened from the shelf, it then starts the closing animation
		// with the item location, cover, path and whether a page was ever shown.
		finish();
		if (fromBookshelf && bookshelfItemLocation != null) {
			Intent i = new Intent(this, BookOpenAnimation.class);
			i.putExtra("open_book_animation", false);
			i.putExtra("bookshelf_item_location", bookshelfItemLocation);
			i.putExtra("image_path", smallLogoPath);
			i.putExtra(KEY_FILE_PATH, filePath);
			i.putExtra("need_update_shelf_item", contentReady);
			startActivity(i);
		}
	} 
	
}
