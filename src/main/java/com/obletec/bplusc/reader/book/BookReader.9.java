package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookdata.BookContentLoader;
import com.obletec.bplusc.bookdata.request.ContentRequestCallback;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.BookPageLoader;
import com.obletec.bplusc.reader.BookmarkPopup;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.MonthTicketRsp;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.PageNavigator;
import com.obletec.bplusc.reader.PlayerCallback2;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ReaderMenuBar;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteDialog;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadManager;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.NumberUtils;
import com.obletec.bplusc.util.RequestErrorDetail;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.neusoft.reader.cache.PageCache;
import com.neusoft.reader.ui.pageflip.FlipStateListener;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BookReader extends CMActivity implements ReaderListener {

    /**
     * The currently open reader. clear() resets it only while it still refers to that reader.
     */
    public static BookReader instance = null;

    ChapterInfo2Rsp chapterInfo;
    /**
     * A non-null value means the first page has been displayed. Several error paths close the
     * reader only while this is null.
     */
    ChapterInfo2Rsp chapterInfo2;
    ChapterInfo2Rsp nextChapterInfo;
    ChapterInfo2Rsp chapterCache;
    ChapterInfo2Rsp prevChapterInfo;

    PageContent currentPage;

    private PageContent pendingPage;

    PageController chapterAdapter;

    private Toast toastMessage;

    ReaderPopup bookmarkManager;

    ReaderDisplaySettingView displaySettingView;
    SeekBarController menuView;
    ReaderProgressView progressView;

    private MoreView moreView;
    TTSMoreView ttsMoreView;

    boolean isSpeaking;

    private String chapterTitle;

    private String blockId;

    DisplayMetrics displayMetrics;

    PageFlipWidget pageFlipWidget;

    ContentDisplayView contentDisplayView;

    PullAddBookMarkView bookmarkView;

    Rect contentRect;

    private MonthTicketRsp readerHelper;

    String bookId;
    String chapterId2;
    String contentId2;

    SpeechSynthesizer speechSynthesizer;

    private TtsController ttsController;

    private BroadcastReceiver connectionReceiver;

    ShareDialog shareDialog;

    private BookRecord bookDbForm;

    private String bookFilePath;

    // dialog offering to retry the TTS connection
    ReaderAlertDialog ttsConnectDialog;
    ReaderAlertDialog exitDialog;

    private AddUserBookMarkRsp addBookMarkRsp;

    ReaderMenuBar chapterListLayer;
    // the view of chapter list
    ChapterListViewBook chapterListView;
    // the controller of chapter list
    ChapterListController chapterListController;

    boolean isCoverPage;

    private RecentlyReadManager bookmarkRequest;

    private ArrayList bookmarkList;
    ArrayList chapterBookmarkList;
    ArrayList noteList;

    private Map pageCacheMap;

    Context appContext;

    BottomMenu bottomMenu;

    private BookNoteDialog bookNoteDialog;

    List bookNotes;

    PageCache pageCache;

    BookNote currentNote;

    private HeadSetPlugListenner headSetListener;

    public ReaderToolsBar toolsBar;

    public ErrorDialog errorDialog;

    ReadModeState readMode2;

    private boolean isDirty = false;

    private boolean isPriceMatched = false;

    private String subscribePrice = null;

    public boolean autoFlip = false;

    // the dialog of loading
    Dialog loadingDialog2 = null;
    // the view of error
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
    private String readMode = "1";
    private String autoBuyFlag = "0";
    String authorName2 = null;
    private String bookLanguage = null;

    // the linked list of historical chapters
    private LinkedList historyChapters = new LinkedList();
    private LinkedList bookmarkHistory = new LinkedList();
    /**
     * Holds the fetched info of the chapter after chapterInfo2 when that response arrives
     * unrequested for display.
     */
    private ChapterInfo2Rsp headChapter = null;
    private ChapterInfo2Rsp cachedChapterInfo = null;

    private LinkedList pendingBookmarks = new LinkedList();

    // the linked list of chapters requested for data
    LinkedList dataRequestChapterIds = new LinkedList();
    private LinkedList annotationQueue = new LinkedList();

    Hashtable cachedPages = new Hashtable();

    BookContentLoader chapterLoader = null;

    // the catalog ID of book
    private String catalogId = null;
    private String catalogId2 = null;

    String currentBookUrl = null;

    String logTag = "BookReader";

    // the ID of chapter, which should be displayed, maybe have not obtained the
    // chapter data
    String toDisplayChapterId;

    private GestureDetector gestureDetector;

    ReaderLoadState loadState;

    private ContentProductInfo productInfo;

    protected String bookFormat;

    private boolean isPending;

    ToolbarButton pendingButton;
    ToolbarButton currentAction;

    List bookNoteList;

    private String bookNoteId;

    boolean isFirstLoad;

    // set after the first network error while reading aloud
    boolean networkErrorShown;

    Handler uiHandler;
    private Boolean autoScrollEnabled;
    private Boolean isRotating;
    private Boolean isPrinting;

    boolean pendingFirstPageDialog;

    Intent pendingIntent;

    PageFlipListener pageFlipListener;

    List loadedUrls;

    /**
     * Set from feeFlag on each successful response after the first load. A feeFlag of "0" means
     * not free.
     */
    private boolean isChapterFree;

    boolean isTtsReading;

    private SynthesizerListener synthListener;

    private ContentRequestCallback bookmarkCallback;

    Handler chapterHandler;

    private PageSwitchListener chapterDownloader;

    private ReaderHelper layoutManager;

    private BookPageLoader bookPageLoader;

    PageLayout pageLayout;

    private PlayerCallback2 bookmarkSyncer;

    PageLoadScheduler pageLoadScheduler;

    private FlipStateListener flipListener;

    GestureDetector.OnGestureListener gestureListener;

    Handler backgroundHandler;

    LoginCallback loginCallbackStart;
    LoginCallback loginCallbackEnd;
    LoginCallback chargeLoginCallback;
    LoginCallback bookmarkLoginCallback;
    LoginCallback downloadLoginCallback;
    private LoginCallback loginCallbackSuccess;
    LoginCallback loginCallbackTimeout;

    Handler bookmarkHandler;

    private ChapterLoaderTask chapterLoaderTask;

    private Handler pageCacheHandler;

    BookmarkPopup bookmarkPopup;

    Handler idleHandler;

    LoginCallback loginCallbackRefresh;

    PageNavigator pageNavigator;

    private BookDataManager bookDataManager;

    Handler mainHandler;

    InitListener ttsInitListener;

    /**
     * Handles the result of a chapter-info request. result is a numeric status string. adapter is
     * a ChapterInfo2Rsp for status 0 and a ContentProductInfo for 2016. Messages and finishing
     * apply only to the chapter the user is waiting for; results for other chapters are only
     * reported or merged.
     */
    private void processGetChapterInfo2Result(String result, Object adapter) {
        Logger.error(logTag,
                "BookReader.processGetChapterInfo2Result() entered, status=" + result + ", mToDisplayChapterID=" + toDisplayChapterId
                        + ", mDataRequestChapterIDLinkedList[0]=" + (dataRequestChapterIds.isEmpty() ? null : (String) dataRequestChapterIds.getFirst())
                        + ", mReaderStatus=" + loadState + ", isFirstPageDisplayed=" + (chapterInfo2 != null));

        // Each response consumes one queued chapter ID, whatever its status, so the queue stays in
        // step with the requests only if responses arrive in the order they were made. With an
        // empty queue, the response is taken to belong to the chapter waiting to be displayed.
        String requestChapterId = null;
        if ((dataRequestChapterIds.isEmpty()))
            requestChapterId = toDisplayChapterId;
        else
            requestChapterId = (String) dataRequestChapterIds.removeFirst();

        // A result that is not a number falls into the same branch as a network error (-1).
        switch (NumberUtils.parseInt(result, -1)) {
            case -2:
            case -1:
                // The user is shown the error only while the reader is still waiting and this
                // response is for the displayed chapter. A failed prefetch is only reported.
                if (loadState == ReaderLoadState.EWaitingData && requestChapterId != null
                        && requestChapterId.equalsIgnoreCase(toDisplayChapterId)) {
                    hideLoading();
                    if (this.isTtsReading) {
                        // While reading aloud, the first network error stops speech and shows a
                        // toast. Any later error opens the retry dialog instead.
                        if (networkErrorShown) {
                            // The reading state is captured now and passed to the retry listener.
                            boolean ttsReading = this.isTtsReading;
                            View view = LayoutInflater.from(appContext).inflate(R.layout.bookstore_dialog, null);
                            ((TextView) view.findViewById(R.id.TitleText)).setText(R.string.book_reader_exit_remind);
                            TextView dialogText = (TextView) view.findViewById(R.id.DialogText);
                            dialogText.setTextColor(ThemeColors.getColor(R.color.content_text_color));
                            ((LinearLayout) view.findViewById(R.id.line_layout)).setVisibility(View.VISIBLE);
                            RelativeLayout checkboxLayout = (RelativeLayout) view.findViewById(R.id.DialogLinearLayout_checkbox);
                            // The usable text width is the dialog width minus the padding on both
                            // sides.
                            float textWidth = appContext.getResources().getDimension(R.dimen.cm_reader_dialog_width)
                                    - appContext.getResources().getDimension(R.dimen.Common_Padding2) * 2.0F;
                            Paint paint = dialogText.getPaint();
                            String tip = instance.getResources().getString(R.string.tts_connect_tip);
                            // stretch the text when a line would start with punctuation
                            if (textWidth < paint.measureText(tip)) {
                                // breakText returns how many characters fit on the first line.
                                // Because the text is wider than textWidth, breakIndex is below
                                // the length, so the next substring is in range. It is the first
                                // character of the second line.
                                int breakIndex = paint.breakText(tip, true, textWidth, new float[tip.length()]);
                                String nextChar = tip.substring(breakIndex, breakIndex + 1);
                                if (Pattern.matches("\uff0c", nextChar) || Pattern.matches("\u3002", nextChar)
                                        || Pattern.matches("\u3001", nextChar) || Pattern.matches("\uff01", nextChar)) {
                                    // Widening each glyph by 20% lets fewer characters fit on a
                                    // line, so the line breaks earlier.
                                    dialogText.setTextScaleX(1.2F);
                                }
                            }
                            dialogText.setText(tip);
                            checkboxLayout.setVisibility(View.GONE);
                            ttsConnectDialog = new ReaderAlertDialog(appContext, 2);
                            ttsConnectDialog.setView(view)
                                    .setPositiveButton(R.string.tts_connect_retry, new TtsRetryListener(this, ttsReading))
                                    .setNegativeButton(R.string.tts_connect_cancle, new TtsCancelListener(this));
                            ttsConnectDialog.setOnCancelListener(new TtsDialogCancelListener(this));
                            ttsConnectDialog.show();
                        } else {
                            networkErrorShown = true;
                            stopSpeaking2();
                            Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!pendingFirstPageDialog) {
                        Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                    }
                    // A null chapterInfo2 means no page has been shown yet. With nothing to show,
                    // the reader closes, unless the first-page dialog is still pending.
                    if (chapterInfo2 == null) {
                        if (pendingFirstPageDialog) {
                            // The flag is cleared first so the dialog is offered only once. The
                            // break skips finish() so the reader stays open behind it.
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
                    ErrorReporter.getInstance().reportRequestError(appContext, new ErrorInfo(null, messageId),
                            new RequestErrorDetail("GetChapterInfo2",
                                    "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                    String.valueOf(-1)), errorCause);
                }
                break;
            case 0:
                ChapterInfo2Rsp requestedChapterRsp = (ChapterInfo2Rsp) adapter;
                // isChapterFree is updated only after the first load. A feeFlag of "0" marks the
                // chapter as not free; null or any other value marks it as free.
                if (!isFirstLoad && requestedChapterRsp != null) {
                    if (requestedChapterRsp.feeFlag != null && requestedChapterRsp.feeFlag.equalsIgnoreCase("0")) {
                        isChapterFree = false;
                    } else {
                        isChapterFree = true;
                    }
                }
                // Toast and finish are kept apart on purpose. The toast needs only the waiting
                // state. Finishing also needs that nothing is displayed and that this response is
                // for the displayed chapter. The error is reported in every case.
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
                    // one, it is kept as headChapter. Otherwise it is merged into the current
                    // chapter objects.
                    if (!requestedChapterRsp.getChapterId().equalsIgnoreCase(toDisplayChapterId) || loadState != ReaderLoadState.EWaitingData) {
                        if (requestedChapterRsp.getChapterId().equalsIgnoreCase(chapterInfo2.getNextChapterId())) {
                            headChapter = requestedChapterRsp;
                        } else {
                            if (chapterInfo2 != null)
                                chapterInfo2.updateFrom(requestedChapterRsp);
                            if (chapterInfo != null)
                                chapterInfo.updateFrom(requestedChapterRsp);
                        }
                    } else {
                        // The awaited chapter becomes chapterInfo. When chapterInfo2 already holds
                        // the same chapter, its data is merged in before sinkOnlineData() runs.
                        chapterInfo = requestedChapterRsp;
                        if (chapterInfo2 != null && chapterInfo2.getChapterId().equals(toDisplayChapterId)) {
                            chapterInfo.updateFrom(chapterInfo2);
                        }
                        sinkOnlineData();
                    }
                } else {
                    // No page is displayed yet, so this response is used as the chapter to show.
                    chapterInfo = requestedChapterRsp;
                    if (chapterInfo2 != null && chapterInfo2.getChapterId().equals(toDisplayChapterId)) {
                        chapterInfo.updateFrom(chapterInfo2);
                    }
                    sinkOnlineData();
                }
                break;
            case 7071:
                if (loadState == ReaderLoadState.EWaitingData && (toDisplayChapterId != null && toDisplayChapterId.equalsIgnoreCase(requestChapterId))) {
                    // Only one error dialog is shown at a time. Its listener reloads the chapter
                    // this response was for.
                    if (!com.obletec.bplusc.view.ErrorDialog.isShowing(this)) {
                        new com.obletec.bplusc.view.ErrorDialog(this).show(result, new ChapterReloadListener(this, requestChapterId));
                    }
                } else {
                    String messageId = String.valueOf(AppConstants.messageIdPrefix) + AppConstants.messageIdSuffix;
                    String errorCause = "BookReader.processGetChapterInfo2Result() entered: mToDisplayChapterID=" + toDisplayChapterId;
                    ErrorReporter.getInstance().reportRequestError(appContext, new ErrorInfo(null, messageId),
                            new RequestErrorDetail("GetChapterInfo2",
                                    "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                    String.valueOf(7071)), errorCause);
                }
                break;
            case 9009:
                // Re-login is skipped only when a page is already shown and the response is for
                // some other chapter. With nothing displayed, every 9009 triggers re-login.
                if (chapterInfo2 != null && (toDisplayChapterId == null || !toDisplayChapterId.equalsIgnoreCase(requestChapterId))) {
                    String messageId = String.valueOf(AppConstants.messageIdPrefix) + AppConstants.messageIdSuffix;
                    String errorCause = "BookReader.processGetChapterInfo2Result() entered: mToDisplayChapterID=" + toDisplayChapterId;
                    ErrorReporter.getInstance().reportRequestError(appContext, new ErrorInfo(null, messageId),
                            new RequestErrorDetail("GetChapterInfo2",
                                    "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                    String.valueOf(9009)), errorCause);
                } else {
                    LoginHelper.relogin(this, new ReLoginListener(this));
                }
                break;
            case 2016:
                if (toDisplayChapterId != null && toDisplayChapterId.equalsIgnoreCase(requestChapterId)) {
                    // This logs the previous product values, because productInfo is replaced on
                    // the next line.
                    Logger.info(logTag, "BookReader.processGetChapterInfo2Result(), handle 2016: " + ", mSubscribePrice=" + subscribePrice + ", mProductID="
                            + (productInfo != null ? productInfo.getProductId() : null) + ", mChargeMode="
                            + (productInfo != null ? productInfo.getChargeMode() : null) + ", curPrice="
                            + (productInfo != null ? productInfo.price : null));
                    productInfo = (ContentProductInfo) adapter;

                    if (productInfo != null) {
                        productId = productInfo.getProductId();
                        chargeMode = productInfo.getChargeMode();
                        String curPrice = productInfo.price;
                        // The price strings are compared ignoring case. Only when the current
                        // price equals the price already subscribed are the remaining pages
                        // requested, starting at offset 0. Any difference, including a null
                        // subscribePrice, goes back to the product page.
                        if (curPrice != null && curPrice.equalsIgnoreCase(subscribePrice)) {
                            requestRemainingPages(toDisplayChapterId, 0);
                        } else {
                            isPriceMatched = false;
                            gotoChapterProductInfo();
                        }
                    } else {
                        // Missing product info closes the reader only when nothing is displayed
                        // yet.
                        if (chapterInfo2 == null) {
                            Toast.makeText(this, getString(R.string.bookreader_format_error), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } else {
                    String messageId = String.valueOf(AppConstants.messageIdPrefix) + AppConstants.messageIdSuffix;
                    String errorCause = "BookReader.processGetChapterInfo2Result() entered : mToDisplayChapterID=" + toDisplayChapterId;
                    ErrorReporter.getInstance().reportRequestError(appContext, new ErrorInfo(null, messageId),
                            new RequestErrorDetail("GetChapterInfo2",
                                    "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                    String.valueOf(2016)), errorCause);
                }

                break;
            case 8001:
                hideLoading();
                // Status 8001 closes the reader only when isDirty is set. Otherwise only the
                // loading indicator is hidden.
                if (isDirty) {
                    finish();
                }
                break;
            default:
                hideLoading();
                // For the displayed chapter, the message for this status is shown only while
                // waiting. The reader closes if no page has been displayed.
                if (toDisplayChapterId != null && toDisplayChapterId.equalsIgnoreCase(requestChapterId)) {
                    if (loadState == ReaderLoadState.EWaitingData)
                        Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();

                    if (chapterInfo2 == null) {
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * One Toast is reused, so a new message replaces the visible text instead of queueing behind
     * earlier toasts.
     */
    private void showToast(String str) {
        if (toastMessage == null)
            toastMessage = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        else
            toastMessage.setText(str);
        toastMessage.show();
    }

    @Override
    public void clear() {
        isCoverPage = true;
        readMode2 = null;
        subscribePrice = null;
        if (speechSynthesizer != null) {
            // Speech is stopped through the reader first, then on the synthesizer, and the
            // synthesizer is destroyed last.
            stopSpeaking2();
            Logger.info("dev_1", "6419...stopSpeaking()");
            speechSynthesizer.stopSpeaking();
            speechSynthesizer.destroy();
        }
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }

        if (errorView != null) {
            errorView.hide();
            errorView.release();
            errorView = null;
        }
        if (flipAnimationLayout != null) {
            flipAnimationLayout.recycle();
            flipAnimationLayout = null;
        }
        bookLanguage = null;
        loadThread = null;
        bigLogoUrl = null;
        authorName = null;
        contentId = null;
        chapterId = null;
        bookVersion = null;
        bookName = null;
        chargeMode = null;
        productId = null;
        readMode = null;
        autoBuyFlag = null;
        authorName2 = null;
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
        if (chapterCache != null) {
            chapterCache.release();
            chapterCache = null;
        }
        if (prevChapterInfo != null) {
            prevChapterInfo.release();
            prevChapterInfo = null;
        }
        if (headChapter != null) {
            headChapter.release();
            headChapter = null;
        }
        if (cachedChapterInfo != null) {
            cachedChapterInfo.release();
            cachedChapterInfo = null;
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
        chapterTitle = null;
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
        toastMessage = null;
        gestureDetector = null;
        if (bookmarkManager != null) {
            bookmarkManager.dismiss();
            bookmarkManager = null;
        }
        loadState = null;
        if (productInfo != null) {
            productInfo.release();
            productInfo = null;
        }
        if (displaySettingView != null) {
            displaySettingView.release();
            displaySettingView = null;
        }
        if (menuView != null) {
            menuView.release();
            menuView = null;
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
        chapterListController = null;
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
        if (chapterBookmarkList != null) {
            chapterBookmarkList.clear();
            chapterBookmarkList = null;
        }
        if (noteList != null) {
            noteList.clear();
            noteList = null;
        }
        if (pageCacheMap != null) {
            pageCacheMap.clear();
            pageCacheMap = null;
        }
        if (bookNoteList != null) {
            bookNoteList.clear();
            bookNoteList = null;
        }
        bookNoteId = null;
        isSpeaking = false;
        if (errorDialog != null) {
            errorDialog.hide();
            errorDialog.release();
            errorDialog = null;
        }
        if (ttsController != null) {
            ttsController.release();
            ttsController = null;
        }
        if (shareDialog != null) {
            shareDialog.release();
            shareDialog = null;
        }
        bookDbForm = null;
        bookFilePath = null;
        if (ttsConnectDialog != null) {
            ttsConnectDialog.release();
            ttsConnectDialog = null;
        }
        uiHandler = null;
        autoScrollEnabled = null;
        isRotating = null;
        isPrinting = null;
        if (exitDialog != null) {
            exitDialog.release();
            exitDialog = null;
        }
        pendingIntent = null;
        pageFlipListener = null;
        if (bottomMenu != null) {
            bottomMenu.release();
            bottomMenu = null;
        }
        if (bookNoteDialog != null) {
            bookNoteDialog.release();
            bookNoteDialog = null;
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

        // The audio manager is released while appContext is still set, because it is looked up
        // with that context. appContext is nulled further down.
        ReaderAudioManager.getInstance(appContext).release();
        if (connectionReceiver != null) {
            // The receiver is unregistered exactly once, then nulled so a second clear() does not
            // unregister it again.
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        if (idleHandler != null) {
            // Pending messages of what 3 are dropped before the handler reference is released, so
            // none are delivered afterwards.
            idleHandler.removeMessages(3);
        }
        idleHandler = null;
        // The static instance is reset only if it still points to this reader. A newer BookReader
        // that has already replaced it stays registered.
        if (instance == this) {
            instance = null;
        }

        appContext = null;
        bookDataManager = null;
        bookmarkPopup = null;
        pageNavigator = null;
        loginCallbackRefresh = null;
        mainHandler = null;
        pageCacheHandler = null;
        loginCallbackEnd = null;
        loginCallbackStart = null;
        backgroundHandler = null;
        gestureListener = null;
        flipListener = null;
        pageLoadScheduler = null;
        bookmarkSyncer = null;
        pageLayout = null;
        bookPageLoader = null;
        layoutManager = null;
        pageLoadScheduler = null;
        chapterHandler = null;
        bookmarkCallback = null;
        synthListener = null;
        bookmarkHandler = null;
        loginCallbackTimeout = null;
        loginCallbackSuccess = null;
        downloadLoginCallback = null;
        bookmarkLoginCallback = null;
        chargeLoginCallback = null;
        chapterDownloader = null;
        chapterLoaderTask = null;
        ttsInitListener = null;
        if (headSetListener != null) {
            headSetListener.release();
            headSetListener = null;
        }

        // The window background drawable is detached before the base class runs its own clear().
        getWindow().getDecorView().setBackgroundDrawable(null);

        // The base clear() runs last, after all reader fields are released.
        super.clear();
    }

    /**
     * Finishes the other readers that are open: paper, magazine and local book.
     */
    private static void finishOtherReaders() {

        // Each reader is finished only if its getInstance() returns a non-null reader. The three
        // checks are independent, so any combination may be open.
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
}
