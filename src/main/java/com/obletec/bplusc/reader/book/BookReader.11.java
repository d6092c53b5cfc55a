package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookdata.ChapterLoader;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.plugin.PluginManager;
import com.obletec.bplusc.presenter.UrlPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.PlayKeyCallback;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ReaderPopup;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteHolder;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.recentlyread.RecentReadHelper;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.speech.SpeechController;
import com.mirotra.client.R;
import com.iflytek.cloud.SpeechUtility;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.e;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BookReader extends CMActivity implements ReaderListener {

	public static BookReader instance = null;
	public static boolean globalFlag = false;
	ChapterInfo2Rsp chapterInfo2;
	ChapterInfo2Rsp fallbackChapter;
	PageContent currentPage;
	PageController chapterAdapter;
	int screenWidth;
	int screenHeight;
	ReaderProgressView progressView;
	TTSMoreView ttsMoreView;
	boolean isSpeaking;
	DisplayMetrics displayMetrics;
	PageFlipWidget pageFlipWidget;
	ContentDisplayView contentDisplayView;
	PullAddBookMarkView bookmarkView;
	Rect contentRect;
	private ReaderHelper readerHelper;
	String selectedText;
	private BookRecord bookDbForm;
	ReaderAlertDialog exitDialog;
	ReaderPopup readerPopup;
	ChapterListViewBook chapterListView;
	private boolean isPaused;
	boolean readerStopped;
	private RecentReadHelper bookmarkRequest;
	private ArrayList bookmarkList;
	ArrayList bookmarkItems;
	Context appContext;
	boolean progressDirty;
	private BookNoteHolder bookNoteDialog;
	List bookNotes;
	BookNote currentNote;
	boolean bookmarkPending;
	long timedStopMillis;
	ToolbarButton selectedTimer;
	boolean busyFlag;
	public ReaderToolsBar toolsBar;
	BookSourceType readMode2;
	private boolean comeFromOffline = false;
	public boolean autoFlip = false;
	private boolean finishedFlag = false;
	boolean isLandscape = false;
	String contentId = null;
	String contentId2 = null;
	private ChapterInfo2Rsp headChapter = null;
	private LinkedList annotationQueue = new LinkedList<>();
	Hashtable cachedPages = new Hashtable<>();
	ChapterLoader chapterLoader = null;
	private final float pageRatio;
	int currentChapterNum;
	protected String bookFormat;
	ToolbarButton pendingButton;
	ToolbarButton activeButton;
	boolean isLoadingChapter;
	Handler uiHandler;
	boolean bookmarkRequesting;
	com.neusoft.reader.ui.pageflip.g pageSlot;
	boolean notesModified;
	List loadedUrls;
	ProgressListener progressListener;
	GestureDetector.OnGestureListener gestureListener;
	Handler idleHandler;
	PlayKeyCallback pageNavigator;
	boolean isRelayouting;
	Handler mainHandler;

	/**
	 * Returns the page after the current one: the next page of this chapter, or else the first
	 * page of the loaded following chapter. Returns null when neither is available or the adapter
	 * or chapter is missing.
	 */
	final PageContent getNextPage() {
		PageContent pageContent = null;

		if (chapterAdapter != null && chapterInfo2 != null) {
			int n = chapterInfo2.pageIndex + 1;
			if (chapterInfo2.hasPage(n)) {
				ChapterInfo2Rsp_PageInfo pageInfo = chapterInfo2.getPage(n);
				if (pageInfo != null) {
					String string = pageInfo.getContent();
					// A page is parsed only once. The parsed document is kept on the page info and
					// in the adapter cache, so later calls skip straight to createPage.
					if (pageInfo.getDocument() == null && null != string) {
						// Each matched character becomes a single space, so the text keeps its
						// length and the start offset passed in still lines up with it.
						HtmlDocumentRsp html = HtmlViewer.getIntance()
								.parseHtmlDocument(
										string.replaceAll(
												"[\\ue618\\ue011\\ue10b]", " "), HtmlParseType.PARSE_MEB_BOOK,
										true, pageInfo.getStartOffset());
						String string2 = chapterInfo2.getChapterId();
						chapterAdapter.cacheDocument(
								string2,
								pageInfo.getPageId(),
								html,
								readMode2 == BookSourceType.ONLINE ? true : false,
								chapterLoader);
						pageInfo.setDocument(html);
					}
					pageContent = chapterAdapter.createPage(chapterInfo2, n);
				}
			} else if (fallbackChapter != null || headChapter != null) {
				ChapterInfo2Rsp chapterInfo2Rsp = fallbackChapter;
				String string3 = chapterInfo2.getNextChapterId();
				if (chapterInfo2Rsp == null) {
					chapterInfo2Rsp = headChapter;
				}
				
				// The preloaded chapter is used only when its id matches the current chapter's
				// next id, compared case-insensitively. fallbackChapter takes priority over
				// headChapter.
				if (string3 != null
						&& string3.equalsIgnoreCase(chapterInfo2Rsp.getChapterId())) {
					ChapterInfo2Rsp_PageInfo pageInfo = chapterInfo2Rsp
							.getPage(0);
					if (pageInfo != null) {
						String string4 = pageInfo.getContent();
						if (pageInfo.getDocument() == null && null != string4) {
							// The first page of the next chapter is parsed from offset 0, unlike
							// pages inside the current chapter, which use their own start offset.
							HtmlDocumentRsp html = HtmlViewer.getIntance()
									.parseHtmlDocument(
											string4.replaceAll(
													"[\\ue618\\ue011\\ue10b]", " "),
											HtmlParseType.PARSE_MEB_BOOK, true, 0);
							String string5 = chapterInfo2Rsp.getChapterId();
							chapterAdapter.cacheDocument(
									string5,
									pageInfo.getPageId(),
									html,
									readMode2 == BookSourceType.ONLINE ? true : false,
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
	
	/**
	 * Rereads the record from the database and returns it only when its file path contains "pre_".
	 * Returns null when no record was held.
	 */
	private BookRecord getPreloadRecord() {
		if (bookDbForm != null) {
			bookDbForm = DownloadDb.getInstance().findByContentId(contentId);
			String string = bookDbForm.filePath;
			if ((null != string) && string.contains("pre_")) {
				return bookDbForm;
			}
		}
		return null;
	}
	
	/**
	 * The TTS controls are set up only when there is no ttsMoreView and nothing is speaking. Codes
	 * other than "0401" and "0402" leave the voice unchanged.
	 */
	public final void setVoiceByCode(String str) {
		if ((this.ttsMoreView == null) && (!this.isSpeaking)) {
			updateTtsControls(false);
		}
		switchVoiceSource(false);
		if ("0401".equals(str)) {
			selectVoice(ToolbarButton.LOC_VOICE_MALE);
		} else if ("0402".equals(str)) {
			selectVoice(ToolbarButton.LOC_VOICE_FEMALE);
		}
	}
	
	/**
	 * The dialog is built once and reused. Its checkbox row is hidden and touching outside does
	 * not cancel it. A second call while it is showing does nothing.
	 */
	final void showFirstPageDialog() {
		int color;
		TextView titleText;
		TextView dialogText;
		if (exitDialog == null) {
			Resources resources = instance.getResources();
			String string = resources.getString(R.string.readlocal_first_chapter);
			View contentView = LayoutInflater.from(appContext).inflate(R.layout.bookstore_dialog, null);
			titleText = (TextView) contentView.findViewById(R.id.TitleText);
			color = ThemeColors.getColor(R.color.blue);
			titleText.setTextColor(color);
			titleText.setText(appContext.getResources().getString(R.string.book_reader_fist_page_title));
			dialogText = (TextView) contentView.findViewById(R.id.DialogText);
			int color2 = ThemeColors.getColor(R.color.black);
			dialogText.setTextColor(color2);
            RelativeLayout checkBoxLayout = (RelativeLayout) contentView.findViewById(R.id
                    .DialogLinearLayout_checkbox);
            TextView checkBoxText = (TextView) contentView.findViewById(R.id.DialogText_checkbox);
            int color4 = ThemeColors.getColor(R.color.black);
            checkBoxText.setTextColor(color4);
			dialogText.setText(string);
			checkBoxLayout.setVisibility(View.GONE);
			exitDialog = new ReaderAlertDialog(appContext, 2);
			exitDialog.setView(contentView);
			exitDialog.setCanceledOnTouchOutside(false);
			
			exitDialog.setPositiveButton(R.string.readlocal_confirm, new FirstChapterConfirmListener(this))
					.setNegativeButton(R.string.readlocal_cancel, new FirstChapterCancelListener(this));
			
			exitDialog.setOnCancelListener(new FirstChapterDialogCancelListener(this));
		}
		
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}
	
	// Reopens the book at its first chapter.
	static void openFirstChapter(BookReader reader) {
		if (reader.chapterLoader != null) {
			Intent intent = reader.getIntent();
			intent.putExtra("CHAPTER_ID_TAG", reader.chapterLoader.getFirstChapterId());
			// Reuses the activity's own intent through onNewIntent with chapter number 0 instead
			// of starting a new activity.
			intent.putExtra("CHAPTER_NUM_TAG", 0);
			reader.onNewIntent(intent);
		}
	}
	
	/**
	 * Reports ready when no chapter list view exists.
	 */
	public final boolean isChapterListReady() {
		return chapterListView == null ? true : ChapterListViewBook.dataReady;
	}
	
	public final boolean isPopupShowing() {
		return readerPopup != null && !readerPopup.isDismissed();
	}
	
	/**
	 * Does nothing once the reader is stopped or has no UI handler. The progress view is created
	 * once and kept.
	 */
	static void showProgressPanel(BookReader reader, ToolbarButton action) {
		if (!reader.readerStopped && reader.uiHandler != null) {
			if (reader.progressView == null) {
				reader.progressView = new ReaderProgressView(reader.appContext);
				int widthPixels = reader.displayMetrics.widthPixels;
				float density = reader.displayMetrics.density;
				ReaderProgressView.init();
				reader.progressView.setProgressListener(reader.progressListener);
			}
			reader.progressDirty = false;
			// Progress is reset only when the panel is hidden or shows another action. Reopening
			// the same action keeps its state.
			if (!reader.toolsBar.isPanelVisible() || reader.toolsBar.getPanelAction() != action) {
				reader.progressView.updateProgress(reader.currentPage, true, false);
				reader.activeButton = null;
				reader.pendingButton = null;
				ReaderProgressView.reset();
			}
			reader.toolsBar.showPanel(reader.progressView, action, false);
		}
	}
	
	final boolean initSpeechUtility() {
		SpeechUtility.createUtility(this, new StringBuffer().append("appid=APP_ID_PLACEHOLDER")
				.append(new StringBuilder(",besturl_search=0,server_url=")
				.append("http://speech.example/msp.do").toString()).toString());
		return true;
	}
	
	public final boolean isRecentReadReady() {
		// Ready only when the request helper exists and a request has been flagged.
		return bookmarkRequest != null && bookmarkRequesting;
	}
	
	/**
	 * The previous holder is released before a new one is created, so only one holder exists at a
	 * time.
	 */
	public final void reloadBookNotes() {
		if(null != this.bookNoteDialog)
        {
            this.bookNoteDialog.release();
            this.bookNoteDialog = null;
        }
		this.bookmarkPending = true;
		this.notesModified = false;
		this.bookNoteDialog = new BookNoteHolder(this, this.contentId,
				new BookNoteLoadListener(this));
	}
	
	private static void attachNotesToPage(PageContent page, List list) {
		if ((page != null) && (page.getPageEntry() != null)) {
			applyNotesToEntry(page.getPageEntry(), list);
		}
	}
	
	/**
	 * Existing extra annotations are always cleared. The entry is then marked filled even when the
	 * list is null, so it will show no notes.
	 */
	private static void applyNotesToEntry(MebPageEntry entry, List list) {
		entry.clearExtraAnnotations();
		if (list != null) {
			String chapterId = entry.getChapterId();
			
			// The page range is compared in transformed offsets. Each note's own offsets are
			// transformed back with false before the annotation is built.
			int pageSt = entry.transformOffset(entry.getOffset(), true);
			int pageEd = entry.transformOffset(pageSt + entry.getContentLength(), true);
			Iterator localIterator = list.iterator();
			
			while (true) {
				if (!localIterator.hasNext()) {
					break;
				}
				BookNote localN = (BookNote) localIterator.next();
				
				// Notes without a chapter id never match any page.
				if (localN.getChapterId() == null 
						|| !localN.getChapterId().equalsIgnoreCase(chapterId))
					continue;
				int nodeSt = localN.getStartOffset();
				int nodeEd = localN.getEndOffset();
				
				// Half-open overlap test. Page 100-200 and note 200-250 do not overlap, so that
				// note is not attached.
				if (pageSt < nodeEd && pageEd > nodeSt) {
					int annotationStart = entry.transformOffset(nodeSt, false);
					int annotationEnd = entry.transformOffset(nodeEd, false);
					BookNoteAnnotation annotation = 
							new BookNoteAnnotation(localN.getNoteId(), annotationStart, annotationEnd,
									localN.getQuote(), localN.getNoteText());
					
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
						int noteStart = note.getStartOffset();
						if (start < note.getEndOffset() && end > noteStart) {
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
				// Note texts are appended in list order with no separator. Deleted notes are
				// skipped here but remain in the overlapping list passed to the new note.
				for (BookNote item : (List<BookNote>) overlapping) {
					if (!item.isDeleted()) {
						int itemStart = item.getStartOffset();
						int itemEnd = item.getEndOffset();
						if (itemStart < start) {
							firstNote = item;
							start = itemStart;
						}
						if (itemEnd > end) {
							lastNote = item;
						} else {
							itemEnd = end;
						}
						String itemText = item.getNoteText();
						if (itemText != null) {
							builder.append(itemText);
						}
						end = itemEnd;
					}
				}
				noteText = builder.toString();
				// When both outer notes reach past the selection and overlap each other, the plain
				// selection is used as the quote.
				if (firstNote != null && lastNote != null) {
					if (firstNote == lastNote) {
						quote = firstNote.getQuote();
					} else if (firstNote.getEndOffset() < lastNote.getStartOffset()) {
						quote = new StringBuilder(String.valueOf(firstNote.getQuote()))
								.append(reader.contentDisplayView.getTextBetween(firstNote.getEndOffset(),
										lastNote.getStartOffset()))
								.append(lastNote.getQuote()).toString();
					} else {
						quote = selection;
					}
				} else if (firstNote != null && lastNote == null) {
					quote = new StringBuilder(String.valueOf(firstNote.getQuote()))
							.append(reader.contentDisplayView.getTextBetween(firstNote.getEndOffset(), end))
							.toString();
				} else if (firstNote == null && lastNote != null) {
					quote = new StringBuilder(String.valueOf(
							reader.contentDisplayView.getTextBetween(start, lastNote.getStartOffset())))
							.append(lastNote.getQuote()).toString();
				} else {
					quote = reader.selectedText;
				}
			} else {
				quote = selection;
			}
		} else {
			quote = selection;
		}
		// Text longer than 256 characters is cut to its first 255. Text of exactly 256 characters
		// is kept whole.
		String shortQuote = quote != null && quote.length() > 256 ? quote.substring(0, 255) : quote;
		String shortNoteText = noteText != null && noteText.length() > 256 ? noteText.substring(0, 255) : noteText;
		return new BookNote(reader.contentId, chapterId, start, end, shortQuote, shortNoteText, overlapping);
	}
	
	/**
	 * Unlike deleteNote, this marks the notes as modified.
	 */
	public final void removeNote(BookNote n) {
		if (this.bookNotes != null && n != null && this.bookNotes.contains(n)) {
			this.bookNotes.remove(n);
			refreshNotes();
			this.notesModified = true;
			if (this.chapterListView != null) {
				this.chapterListView.refreshList("0");
			}
		}
	}
	
	/**
	 * Requires an exact match of chapter, case-insensitive, and of both offsets. A null chapterId
	 * never matches.
	 */
	public final String getNoteIdAt(String chapterId, int offsetSt, int offsetEd){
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
				|| (offsetSt != localN.getStartOffset()) || (offsetEd != localN.getEndOffset()));
		return localN.getNoteId();
	}
	
	public final void addNote(BookNote bookNote) {
		if (bookNote == null) {
			return;
		}
		
		if (this.bookNotes == null){
			this.bookNotes = new ArrayList();
		}
		
		// Duplicates by equals are ignored. New notes go to the front of the list.
		if (!this.bookNotes.contains(bookNote)) {
			this.bookNotes.add(0, bookNote);
			refreshNotes();
			this.notesModified = true;
			if (this.chapterListView != null) {
				this.chapterListView.refreshList("0");
			}
		}
	}
	
	/**
	 * Matches note ids case-insensitively. An updated note moves to the front. Nothing happens
	 * when no id matches.
	 */
	public final void updateNote(String nodeId, String title, String note){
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
		
		curNote.setQuote(title);
		curNote.setNoteText(note);
		this.bookNotes.remove(curNote);
		this.bookNotes.add(0, curNote);
		refreshNotes();
		if (this.chapterListView != null) {
			this.chapterListView.refreshList("0");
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
				this.chapterListView.refreshList("0");
			}
		}
	}
	
	/**
	 * The adapter's page cache is dropped so rebuilt pages pick up the current notes. Notes are
	 * then reattached to the current page. When e.a() returns null, only the final refresh runs.
	 */
	final void refreshNotes(){
		if(this.chapterAdapter != null) {
			this.chapterAdapter.clearPages();
		}
		
		PageContent pageContent = this.currentPage;
		List localList = this.bookNotes;
		attachNotesToPage(pageContent, localList);
		if (e.a() != null){
			if ((this.pageFlipWidget != null) && (!this.pageFlipWidget.f())){
				ContentDisplayView contentDisplayView = this.contentDisplayView;
				com.neusoft.reader.ui.pageflip.g slot = this.pageSlot;
				e a = e.a();
				contentDisplayView.setPageView(a.a(slot));
				PageContent pageContent2 = (PageContent) e.a()
						.a(com.neusoft.reader.ui.pageflip.g.CUR_PAGE).a();
				attachNotesToPage(pageContent2, this.bookNotes);
				
				ContentDisplayView contentDisplayView2 = this.contentDisplayView;
				PageContent pageContent3 = pageContent2;
				com.neusoft.reader.ui.pageflip.g nextAnimationMode = com.neusoft.reader.ui.pageflip.g.CUR_PAGE;
				e a2 = e.a();
				contentDisplayView2.showPage(a2.a(nextAnimationMode), pageContent3, true);
			} else {
				ContentDisplayView contentDisplayView = this.contentDisplayView;
				e a = e.a();
				com.neusoft.reader.ui.pageflip.g nextAnimationMode = com.neusoft.reader.ui.pageflip.g.CUR_PAGE;
				contentDisplayView.setPageView(a.a(nextAnimationMode));
				turnToNextPage(true);
			}
		}
		
		ContentDisplayView contentDisplayView = this.contentDisplayView;
		contentDisplayView.refresh();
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
		// The relayout runs immediately only while a chapter is loading and pageFlipWidget.f()
		// holds. Otherwise isRelayouting stays true.
		if (sizeChanged) {
			reader.isRelayouting = true;
			if (reader.isLoadingChapter && reader.pageFlipWidget != null && reader.pageFlipWidget.f()) {
				reader.relayoutPages();
			}
		}
	}
	
	/**
	 * The flag is cleared first, then sizes and view bounds are updated. initPageRects runs before
	 * contentDisplayView.relayout.
	 */
	final void relayoutPages() {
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
		if (isLoadingChapter) {
			// Cached pages are dropped before reloadPageView, so pages laid out for the old size
			// are not reused.
			if (cachedPages != null) {
				cachedPages.clear();
			}
			reloadPageView();
		}
	}
	
	static void clearBusyFlag(BookReader reader) {
		reader.busyFlag = false;
	}
	
	/**
	 * Each url is requested at most once for the life of this list. A repeated url returns false
	 * and sends nothing, even if its earlier request did not succeed.
	 */
	public final boolean loadUrlOnce(String url){
		if (this.loadedUrls == null) {
			this.loadedUrls = new ArrayList();
		}
		
		boolean bStartDownload;
		if (!this.loadedUrls.contains(url)) {
			this.loadedUrls.add(url);
			UrlPresenter eInfo = new UrlPresenter(this.mainHandler, url);
			Bundle localBundle = new Bundle();
			localBundle.putString("url", url);
			eInfo.sendRequest(localBundle);
			bStartDownload = true;
		} else {
			bStartDownload = false;
		}
		
		return bStartDownload;
	}
	
	static void startReadAloudForced(BookReader reader) {
		reader.startReadAloud(true);
	}
	
	/**
	 * If speech is playing, it is stopped and reset first. When the TTS plugin is missing, a
	 * dialog is shown and the method returns without updating the TTS controls. The install check
	 * is reached only while speech was playing.
	 */
	final void startReadAloud(boolean forceReload) {
		startTrackOnEvent("book_click_readAlou", "");
		
		ReaderAudioManager.getInstance(this.appContext).setCallback(this.pageNavigator);
		
		if (SpeechController.isPlaying()) {
			SpeechController.stop();
			SpeechController.reset();
			
			if (!PluginManager.isTtsInstalled()) {
				toolsBar.hidePanel();
				TtsFirstReadView aView = new TtsFirstReadView(this);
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
	
	public static BookReader getActiveInstance() {
		return instance;
	}
	
	public final boolean isReaderStopped() {
		return readerStopped;
	}

	/**
	 * Removing the pending message first keeps only one queued, so every call restarts the full
	 * 15-second countdown.
	 */
	public final void resetIdleTimer() {
		if (this.idleHandler != null) {
			// message 3 fires after 15 seconds without activity
			this.idleHandler.removeMessages(3);
			this.idleHandler.sendEmptyMessageDelayed(3, 15000L);
		}
	}
	
	// Selecting the active timer again cancels it; otherwise the stop delay is taken from the chosen option.
	static void selectTimer(BookReader reader, ToolbarButton timer) {
		if (reader.selectedTimer != null && reader.selectedTimer == timer) {
			reader.cancelTimedStop();
		} else {
			// Delays: 600000 ms is 10 minutes, 1800000 is 30 minutes, 3600000 is 1 hour and
			// 7200000 is 2 hours. Any other option keeps the previous timedStopMillis but is still
			// marked selected.
			switch (getActionSwitchTable()[timer.ordinal()]) {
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
				reader.ttsMoreView.setTimerSelection(timer);
			}
			reader.selectedTimer = timer;
		}
	}
	
	/**
	 * Only the selection is cleared. timedStopMillis keeps its last value.
	 */
	final void cancelTimedStop(){
		if (this.ttsMoreView != null) {
            this.ttsMoreView.clearTimerSelection();
        }
		this.selectedTimer = null;
	}
}
