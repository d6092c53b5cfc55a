/*
 * Shows a newspaper page by page. onCreate reads the paper address and sharing parameters from the
 * intent, wires up helper objects that all hold this activity, and asks PaperPageLoader for page
 * 0. Taps, flings and keys go through turnPage, which shows a cached page through PaperPageManager
 * or loads it. refreshPage runs once a page is shown: it closes the wait dialog and, while reading
 * aloud, starts speech on the new page. Reading keeps its place in ttsTextOffset and moves on with
 * readNextPage, and the chosen voice decides between the online and local engine; clear stops
 * loading, speech and the broadcast receiver.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.util.ResourceUtil;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.data.loader.LocalBookLoader;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.presenter.VideoUrlPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.PaperTTSMoreView;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.book.BookScrollableIndicatorBar;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.page.PageData;
import com.obletec.bplusc.reader.playmedia.PlayVideo;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.widget.BarListener;
import com.mirotra.client.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 报纸阅读界面. 报纸由intent的URL指定, 版面数据逐版向服务器取(PaperPageLoader), 由PaperPageManager显示;
 * 点按版面左右两侧或横向滑动翻版, 点中间打开菜单(字号、分享、评论、朗读). 朗读逐版读下去, 在线朗读
 * 连续出错时改用本地语音. 网络恢复时重新加载失败的版面. 页面中的视频取到播放地址后播放.
 * intent的titleVisible为false时(从页面打开的单篇新闻)不显示标题栏, 取到的版面直接显示不缓存.
 */
public class MnPaperReader extends CMActivity {
    /**
     * Font size bounds in pixels: setFontSize clamps to 12..60, and each panel press moves the
     * size by 2.
     */
    static final int MIN_FONT_SIZE = 12;

    static final int MAX_FONT_SIZE = 60;

    static final int FONT_SIZE_STEP = 2;

    /** 未设置字号时的字号(像素) */
    static final int DEFAULT_FONT_SIZE = 30;

    /** 语音的编号(AppConfig.getVoiceType)顺序, 与PaperTTSMoreView.selectVoiceByIndex一致 */
    private static final List<ToolbarButton> VOICES = Arrays.asList(ToolbarButton.VOICE_MALE,
            ToolbarButton.VOICE_FEMALE, ToolbarButton.VOICE_NET_XIAOLING, ToolbarButton.VOICE_NET_XIAOHUI,
            ToolbarButton.VOICE_NET_XIAOYING, ToolbarButton.VOICE_NET_XIAOXIN, ToolbarButton.VOICE_NET_GUANGDONG,
            ToolbarButton.VOICE_NET_SICHUAN, ToolbarButton.VOICE_NET_DONGBEI, ToolbarButton.VOICE_NET_HUNAN,
            ToolbarButton.LOC_VOICE_FEMALE, ToolbarButton.LOC_VOICE_MALE);

    /** VOICES各语音在引擎里的名字, 与阅读器的一致 */
    private static final String[] VOICE_NAMES = { "vivixiaohong", "vixy", "xiaoling", "xiaohui", "xiaorui", "vixx",
            "vixm", "vixr", "xiaoqian", "vixqa", "xiaoyan", "xiaofeng" };

    /** 当前打开的报纸界面, 没有时为null */
    static MnPaperReader instance;

    Context activityContext;

    /** 报纸地址及分享、评论用的参数(intent给出) */
    String paperUrl;

    String shareUrl;

    String sharePicUrl;

    String shareSr;

    /** 报纸的信息(id、title、pages), 取到第一版前为null */
    DescriptionResult contentInfo;

    String contentId;

    int currentPage;

    /**
     * Starts at 1, so before the paper's page count is known only page 0 can be turned to.
     */
    int pageCount = 1;

    /**
     * True when the intent's titleVisible is false; turnPage then always loads the page again
     * instead of asking the page manager to show a cached one.
     */
    boolean singlePageMode;

    /** 为false时丢弃到达的版面数据(界面关闭后) */
    boolean pageDataEnabled;

    FrameLayout pageContainer;

    FrameLayout.LayoutParams pageParams;

