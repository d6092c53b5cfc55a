package com.obletec.bplusc.reader.book;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookShelfSyncer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.content.BookContentLoader;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AddSystemBookmarkPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.MonthTicketRsp;
import com.obletec.bplusc.reader.PlayerCallback2;
import com.obletec.bplusc.reader.ReaderActionListener2;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.page.CoverPage;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.mirotra.client.R;
import com.iflytek.cloud.SpeechSynthesizer;
import com.neusoft.reader.ui.pageflip.PageBitmap;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Reader screen for one book. It keeps the displayed chapter in chapterInfo2, two neighbouring
 * chapters in chapterCache and chapterCacheAlt, and rendered page data in cachedPages.
 */
public class BookReader extends CMActivity implements ReaderListener
{
    /**
     * updateTtsControls passes this static reference to ReaderAudioManager.
     */
    public static BookReader instance = null;

    //当前页数据
    ChapterInfo2Rsp chapterInfo;
    ChapterInfo2Rsp chapterInfo2;
    ChapterInfo2Rsp nextChapterInfo;
    //章节cache
    ChapterInfo2Rsp chapterCache;
    /**
     * loadLocalChapter rotates these two slots. A chapter found here is shown without loading it
     * again.
     */
    ChapterInfo2Rsp chapterCacheAlt;

    //当前页面
    PageContent currentPage;
    private PageContent pendingPage;
    ChapterRspListener chapterAdapter;

    //toolsBar component(s)
    ReaderDisplaySettingView displaySettingView;
    ReaderProgressView progressView;
    TTSMoreView ttsMoreView;
    int themeIndex;

    //合成语音状态
    boolean isSpeaking;
    private int setausForCode;

    //拖曳页面视图组件
    PageFlipWidget pageFlipWidget;
    //内容视图
    ContentDisplayView contentDisplayView;
    //书签视图
    PullAddBookMarkView bookmarkView;

    private MonthTicketRsp readerHelper;

    SpeechSynthesizer speechSynthesizer;
    private String bookFilePath;

    //字体大小
    int fontSize;
    ChapterListViewBook chapterListView;

    //context
    Context appContext;
    public ReaderToolsBar toolsBar;
    boolean atEnd;
    BookSourceType readMode2;

    public boolean autoFlip = false;
    private boolean comeFromOffline = false;

    String bigLogoUrl = null;//封面地址
    private String authorName = null;//作者
    String contentId = null;
    String bookName = null;
    private String chargeMode = null;      //收费模式
    private String productId = null;       //商品Id
    private String readMode = "1";
    private String autoBuyFlag = "0";
    String authorName2 = null;
    private String bookLanguage = null;

    private LinkedList historyChapters = new LinkedList<>();
    private LinkedList bookmarkHistory = new LinkedList<>();
    private ChapterInfo2Rsp cachedChapterInfo = null;
    private LinkedList pendingBookmarks = new LinkedList<>();

    LinkedList dataRequestChapterIds = new LinkedList<>(); //待加载数据的章节列表

    /**
     * Page data is keyed "chapterId_pageIndex", so page 3 of chapter 1001 is stored as "1001_3".
     * Every font, spacing or margin change clears it, because those settings move the page
     * boundaries.
     */
    Hashtable cachedPages = new Hashtable<>();
    BookContentLoader chapterLoader = null;

    private String catalogId2 = null;

    boolean isBusy = false;
    boolean chapterLoaded2 = false;
    String logTag = "BookReader";

    int currentChapterNum;
    String toDisplayChapterId;
    int pageIndex;
    int offsetIndex;
    //页码增加方向
    int pageDirection;
    ReaderLoadState loadState;

    //书籍格式
    protected String bookFormat;

    ToolbarButton pendingButton;
    ToolbarButton currentAction;
    List bookShelfIds;
    boolean isPageReady;
    private boolean bookmarkAllowed;
    Boolean isPageFull;
    PageFlipListener pageFlipListener;
    private boolean isPaused;
    private PlayerCallback2 bookmarkSyncer;
    GestureDetector.OnGestureListener gestureListener;
    Handler handler;
    Handler bookmarkHandler;
    ReaderActionListener2 bookmarkPopup;

