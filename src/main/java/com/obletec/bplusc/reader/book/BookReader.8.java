package com.obletec.bplusc.reader.book;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.view.ErrorDialog;
import com.obletec.bplusc.login.LoginFailureDialogs;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.parser.ChapterInfoReloadPresenter;
import com.obletec.bplusc.presenter.parser.MonthTicketPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.MonthTicketRsp;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.content.PageContent;
import com.obletec.bplusc.reader.recentlyread.RecentReadManager;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorDetail;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.StringUtils;
import com.mirotra.client.R;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PagePosition;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reader activity that receives the results of its network requests through handleResult. Each
 * result is matched to its request by id, and chapter results are matched through the FIFO queues
 * of chapter ids.
 */
public class BookReader extends CMActivity implements ReaderListener{
	public static boolean canFinishOnExit = true;
	ChapterInfo2Rsp chapterInfo;
	ChapterInfo2Rsp chapterInfo2;
	ChapterInfo2Rsp reloadChapterInfo;
	ChapterInfo2Rsp bufferedChapterInfo;
	PageContent currentPage;
	PageFlipWidget pageFlipWidget;
	ContentDisplayView contentDisplayView;
	private MonthTicketRsp readerHelper;
	String bookId;
	String chapterId2;
	float pageScaleX;
	int lastPageIndex2;
	int pageRightMargin;
	int isSample;
	int fontSize;
	private int bookmarkRetryCount;
	private AddUserBookMarkRsp addBookMarkRsp;
	ChapterListViewBook chapterListView;
	private RecentReadManager bookmarkRequest;
	private ArrayList bookmarkList;
	ArrayList bookMarkList;
	Context appContext;
	private boolean isNightMode;
	private boolean isPriceMatched = false;
	private boolean finishedFlag = false;
	public boolean autoFlip = false;
	String bigLogoUrl = null;
	String contentId = null;
	String bookName = null;
	private String chargeMode = null;
	private String autoBuyFlag = "0";
	private LinkedList historyChapters = new LinkedList();
	private LinkedList bookmarkHistory = new LinkedList();
	private ChapterInfo2Rsp headChapter = null;
	private LinkedList pendingBookmarks = new LinkedList();
	LinkedList dataRequestChapterIds = new LinkedList();
	private LinkedList annotationQueue = new LinkedList();
	private String catalogId = null;
	private String catalogId2 = null;
	String TAG = "BookReader";
	String toDisplayChapterId;
	int pageIndex;
	int offsetIndex;
	int pageDirection;
	ReaderLoadState loadState;
	protected String bookmarkId;
	boolean bookmarksLoaded;
	List bookNoteList;
	boolean bookmarkRequesting;
	PagePosition pageFlipListener;
	Handler backgroundHandler;
	Handler bookmarkHandler;