    PaperPageManager pageManager;

    private PaperPageLoader pageLoader;

    private PaperPageSwitchListener pageSwitchListener;

    private TextView titleText;

    private GestureDetector gestureDetector;

    /** 最近的加载失败了; 正在重新加载; 界面在前台时网络恢复才重新加载 */
    boolean loadFailed;

    boolean isReloading;

    boolean networkRetryEnabled;

    private PaperActionReceiver actionReceiver;

    private LoadingDialog loadingDialog;

    private PaperNewsCache newsCache;

    /** 视频地址应答后的刷新 */
    PaperRefreshHandler progressHandler;

    private VideoUrlPresenter videoPresenter;

    HashMap lastVideoRequest;

    /** 用户开通的流量包类型, 未开通时为null */
    String dataPackageType;

    /** 报纸页面地址中的关键字: 在这样的页面上点的视频, 视频插件装好后提示播放 */
    String videoUrlKeyword = "toNewsDetail";

    PlayVideo videoPlayer;

    PaperToolbar toolbar;

    PaperMenuManager menuManager;

    ToolbarListener toolbarListener;

    BookScrollableIndicatorBar indicatorBar;

    BarListener indicatorBarListener;

    DisplayMetrics displayMetrics;

    /** 朗读 */
    SpeechSynthesizer ttsEngine;

    PaperTtsController ttsController;

    PaperTTSMoreView ttsMoreView;

    TtsStateListener ttsActionListener;

    PaperHandler ttsHandler;

    ReaderAlertDialog networkErrorDialog;

    ToolbarButton ttsVoice;

    boolean ttsRunning;

    boolean ttsPaused;

    boolean onlineTtsMode;

    /** 翻了版, 新版显示后从头读 */
    boolean readNewPageFromStart;

    /**
     * Reset to 0 whenever reading is started from the panel.
     */
    int ttsErrorCount;

    /** 本版读到的位置, 翻版后为-1 */
    int ttsTextOffset = -1;

    /**
     * Runs when a reading timer set by setTtsTimer expires: it finishes reading as the finish
     * button would and clears the timer highlight on the panel.
     */
    private final Runnable ttsTimerTask = new Runnable() {
        @Override
        public void run() {
            ttsActionListener.handleAction(ToolbarButton.TTSFINISHBUTTON);
            if (ttsMoreView != null) {
                ttsMoreView.resetTimerButtons();
            }
        }
    };

    public static MnPaperReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the helpers are built, so static code such as updateTtsState can reach
        // this reader.
        instance = this;
        activityContext = this;
        AppConfig.init(this);
        setContentView(R.layout.mn_paper_reader);
        paperUrl = getIntent().getStringExtra("URL");
        shareUrl = getIntent().getStringExtra("SHARE_CONTENT_SHARE_URL");
        sharePicUrl = getIntent().getStringExtra("SHARE_CONTENT_PIC_URL");
        shareSr = getIntent().getStringExtra("SHARE_CONTENT_SR");
        contentId = getIntent().getStringExtra("SET_COMMENT_IDS");
        // A missing extra defaults to true, so single-page mode is on only when titleVisible is
        // explicitly false.
        singlePageMode = !getIntent().getBooleanExtra("titleVisible", true);
        findViewById(R.id.paper_title_bar).setVisibility(singlePageMode ? View.GONE : View.VISIBLE);
        titleText = (TextView) findViewById(R.id.title_bar_text);
        pageContainer = (FrameLayout) findViewById(R.id.paper_page_container);
        pageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        gestureDetector = new GestureDetector(this, new PaperGestureListener(this));

        toolbarListener = new ReaderToolbarListener(this);
        toolbar = new PaperToolbar(this);
        menuManager = new PaperMenuManager(this);
        indicatorBarListener = new PaperBarListener(this);
        ttsHandler = new PaperHandler(this);
        ttsActionListener = new TtsStateListener(this);
        ttsMoreView = new PaperTTSMoreView(this);
        ttsMoreView.setVoiceChangeListener(ttsActionListener);
        // ttsMoreView must exist before matchVoice, which writes the chosen voice back to it; the
        // saved voice type is an index in the same order as VOICES.
        ttsVoice = ttsMoreView.selectVoiceByIndex(AppConfig.getVoiceType());
        // Online speech is forced when the local speech plugin is not installed, whatever the
        // saved preference.
        onlineTtsMode = AppConfig.isOnlineVoice() || !PluginUtils.isTtsInstalled();
        matchVoice();