	/**
	 * Starts the download of the current book, using the stored download record if there is one.
	 */
	final void downloadContent(){
        // While paused no stored download record is looked up, and the same flag is sent as
        // IS_PRESET.
        BookRecord bloadRecord;
        if (isPaused) {
            bookFilePath = "2";
            bloadRecord = null;
        } else {
            bloadRecord = findDownloadRecord();
        }
        bookFilePath = "2";
		if ("2".equals(bookFilePath)) {
			ArrayList<Object> preloadList = new ArrayList<>();
            if(bloadRecord != null){
                // The stored record is queued without its downloadData.
                bloadRecord.downloadData = null;
            	preloadList.add(bloadRecord);
            }else{
            	HashMap<String, String> preloadMap = new HashMap<>();
            	preloadMap.put("contentID", contentId);
				preloadMap.put("authorName", "");
				preloadMap.put("catalogId", catalogId2);
				preloadMap.put("contentName", bookName);
				preloadMap.put("bigLogo", bigLogoUrl);
				preloadMap.put("chargeMode", chargeMode);
				preloadMap.put("contentType", "1");
            	preloadList.add(DownloadContentController.createRecord(preloadMap, 1));
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("datas", preloadList);
            bundle.putString("imageUrl", bigLogoUrl);
            bundle.putInt("DownloadType", 1);
            bundle.putBoolean("IS_PRESET", isPaused);
            DownloadContentController.getInstance(this).download(bundle);
		}
		else if ("1".equals(bookFilePath)) {
			HashMap<String, String> downloadMap = new HashMap<>();
			if (bloadRecord != null) {
				downloadMap.put("contentID", bloadRecord.contentId);
				downloadMap.put("authorName", "");
				downloadMap.put("catalogId", bloadRecord.catalogId);
				downloadMap.put("contentName", bloadRecord.contentName);
				downloadMap.put("bigLogo", bloadRecord.bigLogo);
				downloadMap.put("chargeMode", String.valueOf(bloadRecord.chargeMode));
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
			BookRecord currentRecord = findDownloadRecord();
			if (currentRecord != null) {
				currentRecord.downloadData = null;
				downloadList.add(currentRecord);
			} else {
				downloadList.add(DownloadContentController.createRecord(downloadMap, 2));
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("datas", downloadList);
			bundle.putInt("DownloadType", 2);
			bundle.putString("imageUrl", downloadMap.get("bigLogo"));
			bundle.putString("contentType", downloadMap.get("contentType"));
			DownloadContentController.getInstance(appContext).download(bundle);
		}
		else {
			Toast.makeText(appContext, getString(R.string.no_download_chapter), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Creates the TTS panel only once and shows it. Synthesis restarts only when there is no
     * synthesizer, nothing is speaking, or tts_play_state is none of "1", "2" or "3". A running
     * playback is never restarted.
     */
    protected final void updateTtsControls(boolean isSyWriter) {
        if ( this.ttsMoreView == null ) {
            this.ttsMoreView = new TTSMoreView(this);
            this.ttsMoreView.setCallback(bookmarkSyncer);
            this.ttsMoreView.setVoiceChangeListener(bookmarkPopup);
        }
        toolsBar.showContentAnimated(this.ttsMoreView, ToolbarButton.TTSBUTTON, isSyWriter);

		// isPageFull is a Boolean and is unboxed here, so it must not be null.
		if (toolsBar.hasActiveView() || isPageFull) {
			//语音未在播放时重新开始合成
			if (speechSynthesizer == null || !isSpeaking
					|| !speechSynthesizer.getParameter("tts_play_state").equals("2")
						&& !speechSynthesizer.getParameter("tts_play_state").equals("3")
						&& !speechSynthesizer.getParameter("tts_play_state").equals("1")) {
	            this.loadVoiceSettings();
	            this.saveVoiceSettings();
	            restartSpeech(true);
	            if(this.ttsMoreView!=null){
	            	this.ttsMoreView.selectVoice(
	            	this.ttsMoreView.getVoiceByIndex(setausForCode));
	            }
	            ReaderAudioManager.getInstance(appContext).setCoverUrl(bigLogoUrl);
	            ReaderAudioManager.getInstance(instance).prepare();
			}
			// Cleared after the panel is handled, so the next open does not restart speech because
			// of the same state.
			isPageFull = false;
		}
		this.ttsMoreView.refreshState();
	}

	/**
	 * Changes the font size by one step; the button code comes from the toolbar switch table.
	 */
	private void changeFontSize(ToolbarButton button) {
		int newFontSize = 0;
		// getButtonCodes() maps a ToolbarButton ordinal to the int code that the switch cases
		// test.
		switch (getButtonCodes()[button.ordinal()]) {
			case 50:
				startTrackOnEvent("book_dis_fontDec", "");
				// One step is 2 points, with a floor of 12. 13 becomes 12, and 12 stays 12, so
				// nothing is reloaded.
				newFontSize = Math.max(this.fontSize - 2, 12);
				break;
			case 51:
				startTrackOnEvent("book_dis_fontInc", "");
				// Ceiling of 35. 34 becomes 35, and 35 stays 35.
				newFontSize = Math.min(this.fontSize + 2, 35);
				break;
			default:
				break;
		}
		// Repaginates only on a real change. The view gets the new size before reloadPageView lays
		// the pages out again.
		if (newFontSize != this.fontSize) {
			cachedPages.clear();
			this.contentDisplayView.setFontSize(newFontSize);
			this.fontSize = newFontSize;
			reloadPageView();
		}
		// Runs even when the size is unchanged, so the button states always match the limits.
		updateFontButtons();
	}

	private void changeTheme(ToolbarButton button) {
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
		// Applies the theme when it differs from the saved one or a refresh is forced. ReaderTheme
		// is reloaded and its cache flag reset before redrawPage, so the redraw uses the new
		// colours.
		if (this.themeIndex != AppConfig.getTheme() || AppConfig.isThemeRefreshNeeded()) {
			this.contentDisplayView.setTheme(this.themeIndex);
			this.chapterListView.setTheme(this.themeIndex);
			ReaderTheme.load(this);
			ReaderTheme.setCached(false);
			AppConfig.setTheme(this.themeIndex);
			AppConfig.save();
			redrawPage();
		}
	}

	/**
	 * Applies one of the normal, compact or loose layout presets.
	 */
	private void changeLayoutStyle(ToolbarButton button) {
		// The defaults are the normal preset (code 12). Compact uses 1.14 and 0.2, and loose uses
		// 1.54 and 0.6. Every preset also resets both margins to the resource dimensions.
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

	final void reloadPageView() {
		/* Reload page view with new settings */
		if (this.chapterAdapter != null
				&& (this.currentPage == null || !(this.currentPage instanceof CoverPage))) {
			this.currentPage = this.chapterAdapter.createPage();
			this.chapterAdapter.refresh();
			refreshPageView();
			loadPageInfo(true);
		}
	}

	final void redrawPage() {
		/* Reload page view with new settings */
		if (this.chapterAdapter != null) {
			// Pages and the bitmap pool are dropped before drawing, so no bitmap rendered with old
			// settings is reused.
			this.chapterAdapter.invalidatePages();
			if (PageBitmapManager.getInstance() != null) {
				PageBitmapManager.getInstance().clear();
			}

			if ( currentPage != null ) {
				updateDownloadAttribute();
				updateBookmarkState();
				// The current page is first drawn into a pooled bitmap and then shown.
				this.contentDisplayView.showPage(PageBitmapManager.getInstance().getPage(pageFlipListener),
						currentPage, true);
				this.contentDisplayView.showPage(currentPage);
				// Progress is refreshed only while the progress panel is the open toolbar view.
				if ( this.progressView != null && this.toolsBar != null
						&& this.toolsBar.hasActiveView() && this.toolsBar.getCurrentTarget() == ToolbarButton.PROGRESSBUTTON ) {
					this.progressView.updateProgress(currentPage, true, false);
					if (pendingButton != null){
						// Codes 47 to 49 consume the pending button, so currentAction becomes
						// null. Code 77 resets progress but keeps the button as currentAction.
						switch (getButtonCodes()[pendingButton.ordinal()]) {
							//向前、后推1页
							case 47:
							case 48:
							case 49:
								pendingButton = null;
								ReaderProgressView progress = this.progressView;
								ReaderProgressView.reset();
								break;
							case 77:
								progress = this.progressView;
								ReaderProgressView.reset();
								break;
							default:
								break;
						}
					}
					currentAction = pendingButton;
				}

				if ( this.chapterListView != null && this.chapterInfo2 != null ) {
					this.chapterListView.selectChapter(this.chapterInfo2.getChapterId(), this.chapterInfo2.chapterPosition);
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
	 * Clamps to 30..255 before use. A level of 10 gives 30, 300 gives 255, and 128 gives a window
	 * brightness of 128/255 ≈ 0.50.
	 */
	private void applyBrightness(int level) {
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

	private void changeLineSpacing(float lineSpacing) {
		if (lineSpacing != AppConfig.getLineSpacing()) {
			cachedPages.clear();
			this.contentDisplayView.setLineSpacing(lineSpacing);
			AppConfig.setLineSpacing(lineSpacing);
			AppConfig.save();
			reloadPageView();
		}
	}

	private void changeParagraphSpacing(float paragraphSpacing) {
		if (paragraphSpacing != AppConfig.getParagraphSpacing()) {
			cachedPages.clear();
			this.contentDisplayView.setParagraphSpacing(paragraphSpacing);
			AppConfig.setParagraphSpacing(paragraphSpacing);
			AppConfig.save();
			reloadPageView();
		}
	}

	private void changeVerticalMargin(float verticalMargin) {
		if (verticalMargin != AppConfig.getParagraphSpacing()) {
			cachedPages.clear();
			this.contentDisplayView.setVerticalMargin(verticalMargin);
			AppConfig.setVerticalSpace(verticalMargin);
			AppConfig.save();
			reloadPageView();
		}
	}

	private void changeHorizontalMargin(float horizontalMargin) {
		if (horizontalMargin != AppConfig.getParagraphSpacing()) {
			cachedPages.clear();
			this.contentDisplayView.setHorizontalMargin(horizontalMargin);
			AppConfig.setHorizontalSpace(horizontalMargin);
			AppConfig.save();
			reloadPageView();
		}
	}

    private void applyLayoutSpacing(float lineSpacing, float paragraphSpacing,
            float verticalMargin, float horizontalMargin) {
      // Clears the page cache unconditionally and reloads once at the end, instead of once per
      // changed value. Each changed value is still saved on its own.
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
      if (verticalMargin != AppConfig.getParagraphSpacing()) {
          this.contentDisplayView.setVerticalMargin(verticalMargin);
          AppConfig.setVerticalSpace(verticalMargin);
          AppConfig.save();
      }
      if (horizontalMargin != AppConfig.getParagraphSpacing()) {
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
        // Also writes the clamped value back, so fontSize always ends inside 12..35. The button at
        // a reached limit is disabled.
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
	 * Returns null when there is no bitmap manager or the pooled bitmap is null or recycled. A
	 * bitmap holding a different page is redrawn with the current page first.
	 */
	private Bitmap getPageBitmap(PageFlipListener flipKey) {
		Bitmap bitmap = null;
		if (PageBitmapManager.getInstance() != null) {
			PageBitmap pageBitmap = PageBitmapManager.getInstance().getPage(flipKey);
			Bitmap drawn = pageBitmap.getBitmap();
			if (drawn != null && !drawn.isRecycled()) {
				if (pageBitmap.getPage() != this.currentPage && this.contentDisplayView != null) {
					this.contentDisplayView.showPage(pageBitmap, this.currentPage, true);
				}
				// The bookmark overlay is hidden only for authenticated users.
				if (LoginModel.isAuthenticated()) {
					this.bookmarkView.setBookmarkShown(false);
				}
				bitmap = drawn;
			}
		}
		return bitmap;
	}

	final void turnToNextPage() {
		// Leaving the cover releases it and recycles the flip widget's bitmaps.
		if (currentPage != null && currentPage instanceof CoverPage) {
            currentPage.release();
            if (pageFlipWidget != null) {
                pageFlipWidget.recycle();
            }
        }
		// Direction 1 is forward and 2 is backward.
		this.pageDirection = 1;
		/* Test if next page is cached */
		this.pendingPage = this.chapterAdapter.nextPage();
		if ( this.pendingPage != null ) {
            this.currentPage = this.pendingPage;
            refreshPageView();
        } else {
        	//存储上一页数据
        	String key = new StringBuilder(String.valueOf(chapterInfo2.getChapterId())).append("_")
    			.append(chapterInfo2.currentPageIndex).toString();
            if (currentPage != null && currentPage.getPageData() != null) {
            	cachedPages.put(key, currentPage.getPageData());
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
        		reachedEnd = showNextChapter();
        	}
        	else {
        		this.toDisplayChapterId = chapterInfo2.getChapterId();
        		// A page that is already loaded is shown from local data. Otherwise it is fetched,
        		// unless a request for the chapter is already pending. Both paths leave loadState
        		// at EWaitingData so the arriving data gets displayed.
        		this.pageIndex = chapterInfo2.currentPageIndex + 1;
        		this.offsetIndex = chapterInfo2.getPageOffset(this.pageIndex);
        		this.chapterInfo = this.chapterInfo2;
        		if (this.chapterInfo.isPageLoaded(this.pageIndex)) {
        			sinkOnlineData();
        		}
        		else if (!isChapterRequested(this.toDisplayChapterId)) {
        			/** Load page data. */
        			this.loadState = ReaderLoadState.EWaitingData;
        			dismissProgress();
        			fetchChapterDataOnline(this.toDisplayChapterId, this.pageIndex, this.offsetIndex,
        					true);
        		}
        		else {
        			dismissProgress();
        			this.loadState = ReaderLoadState.EWaitingData;
        		}
        		reachedEnd = false;
        	}
        	// atEnd becomes true only when showNextChapter reports it; a turn within a chapter
        	// sets it false.
        	atEnd = reachedEnd;
        }
	}

	final void turnToPreviousPage() {
		boolean reachedStart = false;
		// A backward turn on the cover stops here with a toast and sets atEnd.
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
	            	// Page 0 is the chapter start, so the turn crosses into the previous chapter.
	            	if (this.chapterInfo2.currentPageIndex == 0) {
	            		this.pageIndex = -1;
	            		this.offsetIndex = -1;
	            		reachedStart = showPreviousChapter();
	            	}
	            	else {
	            		this.toDisplayChapterId = chapterInfo2.getChapterId();
	    				this.pageIndex = chapterInfo2.currentPageIndex - 1;
	    				this.offsetIndex = -1;
	            		this.chapterInfo = this.chapterInfo2;
	                	if (this.chapterInfo.isPageLoaded(this.pageIndex)) {
	                		sinkOnlineData();
	                	}
	                	else {
	                		/** Load page data. */
	                		if (!isChapterRequested(this.toDisplayChapterId)) {
	                			dismissProgress();
	                			this.loadState = ReaderLoadState.EWaitingData;
	                			// Unlike a forward turn, the offset is -1 and the last argument is
	                			// false.
	                			fetchChapterDataOnline(this.toDisplayChapterId, this.pageIndex, this.offsetIndex, false);
	                    	}
	                		else {
	                    		dismissProgress();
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

	private boolean handleLongPress(MotionEvent event) {
		return this.currentPage != null && this.currentPage.getLongPressHandler() != null
				&& this.currentPage.getLongPressHandler().onLongPress(event);
	}

	//获取本地章节装载信息
	final void loadLocalChapter() {

		if (this.chapterInfo2 == null) {
			String appErrCode = String.valueOf(AppConstants.moduleCode)
                    + (AppConstants.errorBase + 1);
			String errorLocation = "BookReader.getLocalChapterInfo() entered: mDisplayedPageRsp"
				+ chapterInfo2;
			ErrorReporter.getInstance().report(appContext, new ErrorInfo("Service", appErrCode), errorLocation);
		}
		else {
			dismissProgress();
			// If the target chapter sits in a cache slot, the displayed chapter moves into the
			// other slot, after that slot's old content is released. The cached chapter becomes
			// chapterInfo.
			if (chapterCache != null && chapterCache.getChapterId() != null
					&& chapterCache.getChapterId().equals(this.toDisplayChapterId)) {
				if (chapterCacheAlt != null) {
					chapterCacheAlt.release();
				}
				ChapterInfo2Rsp chapterInfo2Temp = chapterCacheAlt;
				chapterCacheAlt = chapterInfo2;
				chapterInfo = chapterCache;
				chapterCache = chapterInfo2Temp;
				updatePageState();
	        }
	        else if (chapterCacheAlt != null && chapterCacheAlt.getChapterId() != null
	        		&& chapterCacheAlt.getChapterId().equals(this.toDisplayChapterId)) {
	        	if (chapterCache != null) {
	        		chapterCache.release();
	        	}
	        	ChapterInfo2Rsp chapterInfo2Temp = chapterCache;
	        	chapterCache = chapterInfo2;
	    		chapterInfo = chapterCacheAlt;
	    		chapterCacheAlt = chapterInfo2Temp;
	        	updatePageState();
	        }
	        else {
	        	/** Load chapter data without displaying. */
	    		dataRequestChapterIds.add(this.toDisplayChapterId);
	    		this.loadState = ReaderLoadState.EWaitingData;
	    		chapterLoader.loadChapter(this.toDisplayChapterId, 100);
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
        // The free-space threshold is 5 MiB (5,242,880 bytes) on phone storage and 20 MiB
        // (20,971,520 bytes) otherwise. The check is skipped when no handler exists.
        long freeSize = StorageUtils.isPhoneStorage() ? 5 * 1024 * 1024L : 20 * 1024 * 1024L;
        if ((this.handler != null)
                && (StorageUtils.getFreeSpace() < freeSize))
            this.handler.post(new StorageCheckTask(this));
    }

    /** Add bookmark at the current location. */
	private void addSystemBookmark(boolean isDelayed) {
		// Returns silently when bookmarking is off or nothing is displayed. A null summary is
		// stored as empty text.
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
		AddSystemBookmarkPresenter bookMarkPres = new AddSystemBookmarkPresenter(bookmarkHandler);
		// Sent to the server at once only when connected and logged in. Otherwise it is queued
		// only when isDelayed is set. The local save below always happens.
		if (NetworkManager.getInstance().isConnected() && LoginModel.isAuthenticated()) {
			Logger.debug(logTag, "AddSystemBookmarkPresenter.sendRequest()");
			bookMarkPres.sendRequest(bundle);
		} else if (isDelayed){
			Logger.debug(logTag, "AddSystemBookmarkPresenter.sendDelayedRequest()");
			bookMarkPres.sendDelayedRequest(bundle);
		}

		/** Save on the local client */
		BookMarkDbManager.getInstance().addBookmark(contentId, bookName,
				1, chapterId, chapterName,
				authorName, bigLogoUrl, bookmarkOffset, bookMarkText, authorName2);
		// The caller gets a copy of the launching intent, extended with the chapter id, name and
		// offset, under RESULT_OK.
		Intent intent = (Intent)getIntent().clone();
		intent.putExtra("CHAPTER_ID_TAG", chapterId);
		intent.putExtra("CHAPTER_NAME_TAG", chapterName);
		intent.putExtra("CHAPTER_NUM_TAG", bookmarkOffset);
		setResult(RESULT_OK, intent);
	}

	/** Adds the online book at the current location to the bookshelf. */
	private void addToBookShelf(boolean syncPosition) {
		Logger.info("xr", "[BookReader] addToBookShelf 1");
		if (chapterInfo2 != null && currentPage != null) {
			String summary = currentPage.getSummary();
			String bookMarkText = summary == null ? "" : summary.trim();
			int bookmarkOffset = getCurrentOffset();
			String chapterId = chapterInfo2.getChapterId();
			String chapterName = chapterInfo2.getChapterName();
			// Only online books with a chapter id are shelved. The server sync needs a connection
			// and a login, but the local shelf entry is always written.
			if (chapterId != null && readMode2 == BookSourceType.ONLINE) {
				if (NetworkManager.getInstance().isConnected() && LoginModel.isAuthenticated()) {
					new BookShelfSyncer(getApplicationContext()).sync(contentId, bookmarkOffset, chapterId, syncPosition);
				}
				BookMarkDbManager shelfDb = BookMarkDbManager.getInstance();
				Logger.info("xr", "[BookReader] addToBookShelf 2");
				shelfDb.addBook(contentId, bookName, chapterId, chapterName, authorName, bigLogoUrl,
						bookmarkOffset, bookMarkText, authorName2, Integer.valueOf(0), Integer.valueOf(0));
				toolsBar.titleBar.refreshState();
				if (bookShelfIds != null) {
					bookShelfIds.add(contentId);
				}
				onAddedToBookShelf();
			}
		}
	}
}