  /**
   * Dispatches on requestID, then on the status parsed to int with -1 as the default passed in.
   * Some cases hide the loading indicator up front, some only in certain branches, and some never.
   */
  public final void handleResult(final String status, final int requestID, Object presenter) {
      switch (requestID) {
      // resource download finished
      case 1:
      case 20: {
          Logger.debug(TAG, "zxc processGetResourcesResult()");
          String chapterOrBlockID = "";
          // In night mode this result is used once to set the audio source, and the flag is
          // cleared. No page is redrawn, and no queued id is consumed.
          if(isNightMode) {
              isNightMode = false;
              ReaderAudioManager.getInstance(appContext).setSource(bigLogoUrl);
          } else {
              // historyChapters is drained before bookmarkHistory, and each result removes exactly
              // one id. An empty or null id returns at once, so no page is redrawn for it.
              if (historyChapters.size() > 0) {
                  chapterOrBlockID = (String) historyChapters.removeFirst();
              } else if (bookmarkHistory.size() > 0) {
                  chapterOrBlockID = (String) bookmarkHistory.removeFirst();
              }
              if (chapterOrBlockID == null || chapterOrBlockID.equals("")) {
                  Logger.error(TAG,"BookReader.processGetResourcesResult(), error url");
                  return;
              }
              if(currentPage != null && PageFlipManager.getInstance() != null 
                      && pageFlipWidget != null  && contentDisplayView!= null){
                  String cName = StorageUtils
                          .getCacheFileName(chapterOrBlockID);
                  // When no flip is running, the page at pageFlipListener and the current page are
                  // redrawn if they reference the downloaded resource. During a flip, the current
                  // page is redrawn and refreshed, and the next page is redrawn, so the pages
                  // being animated pick up the resource.
                  if (pageFlipWidget != null && !pageFlipWidget.isFlipping()) {
                      if (currentPage.containsResource(cName)) {
                          contentDisplayView.display(PageFlipManager
                                  .getInstance().getPage(pageFlipListener));
                      }
                      PageContent next = (PageContent) PageFlipManager
                              .getInstance().getPage(PagePosition.CUR_PAGE).getContent();
                      if (next != null
                              && next.containsResource(cName))
                          contentDisplayView.display(PageFlipManager
                                  .getInstance().getPage(PagePosition.CUR_PAGE), next, true);
                  } else {
                      if (currentPage.containsResource(cName)) {
                          contentDisplayView.display(PageFlipManager
                                  .getInstance().getPage(PagePosition.CUR_PAGE));
                          contentDisplayView.refresh();
                      }
                      PageContent nextItem = (PageContent) PageFlipManager
                              .getInstance().getPage(PagePosition.NEXT_PAGE).getContent();
                      if (nextItem != null
                              && nextItem.containsResource(cName))
                          contentDisplayView.display(PageFlipManager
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
              // The bookmark id comes from addBookMarkRsp, not from resObj, and resObj is only
              // reset. Loading is not hidden here; it stays up while BookmarkPresenter runs its
              // follow-up request on bookmarkHandler.
              if (resObj != null) {
                  bookmarkId = addBookMarkRsp
                      .getBookmarkId();
                  resObj.reset();
              }
              com.obletec.bplusc.presenter.BookmarkPresenter presenter2 = new com.obletec.bplusc.presenter.BookmarkPresenter(
                  bookmarkHandler);
              Bundle bundle = new Bundle();
              bundle.putString("bookmarkId", bookmarkId);
              presenter2.load(bundle);
              break;
          case 3109:
              this.hideLoading();
              break;
          case 7071:
          case -1:
              this.hideLoading();
              // The error dialog is created only when none is already showing, so repeated
              // failures don't stack dialogs. The same guard is used in every case below.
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

      // Results for request 5 are consumed without any action.
      case 5:
          break;

      // add to favorites
      case 6: {
          hideLoading();
          switch (StringUtils.toInt(status, -1)) {
          case -1:
          case 7071:
              if (!ErrorDialog.isShowing(this)) {
                  ErrorDialog errorDialog = new ErrorDialog(this);
                  errorDialog.show(status, new FavoriteRetryListener(this));
              }
              break;
          case 0:
              // The list is created on first use, and contentId is added at most once, so later
              // checks against bookNoteList see no duplicates.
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
              // Status 2019 chains into request 83, so its result comes back through the
              // delete-from-favorites case.
              dispatchPresenterRequest(83, new Object[0]);
              break;
          case 7018:
              ReaderAlertDialog dialog = new ReaderAlertDialog(this,
                      1);
              dialog.setTitle(R.string.abstract_favoriate_full)
                  .setPositiveButton(R.string.button_confirm,
                  new FavoriteFullListener(this, dialog)).show();
              break;
          default:
              Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
              break;
          }

          // Runs for every status, including failures, after the status-specific handling.
          updateTopBar();
      }
      break;

      // subscribe content
      case 8:
      case 82: {
          Logger
              .error(
                  TAG,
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

          // Takes one entry off pendingBookmarks for each subscribe result, or falls back to
          // toDisplayChapterId when the queue is empty. Results must therefore come back in the
          // order the requests were queued, or a result gets matched to the wrong chapter.
          String chapterId = pendingBookmarks.isEmpty() ? toDisplayChapterId
              : ((String) pendingBookmarks.removeFirst());

          this.hideLoading();

          switch (StringUtils.toInt(status, -1)) {
          case 0:
          case 2022:

              finishedFlag = true;
              annotationQueue.clear();
              Toast.makeText(appContext,
                  getString(R.string.boutique_reserve_success),
                  Toast.LENGTH_SHORT).show();
              fetchChapterDataOnline(toDisplayChapterId,
                  pageIndex, offsetIndex, true);

              // Both 8 and 82 refetch the chapter on success. Only 82 also sets autoBuyFlag to "1"
              // and starts downloadContent, in that order, so the download sees the new flag.
              if (82 == requestID) {
                  autoBuyFlag = "1";
                  downloadContent();
              }

              break;
          case 2049:
              com.obletec.bplusc.reader.ui.DialogUtil.showDialog(
                  appContext,
                  BookReader.this.getString(R.string.consume_warning_title),
                  getString(R.string.server_response_2049));
              // canFinishOnExit is static, so clearing it before finish() affects every BookReader
              // instance, not just this one.
              canFinishOnExit = false;
              finish();
              break;
          case 2053:
              canFinishOnExit = false;
              // The product page opens only when this result is for the chapter being displayed. A
              // 2053 for another queued chapter is ignored, apart from the static flag set above.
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
                  TAG,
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

          // Same queue rule as the plain subscribe result. The head entry is removed before the
          // error message below is built, so that message shows the entry after the one being
          // handled.
          String chapterId = pendingBookmarks.isEmpty() ? toDisplayChapterId
              : ((String) pendingBookmarks.removeFirst());
          // When moduleCode is numeric, the parentheses add 27 before concatenation. For example,
          // channel "C" and module 100 give "C127" rather than "C10027".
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

          // Reported for every subscribe-with-chapter-info result, including successes, before the
          // status is examined.
          ErrorInfo errorInfo = new ErrorInfo("Service",
              opCode);
          ErrorReporter.getInstance().report(appContext, errorInfo, errorMessage);

          switch (StringUtils.toInt(status, -1)) {
          case 0:
          case 2022:
          case 2017:
              ChapterInfo2Rsp chapterInfo2Rsp = (ChapterInfo2Rsp) presenter;

              // A successful result replaces chapterInfo and starts sinkOnlineData only when it is
              // for the chapter being waited on and the reader is in EWaitingData. Any other
              // success is merged into whichever of chapterInfo and chapterInfo2 is non-null.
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
                  // finishedFlag keeps the success toast to the first "0" result. Later results,
                  // and the 2022 and 2017 codes, succeed without a toast.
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
                      chapterInfo.merge(chapterInfo2Rsp);
                  }
                  if(chapterInfo2 != null){
                      chapterInfo2.merge(chapterInfo2Rsp);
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
                  dialog.show(status, new SubscribeRetryListener2(
                          this, chapterId));
              }
              break;

          case 2049:
              // With no chapterInfo2 yet, 2049 always closes the reader. Otherwise it does so only
              // for the awaited chapter while in EWaitingData.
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
              // Unlike the other checks, this one does not require EWaitingData. A matching
              // chapter id, or a null chapterInfo2, is enough.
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

          String chapterId = pendingBookmarks.isEmpty() ? toDisplayChapterId
              : ((String) pendingBookmarks.removeFirst());
          Logger.error(TAG,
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
                  dialog.show(status, new CatalogRetryListener(this));
              }
              break;
          case 0:
              finishedFlag = true;
              annotationQueue.clear();
              sendBroadcast(new Intent("com.mirotra.client.BOUTIQUEMONTHDETAIL_NEW"));
              // The product-name toast needs both ChapterProductRichInfo and a catalogId of "3" or
              // "4". In every other case the generic success text is shown.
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
              // After any successful subscription, the displayed chapter is fetched again at the
              // stored page index and character offset.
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
                  TAG,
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
          // Reload results use dataRequestChapterIds, not pendingBookmarks. Each result removes
          // one entry, and toDisplayChapterId is the fallback when the queue is empty.
          requestChapterID = dataRequestChapterIds.isEmpty() ? toDisplayChapterId
              : ((String) dataRequestChapterIds.removeFirst());

          switch (StringUtils.toInt(status, -1)) {
          case -1:
          case -2:
              // Only a failure for the awaited chapter is shown to the user. A failure for any
              // other queued request is reported through ErrorReporter without a toast.
              if (loadState == ReaderLoadState.EWaitingData && requestChapterID != null &&
                  requestChapterID.equalsIgnoreCase(toDisplayChapterId)) {
                  this.hideLoading();
    
                  Toast.makeText(this, getString(R.string.network_error_hint),
                          Toast.LENGTH_SHORT).show();
    
                  // chapterInfo2 being null is what the logs print as isFirstPageDisplayed=false.
                  // Only in that state does a failure close the reader; once it is set, the reader
                  // stays open after the toast.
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
                          new ErrorInfo(null, opCode), errorDetail, logMessage );
              }

              break;
          case 0:
              
              ChapterInfo2Rsp reloadedChapterRsp = new ChapterInfoReloadPresenter(
                      resObj).parse();
              
              Logger
                .error(
                    TAG,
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

              // isCached is cleared so this response counts as freshly fetched rather than read
              // from cache.
              if (reloadedChapterRsp != null) {
                reloadedChapterRsp.isCached = false;
              }

              // A parse failure is reported and logged, and the case ends without hideLoading, so
              // any loading indicator stays up.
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
                          TAG,
                          "BookReader.processGetReloadChapterInfoResult(), error parsing chapterinfo");
                  break;
              }

              // The reloaded chapter becomes the displayed chapterInfo only if it matches the
              // awaited id in EWaitingData. Otherwise it is kept as headChapter when chapterInfo2
              // is null or the id equals chapterInfo2's catalog id. Anything else is only logged.
              if (reloadedChapterRsp.getChapterId()
              		.equalsIgnoreCase(toDisplayChapterId) && loadState == ReaderLoadState.EWaitingData) {
                  chapterInfo = reloadedChapterRsp;
                  annotationQueue.add(chapterInfo.getChapterId());
                  sinkOnlineData();
              }  
              else if (chapterInfo2 == null
                  || reloadedChapterRsp.getChapterId()
                      .equalsIgnoreCase(
                          chapterInfo2.getCatalogId())) {
                  headChapter = reloadedChapterRsp;
                  annotationQueue.add(headChapter.getChapterId());
              } else {
                 Logger
                      .error(
                          TAG,
                          "BookReader.processGetReloadChapterInfoResult(), error request condition");
              }

              break;

          case 7071:
              // The report is sent only together with a newly shown dialog. A 7071 that arrives
              // while a dialog is already up is dropped silently.
              if (!ErrorDialog.isShowing(this)) {

                  ErrorDialog dialog = new ErrorDialog(this);
                  dialog.show(status, new ReloadRetryListener(this,
                          requestChapterID));

                  String opCode = String.valueOf(AppConstants.appChannel) + AppConstants.moduleCode;
                  String logMessage = "BookReader.processGetReloadChapterInfoResult(), handle 7071:" +
                      "requestChapterID="+ requestChapterID + " mToDisplayChapterID = " + toDisplayChapterId;
                  ErrorDetail errorDetail = new ErrorDetail ("GetReloadChapterInfo",
                          "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId", 
                          String.valueOf(7071) );
                  ErrorReporter.getInstance().report(appContext, new ErrorInfo(
                          null, opCode), errorDetail, logMessage );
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
          processResult(status, presenter);
          break;

      // month ticket
      case 15:
          {
              DescriptionResult resObj = (DescriptionResult) presenter;
              hideLoading();
              switch (StringUtils.toInt(status, -1)) {
              case 0:
                  // init() is called before each parse, so every parse starts from
                  // MonthTicketPresenter's initial state.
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
                          // A 7107 result overwrites bookId and chapterId2 with the values from
                          // the ticket info, for the listener to use.
                          bookId = readerHelper.getBookId();
                          chapterId2 = readerHelper.getChapterId();
                          NeedBuyMonthTicketDialog dialog = new NeedBuyMonthTicketDialog(this);
                          dialog.setListener(new MonthTicketListener(this, dialog));
                          // String.replace throws when bookName is null. The catch below absorbs
                          // that, and no dialog is shown.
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
          // A null status matches neither branch. It only clears the requesting flag and refreshes
          // the list.
          if (status != null && status.equals("0")) {
              if (bookmarkRequest == null)
                  break;
              bookmarkList = bookmarkRequest
                  .parseBookmarks(resObj);
              // want_add is false when bookMarkList already had entries before this response. In
              // that case the merged list is passed through trimBookmarks.
              boolean want_add = true;
              if (bookMarkList != null && bookMarkList.size() > 0)
                  want_add = false;
              // Server bookmarks are merged only on the first successful load. bookmarksLoaded
              // blocks any later merge.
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
          
          // Cleared for every status, including failures and a null status, so a new bookmark
          // request can be made. The chapter list view is refreshed in every case as well.
          bookmarkRequesting = false;
          if (chapterListView != null) {
              chapterListView.refreshBookmarks();
          }
          Logger.debug(TAG, "zxc processGetContentBookMark() status = " + status);
      }
          break;

      // delete from favorites
      case 83:
          this.hideLoading();

          // status must be non-null here. On failure the method returns, and contentId stays in
          // bookNoteList.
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
          if ("7071".equalsIgnoreCase(status) &&
                  !ErrorDialog.isShowing(this)) {
              ErrorDialog dialog = new ErrorDialog(
                      this);
              dialog.show(status, new DefaultRetryListener(this));
          }

          // Every request id not handled above is reported with moduleCode plus 24. Only a 7071
          // status also gets a retry dialog.
          String opCode = String.valueOf(AppConstants.appChannel) + (AppConstants.moduleCode + 24);
          String errorMessage = "BookReader.handleResult() entered: request = " + requestID + " status = " + status;
          ErrorInfo errorInfo = new ErrorInfo("Service", opCode);
          ErrorReporter.getInstance().report(appContext, errorInfo, errorMessage);
      }
          break;

      }
  }
}
