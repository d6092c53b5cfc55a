package com.obletec.bplusc.reader.book;
import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.localbook.BookContentLoader;
import com.obletec.bplusc.localbook.model.BookInfo;
import com.obletec.bplusc.localbook.model.PageData;
import com.obletec.bplusc.localbook.model.PageLocation;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ReaderObserver;
import com.obletec.bplusc.reader.ReaderPanel;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.book.booknote.BookNoteHolder;
import com.obletec.bplusc.reader.page.CoverPage;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.ReaderDialog;
import com.mirotra.client.R;
import com.iflytek.cloud.SpeechSynthesizer;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class BookReader extends CMActivity implements ReaderListener {

	public static BookReader instance = null;
	public static boolean isOpened = false;

	ChapterInfo2Rsp chapterInfo;

	/** Chapter currently displayed. */
	ChapterInfo2Rsp chapterInfo2;

	ChapterInfo2Rsp nextChapterInfo;
	/** Cached previous chapter of an offline book. */
	ChapterInfo2Rsp chapterCache;
	/** Cached next chapter of an offline book. */
	ChapterInfo2Rsp prefetchChapterInfo;
	int displayMode;
	PageContent currentPage;
	PageController chapterAdapter;
	ReaderProgressView progressView;
	private MoreView moreView;
	boolean isSpeaking;
	private String chapterTitle;
	private String lastChapterId;
	PageFlipWidget pageFlipWidget;
	ContentDisplayView contentDisplayView;
	PullAddBookMarkView bookmarkView;
	Rect contentRect;
	private ReaderPanel readerPanel;
	SpeechSynthesizer speechSynthesizer;
	SpeechTextProvider bookmarkManager2;
	private String bookFilePath;
	ChapterListViewBook chapterListView;
	ChapterListController chapterListController;
	Context appContext;
	TouchInterceptor bottomMenu;
	private BookNoteHolder bookNoteDialog;
	List bookNotes;
	boolean isPageFull;
	public ReaderToolsBar toolsBar;
	BookSourceType readMode2;
	private boolean isBookmarkAdded = false;
	private boolean hasSubscribeChapter = false;
	private String subscribePrice = null;
	public boolean hasStarted = false;
	ReaderDialog errorView = null;
	String bigLogoUrl = null;
	String contentId = null;
	String currentChapterId = null;
	String bookName = null;
	private String chargeMode = null;
	private String chapterName = null;
	private String readType = "1";
	private String autoBuyFlag = "0";
	String authorName2 = null;
	private LinkedList bookmarkHistory = new LinkedList<>();
	/** Cached next chapter of an online book. */
	private ChapterInfo2Rsp headChapter = null;
	/** Cached previous chapter of an online book. */
	private ChapterInfo2Rsp cachedChapterInfo = null;
	private LinkedList pendingBookmarks = new LinkedList<>();
	/**
	 * Chapter ids with a load request outstanding. They are removed when the chapter arrives.
	 */
	LinkedList dataRequestChapterIds = new LinkedList<>();
	private LinkedList annotationQueue = new LinkedList<>();
	Hashtable cachedPages = new Hashtable<>();
	BookContentLoader chapterLoader = null;
	private String offlineBookPath = null;
	String currentBookUrl = null;
	boolean isBusy = false;
	boolean chapterLoaded2 = false;
	String logTag = "BookReader";
	int chapterNumber;
	String toDisplayChapterId;
	/**
	 * Page to show next: -2 means locate by offsetIndex and -1 means the last page.
	 */
	int pageIndex;
	int offsetIndex;
	int pageDirection;
	boolean flipEnabled;
	ReaderLoadState loadState;
	protected String bookId;
	ToolbarButton pendingButton;
	ToolbarButton currentAction;
	boolean bookmarksLoaded;
	boolean bookLoading;
	boolean isLoadingChapter;
	private boolean isHighlightMode;
	private boolean isSelectionMode;
	private boolean isEraseMode;
	boolean isChapterEnd;
	boolean isCoverPage;
	private boolean bookmarkAllowed;
	Boolean readAloudPending;
	PageFlipListener pageFlipListener;
	boolean isDraggingPage;
	boolean isFontChanged;
	private boolean isSyncEnabled;
	private boolean isRestoring;
	boolean isRetryAllowed;
	GestureDetector.OnGestureListener gestureListener;
	ReaderObserver readerObserver;
	boolean isAudioMuted;

	static void updateOfflineChapterInfo(BookReader reader, PageData pageData, int chapterType) {
		reader.currentBookUrl = null;
		if (pageData != null) {
			// The loaded chapter no longer counts as an outstanding request, so updatePageState
			// can request it again later.
			if (pageData.chapterId != null && !reader.dataRequestChapterIds.isEmpty()) {
				reader.dataRequestChapterIds.remove(pageData.chapterId);
			}
			try {
				// The base URL is the first page's path up to and including its last "/", for
				// example "books/b1/p1.html" becomes "books/b1/". Any failure here, such as an
				// empty location list, leaves currentBookUrl null.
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
				// A null chapter id is stored as "" so that the current and to-display ids are
				// never null.
				if (pageData.chapterId == null) {
					chapterId = "";
				} else {
					chapterId = pageData.chapterId;
				}
				reader.currentChapterId = chapterId;
				reader.toDisplayChapterId = chapterId;
				// chapterIndex is zero-based and chapterNumber is one-based: index 0 becomes
				// chapter 1.
				reader.chapterNumber = pageData.chapterIndex + 1;
				reader.updatePageState();
				if (reader.chapterListView != null && reader.chapterInfo2 != null) {
					reader.chapterListView.setCurrentChapter(reader.chapterInfo2.getChapterId(), reader.chapterInfo2.chapterNum);
				}
			} else if (101 == chapterType) {
				if (reader.chapterCache == null) {
					reader.chapterCache = new ChapterInfo2Rsp();
				}
				reader.fillPageRspInfo(reader.chapterCache, pageData);
				// A cached neighbour is opened only when it is the chapter waiting to be
				// displayed, compared ignoring case.
				if (reader.toDisplayChapterId != null && reader.toDisplayChapterId.equalsIgnoreCase(pageData.chapterId)) {
					reader.loadLocalChapter();
				}
			} else {
				if (reader.prefetchChapterInfo == null) {
					reader.prefetchChapterInfo = new ChapterInfo2Rsp();
				}
				reader.fillPageRspInfo(reader.prefetchChapterInfo, pageData);
				if (reader.toDisplayChapterId != null && reader.toDisplayChapterId.equalsIgnoreCase(pageData.chapterId)) {
					reader.loadLocalChapter();
				}
			}
		}
		// The report is sent on every call, including when pageData is null.
		String serviceTag = new StringBuilder(String.valueOf(AppConstants.errorPrefix))
				.append(AppConstants.errorCodeBase + 12).toString();
		String message = "BookReader.updateOfflineChapterInfo() entered: chapterType= " + chapterType;
		ErrorReporter.getInstance().report(reader.appContext, new ErrorInfo("Service", serviceTag), message);
	}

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
			// that controller's offset and composes forwards from its position.
			if (!cachedPages.isEmpty() && cachedPages.containsKey(pageKey)) {
				chapterListController = (ChapterListController) cachedPages.get(pageKey);
				isDraggingPage = true;
				offsetIndex = chapterListController.getOffset();
				pageDirection = 1;
			} else {
				pageDirection = 2;
				offsetIndex = -1;
			}
		} else {
			if (offsetIndex == -1) {
				String pageKey = new StringBuilder(String.valueOf(chapterInfo.getChapterId())).append("_").append(pageIndex).toString();
				if (!cachedPages.isEmpty() && cachedPages.containsKey(pageKey)) {
					chapterListController = (ChapterListController) cachedPages.get(pageKey);
					isDraggingPage = true;
					offsetIndex = chapterListController.getOffset();
					pageDirection = 1;
				}
			}
		}

		// Before switching pages, the content of the outgoing page is written back under its old
		// index, so it can be restored later from getPageContent.
		if (pageIndex != chapterInfo.currentPageIndex) {
			chapterInfo.setPageContent(chapterInfo.currentPageIndex, chapterInfo.getContent());
			chapterInfo.currentPageIndex = pageIndex;
			chapterInfo.setContent(chapterInfo.getPageContent(pageIndex));
		}

		// The chapter shown so far becomes the cached neighbour on whichever side of the new
		// chapter it lies. A chapter that is neither neighbour leaves both caches untouched.
		if (null != chapterInfo2) {
			if (chapterInfo2.getChapterId().equalsIgnoreCase(chapterInfo.getPrevChapterId())) {
				cachedChapterInfo = chapterInfo2;
				headChapter = null;
			} else if (chapterInfo2.getChapterId().equalsIgnoreCase(chapterInfo.getNextChapterId())) {
				headChapter = chapterInfo2;
				cachedChapterInfo = null;
			}
		}

		if (offsetIndex == -1) {
			pageDirection = 2;
		} else {
			// An offset before the page start is moved up to the page start, and the page is then
			// composed forwards.
			if (offsetIndex < chapterInfo.getPageStartOffset(pageIndex)) {
				offsetIndex = chapterInfo.getPageStartOffset(pageIndex);
				pageDirection = 1;
			}
		}

		if (chapterAdapter != null) {
			if (isDraggingPage) {
				if (chapterListController != null && offsetIndex != -1) {
					chapterAdapter.compose(chapterInfo, currentBookUrl, pageIndex, chapterListController.getPosition(), false);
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

			if (pageDirection == 1) {
				currentPage = chapterAdapter.getFirstPage();
			} else {
				currentPage = chapterAdapter.getLastPage();
			}
		}

		// A page that cannot be composed closes the reader, unless a book is still loading. Online
		// books show a network hint and offline books a format hint.
		if (currentPage == null && !bookLoading) {
			Logger.error(logTag, "BookReader.parseContent() error when composing; content=" + chapterInfo.getContent());
			if (BookSourceType.ONLINE == readMode2) {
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

		if (chapterInfo != null) {
			chapterInfo2 = chapterInfo;
			if (nextChapterInfo != null) {
				nextChapterInfo = null;
			}

			chargeMode = chapterInfo2.chargeMode;
			// Once promoted to chapterInfo2, the loaded chapter is cleared and both indices go
			// back to -2, so the next load locates its page by offset unless a caller sets them
			// again.
			chapterInfo = null;
			pageIndex = -2;
			offsetIndex = -2;
			addSystemBookmark(false);

			saveReadProgress();

			if (readMode2 == BookSourceType.ONLINE) {
				// Online prefetching runs only when no chapter request and no pending bookmark is
				// outstanding, so only one round of requests is in flight.
				if (null != chapterInfo2 && dataRequestChapterIds.isEmpty() && pendingBookmarks.isEmpty()) {
					if (null != chapterInfo2) {
						int nextIndex = chapterInfo2.currentPageIndex + 1;
						String currentId = chapterInfo2.getChapterId();
						// A partially received chapter fetches its remaining pages starting at the
						// page after the current one.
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
						// A cached next chapter that no longer matches the current chapter's next
						// id is dropped, so it will be fetched again.
						if (null != headChapter && null != headChapter.getChapterId() && !headChapter.getChapterId().equals(chapterInfo2.getNextChapterId())) {
							headChapter = null;
						}

						if (null == headChapter) {

							// A free next chapter (charge mode "0") is fetched in full. A
							// chargeable one is requested only when no manual subscription is
							// needed.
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

									// The id is recorded so that a later call does not request the
									// same chapter again while this request is outstanding.
									dataRequestChapterIds.add(chapterInfo2.getNextChapterId());
								}
							}
						}
					}
				}

			} else if (null != chapterInfo2) {
				// Offline preloading skips a neighbour already cached next to the current chapter.
				// Type 102 loads the next chapter and 101 the previous one.
				if (null == prefetchChapterInfo || null == prefetchChapterInfo.getPrevChapterId() || !prefetchChapterInfo.getPrevChapterId().equalsIgnoreCase(chapterInfo2.getChapterId())) {
					String nextChapterId = chapterInfo2.getNextChapterId();
					// A missing neighbour id, or one already being loaded, is only reported and is
					// not requested again.
					if (null == nextChapterId || dataRequestChapterIds.contains(nextChapterId)) {
						String serviceTag = new StringBuilder(String.valueOf(AppConstants.errorPrefix)).append(AppConstants.errorCodeBase + 20).toString();
						String message = "BookReader.preloadPageData() entered: NextChapterID = " + nextChapterId;
						ErrorReporter.getInstance().report(appContext, new ErrorInfo("Service", serviceTag), message);
					} else {
						chapterLoader.loadChapter(nextChapterId, 102);
						dataRequestChapterIds.add(nextChapterId);
					}
				}

				if (null == chapterCache || null == chapterCache.getNextChapterId() || !chapterCache.getNextChapterId().equalsIgnoreCase(chapterInfo2.getChapterId())) {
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
			if (!bookmarksLoaded) {
				requestBookmarks();
			}
		}

		refreshPageView();
		hideFlipLayout();
	}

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
			// The whole chapter is folded into one page entry that runs from offset 0 to the end
			// of the last page location. For example, a last location starting at 900 with length
			// 100 gives a length of 1000.
			pageTable.setLength(chapterInfo2Rsp_PageInfo_locationStruct.startOffset + chapterInfo2Rsp_PageInfo_locationStruct.length);
			pageTable.setPageIndex(0);
			PageLocation pageLocationTable = (PageLocation) theChapter.pageLocations.elementAt(0);

			// directory of the page files
			String imgPath = pageLocationTable.path;
			int index = imgPath.lastIndexOf("/") + 1;
			imgPath = imgPath.substring(0, index);

			pageTable.setImagePath(imgPath);

			pageTable.setContent(theChapterInfo.getContent());
			// Sets the flag when the saved offset falls inside this chapter's content range.
			if (!isBookmarkAdded && offsetIndex >= pageTable.getStartOffset() && offsetIndex < pageTable.getStartOffset() + pageTable.getLength()) {
				isBookmarkAdded = true;
			}
			locations.add(pageTable);
			theChapterInfo.setPageInfoList(locations);

			int startOffset = chapterInfo2Rsp_PageInfo_locationStruct.startOffset;
			int lastPageLength = chapterInfo2Rsp_PageInfo_locationStruct.length;
			theChapterInfo.setContentLength(lastPageLength + startOffset);

		}
		// The page count is always set to 1, even when there are no page locations, which matches
		// the single page entry built above.
		theChapterInfo.setPageCount(1);

		theChapterInfo.chapterNum = theChapter.chapterNum;
		theChapterInfo.sourceType = 1;
		theChapterInfo.currentPageIndex = 0;

		// Without book info, the chapter keeps its previous charge mode.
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
	 * Resolves the page sentinels the same way updatePageState does. A page already in the
	 * response is shown directly, and a missing one is fetched.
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
			if (null != chapterInfo2) {

				Logger.debug(logTag, "BookReader.sinkOnlineData() data is not in current rsp,  fetching it");
				dismissProgress();
				fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex, true);
			} else {
				showToast(getString(R.string.network_error_hint));
				exitReader();
			}
		}
	}

	/**
	 * The old controller is released before a new one is built on the same HtmlViewer. The same
	 * TouchInterceptor serves as both menu and page touch handler.
	 */
	static void resetPageController(BookReader reader) {
		if (reader.chapterAdapter != null) {
			reader.chapterAdapter.release();
			reader.chapterAdapter = null;
		}
		PageComposeHelper.prepare(reader);
		HtmlViewer viewer = (HtmlViewer) reader.contentDisplayView.getContentView();
		reader.chapterAdapter = new PageController(viewer, reader);
		ContentDisplayView displayView = reader.contentDisplayView;
		PageFlipManager.getInstance();
		reader.bottomMenu = new TouchInterceptor(reader, displayView, displayView);
		reader.chapterAdapter.setTouchInterceptor(reader.bottomMenu);
	}

	static void seekToDragOffset(BookReader reader, int offset) {
		reader.seekToPageByPercentInChapter(offset, false, true);
	}

	/**
	 * Despite its name, "percent" is a content offset here. seekToPercent converts a real
	 * percentage to an offset first.
	 */
	private void seekToPageByPercentInChapter(int percent, boolean turnTo, boolean isDrag) {
		pageDirection = 1;
		boolean needRecomputeOffset = false;
		// Offsets at or below 0 go to the chapter start, and offsets at or beyond the content
		// length go to the last page.
		if (percent <= 0) {
			offsetIndex = 0;
			pageIndex = 0;
		} else if (percent >= chapterInfo2.getContentLength()) {
			offsetIndex = chapterInfo2.getContentLength();
			pageIndex = chapterInfo2.getPageCount() - 1;
		} else {
			pageIndex = chapterInfo2.findPageIndex(percent);
			// If no page contains the offset, the seek falls back to the end of the last page,
			// reads backwards and forces a page turn.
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
			// An offset on or before the page start reads forwards from the start. An offset on or
			// past the page end reads backwards from the end.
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

		// Seeking within the current page moves the composed view in place. Any other page goes
		// through a chapter load.
		if (pageIndex == chapterInfo2.currentPageIndex) {
			if (isDrag && null != chapterListController) {
				currentPage = chapterAdapter.seek(chapterListController.getPosition(), turnTo, pageDirection, false);
			} else {
				currentPage = chapterAdapter.seek(offsetIndex, turnTo, pageDirection, true);
			}
			refreshPageView();
		} else {
			isDraggingPage = isDrag;
			pageIndex = (pageIndex < 0) ? 0 : pageIndex;
			if (null != chapterInfo2 && pageIndex < chapterInfo2.getPageCount() && pageIndex != chapterInfo2.currentPageIndex) {
				toDisplayChapterId = chapterInfo2.getChapterId();
				if (!errorView.isShowing() && isForeground()) {
					errorView.show();
				}

				if (readMode2 == BookSourceType.ONLINE) {
					if (chapterInfo2.hasPage(pageIndex)) {
						chapterInfo = chapterInfo2;
						sinkOnlineData();
					} else {
						// A chapter already being requested is not fetched twice. The reader just
						// waits for the data.
						if (!isChapterRequested(toDisplayChapterId)) {
							loadState = ReaderLoadState.EWaitingData;
							dismissProgress();
							fetchChapterDataOnline(toDisplayChapterId, pageIndex, offsetIndex, false);
						} else {
							loadState = ReaderLoadState.EWaitingData;
						}
					}
				}
			}
		}

		if (turnTo) {
			turnToNextPage(true);
		}
	}

	static void seekToPercent(BookReader reader, int percent) {
		// For example, a content length of 5000 and 40 percent gives offset 2000. Only 100 percent
		// also turns the page.
		reader.seekToPageByPercentInChapter((int) (reader.chapterInfo2.getContentLength() * percent / 100.0F), percent == 100, false);
	}

	private void refreshPageView() {
		if (null != chapterListView && !chapterListView.isDismissed()) {
			sendExitBroadcast();
		}

		if (currentPage != null && contentDisplayView != null) {

			if (bottomMenu != null) {
				bottomMenu.setPage(currentPage);
				bottomMenu.setBookInfo(bookName, bigLogoUrl, authorName2);
			}

			if (bookNoteDialog == null) {
				reloadBookNotes();
			}

			if (chapterListView != null && chapterListView.needsRefresh()) {
				chapterListView.refresh();
			}

			if (currentPage instanceof CoverPage || currentPage.isBookmarkDisabled()) {

				if (null != bookmarkView) {
					bookmarkView.setPullDisabled(true);
				}

			} else {

				if (null != bookmarkView) {
					bookmarkView.setPullDisabled(false);
				}

			}
			ReaderAudioManager.getInstance(instance).setTitle(getChapterTitle());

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

			MebPageEntry entry = currentPage.getPageEntry();
			boolean hasSetObject = false;
			// Book notes are applied once per page entry. hasSetObject tells showPage that the
			// entry was just filled.
			if (entry != null && !entry.hasFillExtraAnt()) {
				applyNotesToEntry(entry, bookNotes);
				hasSetObject = true;
			}
			contentDisplayView.showPage(PageFlipManager.getInstance().getFlipMode(pageFlipListener), currentPage, hasSetObject);
			contentDisplayView.setCurrentPage(currentPage);

			// The load-time tracking events fire only for the first displayed page, because the
			// flag stays set afterwards.
			if (!isLoadingChapter) {
				startTrackOnEvent("rate_loadBookReadeS", "");
				onKVEventEnd("time_bookReader", "tbr_bookReader");
			}
			isLoadingChapter = true;
			updateDownloadAttribute();
			if (progressView != null && null != toolsBar && toolsBar.isExpanded() && toolsBar.getSelectedButton() == ToolbarButton.PROGRESSBUTTON) {

				progressView.update(currentPage, true, false);
				if (pendingButton != null) {
					switch (buttonCodes()[pendingButton.ordinal()]) {
					case 47:
					case 48:
					case 49:
						pendingButton = null;
						ReaderProgressView.dismissPopup();
						break;
					case 77:
						ReaderProgressView.dismissPopup();
						break;
					default:
						break;
					}
				}
				currentAction = pendingButton;
			}
			if (null != chapterListView) {
				chapterListView.setCurrentChapter(chapterInfo2.getChapterId(), chapterInfo2.chapterNum);
			}
			// "4" is the play state used when no synthesizer exists. Together with "3", it stops
			// speaking in the last branch.
			String playState = "4";
			if (null != speechSynthesizer) {
				playState = speechSynthesizer.getParameter("tts_play_state");
			}
			if (true == isChapterEnd) {
				isChapterEnd = false;
			} else if (true == isFontChanged && null != currentPage && currentPage.isChapterLastPage()) {
				if (isSpeaking) {
					pauseSpeaking2();
					isPageFull = true;
				}
			} else if (isRetryAllowed && null != bookmarkManager2) {
				isPageFull = false;
				stopSpeaking2();
				startSpeaking();
			} else {
				isPageFull = false;
				if (isSpeaking && !isBusy && null != bookmarkManager2 && null != speechSynthesizer) {
					boolean needManualSub = false;
					// Play states "2" and "0" force a restart of speaking instead of a resume.
					if (playState.equals("2") || playState.equals("0")) {
						needManualSub = true;
					}

					if (chapterLoaded2 && !PluginUtils.isRunning() && !NetworkManager.getInstance().hasPendingRequest() && !needManualSub) {
						if (null != bookmarkManager2) {
							bookmarkManager2.resumeSpeaking();
						}
					} else {
						stopSpeaking2();
						startSpeaking();
					}
				} else if (null != speechSynthesizer
						&& (playState.equals("4") || playState.equals("3"))) {
					stopSpeaking2();
				}
			}
			if (readAloudPending) {
				startReadAloud(false);
			}
		}
		// Only when highlight, selection and erase modes are all set does the reader save progress
		// and, on page 0 of a first chapter, turn back.
		if (true == isHighlightMode && true == isEraseMode && true == isSelectionMode) {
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
		isEraseMode = false;
		if (null != pageFlipWidget) {
			pageFlipWidget.invalidate();
		}
		isCoverPage = true;
		if (true == isFontChanged) {
			isFontChanged = false;
		}
		if (true == isAudioMuted) {
			relayoutPages();
		}
	}

	private void updateDownloadAttribute() {
		if (chapterInfo2 != null) {
			autoBuyFlag = chapterInfo2.downloadAttribute;
			Logger.debug("zc", "bookreader...1419..mDisplayedPageRsp.downloadAttribute=" + chapterInfo2.downloadAttribute);
			// bookFilePath takes the first valid download attribute ("0", "1" or "2") and is never
			// overwritten afterwards.
			if ("1".equals(autoBuyFlag) || "2".equals(autoBuyFlag) || "0".equals(autoBuyFlag)) {
				if (bookFilePath == null) {
					bookFilePath = autoBuyFlag;
				}
			}
			Logger.debug("zc", "bookreader...2138..validDownloadAttribute=" + bookFilePath);
			if (moreView != null) {
				// The download button is hidden when the attribute is null or "0".
				if (autoBuyFlag != null && !"0".equals(autoBuyFlag)) {
					moreView.setButtonVisibility(ToolbarButton.DOWNLOAD, View.VISIBLE);

				} else {
					moreView.setButtonVisibility(ToolbarButton.DOWNLOAD, View.GONE);

				}
			}
		}
	}

	static String getPageTextOf(BookReader reader) {
		return reader.getPageText(false);
	}

	private String getPageText(boolean isPart) {
		String text = null;
		// Cover pages have no text and give null. Sentences are split lazily on the first request.
		if ((currentPage != null) && !(currentPage instanceof CoverPage)) {
			if (bookmarkManager2.sentences == null) {
				bookmarkManager2.splitSentences(currentPage);
			}
			if (isPart) {
				text = bookmarkManager2.getPartialText(currentPage);
			} else {
				text = bookmarkManager2.getFullText(currentPage);
			}
		}
		return text;
	}
}