        newsCache = new PaperNewsCache();
        progressHandler = new PaperRefreshHandler(this);
        videoPresenter = new VideoUrlPresenter(new VideoResultHandler(this));
        pageSwitchListener = new PaperPageSwitchListener(this);
        LocalBookLoader dataListener = new PaperDataListener(this);
        pageLoader = new PaperPageLoader(this, dataListener);
        // Enabled before the first load so that the page data which arrives is accepted.
        pageDataEnabled = true;

        actionReceiver = new PaperActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Listens for plugin unpacking, connectivity changes and media playback broadcasts.
        filter.addAction("PLUGIN_UNZIP_COMPLETED" + "com.mirotra.client");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("PLAY_MEDIAPLAYER" + "com.mirotra.client");
        registerReceiver(actionReceiver, filter);

        // The wait dialog stays up until refreshPage or clear hides it.
        showProgress();
        pageLoader.load(currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Network recovery reloads a failed page only while the reader is in the foreground.
        networkRetryEnabled = true;
    }

    @Override
    protected void onPause() {
        networkRetryEnabled = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clear();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch, but its result is ignored and the event still goes on to
        // the views, so taps on page content keep working.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // isMenuShown is true only for the main toolbar, so with the reading panel open the
            // menu key replaces it with the main menu instead of closing it.
            if (menuManager.isMenuShown()) {
                menuManager.hideMenu();
            }
            else {
                menuManager.showMenu();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && menuManager.menuPopup.isShowing()) {
            // 朗读面板上按返回结束朗读, 菜单上按返回关闭菜单
            if (menuManager.menuPopup.getContentView() == ttsMoreView) {
                ttsActionListener.handleAction(ToolbarButton.TTSFINISHBUTTON);
            }
            else {
                menuManager.hideMenu();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void clear() {
        // Both flags are cleared first, so page data or connectivity callbacks still in flight are
        // ignored.
        pageDataEnabled = false;
        networkRetryEnabled = false;
        unregisterReceiver(actionReceiver);
        pageLoader.release();
        videoPresenter.release();
        menuManager.hideMenu();
        hideProgress();
        // Drops a pending reading timer or a queued restartTts before sending message 2, so
        // neither can run after the reader is cleared.
        ttsHandler.removeCallbacksAndMessages(null);
        ttsHandler.sendEmptyMessage(2);
        ttsMoreView.release();
        ttsMoreView = null;
        newsCache.clearCache();
        // Another reader may already have replaced the static instance in its own onCreate, so the
        // field is cleared only if it still holds this one.
        if (instance == this) {
            instance = null;
        }
        super.clear();
    }

    /** 当前字号(像素) */
    static int getFontSize() {
        int size = AppConfig.getFontSize();
        // A stored size below 12, such as 0, falls back to 30.
        return size < MIN_FONT_SIZE ? DEFAULT_FONT_SIZE : size;
    }

    final void setFontSize(int size) {
        // For example 12 - 2 = 10 is raised to 12 and 60 + 2 = 62 is lowered to 60. The clamped
        // size is saved, applied to the page, shown on the indicator bar and used to enable the
        // panel's buttons.
        size = Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, size));
        AppConfig.setFontSize(size);
        AppConfig.save();
        if (pageManager != null) {
            pageManager.setTextSize(size);
        }
        indicatorBar.setProgress(size);
        prepareFontSizePanel();
    }

    /** 字号到头时对应的按钮不可用 */
    final void prepareFontSizePanel() {
        // At 12 the decrease button is disabled; at 60 the increase button is.
        indicatorBar.setActionEnabled(ToolbarButton.DECREASEBUTTON, getFontSize() > MIN_FONT_SIZE);
        indicatorBar.setActionEnabled(ToolbarButton.INCREASEBUTTON, getFontSize() < MAX_FONT_SIZE);
    }

    /** 翻到当前版之后delta版; 已缓存时直接显示, 否则向服务器取 */
    final void turnPage(int delta) {
        // For example, on page 0 a delta of -1 gives -1 and nothing happens. The same holds past
        // the last page, or before the page manager exists.
        int index = currentPage + delta;
        if (index < 0 || index >= pageCount || pageManager == null) {
            return;
        }
        currentPage = index;
        // The new page number is stored before speech is stopped, so refreshPage can compare the
        // page that arrives later with it.
        newsCache.clearPending();
        pageSwitchListener.resetReadPosition();
        if (ttsEngine != null) {
            ttsEngine.stopSpeaking();
        }
        // Single-page mode skips the cache. Otherwise, showPage returning false means the page is
        // not cached, so it is fetched with the wait dialog up.
        if (!singlePageMode && pageManager.showPage(index)) {
            refreshPage();
        }
        else {
            showProgress();
            pageLoader.load(index);
        }
    }

    /** 重新加载当前版 */
    final void reload() {
        // Marks a reload in progress so that onRelogin does not start a second one.
        isReloading = true;
        showProgress();
        pageLoader.load(currentPage);
    }

    /** 版面到达或显示后: 关闭等待框, 更新标题; 朗读中翻了版时从头读新版 */
    final void refreshPage() {
        hideProgress();
        if (contentInfo != null) {
            titleText.setText(contentInfo.getAttribute("title"));
        }
        PageData page = pageManager == null ? null : pageManager.getCurrentPage();
        // A shown newspaper page's start is its page number, so speech starts only once the page
        // turned to is the one displayed. The flag is cleared first so that later refreshes of the
        // same page do not restart reading.
        if (ttsRunning && readNewPageFromStart && page != null && page.getStart() == currentPage) {
            readNewPageFromStart = false;
            speak(0);
        }
    }

    final void showProgress() {
        // The dialog is created once and reused; checking isShowing keeps it from being shown
        // twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    final void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    final void shareBook() {
        // Reads the title from contentInfo, so the paper information must be loaded first. The
        // share address falls back to the paper address when the intent gave none.
        new ShareDialog(this, contentInfo.getAttribute("title"), sharePicUrl, "4", contentId, null, shareSr, null,
                "4", shareUrl != null ? shareUrl : paperUrl).show();
    }

    /** 重新登录之后: 加载失败过的版面重新加载 */
    final void onRelogin() {
        // Only a failed load with no reload already running is retried.
        if (loadFailed && !isReloading) {
            reload();
        }
    }

    /** 播放页面中的视频: 先向服务器取播放地址 */
    public void startVideoPlayer(HashMap params) {
        requestVideoUrl(params);
    }

    final void requestVideoUrl(HashMap params) {
        // Remembers the request parameters and picks up the shared video player before the address
        // is requested.
        lastVideoRequest = params;
        videoPlayer = PlayVideo.getInstance(this);
        Bundle bundle = new Bundle();
        for (Object key : params.keySet()) {
            // Only String values are copied into the request bundle; keys with other values are
            // left out.
            if (params.get(key) instanceof String) {
                bundle.putString(String.valueOf(key), (String) params.get(key));
            }
        }
        showProgress();
        videoPresenter.sendRequest(bundle);
    }

    /** 有媒体开始播放: 暂停朗读 */
    final void playMedia() {
        if (ttsEngine != null && ttsRunning) {
            // Pauses, then reads the engine state back into ttsRunning before marking reading
            // paused and refreshing the panel.
            ttsEngine.pauseSpeaking();
            updateTtsState();
            ttsPaused = true;
            refreshTtsView();
        }
    }

    /** 语音插件装好后改用它朗读 */
    final void startPlugin(String pluginId) {
        // Picks the male local voice when it is installed, otherwise the female one, and hands it
        // to onToolbarRelease, which switches to the local engine if online speech was on.
        onToolbarRelease(PluginUtils.isMaleTtsInstalled() ? ToolbarButton.LOC_VOICE_MALE : ToolbarButton.LOC_VOICE_FEMALE);
    }

    /** 打开朗读面板, 从本版开头读起 */
    final void startTtsReading() {
        // Closes the main menu, opens the reading panel and clears the error count before reading
        // the page from its first character.
        toolbar.dismiss();
        toolbar.openTtsPanel();
        ttsErrorCount = 0;
        speak(0);
    }

    /** 从本版读到的位置接着读 */
    final void restartTts() {
        speak(ttsTextOffset);
    }

    /** 本版还没读时读本版, 否则翻到下一版去读; 最后一版读完时结束朗读 */
    final void readNextPage() {
        // A negative offset means the page has not been read since it was turned to, so it is read
        // now from the start.
        if (ttsTextOffset < 0) {
            speak(0);
        }
        else if (currentPage + 1 < pageCount) {
            // ttsRunning is set before the turn so that refreshPage treats reading as running when
            // the next page is displayed.
            ttsRunning = true;
            turnPage(1);
        }
        else {
            ttsActionListener.handleAction(ToolbarButton.TTSFINISHBUTTON);
        }
    }

    final void stopTts() {
        if (ttsEngine != null) {
            ttsEngine.stopSpeaking();
        }
        ttsRunning = false;
        ttsPaused = false;
        refreshTtsView();
    }

    /** 引擎销毁后 */
    final void releaseTtsEngine() {
        ttsEngine = null;
        ttsController = null;
        ttsRunning = false;
        ttsPaused = false;
        refreshTtsView();
    }

    /** 改用在线(online为true)或本地语音, 从读到的位置接着读 */
    final void switchTtsEngine(boolean online) {
        // Saves the engine choice and aligns the voice with it before stopping speech.
        onlineTtsMode = online;
        AppConfig.setOnlineVoice(online);
        matchVoice();
        stopTts();
        // Handler messages and posts run in the order queued, so restartTts runs after message 2
        // is handled and resumes at ttsTextOffset.
        if (ttsEngine != null) {
            ttsHandler.sendEmptyMessage(2);
        }
        ttsHandler.post(new Runnable() {
            @Override
            public void run() {
                restartTts();
            }
        });
    }

    final void setTtsTimer(ToolbarButton button) {
        // TIMER10, TIMER30 and TIMER60 give their minutes, and any other button gives 120. For
        // example, TIMER30 posts the task 30 * 60000 = 1,800,000 ms later.
        int minutes = button == ToolbarButton.TIMER10 ? 10 : button == ToolbarButton.TIMER30 ? 30
                : button == ToolbarButton.TIMER60 ? 60 : 120;
        // Removing the old task first keeps only one timer pending.
        ttsHandler.removeCallbacks(ttsTimerTask);
        ttsHandler.postDelayed(ttsTimerTask, minutes * 60000L);
        ttsMoreView.highlightTimer(button);
    }

    final void setTtsFirstRead(boolean firstRead) {
        if (!firstRead) {
            AppConfig.clearFirstTtsUse();
            AppConfig.save();
        }
    }

    /** 朗读面板上松开的按钮: 选了语音(换引擎或换声接着读)或调了语速 */
    final void onToolbarRelease(ToolbarButton button) {
        // A voice button saves its index as the voice type. When its kind differs from the current
        // engine, such as a local voice while online, the engine is switched and reading resumes
        // there instead.
        if (VOICES.contains(button)) {
            ttsVoice = button;
            AppConfig.setVoiceType(VOICES.indexOf(button));
            if (isLocalVoice(button) == onlineTtsMode) {
                switchTtsEngine(!isLocalVoice(button));
                return;
            }
        }
        else if (button != ToolbarButton.SEEKBAR) {
            return;
        }
        // A speed change, or a voice on the same engine, takes effect by restarting speech at the
        // current read position.
        if (ttsRunning) {
            restartTts();
        }
    }

    final void refreshTtsView() {
        if (ttsMoreView != null) {
            // The play button shows playing only when reading is running and not paused.
            boolean playing = ttsRunning && !ttsPaused;
            ttsMoreView.updatePlayButton(playing, false);
            ttsMoreView.setSwitcherText(getString(playing ? R.string.tts_voice_isplaying : R.string.tts_voice_clicktoplay));
            ttsMoreView.setSpeed(AppConfig.getSpeedLevel());
        }
    }

    final void refreshToolbar() {
        toolbar.refresh();
    }

    /** 朗读引擎的状态为开始或朗读中时ttsRunning为true */
    static void updateTtsState() {
        // Static so that helpers can refresh the flag without holding the reader. Engine states 1
        // and 2 count as running; anything else, including null, counts as stopped.
        if (instance != null && instance.ttsEngine != null) {
            String state = instance.ttsEngine.getParameter("tts_play_state");
            instance.ttsRunning = "1".equals(state) || "2".equals(state);
        }
    }

    /** 从第from个字读当前版 */
    private void speak(int from) {
        PageData page = pageManager == null ? null : pageManager.getCurrentPage();
        if (page == null) {
            return;
        }
        String text = page.getText().toString();
        // Clamps the start into the page text: -1 becomes 0, and a start past the end becomes the
        // text length, which speaks an empty string.
        from = Math.max(0, Math.min(from, text.length()));
        prepareTtsEngine();
        // Engine type, local voice resource, voice name and speed are set before every start, so a
        // changed voice or speed applies from the next start.
        ttsEngine.setParameter("engine_type", onlineTtsMode ? "cloud" : "local");
        if (!onlineTtsMode) {
            // The local engine needs a voice resource file: the male file for LOC_VOICE_MALE, the
            // female file otherwise.
            ttsEngine.setParameter("tts_res_path", ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.path,
                    ttsVoice == ToolbarButton.LOC_VOICE_MALE ? "/sdcard/com.mirotra.client/TTS/Male/Resource_xiaofeng.irf"
                            : "/sdcard/com.mirotra.client/TTS/Female/Resource_xiaoyan.irf"));
        }
        // VOICE_NAMES is indexed in the same order as VOICES.
        ttsEngine.setParameter("voice_name", VOICE_NAMES[VOICES.indexOf(ttsVoice)]);
        // The saved speed level times 10, so level 5 becomes "50".
        ttsEngine.setParameter("spd", String.valueOf(AppConfig.getSpeedLevel() * 10));
        // The start is stored both here and in the controller, since the spoken text begins at
        // that offset.
        ttsTextOffset = from;
        ttsController.offset = from;
        ttsRunning = true;
        ttsPaused = false;
        // A non-zero start code goes to the controller's error handler, as if the engine had
        // reported it.
        int code = ttsEngine.startSpeaking(text.substring(from), ttsController);
        if (code != 0) {
            ttsController.onError(code);
        }
        refreshTtsView();
        refreshToolbar();
    }

