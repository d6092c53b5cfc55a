package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ContentSyncRequest;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ReaderMenuBar;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.display.ScreenModeController;
import com.obletec.bplusc.reader.page.CoverPage;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.recentlyread.ContentBookmarkRequest;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.cloud.util.ResourceUtil.RESOURCE_TYPE;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.ui.pageflip.PageAnimation;
import com.neusoft.reader.ui.pageflip.PageFlipCache;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PagePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookReader extends CMActivity implements ReaderListener
{
	/** 书签数量上限*/
	static int mMaxBookmarks = 5;
	public static boolean showBookMark = false;
	ChapterInfo2Rsp chapterInfo2;
	int currentIndex;
	/** 电子书的当前界面*/
	PageContent currentPage;
	PageController chapterAdapter;
    /** 电子书拖动阅读进度的View*/
    ReaderProgressView mReadProgressView;
	private MoreView moreView;
	TTSMoreView ttsMoreView;
	int FLIP_ANIMATION_TYPE;
	int lineSpacing;
	boolean isSpeaking;
	private int pendingOrientation;
	//语速
	int voiceSpeed;
	private String blockId;
	private String chapterTitle;
	DisplayMetrics dm;
	PageFlipWidget flipWidget;
    /** 电子书内容展示的View*/
    ContentDisplayView mContentDisplayView;
	/** 电子书添加书签的View*/
    PullAddBookMarkView mPullAddBookMarkView;
	private ReaderHelper readerHelper;
	// 语音合成对象
	SpeechSynthesizer speechSynthesizer;
	SpeechTextProvider bookmarkManager2;
	int currentNoteIndex;
	ReaderMenuBar mChapterListLayer;
	ChapterListViewBook mChapterListView2;
	boolean isBookmarkBusy;
	private ContentBookmarkRequest bookmarkRequest;
    ArrayList<Map<String, String>> bookMarkList;
    /** 被移除的书签*/
    ArrayList<Map<String, String>> deletedBookMarkList;
    private Map<String, String> mPageCacheMap;
	Context appContext;
    List<Map<String, String>> bookNotes;//用于存放书本下的所有笔记
	private boolean isSwipeLocked;
	ReaderAlertDialog bottomMenuView;
    /** 电子书工具栏*/
	public ReaderToolsBar mToolsBar;
	public ErrorDialog loadingDialog;
	private boolean mIsDirty = false;
	public boolean mAppRunning = false;
	private boolean isWaiting = false;
	/** 电子书根据动画不同的View*/
	BookFlipAnimationLayout flipAnimationLayout = null;
	String contentId = null;
	String bookName = null;
	private String bookLanguage = null;
	LinkedList dataRequestChapterIds = new LinkedList<>();
	private String catalogId2 = null;
	boolean isBusy = false;
	boolean chapterLoaded2 = false;
	String logTag = "BookReader";
	protected String bookFormat;
	boolean isChapterEnd;
	int currentSentence;
	boolean dialogShown;
	Intent pendingIntent;
	boolean bookmarkRequesting;
	boolean isRetryAllowed;
	GestureDetector.OnGestureListener gestureListener;
	Handler bookmarkHandler;
	Handler ttsHandler;
	// 初始化语音合成监听
	InitListener mTtsInitListener;

	/**
	 * 设置翻页动画：0无动画，1仿真，2滑动，3平移
	 */
    private void setPageAnimation(int type) {
		FLIP_ANIMATION_TYPE = type;
		mContentDisplayView.animationType = type;
		switch (type) {
		case 0:
			flipWidget.setAnimation(PageAnimation.ANIM_NONE);
			break;
		case 1:
			flipWidget.setAnimation(PageAnimation.ANIM_SIMULATE);
			break;
		case 2:
			flipWidget.setAnimation(PageAnimation.ANIM_SLIDE);
			break;
		case 3:
			flipWidget.setAnimation(PageAnimation.ANIM_TRANSLAT);
			break;
		// An unknown type leaves the widget's animation unchanged but is still stored in the
		// field, the view and AppConfig.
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
	private boolean applyNightMode(boolean night) {
		mPullAddBookMarkView.setNightMode(night);
		mToolsBar.setBottomBarLocked(night);
		isSwipeLocked = night;
		
		// Night mode fixes the line spacing at 5. Day mode restores the user's lineSpacing.
		if (night)
		{
			mContentDisplayView.setLineSpacing(5);
			mChapterListView2.setLineSpacing(5);
		}
		else
		{
			mContentDisplayView.setLineSpacing(lineSpacing);
			mChapterListView2.setLineSpacing(lineSpacing);
		}
		ThemeUpdater.init(this);
		ThemeUpdater.setNightMode(night);
		mChapterListView2.setNightMode(night);
		if (null != mToolsBar)
		{
			mToolsBar.refreshSkin();
		}
		if (null != moreView)
		{
			moreView.applyTheme();
		}
		if (null != mReadProgressView) 
		{
		    ReaderProgressView.refreshTheme();
		}
		
		if (mContentDisplayView != null) {
			mContentDisplayView.refreshDisplay();
		}
		// This assignment overrides the one above; the final lock state comes from the stored
		// config, not from the argument.
		isSwipeLocked = AppConfig.isNightMode();
		
		if (ttsMoreView != null) {
			boolean isInterrupted = true;
			if (speechSynthesizer != null) {
				// Play states "3" and "4" count as interrupted. With no synthesizer the reader is
				// also treated as interrupted, so the play button shows stopped.
				String str = speechSynthesizer.getParameter("tts_play_state");
				isInterrupted = str.equals("3") || str.equals("4");
			}
			ttsMoreView.setPlayStatus(isSpeaking && !isBusy && !isInterrupted, false);
		}
		return true;
	}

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
		mChapterListLayer.refresh();
	}
    
    /**
     * 记录待处理的Intent
     * 
     * @param pendingIntent 待处理的Intent
     */
	@Override
    public final void setPendingIntent(Intent pendingIntent)
    {
        // Storing an intent also marks a dialog as shown.
        dialogShown = true;
		this.pendingIntent = pendingIntent;
	}

	/**
	 * 刷新菜单栏
	 */
	@Override
	public final void redrawView() {
		mChapterListLayer.refresh();
	}

	/**
	 * 联网且已登录时发送同步请求
	 */
	static void sendContentSyncRequest(BookReader reader) {
		// The sync request is sent only when the network is available and the user is logged in;
		// otherwise the call does nothing.
		if (NetworkManager.getInstance().isNetworkAvailable() && LoginModel.isAuthenticated()) {
			new ContentSyncRequest(reader, new ContentSyncCallback(reader));
		}
	}
	
	/**
	 * 请求当前书的书签，只请求一次
	 */
	final void requestBookmarks() {
		if (NetworkManager.getInstance().isNetworkAvailable()
				&& LoginModel.isAuthenticated()
				&& !bookmarkRequesting) {
			String str = logTag;
			Logger.info(str, "zxc sendGetContentBookMarkRequest()");
			// The flag is set before the request is made. Nothing in this method clears it, so
			// later calls send no further request.
			bookmarkRequesting = true;
			bookmarkRequest = new ContentBookmarkRequest(this, contentId,
					bookmarkHandler);
		}
	}
	
	/** 超出上限的书签移到被移除书签列表中
	 */
	private void trimBookmarks() {
		ArrayList<Map< String, String>> bookmarks = bookMarkList;
		if (null != bookmarks) {
			int bCount = bookmarks.size();
			if (bCount > mMaxBookmarks) {
				// New bookmarks are inserted at index 0, so trimming from the tail drops the
				// oldest first. With 7 bookmarks and a limit of 5, the last two move to
				// deletedBookMarkList.
				while (bCount > mMaxBookmarks) {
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
	static void removeBookmarksOnPage(BookReader reader) {
		if (reader.currentPage != null) {
			int startOffset = reader.getCurrentOffset();
			int endOffset = reader.currentPage.getEndOffset();
			String chapterId = reader.chapterInfo2.getChapterId();
			String contentId = reader.contentId;
			int count = reader.bookMarkList != null ? reader.bookMarkList.size() : 0;
			// After a removal, count drops and i steps back so the element that moved into slot i
			// is checked next. With 3 bookmarks where index 0 matches, the loop checks the new
			// index 0, then index 1, and stops at count 2.
			for (int i = 0; i < count; i++) {
				Map<String, String> map = reader.bookMarkList.get(i);
				// location must hold an integer string, or parseInt throws NumberFormatException.
				// The page covers offsets from startOffset up to but not including endOffset.
				int location = Integer.parseInt(map.get("location"));
				if (map.get("contentId").equals(contentId) && map.get("chapterID").equals(chapterId)
						&& location >= startOffset && location < endOffset) {
					count--;
					reader.bookMarkList.remove(map);
					reader.deletedBookMarkList.add(map);
					i--;
				}
			}
			reader.mPullAddBookMarkView.setBookmarkState(false);
			reader.mPullAddBookMarkView.setPullHintState(false);
			reader.mToolsBar.titleBar.setBookmarkChecked(false);
		}
	}

	/**
	 * 在当前位置添加书签，优先恢复被移除的同位置书签
	 */
	static void addBookmark(BookReader reader) {
		int offset = reader.getCurrentOffset();
		String chapterId = reader.chapterInfo2.getChapterId();
		String contentId = reader.contentId;
		String position = String.valueOf(offset);
		Logger.info(reader.logTag, "zxc addBookMark() position = " + position);
		// At the limit (5), the last entry is moved to the deleted list before the new one goes in
		// at index 0, so the list never grows past mMaxBookmarks here.
		if (reader.bookMarkList.size() >= mMaxBookmarks) {
			reader.deletedBookMarkList.add(reader.bookMarkList.get(reader.bookMarkList.size() - 1));
			reader.bookMarkList.remove(reader.bookMarkList.size() - 1);
		}
		boolean restored = false;
		Iterator<Map<String, String>> iterator = reader.deletedBookMarkList.iterator();
		while (iterator.hasNext()) {
			Map<String, String> map = iterator.next();
			// The loop breaks right after removing from deletedBookMarkList, so the iterator is
			// never advanced over the changed list and no ConcurrentModificationException is
			// raised.
			if (map.get("contentId").equals(contentId) && map.get("chapterID").equals(chapterId)
					&& map.get("location").equals(position)) {
				reader.bookMarkList.add(0, map);
				reader.deletedBookMarkList.remove(map);
				restored = true;
				break;
			}
		}
		if (!restored) {
			Map<String, String> map = new HashMap<>();
			map.put("contentId", contentId);
			map.put("chapterID", chapterId);
			map.put("location", position);
			map.put("chapterName", reader.currentPage.getChapterName());
			reader.bookMarkList.add(0, map);
		}
		reader.mPullAddBookMarkView.setBookmarkState(true);
		reader.mPullAddBookMarkView.setPullHintState(true);
		reader.mToolsBar.titleBar.setBookmarkChecked(true);
		Logger.info(reader.logTag, "addBookMark() chapterID = " + chapterId + ", offset = " + offset);
		reader.startTrackOnEvent("book_pull_addbookM", "");
	}
	
    /** 更新书签状态显示，指示当前页是否有书签
     */
	final void updateBookmarkState() {
    	if (!this.isBookmarkBusy && this.bookMarkList != null && this.chapterInfo2 != null && currentPage != null) {
    		this.mPageCacheMap = null;
			int eIndex = this.currentPage.getStartPosition();
			int sIndex = this.currentPage.getEndPosition();
			String cId = this.chapterInfo2.getChapterId();
			// A cover page never shows a bookmark. Otherwise the first bookmark of this content
			// and chapter whose location falls inside the page's position range sets the checked
			// state.
			if (this.currentPage == null || !(this.currentPage instanceof CoverPage)) {
				Iterator<Map<String, String>> localIterator = this.bookMarkList.iterator();
				for (;;) {
					if (!localIterator.hasNext()) {
						break;
					}
					Map<String, String> localMap = localIterator.next();
					int i = Integer.parseInt(localMap.get("location"));
					if ((localMap.get("contentId").equals(this.contentId))
							&& (localMap.get("chapterID").equals(cId)) 
							&& (i >= eIndex) && (i < sIndex)) {
								mPageCacheMap = localMap;
								break;
					}
				}
			} else {
				this.mPageCacheMap = null;
			}
			if (this.mPageCacheMap != null) {
				this.mPullAddBookMarkView.setBookmarkState(true);
				this.mToolsBar.titleBar.setBookmarkChecked(true);
			} else {
				this.mPullAddBookMarkView.setBookmarkState(false);
				this.mToolsBar.titleBar.setBookmarkChecked(false);
			}
    	}
	}
    
	/**
	 * 准备并显示下一页
	 * @param turnAlong 传给显示的标志，下一页补充了笔记时置为true
	 */
	final void turnToNextPage(boolean turnAlong) {
		if ((this.currentPage != null) && ((this.currentPage == null) || (!(this.currentPage instanceof CoverPage)))) {
			if ((this.chapterAdapter != null) && (PageFlipCache.getInstance() != null) && mContentDisplayView != null) {
				PageContent localPage;
				
				// The adapter's next page is tried first, then getNextPage.
				localPage = this.chapterAdapter.nextPageOf(this.currentPage);
				if (localPage == null) {
					localPage = getNextPage();
				}
					
				if (localPage != null) {
					MebPageEntry entry = localPage.getPageEntry();
					// Notes are added to a page entry only once; when this happens turnAlong is
					// forced to true.
					if(entry != null && !entry.hasFillExtraAnt()) {
						applyNotesToEntry(entry, this.bookNotes);
						turnAlong = true;
					}
				}
				mContentDisplayView.showPage(PageFlipCache.getInstance().getPage(PagePosition.NEXT_PAGE), localPage, turnAlong);
			}
		}
	}
	
	private String getScreenshotPath()
	{
		StringBuilder sb=new StringBuilder();
		sb.append(String.valueOf(StorageUtils.getImagesDir()));
		sb.append(contentId);
		sb.append(".jpg");
		String path=sb.toString();
		// The first path computed is kept in bookLanguage; later calls leave it as it is.
		if(bookLanguage == null){
			bookLanguage = path;
		}
		return path;
	}
	
	private boolean isScreenshotLarge()
	{
		
		boolean result = false;
		
		try{
			String path = getScreenshotPath();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only the size is read and no pixels are allocated. A
			// missing or unreadable file leaves width and height at -1, whose product is 1, so the
			// result is false.
			BitmapFactory.decodeFile(path, options);
			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;
			int imageSize = imageWidth * imageHeight;
			// The threshold is 480 * 360 = 172800 pixels. A 640x480 image (307200) counts as
			// large.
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
		ReaderAudioManager.getInstance(appContext).setBookName(this.bookName != null ? this.bookName : "");
		ReaderAudioManager.getInstance(appContext).setChapterName(getChapterTitle());

		this.isSpeaking = false;
		
		if (this.ttsMoreView != null) {
			this.ttsMoreView.setPlayStatus(isSpeaking, false);
		}
		
		ToolbarButton voice = ttsMoreView.getVoiceByIndex(this.pendingOrientation);
		
		Setting.setLocationEnable(false);
		
		// The old synthesizer is destroyed before a new one is created, so only one engine
		// instance is held.
		if (speechSynthesizer != null) {
			speechSynthesizer.destroy();
		}
	
		// chapterLoaded2 false selects the local engine. The resource path and the voice name must
		// agree: type 11 uses the male file and getVoiceName gives the female name only for 10.
		if (!this.chapterLoaded2) {
			// 本地发音
			initSpeechUtility();
			String voice1 = "";
			if (pendingOrientation == 11) {
				voice1 = "/sdcard/com.mirotra.client/TTS/Male/Resource_xiaofeng.irf";
			} else {
				voice1 = "/sdcard/com.mirotra.client/TTS/Female/Resource_xiaoyan.irf";
			}
			this.speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);	
			speechSynthesizer.setParameter("engine_type", "local");
			speechSynthesizer.setParameter("engine_start", "tts");
			speechSynthesizer.setParameter("tts_res_path", new StringBuffer().append(ResourceUtil.generateResourcePath(this, RESOURCE_TYPE.path, voice1)).append(",").append("voice_name="+getVoiceName()).toString());			
		} else {
			// 联网发音
			this.speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);	
			speechSynthesizer.setParameter("engine_type", "cloud");
		}
		
		// The engine is told not to request audio focus itself.
		speechSynthesizer.setParameter("request_audio_focus", "false");
		if (this.ttsMoreView != null) {
			ttsMoreView.selectVoice(voice);
		}
		
		setSpeed(voiceSpeed);
		
		isSpeaking = true;
		// true restarts from the current page through startSpeaking, which resets the text
		// provider. false calls restartPlayback, which reads on without that reset.
		if (playFromBeginning) {	
			startSpeaking();
		} else {
			restartPlayback();
		}
		resetIdleTimer();
	}

	private void loadVoiceSettings() {
		this.voiceSpeed = AppConfig.getTtsSpeed();
		boolean male = PluginUtils.isMaleVoiceInstalled();
		boolean female = PluginUtils.isFemaleVoiceInstalled();
		boolean isOnline = AppConfig.isOnlineVoice();
		Logger.debug("TTSPlayer", "BookReader.mSynListener.getVoiceAttr(), mVoiceSpeed=" + voiceSpeed);
		// Voice goes online when the user chose online or no local pack is installed, but only if
		// the network is up. Otherwise it falls through to the local rules below.
		if (isOnline || (!male && !female)) {
			NetworkManager netmanager = NetworkManager.getInstance();
			if (netmanager.isAvailable()) {
				this.chapterLoaded2 = true;
				AppConfig.setOnlineVoice(true);
				this.pendingOrientation = AppConfig.getVoiceType();
				// 10、11为本地发音，联网时改用默认联网发音
				if (this.pendingOrientation == 11 || this.pendingOrientation == 10) {			
					this.pendingOrientation = 1;
				}
			} else {
				isOnline = false;
			}
		}
		if (!isOnline) {
			this.chapterLoaded2 = false;
			// The stored type 11 keeps the male pack if it is installed, else the female one. With
			// no pack at all, chapterLoaded2 is set to true and type 1 is used.
			if (AppConfig.getVoiceType() == 11) {
				if (male) {
					this.pendingOrientation = 11;
				} else if (female) {
					this.pendingOrientation = 10;
				} else {
					this.chapterLoaded2 = true;
					this.pendingOrientation = 1;
				}
			} else if (female) {
				this.pendingOrientation = 10;
			} else if (male) {
				this.pendingOrientation = 11;
			} else {
				this.pendingOrientation = 1;
				this.chapterLoaded2 = true;
			}
		}
	}
	
	final void saveVoiceSettings() {
		AppConfig.setOnlineVoice(this.chapterLoaded2);
		AppConfig.setTtsSpeed(this.voiceSpeed);
		AppConfig.setVoiceType(this.pendingOrientation);
		AppConfig.save();
	}
	
	/**
	 * 切换到联网和未联网发音
	 * 
	 * @param isOnline 是否联网
	 */
	final void switchVoiceSource(boolean isOnline) {
		// Acts only when the requested source differs from the current one, or when nothing is
		// playing.
		if ((isOnline != this.chapterLoaded2) || (!this.isSpeaking)) {
			if ((isOnline) && (NetworkManager.getInstance().isNetworkAvailable())) {
				this.chapterLoaded2 = isOnline;
				restartSpeech(false);
			} else {
				if (isOnline) {
					// With no connection at all this returns before touching any voice state. A
					// connection that the manager does not report as available falls back to a
					// local voice instead.
					if (!PluginUtils.isNetworkConnected()) {
						Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(this,
							R.string.tts_online_voice_disconnect_toast,
							Toast.LENGTH_LONG).show();
				}
				boolean male = PluginUtils.isMaleVoiceInstalled();
                boolean female = PluginUtils.isFemaleVoiceInstalled();
                
				if ((!male) && (!female)) {
					openTtsManagement(true);
				} else {
					this.chapterLoaded2 = false;
					
					// From here at least one pack is installed. 11 is kept only if the male pack
					// exists; otherwise 10 is used, which is also the result whenever the male
					// pack is missing.
					if ((this.pendingOrientation != 11) || (!male)) {
						if ((this.pendingOrientation == 10) && (female)) {
							this.pendingOrientation = 10;
						} else if (!male) {
							this.pendingOrientation = 10;
						} else {
							this.pendingOrientation = 11;
						}
					} else {
						this.pendingOrientation = 11;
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
	private void selectVoice(ToolbarButton localToolbarButton) {
		int n;
		boolean isOnline = (localToolbarButton != ToolbarButton.LOC_VOICE_FEMALE)
				&& (localToolbarButton != ToolbarButton.LOC_VOICE_MALE);		
		// Maps the button to a voice type: 31 gives 10 and 32 gives 11 (local), the rest give
		// cloud types 0 to 9. Case 33 logs its event and then falls through to default, so it gets
		// 1.
		switch ((getButtonCodes())[localToolbarButton.ordinal()]) {
        case 31:
        	n = 10;
        	break;
        case 32:
        	n = 11;
        	break;
        case 33: // 女声
        	startTrackOnEvent("book_readA_femaVoice","");
        default:
        	n = 1;
        	break;
        case 34: // 男声
        	startTrackOnEvent("book_readA_maleVoece","");
        	n = 0;
		    break;
        case 35:
        	n = 2;
            break;
        case 36:
        	n = 3;
            break;
        case 37:
        	n = 4;
            break;
        case 38:
        	n = 5;
            break;
        case 39:
        	n = 6;
            break;
        case 40:
        	n = 7;
            break;
        case 41:
        	n = 8;	
            break;
        case 42:
        	n = 9;
            break;
		}
		if (isOnline) {
			if(n!=this.pendingOrientation){
				this.chapterLoaded2 = true;
				if (NetworkManager.getInstance().isNetworkAvailable()) {
					this.pendingOrientation = n;
					saveVoiceSettings();
					restartSpeech(false);
				} else {
					if (PluginUtils.isNetworkConnected()) {
						Toast.makeText(this,R.string.tts_online_voice_disconnect_toast,Toast.LENGTH_LONG).show();
						switchVoiceSource(false);
					} else {
						Toast.makeText(this,R.string.network_error_hint,Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			boolean male = PluginUtils.isMaleVoiceInstalled();  //未联网使用
			boolean female = PluginUtils.isFemaleVoiceInstalled();

			// Runs when the voice differs from the current one, or when the chosen voice is not an
			// installed local voice (11 with the male pack, 10 with the female pack); reselecting
			// an installed local voice does nothing.
			if ((n != this.pendingOrientation) || ((n != 11) || (!male)) && ((n != 10) || (!female))) {
				if ((!male) && (!female)) {
					openTtsManagement(true);
				} else {
					this.chapterLoaded2 = false;
					
					if (n == 11) {  //男声
						if (male) {
							this.pendingOrientation = 11;
						} else {
							openTtsManagement(true);
							return;
						}
					} else if(n == 10){ //女声
						if (female) {
							this.pendingOrientation = 10;
						} else {
							openTtsManagement(true);
							return;
						}
					} 
					else if (female) {  //女声优先
						this.pendingOrientation = 10;
					} else {
						this.pendingOrientation = 11;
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
		if (showToast)
			Toast.makeText(this.appContext,
					R.string.tts_local_res_not_found,
					Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, TTSManagement.class));
	}

	private String getVoiceName() {
		String voice = "vixy";
		if (this.chapterLoaded2) {
			// Cloud types outside 0 to 9 keep the default "vixy".
			switch (pendingOrientation) {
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
			// Local mode knows only two names: 10 gives the female name and every other type gives
			// the male one.
			if (pendingOrientation == 10) {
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
		if (speechSynthesizer != null) {
			Logger.info("zc_1", "7859...stopSpeaking()");
			this.speechSynthesizer.stopSpeaking();
			mContentDisplayView.clearSpeechHighlight();
			this.isSpeaking = false;
         
			if (this.ttsMoreView != null) {
				this.ttsMoreView.setPlayStatus(false, false);
			}
			ReaderAudioManager.getInstance(this.appContext).stop();
		} 
		
		if (this.bookmarkManager2 != null) {
			this.bookmarkManager2.reset();
		} 
		// Stopping, unlike pausing, also clears the speech highlight and resets the text provider.
		// Both set currentSentence to -1.
		this.isRetryAllowed = false;
		this.currentSentence = -1;
	}
	
	/**
	 * 暂停朗读
	 */
	public final void pauseSpeaking2() {
		if ((this.isSpeaking) && (speechSynthesizer != null)) {
			speechSynthesizer.pauseSpeaking();
			ReaderAudioManager.getInstance(this.appContext).stop();
			if (this.ttsMoreView != null) {
				this.ttsMoreView.setPlayStatus(false, false);
			}
		} 
		
		this.isRetryAllowed = false;
		this.currentSentence = -1;
	}
	
	final void restartPlayback() {
		if((bottomMenuView != null) && (bottomMenuView.isShowing())){
		    bottomMenuView.dismiss();
		}
		
		if ((this.isSpeaking) && (speechSynthesizer != null)) {
			if(loadingDialog != null) {
				loadingDialog.hide();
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
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("errorCode", errorCode);
		message.setData(bundle);
		message.what = 1;
		// The message is built but only sent while reading; otherwise the error is dropped. The
		// delay is 2000 ms and what is 1.
		if (reader.isSpeaking) {
			reader.ttsHandler.sendMessageDelayed(message, 2000L);
		}
	}
	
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
		if ((this.currentPage != null) && (bookmarkManager2 != null) 
				&& (this.speechSynthesizer != null)
				&& (this.mContentDisplayView != null)) {
			this.isChapterEnd = false;
			this.isRetryAllowed = false;
			mContentDisplayView.clearSpeechHighlight();
			
			// A busy synthesizer is stopped first, so the new page text does not overlap the old
			// one.
			if (this.isBusy) {
				Logger.info("zc_1", "8152...pauseSpeaking()");
				speechSynthesizer.stopSpeaking();
			}
			
			// The provider is reset and pointed at the current page before the text is read.
			// appendNextBlock then sets "next_text" before playback starts, so the following block
			// is already queued.
			bookmarkManager2.reset();
			bookmarkManager2.setPage(currentPage);
			isSpeaking = true;
			String s = getPageText(false);
			appendNextBlock();
			playText(s);
		}
	}
	
	public final synchronized void resumeSpeakingIfPaused() {
		String state = this.speechSynthesizer.getParameter("tts_play_state");
		// Replays even when isSpeaking is false, as long as the engine reports state "2" or "0" or
		// the reader is busy.
		if ((this.isSpeaking) || (state.equals("2")) || (state.equals("0")) || (this.isBusy)) {
			speechSynthesizer.pauseSpeaking();
			
			String s = getPageText(true);
			appendNextBlock();
			playText(s);
		} 
	}
	
	public final synchronized void appendNextBlock() {
		if ((chapterAdapter != null) && (speechSynthesizer != null) && (this.bookmarkManager2 != null)) {
			boolean iscloud = this.chapterLoaded2;
			SpeechTextProvider bookmarkManager2 = this.bookmarkManager2;
			PageContent page = this.currentPage;
			String appendContent = bookmarkManager2.nextBlock();
			Logger.debug("TTSPlayer", "appendNextBlockContent() appendContent = "+appendContent);
			speechSynthesizer.setParameter("next_text", appendContent);
			speechSynthesizer.setParameter("book_title",  getResources().getString(R.string.tts_novel_type));
			speechSynthesizer.setParameter("book_title", this.bookName);
		}
	}
	
	final boolean isFlipLayoutHidden() {
		// getVisibility() returns 0 only for View.VISIBLE, so both GONE and INVISIBLE count as
		// hidden, as does a missing layout.
		if(null == this.flipAnimationLayout || this.flipAnimationLayout.getVisibility() != 0) {
			return true;
		}
		return false;
	}
}
