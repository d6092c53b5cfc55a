package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.dialog.PresetBookDialog;
import com.obletec.bplusc.content.BookContentLoader;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.BuyStatusPresenter;
import com.obletec.bplusc.presenter.ChapterClusterPresenter;
import com.obletec.bplusc.presenter.DeleteAnnotationPresenter;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.GetAllAnnotationPresenter;
import com.obletec.bplusc.presenter.NetChapterDataPresenter;
import com.obletec.bplusc.presenter.NextFasciclePresenter;
import com.obletec.bplusc.presenter.OrderAnnotationPresenter;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.SubscribeSource;
import com.obletec.bplusc.presenter.SyncAnnotationPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterDownloadCache;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.page.CoverPage;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class BookReader extends CMActivity implements ReaderListener {

    public static BookReader instance = null;                               // BookReader的实例
    ChapterInfo2Rsp chapterInfo;
    ChapterInfo2Rsp chapterInfo2;                                           // 当前正在显示的章节信息
    ChapterInfo2Rsp nextChapterInfo;
    ChapterInfo2Rsp previousChapterInfo;
    ChapterInfo2Rsp savedChapterInfo;
    PageContent currentPage;                                                // The page details
    PageController chapterAdapter;
    // 屏幕参数
    int screenWidth;
    int screenHeight;
    private String chapterTitle;
    private String blockId;
    PageFlipWidget pageFlipWidget;                                          // 书籍翻页效果
    ContentDisplayView contentDisplayView;
    Rect contentRect;                                                       // 内容显示区域
    ChapterListViewBook chapterListView;                                    // 目录
    Context appContext;                                                     // 上下文
    private int[] bookshelfItemLocation;
    private boolean isBookLoaded;
    public ReaderToolsBar toolsBar;                                         // Tool Menu Bar
    BookSourceType readMode2;                                               // 阅读类型
    private boolean isPriceMatched = false;
    private boolean downloadFlag = false;
    private boolean finishedFlag = false;
    public boolean autoFlip = false;
    private boolean comeFromOffline = false;
    // 等待对话框
    Dialog loadingDialog2 = null;
    ErrorDialog errorView = null;
    BookFlipAnimationLayout flipAnimationLayout = null;
    String bigLogoUrl = null;                                               // 图片URL
    String contentId = null;                                                // contentId号
    String chapterId = null;                                                // 当前章节的ChapterId
    String bookVersion = null;                                              // FascicleId号(分册书号)
    String bookName = null;                                                 // 书名
    private String chargeMode = null;
    private String productId = null;
    private String readMode = "1";
    String authorName2 = null;
    private String bookLanguage = null;                                     // 图片存放路径
    /**
     * A prefetched chapter, reused by showNextChapter only if its id matches the next chapter.
     */
    private ChapterInfo2Rsp headChapter = null;
    /**
     * A previous chapter kept for showPreviousChapter, used only if its id matches and it holds
     * the needed page.
     */
    private ChapterInfo2Rsp cachedChapterInfo = null;
    private LinkedList pendingBookmarks = new LinkedList();
    /**
     * Ids of chapters with a request already sent, checked case-insensitively by
     * isChapterRequested.
     */
    LinkedList dataRequestChapterIds = new LinkedList();
    private LinkedList annotationQueue = new LinkedList();
    Hashtable cachedPages = new Hashtable();
    BookContentLoader chapterLoader = null;
    private String catalogId = null;
    private String catalogId2 = null;
    String logTag = "BookReader";
    int currentChapterNum;
    /**
     * toDisplayChapterId 下一个需要显示的ChapterId
     */
    String toDisplayChapterId;
    /**
     * 当前的章节数
     */
    int pageIndex;
    /**
     * 当前的偏移值
     */
    int offsetIndex;
    int pageDirection;
    /**
     * 是否需要显示PageFlip效果
     */
    boolean flipEnabled;
    ReaderLoadState loadState;
    private ContentProductInfo contentProductInfo;
    protected String bookFormat;
    boolean bookmarksLoaded;
    boolean bookLoading;
    boolean isLoadingChapter;
    private boolean isHighlightMode;
    private boolean isSelectionMode;
    private boolean bookmarkAllowed;
    private boolean isPaused;
    private boolean isChapterFree;
    private boolean isBackEnabled;
    Handler chapterHandler;
    GestureDetector.OnGestureListener gestureListener;
    Handler bookmarkHandler;

    /**
     * 保存阅读的进度
     */
    final void saveReadProgress() {
        // Nothing is saved without permission to bookmark, a current chapter and a current page.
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
            // Online books are saved only when a local copy exists. Bookmark type 1 is used, and
            // any failure is only printed.
            if (this.readMode2 != BookSourceType.ONLINE || hasLocalContent(contentId)) {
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
    final void sendExitBroadcast() {

        boolean isOpen = false;
        // The list data is refreshed only while the chapter list exists and is not showing.
        if (!(chapterListView == null)) {
            isOpen = chapterListView.isShowing();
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

            intent.putExtra("PAGE_ID_TAG", chapterTitle);
            intent.putExtra("BLOCK_ID_TAG", blockId);

            intent.putExtra("AUTHOR_NAME_TAG", authorName2);
            intent.putExtra("isonline", this.readMode2 == BookSourceType.ONLINE);
            intent.putExtra("isFinished", isChapterFree);

            // 如果不是online的，则是offline，带着chargemode
            if (this.readMode2 != BookSourceType.ONLINE) {
                intent.putExtra("CHARGEMODE", chargeMode);
            }

            intent.putExtra("FASCICLE_ID_TAG", this.bookVersion);
            if (this.chapterInfo2 != null) {
                intent.putExtra("ORDER_NUM", this.chapterInfo2.chapterOrder);

                int offset = this.getCurrentOffset();
                String strChapterId = chapterInfo2.getChapterId();
                String strName = chapterInfo2.getChapterName();
                // The temporary position extras are set only with a network available.
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    intent.putExtra("tempChapterID", strChapterId);
                    intent.putExtra("tempChaterName", strName);
                    intent.putExtra("tempOffset", offset);
                }
                // Replaces the CHAPTER_ID_TAG set above with the id of the chapter actually on
                // screen.
                intent.putExtra("CHAPTER_ID_TAG", strChapterId);

            }
            this.chapterListView.setData(intent);
        }
    }

    /**
     * 进入章节订购信息界面
     */
    private void gotoChapterProductInfo() {
        Logger.debug(logTag, "BookReader.gotoChapterProductInfo() entered");
        // If contentProductInfo is null the exception is caught and the three fields keep their
        // earlier values.
        try {
            productId = contentProductInfo.getProductId();
            chargeMode = contentProductInfo.getChargeMode();
            catalogId = contentProductInfo.getCatalogId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            // The flag is set before the purchase screen starts, so repeated calls do not open a
            // second one. The result comes back under request code 10.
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
                intent.putExtra("PAGE_ID_TAG", chapterTitle);
                intent.putExtra("BLOCK_ID_TAG", blockId);
                intent.putExtra("CONTENT_PRODUCT_INFO", contentProductInfo);
                intent.putExtra("CHARGEMODE", chargeMode);
                intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
                startActivityForResult(intent, 10);
                dismissDialogs();
            }
        } else if (chapterInfo2 == null) {
            finish();
        }
    }

    /**
     * 显示等待对话框
     */
    static void showProgressDialog(BookReader reader) {
        if (reader.isReaderActive()) {
            // The first call creates the dialog and later calls reshow it. The last argument
            // differs depending on whether the tools menu is showing.
            if (reader.loadingDialog2 == null) {
                if (reader.toolsBar != null && !reader.toolsBar.isMenuShowing()) {
                    reader.loadingDialog2 = ErrorDialog.createDialog(reader,
                            reader.getString(R.string.boutique_reserve_progress_info), true, false);
                } else {
                    reader.loadingDialog2 = ErrorDialog.createDialog(reader,
                            reader.getString(R.string.boutique_reserve_progress_info), true, true);
                }
            } else {
                reader.loadingDialog2.show();
            }
        }
    }

    /**
     * 消除各种Dialog等操作
     */
    final void dismissDialogs() {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
        // The error view's progress is hidden but the view itself is left in place.
        if (errorView != null) {
            if (errorView.isProgressShowing()) {
                errorView.hideProgress();
            }
        }
    }

    /**
     * 隐藏flipAnimationLayout布局
     */
    final void hideFlipLayout() {
        // Runs only once. bookLoading is set here, and later calls are no-ops.
        if ((flipAnimationLayout != null) && !bookLoading) {
            flipAnimationLayout.setAnimationFinished(true);
            flipAnimationLayout.setVisibility(View.GONE);
            bookLoading = true;
            sendExitBroadcast();

            // While bookmarks are still loading over the network the state update is skipped here.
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
        // True only when the end of the book was reached and no further request was sent.
        boolean reachEnd = false;
        if (chapterInfo2 != null) {
            String nextChapterId = chapterInfo2.getNextChapterId();
            if (nextChapterId == null) {
                // Online reading only shows a toast at the last chapter and returns false.
                if (readMode2 == BookSourceType.ONLINE) {
                    showToast(getString(R.string.bookreader_reach_end));
                } else if (readMode2 != BookSourceType.LOCAL_FASCICLE) {
                    dismissDialogs();

                    // When paused, the end is reported through the preset-book dialog or a toast
                    // instead of the usual end toast.
                    if (isPaused) {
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
                    dismissDialogs();
                    showToast(getString(R.string.bookreader_fascile_reach_end));
                    reachEnd = true;
                } else if (chapterInfo2 != null && chapterInfo2.getChapterId() != null) {
                    //如果是分册书，请求下一个分册
                    dismissProgress();
                    NextFasciclePresenter presenter = new NextFasciclePresenter(this.chapterHandler);
                    Bundle dataBundle = new Bundle();

                    dataBundle.putString("contentId", contentId);
                    dataBundle.putString("chapterId", chapterInfo2.getChapterId());
                    presenter.chapterInfo = chapterInfo2;
                    presenter.sendRequest(dataBundle);
                }
            } else {
                dismissProgress();
                toDisplayChapterId = nextChapterId;
                pageIndex = 0;
                //每章都是从第一页开始
                offsetIndex = 0;

                pageDirection = 1;

                // A prefetched chapter is kept only if it is the chapter being moved to, compared
                // case-insensitively. Any other prefetched chapter is dropped.
                if (headChapter != null) {
                    // 当进入下章时请求缓存的下章中的内容无效
                    if (!toDisplayChapterId.equalsIgnoreCase(headChapter.getChapterId())) {
                        headChapter = null;
                    }
                }

                // Non-online chapters load locally unless a request for that id is already
                // pending.
                if (readMode2 != BookSourceType.ONLINE) {
                    if (!dataRequestChapterIds.contains(toDisplayChapterId)) {
                        loadLocalChapter();
                    }
                } else if (headChapter != null && headChapter.getPage(pageIndex) != null) {
                    chapterInfo = headChapter;
                    headChapter = null;
                    sinkOnlineData();
                } else if (!isChapterRequested(toDisplayChapterId)) {
                    loadState = ReaderLoadState.EWaitingData;
                    // When a matching prefetched chapter exists but lacks the page, the remaining
                    // pages are not requested again.
                    boolean bFetchRemain = true;
                    if (headChapter != null) {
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
        boolean bFetchRemain = true;
        boolean reachHead = false;
        if (chapterInfo2 != null && chapterInfo2.getPrevChapterId() != null) {
            dismissProgress();
            toDisplayChapterId = chapterInfo2.getPrevChapterId();

            if (chapterInfo2.getProductId() != null) {
                productId = chapterInfo2.getProductId();
            }

            if (readMode2 != BookSourceType.ONLINE) {
                if (!dataRequestChapterIds.contains(toDisplayChapterId)) {
                    pageIndex = 0;
                    loadLocalChapter();
                }
            } else if (cachedChapterInfo != null && toDisplayChapterId != null
                    && toDisplayChapterId.equals(cachedChapterInfo.getChapterId())) {
                // A pageIndex of -1 means the reader flipped backwards off the first page, so it
                // lands on the last page of the previous chapter. For a cached chapter of 12 pages
                // that is index 11. A direction of 2 with no remaining-page fetch follows.
                if (pageIndex == -1) {
                    pageIndex = cachedChapterInfo.getPageCount() - 1;
                    offsetIndex = -1;
                    pageDirection = 2;
                    bFetchRemain = false;
                } else if (pageIndex == 0) {
                    pageDirection = 1;
                }
                // The cached previous chapter is used only if it already holds the target page;
                // otherwise the page is requested from the server.
                if (cachedChapterInfo.hasPage(pageIndex)) {
                    chapterInfo = cachedChapterInfo;
                    cachedChapterInfo = null;

                    sinkOnlineData();
                } else {
                    loadState = ReaderLoadState.EWaitingData;
                    fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex,
                            bFetchRemain);
                }
            } else if (!isChapterRequested(toDisplayChapterId)) {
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
                dismissProgress();
                loadState = ReaderLoadState.EWaitingData;
                fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex,
                        bFetchRemain);
            } else {
                loadState = ReaderLoadState.EWaitingData;
            }
        } else {
            CoverPage coverPage;
            // At the first chapter a cover page is offered only in highlight and selection mode
            // and only when the current page is not already a cover. If none can be built,
            // selection mode is switched off.
            if (isHighlightMode && null != currentPage && isSelectionMode
                    && !(currentPage instanceof CoverPage) && CoverPageProvider.getInstance() != null) {
                coverPage = CoverPageProvider.getInstance().getCoverPage(
                        getScreenshotPath(), chapterInfo2.getNextChapterId());
                if (coverPage == null) {
                    isSelectionMode = false;
                }
            } else {
                coverPage = null;
            }
            if (null != coverPage) {

                dismissDialogs();
                currentPage = coverPage;
                toDisplayChapterId = null;
                // The adapter, flip cache and flip manager are cleared so no page of the old
                // chapter is drawn over the cover.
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
                    chapterListView.setCurrentChapter(chapterInfo2.getChapterId(), chapterInfo2.chapterOrder);

                refreshPageView();
            } else {
                dismissDialogs();
                if (readMode2 != BookSourceType.LOCAL_FASCICLE) {
                    showToast(getString(R.string.bookreader_reach_head));
                } else {
                    showToast(getString(R.string.bookreader_fascicle_reach_head));
                }
                // True only when nothing further can be shown and no request was sent.
                reachHead = true;
            }
        }
        return reachHead;
    }

    final int getCurrentOffset() {
        int offset = 0;
        // Returns 0 when there is no page or the page has no position.
        if (currentPage != null) {
            if (currentPage.getPosition() != null) {
                offset = currentPage.getPosition().getOffset();
            }
        }
        return offset;
    }

    /** 根据屏幕尺寸设定合适的页面翻页区域 */
    final void initPageRects() {
        float LEFTRATIO = 0.167f;
        float RIGHTRATIO = 0.833f;
        // 左侧区域
        Rect firstRightRect = new Rect(0, 0, (int) (screenWidth * LEFTRATIO * 2),
                (int) (screenHeight * LEFTRATIO));
        Rect secondRightRect = new Rect(0, (int) (screenHeight * RIGHTRATIO),
                (int) (screenWidth * LEFTRATIO * 2), screenHeight);
        // 右侧区域
        Rect firstLeftRect = new Rect((int) (screenWidth * 0.666f), 0, screenWidth,
                (int) (screenHeight * LEFTRATIO));
        Rect secondLeftRect = new Rect((int) (screenWidth * 0.666f),
                (int) (screenHeight * RIGHTRATIO), screenWidth, screenHeight);

        // Without a flip widget the touch areas are not set, but contentRect is still computed.
        if (pageFlipWidget != null) {
            pageFlipWidget.setScreenSize(screenWidth, screenHeight);
            pageFlipWidget.setTouchAreas(firstRightRect, secondRightRect, firstLeftRect, secondLeftRect);
        }
        // 内容显示区域
        contentRect = new Rect(firstRightRect.right, firstRightRect.bottom, firstLeftRect.left,
                secondLeftRect.top);
        // 更新菜单栏尺寸
        if (toolsBar != null)
            toolsBar.setScreenSize(screenWidth, screenHeight);
    }

    /**
     * 返回当前实例
     * @return BookReader 实例
     */
    public static BookReader getInstance()
    {
        // May return null before an instance is assigned.
        return instance;
    }

    public final void dismissProgress() {
        if (!errorView.isProgressShowing() && isReaderActive()) {
            errorView.showProgress();
        }
    }

    /**
     * Compares case-insensitively and expects a non-null chapterId.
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

    private void requestRemainingPages(String chapterId, int pageOrder) {
        Logger.debug(logTag, "BookReader.doAutoSubscribe(), fetch remaining pages, "
                + "requestChapterId=" + chapterId
                + ", pageIndex=" + pageOrder);
        // Queues the id of the chapter being displayed, not the chapter id passed in.
        pendingBookmarks.add(toDisplayChapterId);
        dispatchPresenterRequest(9,
                "1", productId, contentId, chapterId, null, null, pageOrder, 0, null, null);

        // Every call files a report with code base+23, not just failures.
        String errorCode = String.valueOf(AppConstants.ERROR_PREFIX)
                + (AppConstants.ERROR_BASE + 23);
        String errorInfo = "BookReader.doAutoSubscribe() entered: requestChapterId="
                + chapterId + ", pageIndex=" + pageOrder;

        ErrorReporter.getInstance().report(this.appContext,
                new ErrorInfo("Service", errorCode), errorInfo);
    }

    final void fetchFascicleDataOnline() {
        // A fascicle is requested by fascicle id with no chapter id and starts at page order 0.
        dispatchPresenterRequest(9,
                "1", productId, contentId, null, bookVersion, catalogId2, 0, 0, null, null);
        pendingBookmarks.add(bookVersion);

        // The fascicle id becomes the id awaited for display, at its first page and offset.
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
        // Both the flip widget and the display view are switched off so they stay consistent.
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
    public final void exitReader() {
        // The loader is stopped before finishing so it does not keep working for a closed screen.
        if (chapterLoader != null) {
            chapterLoader.stop();
        }
        this.finish();
        // The closing animation runs only when the book finished loading and the shelf position is
        // known.
        if (isBookLoaded && bookshelfItemLocation != null) {
            Intent it = new Intent(this, BookOpenAnimation.class);
            it.putExtra("open_book_animation", false);
            it.putExtra("bookshelf_item_location", bookshelfItemLocation);
            it.putExtra("image_path", bookLanguage);
            it.putExtra("need_update_shelf_item", isLoadingChapter);
            startActivity(it);
        }
    }

    /**
     * Always asks for the remaining pages as well.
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
        Logger.debug(logTag, "BookReader.fetchChapterDataOnLine() entered, chapterId=" + chapterId);

        // A null or blank id, or no request list, files an error report with code base+10 and
        // returns without recording the id or sending anything.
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

        // The id is recorded before any request goes out, so showNextChapter and
        // showPreviousChapter see it through isChapterRequested and do not send a second request
        // for it. The shown code leaves it in the list even when the download cache answers below.
        dataRequestChapterIds.add(chapterId);

        String strFetchRemaining = "0";
        if (fetchRemaining) {
            strFetchRemaining = "1";
        }

        // With this flag set, the download cache is tried first and its chapter is handed to
        // processGetChapterInfo2Result with result code "0" on the spot. The network request goes
        // out only on a cache miss.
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
                // Positions must match case 14 of dispatchPresenterRequest: fetchRemaining flag,
                // catalog id (null here), content id, chapter id, page order, offset, page id,
                // block id.
                dispatchPresenterRequest(14, strFetchRemaining, null, this.contentId, chapterId, pageIndex, offset, chapterTitle, blockId);
            }
        } else {
            dispatchPresenterRequest(14, strFetchRemaining, null, this.contentId, chapterId, pageIndex, offset, chapterTitle, blockId);
        }
    }

    /**
     * The params are ignored by tag 15.
     */
    static void requestBuyStatus(BookReader reader, Object[] params) {
        reader.dispatchPresenterRequest(15, params);
    }

    /**
     * Arguments are positional and cast per tag. A wrong type throws ClassCastException and too
     * few throw ArrayIndexOutOfBoundsException. Every presenter reports to bookmarkHandler, and
     * tags not listed are silently ignored.
     */
    private void dispatchPresenterRequest(int requestTag, Object... params) {
        AbsPresenter presenter;
        Bundle dataBundle = new Bundle();

        switch (requestTag) {
        case 1:
            presenter = new DownloadPresenter(bookmarkHandler, HttpRequestType.DOWNLOAD_IMAGE_HTTP);
            dataBundle.putString("url", (String) params[0]);
            presenter.sendRequest(dataBundle);
            break;
        case 4:
            presenter = new DeleteAnnotationPresenter(bookmarkHandler);
            dataBundle.putString("contentID", (String) params[0]);
            dataBundle.putString("chapterID", (String) params[1]);
            dataBundle.putInt("position", (Integer) params[2]);
            presenter.sendRequest(dataBundle);
            break;
        case 5:
            presenter = new SyncAnnotationPresenter(bookmarkHandler);
            dataBundle.putString("contentID", (String) params[0]);
            dataBundle.putString("chapterID", (String) params[1]);
            dataBundle.putInt("position", (Integer) params[2]);
            dataBundle.putInt("isResponse", (Integer) params[3]);
            presenter.sendRequest(dataBundle);
            break;
        case 6:
            presenter = new GetAllAnnotationPresenter(bookmarkHandler);
            dataBundle.putString("contentID", contentId);
            presenter.sendRequest(dataBundle);
            break;
        case 9:
            presenter = new SubscribeContentPresenter(bookmarkHandler);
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
        case 13:
            presenter = new ChapterClusterPresenter(bookmarkHandler);
            dataBundle.putString("catalogId", null);
            dataBundle.putString("contentId", contentId);
            // Reads chapterInfo2 directly, so tag 13 must only be sent while a chapter is
            // displayed.
            dataBundle.putString("chapterId", chapterInfo2.getNextChapterId());
            presenter.sendRequest(dataBundle);
            break;
        case 14:
            Context context = getApplicationContext();
            presenter = new NetChapterDataPresenter(bookmarkHandler);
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
        // Ignores params entirely and always sends type 1 with null ticket and verify codes.
        case 15:
            presenter = new BuyStatusPresenter(bookmarkHandler);
            dataBundle.putString("contentId", contentId);
            dataBundle.putInt("type", 1);
            dataBundle.putString("ticketCode", null);
            dataBundle.putString("verifyCode", null);
            dataBundle.putString("needSubVC", null);
            presenter.sendRequest(dataBundle);
            break;
        case 83:
            presenter = new OrderAnnotationPresenter(bookmarkHandler);
            dataBundle.putString("contentID", contentId);
            presenter.sendRequest(dataBundle);
            break;
        default:
            break;
        }
    }
}
