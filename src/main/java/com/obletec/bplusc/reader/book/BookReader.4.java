package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookdata.BookContentLoader;
import com.obletec.bplusc.bookdata.listener.BookLoadListener;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ReaderMenuBar;
import com.obletec.bplusc.reader.touch.TouchInterceptor;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.settings.BrightSettings;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.ErrorDialog;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reading screen for one book: picks a local or online source, loads chapter pages, and routes
 * touch and key input to page turning, text selection, the toolbar and the chapter list.
 */
public class BookReader extends CMActivity implements ReaderListener {
    public static BookReader instance = null;
    ChapterInfo2Rsp chapterInfoRsp;
    ChapterInfo2Rsp nextChapterInfo;
    ChapterInfo2Rsp chapterInfo2;
    TouchInterceptor touchInterceptor;
    PageController chapterAdapter;
    // 用于判断滑动方向
    float touchStartX;
    float touchStartY;
    boolean directionPending;
    private int selectedHandle;
    // 设置界面
    ReaderDisplaySettingView displaySettingView;
    // 设置界面
    ReaderLightSettingView lightSettingView;
    int displayMode;
    boolean isPluginReading;
    private int pluginType;
    PageFlipWidget pageFlipWidget;
    // 小说显示区
    ContentDisplayView contentDisplayView;
    PullAddBookMarkView bookmarkView;
    private BookRecord bookDbForm;
    private int screenBrightness;
    ReaderMenuBar chapterListLayer;
    ChapterListViewBook chapterListView;
    private boolean useSystemBrightness;
    boolean finishCalled;
    ArrayList noteList;
    ArrayList bookMarkList;
    // app的全局Context，用于调用方法。
    Context appContext;
    NoteMenuPopup notePopup;
    private boolean pageStyleOption;
    private boolean volumeKeyFlipAllowed;
    private boolean skipSyncOnPause;
    public ReaderToolsBar toolsBar;
    // 标识本地数据，还是在线数据
    BookSourceType mBookSource;
    // 记录本地文件不存在
    private boolean mLocalFileMissing = false;
    private boolean mReserveWaiting = false;
    private boolean mReserveSucceeded = false;
    private String mSubscribePrice = null;
    public boolean autoFlip = false;
    // 订购、退订窗口
    Dialog mDialog = null;
    ErrorDialog errorView = null;
    BookFlipAnimationLayout flipAnimationLayout = null;
    // 书籍ID
    String contentId = null;
    // 章节id
    String chapterId = null;
    String bookVersion = null;
    String authorName = null;
    private String bookNoteId = null;
    private LinkedList pendingBookmarks = new LinkedList();
    LinkedList dataRequestChapterIds = new LinkedList();
    // 缓存表
    Hashtable cachedPages = new Hashtable();
    BookContentLoader chapterLoader = null;
    boolean keyFlipEnabled = false;
    boolean pluginPromptShown = false;
    String logTag = "BookReader";
    // 当要显示章节内容时，要显示的章节号。
    String toDisplayChapterId;
    // 当前要记录的页数
    int pageIndex;
    // 章节内容的字符偏移值
    int offsetIndex;
    private GestureDetector gestureDetector;
    private boolean backKeyDown;
    boolean textSelecting;
    ReaderLoadState loadState;
    protected String bookFormat;
    private boolean syncOnPause;
    boolean touchEnabled;
    List localBookIds;
    private String currentFontName;
    boolean contentLoaded;
    private boolean isSelectionMode;
    private boolean isEraseMode;
    private Boolean trackDtReading;
    private Boolean trackBsReading;
    boolean touchConsumed;
    boolean keyFlipForced;
    private BookLoadListener loadListener;
    private Handler presenterHandler;
    private BroadcastReceiver batteryReceiver;
    Handler idleHandler;
    private BroadcastReceiver networkReceiver;
    Handler uiHandler;

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(logTag, "BookReader.onResume() entered!");
        resetReaderConfig();
        FontManager.getInstance().setFontDirectory("/sdcard/com.mirotra.client/Fonts/");
        if (displaySettingView != null) {
            FontManager.getInstance().getFontMap();
            ReaderDisplaySettingView.refreshFontList();
        }
        screenBrightness = AppSettings.getBrightness();
        ContentDisplayView.refreshSettings();
        ReaderToolsBar.refreshState();
        AppSettings.getToolbarMode();
        ReaderToolsBar.refreshMode();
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
            applyBrightness();
        }
        if (displaySettingView != null) {
            String fontName = this.currentFontName;
            if (fontName == null || !FontManager.getInstance().hasFont(fontName)) {
                ReaderDisplaySettingView.resetFontSelection();
            }
        }
        if (chapterListLayer != null) {
            chapterListLayer.refresh();
        }
        if (lightSettingView != null) {
            lightSettingView.refresh();
        }
        String fontName = AppSettings.getFontName();
        int savedDisplayMode = AppSettings.getDisplayMode();
        // Each change flag compares the saved settings with what this screen last applied; the
        // fields are updated below, so a second onResume with no setting change does no relayout.
        boolean fontChanged = !fontName.equalsIgnoreCase(this.currentFontName);
        boolean displayModeChanged = displayMode != savedDisplayMode;
        boolean savedPageStyleOption = AppSettings.getPageStyleOption();
        // XOR of two booleans is true exactly when they differ.
        boolean pageStyleChanged = pageStyleOption ^ savedPageStyleOption;
        if (pageStyleChanged) {
            pageStyleOption = savedPageStyleOption;
            applyPageStyleOption(pageStyleOption);
        }
        if (displayModeChanged) {
            applyDisplayMode(savedDisplayMode);
            contentDisplayView.applyDisplayMode(contentDisplayView.displayMode);
            chapterListView.applyDisplayMode(contentDisplayView.displayMode);
        }
        // The cache must be cleared and the new font set before reloadContent below, which lays
        // pages out again with the font set here.
        if (fontChanged) {
            if (cachedPages != null) {
                cachedPages.clear();
            }
            this.currentFontName = fontName;
            if (contentDisplayView != null) {
                contentDisplayView.setFont(fontName);
            }
        }
        // At most one redraw runs. A font change reloads everything and so also covers page style
        // and display mode; a style change only relays out; a display mode change only redraws the
        // current page. None runs before content has loaded.
        if (fontChanged && contentLoaded) {
            reloadContent();
        } else if (pageStyleChanged && contentLoaded) {
            relayoutContent();
        } else if (displayModeChanged && contentLoaded && PageFlipManager.getInstance() != null) {
            contentDisplayView.setPage(PageFlipManager.getInstance().getPage(PageType.CUR_PAGE));
            refreshPage(true);
        }
        if (!pluginPromptShown) {
            boolean listenInstalled = PluginUtils.isListenPluginInstalled();
            boolean ttsInstalled = PluginUtils.isTtsPluginInstalled();
            // 当前阅读模式所需的插件未安装
            if (((pluginType == 11 && !listenInstalled) || (pluginType == 10 && !ttsInstalled)) && isPluginReading) {
                // With neither plugin installed, installing is offered only when online; offline,
                // the prompt is marked as shown and plugin reading is turned off.
                if (!listenInstalled && !ttsInstalled) {
                    if (NetworkManager.getInstance().isConnected()) {
                        promptPluginInstall(true);
                    } else {
                        pluginPromptShown = true;
                        applyReadingMode(false);
                    }
                } else if (isPluginReading) {
                    boolean listenReady = PluginUtils.isListenPluginInstalled();
                    boolean ttsReady = PluginUtils.isTtsPluginInstalled();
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
                        applyReadingMode(false);
                    }
                }
            }
            refreshReadingMode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Queued requests are cancelled before progress is saved, so a late response cannot change
        // the state being saved.
        cancelPendingRequests();
        saveReadingProgress(true);
        syncReadingRecord();
        // 删除服务器上已移除的书签
        for (Map map : (ArrayList<Map>) bookMarkList) {
            if (map.get("bookmarkID") != null && !map.get("bookmarkID").equals("")) {
                String bookmarkId = (String) map.get("bookmarkID");
                DeleteBookmarkPresenter deletePresenter = new DeleteBookmarkPresenter(presenterHandler);
                Bundle bundle = new Bundle();
                bundle.putString("bookmarkId", bookmarkId);
                deletePresenter.sendRequest(bundle);
            }
        }
        // 上传尚未同步的书签
        for (Map map : (ArrayList<Map>) noteList) {
            if (map.get("bookmarkID") != null && !map.get("bookmarkID").equals("")) {
                continue;
            }
            String markChapterId = (String) map.get("chapterID");
            // "location" must hold a decimal integer string; Integer.parseInt throws otherwise,
            // and the exception leaves onPause.
            int position = Integer.parseInt((String) map.get("location"));
            AbsPresenter presenter = new AddBookmarkPresenter(presenterHandler);
            Bundle bundle = new Bundle();
            bundle.putString("contentID", contentId);
            bundle.putString("chapterID", markChapterId);
            bundle.putInt("position", position);
            presenter.sendRequest(bundle);
        }
        if (pageFlipWidget != null) {
            PageFlipWidget.releaseResources();
        }
        // The local record is updated only for downloaded books or ids listed in localBookIds, and
        // only while syncOnPause is set and skipSyncOnPause is not.
        if ((contentId != null && DownloadDb.getInstance().findByContentId(contentId) != null
                || localBookIds != null && contentId != null && localBookIds.contains(contentId)) && syncOnPause
                && !skipSyncOnPause) {
            updateLocalRecord(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish(), so it reads true only once finishing has been requested.
        finishCalled = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These end events must use the same key pairs that judgeOnline started for the same
        // source. trackDtReading and trackBsReading are Boolean and must be non-null here, or
        // unboxing throws.
        if (mBookSource != BookSourceType.ONLINE) {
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
        Settings.System.putInt(getContentResolver(), "screen_brightness", brightTemp);
        clear();
        // Both receivers must have been registered earlier; unregisterReceiver throws for a
        // receiver that is not registered.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(networkReceiver);
        uiHandler = null;
        networkReceiver = null;
        batteryReceiver = null;
        System.gc();
        // Cleared only while it still points at this activity, so a newer reader that has already
        // replaced it keeps its reference.
        if (instance == this) {
            instance = null;
        }
        // The id is moduleId as text followed by codeBase + 25; other reports in this class use
        // other offsets.
        String errID = new StringBuilder(String.valueOf(AppConstants.moduleId))
                .append(AppConstants.codeBase + 25).toString();
        ErrorReporter.getInstance()
                .report(appContext, new ErrorInfo("Service", errID), "BookReader.onDestroy() entered");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1:
                // Request 10 returns from the chapter product screen. Result 1 means the
                // reservation was cancelled.
                if (requestCode == 10) {
                    mReserveWaiting = false;
                    Logger.info(logTag,
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve canceled");
                    // With no chapter shown yet, a waiting next chapter becomes current; with none
                    // at all the reader closes.
                    if (chapterInfoRsp == null) {
                        if (nextChapterInfo != null) {
                            chapterInfoRsp = nextChapterInfo;
                            nextChapterInfo = null;
                            toDisplayChapterId = null;
                            break;
                        }
                        finish();
                        break;
                    }
                    // A chapter is already shown: pending loads and bookmarks are dropped, the
                    // state goes back to idle, and the list selection returns to that chapter.
                    dataRequestChapterIds.clear();
                    pendingBookmarks.clear();
                    cancelPendingRequests();
                    toDisplayChapterId = null;
                    loadState = ReaderLoadState.EIdle;
                    if (chapterListView != null) {
                        chapterListView.selectChapter(chapterInfoRsp.getChapterId(), chapterInfoRsp.chapterOrder);
                    }
                }
                break;
            case 2:
                if (requestCode == 10) {
                    mReserveWaiting = false;
                    mReserveSucceeded = true;
                    // The price is kept only when the result carries data; otherwise
                    // mSubscribePrice keeps its old value.
                    if (data != null) {
                        mSubscribePrice = data.getStringExtra("PRODUCT_PRICE");
                    }
                    Logger.info(logTag,
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve succeed, mSubscribePrice ="
                            + mSubscribePrice);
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
        // super is called for every result code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Before content loads every event is dropped and false is returned; once loaded but with
        // no chapter yet, events are swallowed.
        if (contentLoaded) {
            touchConsumed = false;
            if (chapterInfoRsp == null) {
                handled = true;
            } else if (touchEnabled && (chapterListView == null || !chapterListView.isOpened())
                    && (notePopup == null || !notePopup.handleEvent(event))) {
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
                // Action 0 is ACTION_DOWN. A down outside the visible toolbar, or while the
                // chapter list layer is showing, makes the list visible (0); otherwise it is
                // hidden (8).
                if (event.getAction() == 0) {
                    if (pageFlipWidget != null) {
                        pageFlipWidget.stopAnimation();
                    }
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (!toolsBar.isHidden() && !toolsBar.containsPoint(x, y) || chapterListLayer.isShowing()) {
                        chapterListLayer.setListVisible(true);
                        chapterListView.setVisibility(0);
                    } else {
                        chapterListLayer.setListVisible(false);
                        chapterListView.setVisibility(8);
                    }
                }
                // Raw screen coordinates are compared with touchStartX/Y.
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
                        // Action 2 is ACTION_MOVE. While the direction is pending, a move over 10
                        // px down or right picks handle 1 and over 10 px up or left picks handle
                        // 0; within 10 px both ways it keeps waiting. From (100,100) a move to
                        // (105,115) is 15 px down, so handle 1.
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
                                    // The move is rewritten as ACTION_DOWN so the view starts a
                                    // fresh drag of the chosen handle.
                                    event.setAction(0);
                                    directionPending = false;
                                }
                            }
                            break;
                        // Up, cancel and any other action end the drag by clearing the handle.
                        default:
                            selectedHandle = -1;
                            break;
                    }
                } else {
                    gestureDetector.onTouchEvent(event);
                }
                // Any touch reaching here removes pending messages of type 3 from idleHandler.
                if (idleHandler != null) {
                    idleHandler.removeMessages(3);
                }
                handled = super.dispatchTouchEvent(event);
            }
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            // Key 4 is BACK. It acts on key up only if its key down was seen here (backKeyDown),
            // so a press started elsewhere does not close the reader. Order: note popup, then
            // toolbar, then chapter list, then exit.
            case 4:
                if (backKeyDown) {
                    backKeyDown = false;
                    if (notePopup != null && notePopup.handleEvent(event)) {
                        return handled;
                    }
                    if (toolsBar != null && !toolsBar.isHidden() && chapterListLayer != null
                            && !chapterListLayer.isShowing()) {
                        toolsBar.toggle();
                        return handled;
                    }
                    if (chapterListLayer != null && chapterListLayer.isShowing()) {
                        chapterListLayer.hide();
                        return handled;
                    }
                    exitReader();
                }
                return handled;
            // Keys 24 and 25 are volume up and down. The key goes to super when the note popup is
            // showing, or when no dialog, error view or flip animation blocks and volume flipping
            // does not apply. Otherwise it is consumed so the system volume does not change; this
            // must match onKeyDown and dispatchKeyEvent.
            case 24:
                if (notePopup != null && notePopup.isShowing() || (mDialog == null || !mDialog.isShowing())
                        && (errorView == null || !errorView.isShowing())
                        && (flipAnimationLayout == null || !flipAnimationLayout.isAnimating())
                        && (!AppSettings.isVolumeKeyFlipEnabled() || !volumeKeyFlipAllowed || toolsBar == null
                        || !toolsBar.isHidden() || chapterListLayer.isShowing())) {
                    break;
                }
                return handled;
            case 25:
                if (notePopup != null && notePopup.isShowing() || (mDialog == null || !mDialog.isShowing())
                        && (errorView == null || !errorView.isShowing())
                        && (flipAnimationLayout == null || !flipAnimationLayout.isAnimating())
                        && (!AppSettings.isVolumeKeyFlipEnabled() || !volumeKeyFlipAllowed || toolsBar == null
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
     * Broadcasts the current chapter order, when there is one, before closing so listeners can
     * follow the reading position.
     */
    final void exitReader() {
        if (chapterInfoRsp != null) {
            Intent intent = new Intent("BROADCAST_ORDER_NUM");
            intent.putExtra("ORDER_NUM", chapterInfoRsp.chapterOrder);
            sendBroadcast(intent);
        }
        closeReader();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            case 4:
                if (toolsBar != null && toolsBar.isPopupShowing()) {
                    toolsBar.dismissPopup();
                }
                // While a dialog or error view is up, back cancels loading; if no chapter was ever
                // shown there is nothing to return to, so the reader stops and finishes.
                if (mDialog != null && mDialog.isShowing() || errorView != null && errorView.isShowing()) {
                    cancelPendingRequests();
                    toDisplayChapterId = null;
                    if (chapterInfoRsp == null) {
                        loadState = ReaderLoadState.EStop;
                        finish();
                    }
                    return handled;
                }
                if (textSelecting) {
                    exitSelectionMode();
                    return handled;
                }
                // Acted on in onKeyUp.
                backKeyDown = true;
                return handled;
            case 24:
                if (notePopup != null && notePopup.isShowing() || (mDialog == null || !mDialog.isShowing())
                        && (errorView == null || !errorView.isShowing())
                        && (flipAnimationLayout == null || !flipAnimationLayout.isAnimating())
                        && (!AppSettings.isVolumeKeyFlipEnabled() || !volumeKeyFlipAllowed || toolsBar == null
                        || !toolsBar.isHidden() || chapterListLayer.isShowing())) {
                    break;
                }
                return handled;
            case 25:
                if (notePopup != null && notePopup.isShowing() || (mDialog == null || !mDialog.isShowing())
                        && (errorView == null || !errorView.isShowing())
                        && (flipAnimationLayout == null || !flipAnimationLayout.isAnimating())
                        && (!AppSettings.isVolumeKeyFlipEnabled() || !volumeKeyFlipAllowed || toolsBar == null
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        // Recomputed on every key event before the switch. In plugin reading volume flipping needs
        // keyFlipEnabled or keyFlipForced; otherwise it is always allowed.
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
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                break;
            case 24:
                if (notePopup != null && notePopup.isShowing()) {
                    break;
                }
                if (mDialog != null && mDialog.isShowing() || errorView != null && errorView.isShowing()
                        || flipAnimationLayout != null && flipAnimationLayout.isAnimating()) {
                    return handled;
                }
                // 音量键翻页
                if (AppSettings.isVolumeKeyFlipEnabled() && volumeKeyFlipAllowed && toolsBar != null
                        && toolsBar.isHidden() && !chapterListLayer.isShowing() && !bookmarkView.isAdding()) {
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
                if (mDialog != null && mDialog.isShowing() || errorView != null && errorView.isShowing()
                        || flipAnimationLayout != null && flipAnimationLayout.isAnimating()) {
                    return handled;
                }
                if (AppSettings.isVolumeKeyFlipEnabled() && volumeKeyFlipAllowed && toolsBar != null
                        && toolsBar.isHidden() && !chapterListLayer.isShowing() && !bookmarkView.isAdding()) {
                    if (event.getAction() == 1) {
                        pageFlipWidget.flip(PageType.NEXT_PAGE);
                    }
                    return handled;
                }
                break;
            // Key 82 is MENU. It toggles the toolbar only on ACTION_DOWN; other actions, and
            // presses during animation, popup, selection or chapter list, are swallowed.
            case 82:
                if (flipAnimationLayout != null && flipAnimationLayout.isAnimating()
                        || notePopup != null && notePopup.isShowing() || event.getAction() != 0 || textSelecting
                        || chapterListLayer.isShowing()) {
                    return handled;
                }
                // The event is tracked only when the toolbar is not VISIBLE before toggling, that
                // is, when it is about to open.
                if (toolsBar.getVisibility() != 0) {
                    startTrackOnEvent("book_cMT_notFullS", "");
                }
                toolsBar.toggle();
                return handled;
            default:
                break;
        }
        handled = super.dispatchKeyEvent(event);
        return handled;
    }

    public final ArrayList getNoteList() {
        return noteList;
    }

    /**
     * Chooses where the book is read from. With no database record it stays ONLINE and an error is
     * reported. A bookVersion with no target chapter means online fascicles. A local file is used
     * only if it exists, is not flagged missing and has fileType 3; a path whose file is absent
     * falls through to ONLINE.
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
                if (!mLocalFileMissing && localBook.exists() && bookDbForm.fileType == 3) {
                    chapterLoader = new BookContentLoader(bookDbForm.filePath, loadListener);
                    bookSource = BookSourceType.LOCAL_NORMAL;
                    chapterLoader.prepare();
                    chapterLoader.setPath(getScreenshotPath());
                    isSelectionMode = isScreenshotLarge();
                    // A readPos of -1 with no target chapter turns erase mode on.
                    if (bookDbForm.readPos == -1 && toDisplayChapterId == null) {
                        isEraseMode = true;
                    }
                }
            } else if (bookDbForm.fascicleList.size() > 0 && bookVersion == null) {
                chapterLoader = new BookContentLoader(bookDbForm, loadListener);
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
        mBookSource = bookSource;
        // The adapter is bound before startDataFetching so it already has the source and loader
        // when data arrives.
        if (chapterAdapter != null) {
            chapterAdapter.bindSource(mBookSource, chapterLoader);
        }
        startDataFetching();
        // Start events chosen by the source found now; onDestroy ends them by mBookSource at that
        // time.
        if (mBookSource != BookSourceType.ONLINE) {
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
     * Starts loading for the current source. Local sources need the chapterLoader that judgeOnline
     * created, and restart at page 0.
     */
    final void startDataFetching() {
        Logger.info(logTag, "BookReader.startDataFetching() entered");
        if (flipAnimationLayout == null || !flipAnimationLayout.isShown()) {
            dismissProgress();
        }
        loadState = ReaderLoadState.EWaitingData;
        if (mBookSource != BookSourceType.ONLINE) {
            pageIndex = 0;
            chapterListView.bindLoader(chapterLoader, mBookSource);
            Logger.info(logTag, "BookReader.startDataFetching() retrieving data from MEB, chapterID=" + toDisplayChapterId);
            // 本地书籍信息
            chapterLoader.loadPage(toDisplayChapterId, 100);
        } else if (toDisplayChapterId == null && bookVersion != null && bookVersion.trim().length() > 0) {
            // 在线丛书
            fetchFascicleDataOnline();
        } else if (toDisplayChapterId != null && toDisplayChapterId.trim().length() > 0) {
            Logger.info(logTag,
                    "BookReader.startDataFetching() requesting data from server, chapterID=" + toDisplayChapterId
                    + ", pageOrder=" + pageIndex + ", mCharacterOffset=" + offsetIndex);
            // 在线单书
            pageIndex = -2;
            // A negative character offset is clamped to 0 before the request.
            offsetIndex = offsetIndex >= 0 ? offsetIndex : 0;
            fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex, true);
        } else if (toDisplayChapterId == null && bookVersion == null && !contentLoaded) {
            Toast.makeText(this, com.mirotra.client.R.string.download_complete_file_lost_alert_msg,
                    Toast.LENGTH_LONG).show();
            finish();
        }
        // Reported on every call, whichever branch ran above.
        String errID = new StringBuilder(String.valueOf(AppConstants.moduleId)).append(AppConstants.codeBase + 7)
                .toString();
        String errContent = "BookReader.startDataFetching() requesting data from server, chapterID="
                + toDisplayChapterId + ", pageOrder=" + pageIndex + ", mCharacterOffset=" + offsetIndex;
        ErrorReporter.getInstance().report(this, new ErrorInfo("Service", errID), errContent);
    }
}