    /** 朗读引擎还没有时建立 */
    final void prepareTtsEngine() {
        // Creates the synthesizer and its controller together, so both stay null or both are set
        // until releaseTtsEngine clears them.
        if (ttsEngine == null) {
            ttsEngine = SpeechSynthesizer.createSynthesizer(this, null);
            ttsController = new PaperTtsController(this);
        }
    }

    private static boolean isLocalVoice(ToolbarButton voice) {
        return voice == ToolbarButton.LOC_VOICE_MALE || voice == ToolbarButton.LOC_VOICE_FEMALE;
    }

    /** 语音跟随引擎: 在线时不用本地语音, 本地时用装了的本地语音 */
    private void matchVoice() {
        // The voice kind differs from the engine. Online mode with a local voice falls back to
        // VOICE_FEMALE; local mode with an online voice takes the installed male local voice, or
        // else the female one.
        if (isLocalVoice(ttsVoice) == onlineTtsMode) {
            ttsVoice = onlineTtsMode ? ToolbarButton.VOICE_FEMALE
                    : PluginUtils.isMaleTtsInstalled() ? ToolbarButton.LOC_VOICE_MALE : ToolbarButton.LOC_VOICE_FEMALE;
        }
        ttsMoreView.setVoiceType(ttsVoice);
    }
}
