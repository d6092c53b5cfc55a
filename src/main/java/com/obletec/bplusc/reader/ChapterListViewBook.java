/*
 * Shows a book's table of contents as a panel over the reader, with a chapter list, a bookmark
 * list and a note list sharing one content area under a book-name header and a page bar. The
 * constructor registers a broadcast receiver and reads the theme. loadIntentData then reads the
 * book details from an intent, marks the view ready and calls loadChapters, which reuses a
 * matching ChapterLoader or starts a local or online one. Results reach handleResult by type code
 * from loadChapters, onConfirm, refreshBookmarks, refreshNotes and outside callers, and fill the
 * matching list; mChapterPage (the page asked for) and mCurrentPage (the last page shown) keep the
 * page bar in step. dispatchTouchEvent turns vertical drags into a padding shift that hides the
 * header or stretches the list, and computeScroll springs a downward stretch back. release
 * unregisters the receiver and drops the views, loaders and listeners, after which the instance is
 * no longer usable.
 */
package com.obletec.bplusc.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.bookcontent.BookContentLoader;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.NotePresenter;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_Bookmark;
import com.obletec.bplusc.reader.adapter.ChapterAdapter;
import com.obletec.bplusc.reader.adapter.ChapterPageBar;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.BookSourceType;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.NoteActionListener;
import com.obletec.bplusc.reader.book.booknote.NoteAdapter;
import com.obletec.bplusc.reader.book.booknote.NoteDialog;
import com.obletec.bplusc.reader.book.chapter.ChapterListLayout;
import com.obletec.bplusc.reader.book.chapter.ChapterListCallback;
import com.obletec.bplusc.reader.book.chapter.ChapterLoader;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.reader.widget.ScrollListener;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.ImageUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StatisticsUtil;
import com.obletec.bplusc.view.CancelListener;
import com.obletec.bplusc.view.ErrorDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图书章节目录列表及书签、引用界面
 */
public class ChapterListViewBook extends LinearLayout implements ConfirmCancelListener {
    /**
     * 日志TAG
     */
    private final String TAG = "ChapterListViewBook";
    /**
     * 章节项跳转至WEB的URL
     */
    private final String mWapUrl = "http://wap.bookstore.example/hybc/l/v.jsp??nid=&bid=".replace("http://wap.bookstore.example/", AppConfig.getServerUrl() + "files/web/");
    /**
     * 章节目录每页的章节数
     */
    private final int CHAPTER_PAGE_SIZE = 200;

    /**
     * View父对象
     */
    private RelativeLayout mRootLayout;
    /**
     * 得到分辨率
     */
    protected DisplayMetrics mDisplayMetrics;
    /**
     * 书名栏内书名视图
     */
    private TextView mBookNameView;
    /**
     * 使用LayoutInflater动态加载布局
     */
    protected LayoutInflater mInflater;

    /***
     * 异步加载章节列表的对象
     */
    ChapterLoader mChapterLoader;
    /**
     * 加载网上图书的章节列表的对象类型
     */
    ChapterLoader mChapterLoaderOnline;

    /**
     * 书籍内容显示区Layout，包含章节、书签、引用函页面
     */
    protected RelativeLayout mMainPage;

    /**
     * Holds the two broadcast actions the receiver is registered for in initData; release drops it
     * after unregistering.
     */
    protected IntentFilter mIntentFilter;

    /**
     * 章节列表数据
     */
    protected ChapterListRsp mChapterListRsp;

    private RelativeLayout mBookNameLayout; // /< 所需调整高度的、章节列表头部的书名栏布局

    // 以下为控制进入三级页面
    /**
     * 章节列表tab按钮
     */
    protected TextView mChapterTab;
    /**
     * 章节列表tab按钮下的小点
     */
    ImageView mChapterBaseline;
    /**
     * 进度条
     */
    protected ErrorDialog mLoadingDialog;

    /**
     * 背景色
     */
    private int mBackgroundColor;

    /**
     * 章节列表页Layout
     */
    protected ChapterListLayout mChapterListLayout;
    /**
     * 底部页码栏
     */
    protected ChapterPageBar mPageBar;
    /**
     * 书签列表
     */
    protected ArrayList mBookmarkList;
    /**
     * 引用函List
     */
    protected List mNoteList;

    /**
     * 当前阅读章节ID、计算
     */
    protected String mCurrentChapterId;

    /**
     * 判断此时是否需要调用resume方法
     */
    boolean mHasIntentData;

    /**
     * 当前阅读页
     */
    protected int mCurrentPage;
    /**
     * 上一页
     */
    protected int mLastPage;
    /**
     * 当前数据状态
     */
    protected int mDataState;
    /**
     * 内容类型
     */
    protected String mContentType;
    /**
     * 内容ID
     */

    protected String mContentId;
    /**
     * 书名
     */

    protected String mBookName;
    /**
     * 分卷ID
     */
    protected String mFascicleId;
    /**
     * 大封面图
     */
    protected String mBigLogo;
    /**
     * 页面ID
     */
    protected String mPageId;
    /**
     * 模块ID
     */
    protected String mBlockId;
    /**
     * 扩展标记
     */
    protected String mExtraValue;
    /**
     * 扩展标记
     */
    protected String mExtraValue2;

    /**
     * Author name from the intent, handed to the chapter list layout together with the other book
     * details in refreshChapterList.
     */
    String mAuthorName;
    /**
     * 通知对象
     */
    Handler mHandler = new ChapterListBookHandler(this);
    /**
     * 广播消息接受者
     */
    private BroadcastReceiver mReceiver = new ChapterListReceiver(this);

    private View.OnClickListener mBackClickListener = new ChapterListBackClickListener(this);

    private View.OnClickListener mChapterTabClickListener = new ChapterTabClickListener(this);

    private View.OnClickListener mNoteTabClickListener = new NoteTabClickListener(this);

    /**
     * 加载章节的目标页
     */
    protected int mChapterPage = 1;
    /**
     * 加载笔记的目标页
     */
    protected int mNotePage = 1;

    /**
     * 页面数
     */
    protected int mPageCount = 1;
    /**
     * 保存图书信息的页面
     */
    protected int mSavedPage = 1;
    /**
     * 分别标识Tab
     */
    protected final int TAB_CHAPTER = 0, TAB_BOOKMARK = 1, TAB_NOTE = 2;

    /**
     * 当前选中的tab
     */
    protected int mCurrentTab = TAB_CHAPTER;

    protected int mPageNo = 1;
    /**
     * 阅读页的翻页模式及是否锁定屏幕方向
     */
    protected int mPageMode;
    protected boolean mOrientationLocked;
    /**
     * 加载状态
     */
    protected int mLoadState = 0;
    /**
     * 夜间模式
     */

    protected boolean mNightMode = false;

    /**
     * Set by a back key-down and consumed by the matching key-up in onKeyUp, so the list closes
     * only when both halves of one press reach this view.
     */
    protected boolean mBackPressed = false;
    /**
     * 主题序号
     */
    public int mThemeMode;
    /**
     * 字号
     */
    public int mFontSizeIndex;
    /**
     * 是否是在线图书
     */
    protected boolean mIsOnline = true;
    /**
     * 是否已下载
     */
    protected boolean mDownloaded;
    /**
     * Chapter row adapter; refreshAdapter, setTheme and release touch it only when it is non-null.
     */
    protected ChapterAdapter mChapterAdapter;
    /**
     * Class-wide tap flag written by dispatchTouchEvent; because it is static, the latest touch on
     * any instance decides its value.
     */
    public static boolean sTapAllowed = true;
    /**
     * Created in initView and bound to the note list; refreshNotes feeds it the reader's notes and
     * release frees it.
     */
    protected NoteAdapter mNoteAdapter;

    /**
     * 是否来自Offline
     */
    protected boolean mComeFromOffline = false;
    /**
     * 得到书签回来的对象
     */
    protected ChapterListRsp_Bookmark mBookmarkRsp = null;
    /**
     * 图书内容加载对象
     */
    protected BookContentLoader mContentLoader = null;
    /**
     * 进度条
     */
    protected ErrorDialog mTipDialog = null;
    /***
     * 当前笔记对象
     */
    protected BookNote mCurrentNote;
    /***
     * 书籍分享Dialog
     */
    protected ShareDialog mShareDialog;
    /***
     * 图书目录来源标记
     */
    protected BookSourceType mBookSource;
    /**
     * 缓存的章节id
     */
    protected String mCachedChapterId;
    /**
     * 用户选择的章节id
     */

    protected String mPendingChapterId;

    /**
     * Replaced by a new presenter on each sendDeleteNoteRequest; release frees only the latest
     * one.
     */
    protected NotePresenter mPresenter;

    /**
     * 跳转标记
     */
    protected int mTrackFlag;

    public ArrayList mPendingBookmarks;

    protected int mMotionState = 0;

    /**
     * Created lazily by showNoteDialog and reused afterwards; isDialogShowing checks it.
     */
    protected NoteDialog mNoteDialog;

    /**
     * False until loadIntentData receives an intent; until then handleResult and
     * processChapterResult ignore every result.
     */
    protected boolean mReady = false;

    private ImageView mBackButton;
    private RelativeLayout mContainerLayout;
    /**
     * 书名行下划线
     */
    private ImageView mBookNameUnderline;
    ImageView mTitleBarLine;
    /**
     * Animates the pulled-down container back to rest after a drag; created on the first release
     * that has a positive offset.
     */
    private Scroller mScroller;
    /**
     * Offset at the moment the spring-back starts, used as the scroll distance.
     */
    private int mScrollDistance;
    /**
     * True while the spring-back runs; dispatchTouchEvent drops all touches during that time and
     * computeScroll clears it when the scroller ends.
     */
    private boolean mScrolling = false;
    /**
     * Whether the book is finished, read from the isFinished extra and passed to the chapter list
     * with the chapter data.
     */
    private boolean mIsFinished = false;

    /**
     * 没有笔记时的图片
     */
    protected Bitmap mNoNoteBitmap;
    /**
     * 没有书签时的图片
     */
    protected Bitmap mNoBookmarkBitmap;

    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public ChapterListViewBook(Context context) {
        super(context);
        // mContext must be set before initData and initView, which register the receiver and
        // inflate the layout through it.
        mContext = context;
        // Field initializers run right after super returns, so listeners declared further down,
        // such as mChapterItemClickListener and mScrollListener, already exist when initView wires
        // them.
        initData();
        initView();
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param attrs 属性
     */
    public ChapterListViewBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
        initView();

    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param attrs 属性
     * @param defStyle 样式
     */
    @SuppressLint("NewApi")
    public ChapterListViewBook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initData();
        initView();
    }

    /**
     * 注册广播接收器和获取系统参数
     */
    private void initData() {
        //注册广播
        mIntentFilter = new IntentFilter();
        // The receiver is registered in the constructor, so every instance holds a registration
        // until release unregisters it.
        mIntentFilter.addAction("READER_PAGEcom.mirotra.client");
        mIntentFilter.addAction("CHAPTER_LIST_PAGEcom.mirotra.client");
        mContext.registerReceiver(mReceiver, mIntentFilter);
        mNightMode = AppConfig.isNightMode();
        // Night mode overrides the saved theme with index 5, the index the rest of the class
        // treats as the night theme when choosing colors and drawables.
        if (mNightMode) {
            mThemeMode = 5;
        } else {
            mThemeMode = AppConfig.getTheme();
        }
        mFontSizeIndex = AppConfig.getFontSizeIndex();
        // Both colors are looked up by theme index, so the theme from AppConfig must be a valid
        // index into the ThemeColors arrays.
        mBackgroundColor = ThemeColors.backgroundColors[mThemeMode];
        mContentColor = ThemeColors.textColors[mThemeMode];
    }

    /**
     * 初始化视图布局
     */
    private void initView() {
        Logger.info(TAG, "zxc ChapterListViewBook initView()");
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this view itself, so findViewById below searches the inflated
        // children.
        mInflater.inflate(R.layout.book_chapterlist_mark_note, this);
        mDisplayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mRootLayout = (RelativeLayout) findViewById(R.id.local_main_layout);
        mContainerLayout = (RelativeLayout) findViewById(R.id.chapterlist_container_layout);
        mBookNameLayout = (RelativeLayout) findViewById(R.id.book_name_layout);
        // The header is measured before any layout pass so its height is known for the pull
        // gesture; loadIntentData measures again after the book name is set.
        ChapterListViewBook.measureView(mBookNameLayout);
        mHeaderHeight = mBookNameLayout.getMeasuredHeight();
        mBackButton = (ImageView) findViewById(R.id.back_to_reader);
        mBackButton.setOnClickListener(mBackClickListener);
        mBookNameView = (TextView) findViewById(R.id.book_name);
        // Caps the book name at screen width minus its own horizontal padding, e.g. a 720 px
        // screen with 24 px on each side gives 672.
        int width = mDisplayMetrics.widthPixels
                - (mBookNameView.getPaddingLeft() + mBookNameView.getPaddingRight());
        mBookNameView.setMaxWidth(width);
        mChapterTab = (TextView) findViewById(R.id.read_chapter_list);
        mChapterTab.setBackgroundDrawable(null);
        mChapterTab.setOnClickListener(mChapterTabClickListener);
        mChapterBaseline = (ImageView) findViewById(R.id.read_chapter_list_baseline);
        mMainPage = (RelativeLayout) findViewById(R.id.book_main_page);
        // Color 0 is fully transparent, letting the root layout's theme background show through.
        mMainPage.setBackgroundColor(0);
        mChapterListLayout = (ChapterListLayout) findViewById(R.id.chapterlist_layout);
        mChapterListLayout.setListener(this);
        mChapterListLayout.setOnItemClickListener(mChapterItemClickListener);
        // The notes tab shows the reader's notes where the chapter list is hidden; a long press offers share, edit and delete.
        mNoteAdapter = new NoteAdapter(mContext);
        ListView noteList = (ListView) findViewById(R.id.note_list);
        noteList.setAdapter(mNoteAdapter);
        noteList.setOnItemClickListener(mNoteItemClickListener);
        noteList.setOnItemLongClickListener(mNoteLongClickListener);
        // The bookmark tab is wired to mNoteTabClickListener and its rows to
        // BookmarkItemClickListener; the rows themselves are filled by a type 68 result in
        // handleResult.
        findViewById(R.id.read_bookmark_list).setOnClickListener(mNoteTabClickListener);
        ((ListView) findViewById(R.id.bookmark_list)).setOnItemClickListener(new BookmarkItemClickListener(this));
        findViewById(R.id.read_note_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note tab switches in place: it records the tab, hides the chapter list,
                // shows the note list and reloads notes. refreshNotes checks the tab, so the tab
                // is set first.
                mCurrentTab = TAB_NOTE;
                mChapterListLayout.setVisibility(View.GONE);
                showList(R.id.note_list);
                refreshNotes("0");
            }
        });
        mPageBar = new ChapterPageBar(mContext, mScrollListener);
        mBookNameUnderline = (ImageView) findViewById(R.id.book_name_underline);
        mTitleBarLine = (ImageView) findViewById(R.id.title_bar_layout_top_line);
        RelativeLayout.LayoutParams params;
        // Copies the bar's own layout params into RelativeLayout params so the bar can be pinned
        // to the bottom of the main page.
        params = new RelativeLayout.LayoutParams(mPageBar.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mMainPage.addView(mPageBar, params);
        int orientation = getResources().getConfiguration().orientation;
        mPageBar.refreshLayout();
        // The bar starts hidden; updateView later sets it VISIBLE or GONE from the page count.
        mPageBar.setVisibility(View.INVISIBLE);
        mPageBar.setScreenWidth(mDisplayMetrics.widthPixels);
        refreshAdapter();
        mReady = false;
        // Starts empty; release clears and drops it.
        mChapterItems = new ArrayList();
    }

    /**
     * 倒置书签数组
     * 
     * @param mark 书签数组
     */
    @SuppressWarnings("unchecked")
    void reverseBookmarks(ArrayList mark) {
        // Builds a new list in reverse order, e.g. [a, b, c] becomes [c, b, a], and only reads the
        // input list. A null input leaves mBookmarkList as it was. Each element is cast to a
        // string map, which the bookmark adapter reads by the chapterName key.
        if (mark != null) {
            ArrayList ret = new ArrayList();
            for (int i = mark.size() - 1; i >= 0; i--) {
                ret.add((Map<String, String>) mark.get(i));
            }
            mBookmarkList = ret;
        }
    }

    /**
     * Shows the bookmarks or the notes list (listId) under the hidden chapter list, or neither (0).
     */
    void showList(int listId) {
        // Both lists are set on every call, so switching from one to the other never leaves both
        // visible.
        findViewById(R.id.bookmark_list).setVisibility(listId == R.id.bookmark_list ? View.VISIBLE : View.GONE);
        findViewById(R.id.note_list).setVisibility(listId == R.id.note_list ? View.VISIBLE : View.GONE);
    }

    /***
     * updateView 刷新当前状态页面
     */
    final void updateView() {
        // equalsIgnoreCase is called on mContentType, so it must already hold the intent's content
        // type; type 3 leaves the page bar untouched.
        if (mContentType.equalsIgnoreCase("3")) {
            Logger.info(
                    TAG,
                    "BookChapterList.updateView() exiting with doing nothing on magazine content");
            return;
        }
        if (mCurrentTab == TAB_CHAPTER) {
            // 设置总页数
            mPageCount = 1;
            mPageBar.setPageCount(mPageCount);
            // 当前页
            mPageBar.setCurrentPage(mChapterPage);
        } else if (mCurrentTab == TAB_BOOKMARK) {
            mPageCount = 1;
            // 书签不显示页码栏
        } else if (mCurrentTab == TAB_NOTE) {
            mPageCount = 1;
            mPageBar.setPageCount(mPageCount);
            mPageBar.setCurrentPage(mNotePage);
        }
        // 页脚
        if (mPageCount > 1) {
            mPageBar.setVisibility(View.VISIBLE);
            updatePageBar();
        } else {
            mPageBar.setVisibility(View.GONE);
            updatePageBar();
        }
        // 页脚键刷新
        updatePageNav();
    }

    /***
     * handleResult:处理结果，专门用于处理返回值，这里只负责更新视图
     * 
     * @param code 响应码
     * @param type 参数类型
     * @param result 返回的数据
     * @return 是否已经处理完
     */
    public final boolean handleResult(String code, int type, Object result) {
        // Returns false only when not ready; otherwise it returns true whatever the type. Type 67
        // is a chapter list result, 68 the bookmarks in mBookmarkList and 90 a note deletion.
        // Other types, such as 91 sent by refreshNotes, change nothing here.
        boolean ret = false;
        if (!mReady) {
            return ret;
        }
        switch (type) {
        case 67: // 章节目录查询结果
            processChapterResult(code, result, true);
            break;
        case 68: // 书签列表：每项显示章节名
            ((ListView) findViewById(R.id.bookmark_list)).setAdapter(new SimpleAdapter(mContext,
                    mBookmarkList == null ? new ArrayList() : mBookmarkList,
                    android.R.layout.simple_list_item_1, new String[] { "chapterName" },
                    new int[] { android.R.id.text1 }));
            showList(R.id.bookmark_list);
            break;
        case 90: { // 删除笔记结果
            if (code != null && code.equalsIgnoreCase("0")) {
                Toast.makeText(mContext, R.string.note_manager_delete_success3,
                        Toast.LENGTH_SHORT).show();
                // 更新NoteList后刷新列表
                mDataState = 1;
                hideLoading();
                if (BookReader.getInstance() != null) {
                    // Removes mCurrentNote from the reader's notes, so mCurrentNote has to be the
                    // note whose deletion was requested.
                    BookReader.getInstance().deleteNote(mCurrentNote);
                }
                break;
            }
            // 找不到对应的错误码时不提示
            if (ErrorMessages.getMessage(code) != null
                    && !"".equals(ErrorMessages.getMessage(code))) {
                String errorDesc = ErrorMessages.getMessage(code);
                Toast.makeText(mContext, errorDesc, Toast.LENGTH_LONG).show();
                hideLoading();
            }
        }
            break;
        default:
            break;
        }
        // The true return only tells the caller the view was ready; it says nothing about whether
        // the result was a success.
        return true;
    }

    /***
     * processChapterResult:处理章节目录查询结果
     * 
     * @param code 错误码
     * @param obj 章节数据对象
     * @param isSearchDirectly 是否直接查询
     */
    void processChapterResult(String code, Object obj, boolean isSearchDirectly) {
        if (!mReady) {
            return;
        }
        // A null code means no response was received, so a network hint is shown. All toasts here
        // are suppressed when the context is a BookReader that is finishing.
        if (code == null) {
            // The loading dialog is hidden on both failure paths; on success it is hidden only
            // when the response object is non-null.
            hideLoading();
            if (mContext == null || !(mContext instanceof BookReader)
                    || !((BookReader) mContext).isFinishRequested()) {
                Toast.makeText(mContext,
                        getResources().getString(R.string.network_error_hint), Toast.LENGTH_LONG)
                        .show();
            }
        } else if (!code.equalsIgnoreCase("0")) {
            hideLoading();
            if (mContext == null || !(mContext instanceof BookReader)
                    || !((BookReader) mContext).isFinishRequested()) {
                Toast.makeText(mContext, ErrorMessages.getMessage(code), Toast.LENGTH_SHORT)
                        .show();
            }
            // On failure the requested page rolls back: mChapterPage returns to mCurrentPage, the
            // last page shown, e.g. a failed jump from page 1 to page 3 leaves both at 1.
            mPageBar.setCurrentPage(mCurrentPage);
            mChapterPage = mCurrentPage;
            updatePageNav();
        } else {
            // Navigation is refreshed before the page values change; updateView and
            // refreshChapterList refresh it again afterwards.
            updatePageNav();
            // The object is cast without a check, so a code of 0 must come with a ChapterListRsp
            // or with null.
            mChapterListRsp = (ChapterListRsp) obj;
            if (mChapterListRsp != null) {
                // The intent's cover wins; the response's cover is used only when none was passed
                // in.
                if (mBigLogo == null) {
                    mBigLogo = mChapterListRsp.getBigLogo();
                }

                // Marks the source as online before refreshChapterList reads it, so the
                // local-fascicle flag passed to the list is false on this path.
                mBookSource = BookSourceType.ONLINE;
                mPageCount = 1;
                mSavedPage = mPageCount;
                updateView();
                // The loaded page becomes the confirmed page that later failures roll back to.
                mCurrentPage = mChapterPage;
                refreshChapterList();
                // A result for the remaining chapters of a list already shown passes false and
                // skips the selection.
                if (isSearchDirectly) {
                    setCurrentChapter(mCurrentChapterId);
                }
                hideLoading();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed on both key-down and key-up. The list closes only when the key-down
        // reached this view too, so a key-up whose press began elsewhere is swallowed without
        // closing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ret = true;
            if (event.getAction() == KeyEvent.ACTION_UP && mBackPressed) {
                // The flag is cleared first so one press closes once; the context must implement
                // ReaderListener.
                mBackPressed = false;
                ((ReaderListener) mContext).closeChapterList();
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for back key-downs so the press stays with this view; other keys go to the
        // default handling.
        boolean ret = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            mBackPressed = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 设置夜间模式
     * 
     * @param on 是否开启
     */
    @SuppressWarnings("deprecation")
    public final void setNightMode(boolean on) {
        mNightMode = on;
        if (on) {
            // Night mode paints the main page an opaque dark color and day mode makes it
            // transparent; the underline drawable is the same in both.
            mMainPage.setBackgroundColor(0xff1f2023);
            mBookNameUnderline.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.book_content_name_underline));
        } else {
            mMainPage.setBackgroundColor(0);
            mBookNameUnderline.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.book_content_name_underline));
        }
        // Placeholder images are prepared only when the tab being shown has an empty list.
        if (mCurrentTab == TAB_BOOKMARK
                && (mBookmarkList == null || mBookmarkList.size() == 0)) {
            if (mNoBookmarkBitmap == null || mNoBookmarkBitmap.isRecycled()) {
                try {
                    // Screens narrower than 480 pixels pass 2 to loadBitmap instead of 1.
                    if (ErrorMessages.getScreenWidth() < 480) {
                        mNoBookmarkBitmap = ImageUtil.loadBitmap(R.drawable.book_night_nobookmark, 2);
                    } else {
                        mNoBookmarkBitmap = ImageUtil.loadBitmap(R.drawable.book_night_nobookmark, 1);
                    }
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError any partial bitmap is recycled and the field nulled, so
                    // the next call tries again.
                    if (mNoBookmarkBitmap != null && !mNoBookmarkBitmap.isRecycled()) {
                        mNoBookmarkBitmap.recycle();
                    }
                    mNoBookmarkBitmap = null;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mNoBookmarkBitmap != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }

        // The note placeholder follows the same rules; an existing bitmap that has not been
        // recycled is kept.
        if (mCurrentTab == TAB_NOTE && (mNoteList == null || mNoteList.size() == 0)
                && (mNoNoteBitmap == null || mNoNoteBitmap.isRecycled())) {
            try {
                if (ErrorMessages.getScreenWidth() < 480) {
                    mNoNoteBitmap = ImageUtil.loadBitmap(R.drawable.night_nobooknote, 2);
                } else {
                    mNoNoteBitmap = ImageUtil.loadBitmap(R.drawable.night_nobooknote, 1);
                }
            } catch (OutOfMemoryError e) {
                if (mNoNoteBitmap != null && !mNoNoteBitmap.isRecycled()) {
                    mNoNoteBitmap.recycle();
                }
                mNoNoteBitmap = null;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mChapterListLayout != null) {
            int chapterColor;
            // The highlight color follows mThemeMode, set by initData or setTheme, rather than the
            // on argument.
            if (mThemeMode == 5) {
                chapterColor = mContext.getResources().getColor(
                        R.color.booklist_title_click_night_color);
            } else {
                chapterColor = mContext.getResources().getColor(R.color.booklist_title_click_color);
            }
            mChapterListLayout.setColors(mContentColor, chapterColor);
            mChapterListLayout.refreshView();
        }

        refreshAdapter();
    }

    /**
     * 显示书城
     */
    public final void openBookstore() {
        // 判断网络情况
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            hideLoading();
            Toast.makeText(mContext, getResources().getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            // 跳转H5
            Intent i = new Intent(mContext, CommonWebPage.class);
            // Only content type 1 gets a URL; other types open the page with an empty URL.
            String url = "";
            if ("1".equals(mContentType)) {
                // The URL is mWapUrl with the content id appended, followed by fixed query
                // parameters and the enterprise id.
                url = mWapUrl + mContentId + "&isHyd=3&cplat=1&page=0&vt=3&enterpriseId="
                        + ErrorMessages.enterpriseId;
            }
            i.putExtra("URL", url);
            i.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
            mContext.startActivity(i);
            // The reader activity is finished after the web page starts, so the store page
            // replaces the reader.
            if (BookReader.getInstance() != null) {
                BookReader.getInstance().finish();
            }
        }
    }


    private void refreshAdapter() {
        if (mChapterAdapter != null) {
            mChapterAdapter.notifyDataSetChanged();
        }
    }

    // slide touch tracking begins
    private int mTouchSlop = 10;

    /**
     * Touch origin of the gesture; once a drag starts, mDownY is shifted by the current offset so
     * the drag continues from where the header already is.
     */
    private int mDownX, mDownY;

    /**
     * True once a vertical move has taken over the gesture; reset on each down and on release.
     */
    private boolean mDragged;

    /**
     * Measured height of the book-name header, which is the furthest the container can be pulled
     * up, as the offset -mHeaderHeight.
     */
    private int mHeaderHeight = 0;

    /**
     * Current vertical shift of the container, applied as padding: negative values hide part of
     * the header, positive values show the pull-down stretch.
     */
    private int mOffsetY = 0;

    private boolean mTouchEnabled = true;

    /**
     * True while moves are being withheld from mRootLayout after a cancel; when the header is
     * fully hidden again, a synthetic down restarts the children's gesture.
     */
    private boolean mOverlayShown = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // Returns false without dispatching once release has cleared the context, and while the
        // spring-back animation runs.
        if (null == mContext) {
            return ret;
        }
        if (mScrolling) {
            return ret;
        }
        if (!mTouchEnabled) {
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Reads the system touch slop on each event, replacing the default of 10.
            mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDragged = false;
                // sTapAllowed is static, so every instance shares it. It stays true from ACTION_DOWN
                // until the gesture turns into a vertical drag or a drag ends.
                sTapAllowed = true;
                mOverlayShown = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragged) {
                    // Only a positive offset springs back: the scroller runs 200 ms from 0 to the
                    // offset and computeScroll shrinks the padding. A negative offset stays,
                    // keeping the header hidden or partly hidden.
                    if (mOffsetY > 0) {
                        mScrolling = true;
                        mScrollDistance = mOffsetY;
                        if (mScroller == null) {
                            mScroller = new Scroller(mContext, new AccelerateDecelerateInterpolator());
                        }
                        mScroller.startScroll(0, 0, 0, mScrollDistance, 200);
                        postInvalidate();
                    }
                    mDragged = false;
                    // A finished drag never counts as a tap.
                    sTapAllowed = false;
                }
                // Invalidating both views after every up or cancel redraws the container with its
                // current padding.
                mContainerLayout.postInvalidate();
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE: {
                int yDiff = y - mDownY;
                // Before a drag starts, moves shorter than the slop or more horizontal than
                // vertical go to the children untouched, e.g. dx 30 and dy 20 stays with the list.
                if (!mDragged && (Math.abs(yDiff) < mTouchSlop || Math.abs(yDiff) < Math.abs(x - mDownX))) {
                    return super.dispatchTouchEvent(ev);
                }

                // With the header fully hidden and the list not at its top, moves scroll the list
                // instead of the header.
                if (mOffsetY == -mHeaderHeight && !canScroll()) {
                    mContainerLayout.postInvalidate();
                    postInvalidate();
                    return super.dispatchTouchEvent(ev);
                }

                // Pulling down is allowed only when canScroll reports the list at its top.
                if (yDiff > 0 && !canScroll()) {
                    return super.dispatchTouchEvent(ev);
                }
                if (!mDragged) {
                    mDownX = x;
                    // Subtracting the current offset makes the next yDiff start from the present
                    // shift, so a hidden header does not jump back when a new drag begins.
                    mDownY = y - mOffsetY;
                    mDragged = true;
                }
                sTapAllowed = false;
                yDiff = y - mDownY;
                // Downward pulls move the container by a third of the finger distance, e.g. 90 px
                // gives an offset of 30 with matching negative bottom padding. Upward pulls follow
                // the finger one to one until the offset reaches -mHeaderHeight, e.g. a 120 px
                // header caps a 200 px pull at -120.
                if (yDiff > -mHeaderHeight) {
                    if (yDiff > 0) {
                        mOffsetY = yDiff / 3;
                        mContainerLayout.setPadding(0, mOffsetY, 0, -mOffsetY);
                    } else {
                        mOffsetY = yDiff;
                        mContainerLayout.setPadding(0, mOffsetY, 0, 0);
                    }
                } else {
                    mOffsetY = -mHeaderHeight;
                    mContainerLayout.setPadding(0, mOffsetY, 0, 0);
                }
                mContainerLayout.postInvalidate();
                postInvalidate();
                // Once the header is fully hidden, an earlier cancel is undone by sending the root
                // a fresh down, and this move goes to the children normally.
                if (mOffsetY == -mHeaderHeight) {
                    if (mOverlayShown) {
                        mOverlayShown = false;
                        MotionEvent event = MotionEvent.obtain(ev);
                        event.setAction(MotionEvent.ACTION_DOWN);
                        mRootLayout.dispatchTouchEvent(event);
                        event.recycle();
                    }
                    return super.dispatchTouchEvent(ev);
                }
                // While the header is moving, the root gets a cancel instead of this move and the
                // event is consumed, so list rows do not see the drag.
                mOverlayShown = true;
                MotionEvent event = MotionEvent.obtain(ev);
                event.setAction(MotionEvent.ACTION_CANCEL);
                mRootLayout.dispatchTouchEvent(event);
                event.recycle();
                return true;
            }
            default:
                break;
            }
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    /**
     * 测量视图宽、高
     * 
     * @param view 子视图
     */
    private static void measureView(View view) {
        // Measures a view before it has been laid out: the width uses the layout width with no
        // parent size, and the height is exact for a fixed positive height and unbounded
        // otherwise, so getMeasuredHeight afterwards gives the natural height.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // A view with no layout params is measured as full width with wrap-content height.
            lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 章节目录、笔记列表是否可以下拉
     * 
     * @return 是否可以下拉
     */
    private boolean canScroll() {
        boolean ret = true;
        switch (mCurrentTab) {
        case TAB_CHAPTER:
            // On the chapter tab the list must be at its top, and a missing layout counts as at
            // the top; the other tabs always allow the pull.
            ret = mChapterListLayout == null ? true : mChapterListLayout.isScrolledToTop();
            break;
        default:
            break;
        }
        return ret;
    }

    protected static void onHide() {
    }

    protected static void onShow() {
    }

    @Override
    public void computeScroll() {
        if (mScrolling) {
            // Each frame sets the padding to the offset minus the scroller's position, e.g. offset
            // 30 and currY 12 give top 18 and bottom -18, reaching 0 at the end.
            if (mScroller != null && mScroller.computeScrollOffset()) {
                int newOffsetY = mScroller.getCurrY();
                if (mOffsetY > 0) {
                    mContainerLayout.setPadding(0, mOffsetY - newOffsetY, 0, newOffsetY - mOffsetY);
                }
            } else {
                // When the scroller ends, the offset resets to 0 and touches are accepted again.
                mOffsetY = 0;
                mScrolling = false;
            }
            mContainerLayout.postInvalidate();
            postInvalidate();
        }
    }

    /**
     * 设置背景主题
     * 
     * @param mode 背景模式
     */
    public final void setTheme(int mode) {
        Logger.info(TAG, "setBackGround()");
        Integer[] accentColors = ThemeColors.accentColors;
        this.mThemeMode = mode;
        // mode indexes the ThemeColors arrays, so it must be within their range; 5 selects the
        // night color and drawables below.
        mBackgroundColor = ThemeColors.backgroundColors[mThemeMode];
        mContentColor = ThemeColors.textColors[mThemeMode];
        int mLinkColor = 0;
        switch (mThemeMode) {
        case 2:
            mLinkColor = accentColors[mThemeMode].intValue();
            break;
        case 3:
            mLinkColor = accentColors[mThemeMode].intValue();
        case 0:
        case 1:
        default:
            break;
        }

        // Only the root gets the theme background; the main page and chapter list stay transparent
        // over it.
        mRootLayout.setBackgroundColor(mBackgroundColor);
        mMainPage.setBackgroundColor(0);
        mChapterListLayout.setBackgroundColor(0);
        mBookNameView.setTextColor(mContentColor);
        if (mChapterAdapter != null) {
            mChapterAdapter.setTextColor(mContentColor);
        }
        if (mNoteAdapter != null) {
            mNoteAdapter.refreshTextColor();
        }

        updateTabColors(mThemeMode);

        if (mChapterListLayout != null) {
            int color;
            if (mThemeMode == 5) {
                color = mContext.getResources().getColor(R.color.booklist_title_click_night_color);
            } else {
                color = mContext.getResources().getColor(R.color.booklist_title_click_color);
            }
            mChapterListLayout.setColors(mContentColor, color);
            mChapterListLayout.refreshView();
        }

        Logger.info(TAG, "setTheme() contentColor = " + mContentColor);
        if (mThemeMode == 5) {
            mTitleBarLine.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.title_bar_line_night));
        } else {
            mTitleBarLine.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.title_bar_line));
        }
    }

    /**
     * 设置阅读页的翻页模式，并按其重新排列页码栏
     *
     * @param mode 翻页模式
     */
    public final void setPageMode(int mode) {
        mPageMode = mode;
        updatePageBar();
    }

    /**
     * 设置阅读页是否锁定了屏幕方向
     *
     * @param locked 是否锁定
     */
    public final void setOrientationLocked(boolean locked) {
        mOrientationLocked = locked;
    }

    /**
     * 跳转到预设的章节：已缓存章节时直接定位，否则重新加载章节目录
     */
    void jumpToPendingChapter() {
        // The pending id from setPendingChapter becomes current. Once a chapter has been selected
        // before, so mCachedChapterId is set, the list is reselected in place; otherwise the
        // chapter list is loaded and processChapterResult selects mCurrentChapterId when it
        // arrives.
        mCurrentChapterId = mPendingChapterId;
        int page = mChapterPage;
        if (mCachedChapterId != null && mChapterPage == page) {
            setCurrentChapter(mPendingChapterId);
        } else {
            mChapterPage = page;
            loadChapters();
        }
    }

    /**
     * 设置预缓存的信息
     * 
     * @param chapterId 章节id
     * @param trackFlag 跳转标记
     */
    public final void setPendingChapter(String chapterId, int trackFlag) {
        // Only stores the values; jumpToPendingChapter applies them.
        mPendingChapterId = chapterId;
        mTrackFlag = trackFlag;
    }

    /***
     * 更新tab的颜色
     * 
     * @param mThemeMode
     */
    void updateTabColors(int mThemeMode) {
        int color;
        int focusColor;
        Drawable focusLine;
        // The parameter hides the field of the same name, and callers pass mThemeMode. Night theme
        // 5 uses the content color as the plain tab color.
        if (mThemeMode == 5) {
            color = mContentColor;
            focusColor = getResources().getColor(R.color.booklist_title_click_night_color);
            focusLine = getResources().getDrawable(R.drawable.title_bar_select_night_line);
        } else {
            color = getResources().getColor(R.color.listening_listview_text_color_title);
            focusColor = getResources().getColor(R.color.booklist_title_click_color);
            focusLine = getResources().getDrawable(R.drawable.title_bar_select_line);
        }
        // Only the chapter tab's color and baseline are set here; on the other tabs its baseline
        // keeps its last drawable.
        if (mCurrentTab == TAB_BOOKMARK) {
            mChapterTab.setTextColor(color);
        } else if (mCurrentTab == TAB_NOTE) {
            mChapterTab.setTextColor(color);
        } else if (mCurrentTab == TAB_CHAPTER) {
            mChapterTab.setTextColor(focusColor);
            mChapterBaseline.setBackgroundDrawable(focusLine);
        }
    }

    /**
     * 刷新书签
     */
    public final void refreshBookmarks() {
        if (mCurrentTab == TAB_BOOKMARK) {
            Logger.info(TAG, "zxc refreshBookMarkView()");
            // Bookmarks come from the BookReader context, and only for content type 1.
            if (mContentType != null && "1".equalsIgnoreCase(mContentType)
                    && mContext instanceof BookReader) {
                ArrayList bookmark = ((BookReader) mContext).getBookmarkList();
                // An empty list becomes null, so reverseBookmarks skips it and handleResult shows
                // an empty adapter; a non-empty list is replaced by a reversed copy.
                mBookmarkList = bookmark != null && bookmark.size() == 0 ? null : bookmark;
                reverseBookmarks(mBookmarkList);
                // Delivered as a successful type 68 result, which takes effect only once mReady is
                // true.
                handleResult("0", 68, null);
            }
        }
    }

    /**
     * isDialogShowing:用于判断对话框是否已经显示
     * 
     * @return 是否显示对话框
     */
    public final boolean isDialogShowing() {
        // True if either the loading dialog or the note dialog is on screen.
        return (mLoadingDialog != null && mLoadingDialog.isDialogShowing())
                || (mNoteDialog != null && mNoteDialog.isShowing()) ? true : false;
    }


    /**
     * 清理释放资源的接口
     */
    public final void release() {
        // 反注册广播
        if (mReceiver != null) {
            // Guarded by the null check and nulled right after, so a second release does not
            // unregister twice; it must run before mContext is cleared further down.
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = null;
        if (mBookmarkList != null) {
            mBookmarkList.clear();
            mBookmarkList = null;
        }

        mContentType = null;
        mContentId = null;
        mBookName = null;
        mFascicleId = null;
        mBigLogo = null;
        mAuthorName = null;
        mPageId = null;
        mBlockId = null;
        mExtraValue = null;
        mExtraValue2 = null;
        if (mChapterAdapter != null) {
            mChapterAdapter.release();
            mChapterAdapter = null;
        }
        if (mNoteAdapter != null) {
            mNoteAdapter.release();
            mNoteAdapter = null;
        }
        if (mBookmarkRsp != null) {
            mBookmarkRsp.release();
            mBookmarkRsp = null;
        }
        if (mChapterListRsp != null) {
            mChapterListRsp.release();
            mChapterListRsp = null;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissDialog();
            mLoadingDialog.release();
            mLoadingDialog = null;
        }

        mDisplayMetrics = null;
        mInflater = null;
        mIntentFilter = null;
        if (mMainPage != null) {
            mMainPage.removeAllViews();
            mMainPage.setBackgroundDrawable(null);
            mMainPage = null;
        }

        mChapterTab = null;

        if (mNoBookmarkBitmap != null && !mNoBookmarkBitmap.isRecycled()) {
            mNoBookmarkBitmap.recycle();
        }
        mNoBookmarkBitmap = null;
        if (mNoNoteBitmap != null && !mNoNoteBitmap.isRecycled()) {
            mNoNoteBitmap.recycle();
        }
        mNoNoteBitmap = null;
        if (mChapterListLayout != null) {
            mChapterListLayout.release();
            mChapterListLayout = null;
        }
        if (mPageBar != null) {
            mPageBar.release();
            mPageBar = null;
        }
        if (mBookmarkList != null) {
            mBookmarkList.clear();
            mBookmarkList = null;
        }
        if (mNoteList != null) {
            mNoteList.clear();
            mNoteList = null;
        }
        if (mContentLoader != null) {
            mContentLoader.release();
            mContentLoader = null;
        }
        mCurrentChapterId = null;
        if (mPresenter != null) {
            mPresenter.release();
            mPresenter = null;
        }
        if (mTipDialog != null) {
            mTipDialog.dismissDialog();
            mTipDialog.release();
            mTipDialog = null;
        }
        mBookSource = null;
        mPendingChapterId = null;
        mCachedChapterId = null;
        if (mPendingBookmarks != null) {
            mPendingBookmarks.clear();
            mPendingBookmarks = null;
        }

        if (mBackButton != null) {
            mBackButton.setImageDrawable(null);
            mBackButton.setBackgroundDrawable(null);
            mBackButton = null;
        }

        mBookNameView = null;
        if (mRootLayout != null) {
            mRootLayout.removeAllViews();
            mRootLayout.setBackgroundDrawable(null);
            mRootLayout = null;
        }
        if (mBookNameUnderline != null) {
            mBookNameUnderline.setImageDrawable(null);
            mBookNameUnderline.setBackgroundDrawable(null);
            mBookNameUnderline = null;
        }
        if (mContainerLayout != null) {
            mContainerLayout.removeAllViews();
            mContainerLayout.setBackgroundDrawable(null);
            mContainerLayout = null;
        }
        if (mBookNameLayout != null) {
            mBookNameLayout.removeAllViews();
            mBookNameLayout.setBackgroundDrawable(null);
            mBookNameLayout = null;
        }
        if (mScroller != null) {
            mScroller.abortAnimation();
            mScroller = null;
        }
        if (mChapterItems != null) {
            mChapterItems.clear();
            mChapterItems = null;
        }

        if (mChapterBaseline != null) {
            mChapterBaseline.setImageDrawable(null);
            mChapterBaseline.setBackgroundDrawable(null);
            mChapterBaseline = null;
        }
        // Pending chapter loads are cancelled before mContext and the callbacks are dropped.
        if (mChapterLoader != null) {
            mChapterLoader.cancel();
            mChapterLoader = null;
        }
        if (mChapterLoaderOnline != null) {
            mChapterLoaderOnline.cancel();
            mChapterLoaderOnline = null;
        }
        // From here on the instance is finished: methods that reach mContext, mPageBar or the
        // cleared views will fail, so nothing should call into it after release.
        mContext = null;

        removeAllViews();
        setBackgroundDrawable(null);
        mBackClickListener = null;
        mHandler = null;
        mChapterTabClickListener = null;
        mNoteTabClickListener = null;
        mNoteLongClickListener = null;
        mScrollListener = null;
        mChapterItemClickListener = null;
        mNoteItemClickListener = null;
        mNoteActionListener = null;
        mLoginCallback = null;
    }

    /***
     * loadIntentData 初始化设置图书章节目录所需的基本数据
     * 
     * @param intent 传入启动需要的参数
     */
    public final void loadIntentData(Intent intent) {
        boolean ret = false;
        if (intent != null) {
            mHasIntentData = true;
            // Receiving an intent is what makes the view ready; results delivered before this
            // point are ignored.
            mReady = true;
            int currentChapterNum = intent.getIntExtra("CURRENT_CHAPTER_NUM_TAG", 1);
            mComeFromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
            mFascicleId = intent.getStringExtra("FASCICLE_ID_TAG");
            mIsOnline = intent.getBooleanExtra("isonline", false);
            mContentId = intent.getStringExtra("CONTENT_ID_TAG");
            mBookName = intent.getStringExtra("BOOK_NAME_TAG");
            mDownloaded = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
            mContentType = intent.getStringExtra("CONTENT_TYPE_TAG");
            mBigLogo = intent.getStringExtra("BIG_LOGO_TAG");
            mCurrentChapterId = intent.getStringExtra("CHAPTER_ID_TAG");
            mAuthorName = intent.getStringExtra("AUTHOR_NAME_TAG");
            mIsFinished = intent.getBooleanExtra("isFinished", false);
            Logger.info(TAG, "zxc getIntentData() mContentID = " + mContentId);
            int orderNum = intent.getIntExtra("ORDER_NUM", 1);
            // Online books locate the current chapter by ORDER_NUM and local books by
            // CURRENT_CHAPTER_NUM_TAG; both default to 1.
            int chapterNum = (mIsOnline ? orderNum : currentChapterNum);
            mPageId = intent.getStringExtra("PAGE_ID_TAG");
            // Missing or empty page and block ids fall back to -99 and -1.
            if (mPageId == null || mPageId.equals("")) {
                mPageId = "-99";
            }
            mBlockId = intent.getStringExtra("BLOCK_ID_TAG");
            if (mBlockId == null || mBlockId.equals("")) {
                mBlockId = "-1";
            }
            // Converts the 1-based chapter number into a 1-based page of CHAPTER_PAGE_SIZE (200)
            // chapters: chapters 1 and 200 are on page 1, chapter 201 is on page 2 and chapter 450
            // is on page 3.
            mChapterPage = ((chapterNum - 1) / CHAPTER_PAGE_SIZE) + 1;
            mNotePage = 1;
            // The report tag is built from the AppConstants prefix and the base plus a fixed
            // offset; the second report below uses the next offset.
            String mPageNum = "" + AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 14);
            String content = "ChapterListViewBook entered: getIntentData() mBookName = "
                    + mBookName + " mContentID = " + mContentId + " mFascicleID = " + mFascicleId
                    + " mBigLogo = " + mBigLogo + " mCurChapterId = " + mCurrentChapterId
                    + " mContentType = " + mContentType;
            ErrorReporter.getInstance().report(mContext, new ErrorInfo("Service", mPageNum), content);
            ret = true;
            // 设置书名
            mBookNameView.setText(mBookName);
            // 更新布局的高度
            ChapterListViewBook.measureView(mBookNameLayout);
            mHeaderHeight = mBookNameLayout.getMeasuredHeight();
        }
        // These lines run even with a null intent, and mCurrentPage restarts at 1 so a failed
        // first load rolls back to page 1.
        mPageBar.setContentType(mContentType);
        mPageBar.setOnline(mIsOnline);
        mLoadState = 1;
        mCurrentPage = 1;

        String mPageNum = "" + AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 15);
        String content = "ChapterListViewBook entered: updateList() ret = " + ret
                + " mIsOnLine = " + mIsOnline + " mContentType = " + mContentType;
        ErrorReporter.getInstance().report(mContext, new ErrorInfo("Service", mPageNum), content);
        // Chapters load here only when an intent was given and either the reader is not finishing
        // or the context is not a BookReader.
        if (mContext == null || !(mContext instanceof BookReader)
                || !((BookReader) mContext).isFinishRequested()) {
            if (ret) {
                loadChapters();
            }
        }
    }

    /**
     * 设置当前章节信息
     * 
     * @param chapterId 当前章节
     */
    public final void setCurrentChapter(String chapterId) {
        mCurrentChapterId = chapterId;
        // The id is also cached, which jumpToPendingChapter takes to mean a chapter has already
        // been selected once.
        mCachedChapterId = chapterId;
        if (mChapterListLayout != null) {
            // When selectChapter returns false for an online book whose loader has finished a pass
            // without loading everything, the rest is requested behind the loading dialog.
            if (!mChapterListLayout.selectChapter(chapterId)) {
                if (mIsOnline) {
                    // 在线图书情况下，章节列表未加载完时继续加载
                    if ((mChapterLoader != null) && mChapterLoader.isFinished()
                            && !mChapterLoader.isAllLoaded()) {
                        showLoading();
                        mChapterLoader.loadRemaining(false);
                    }
                }
            }
        }
    }

    /**
     * refreshChapterList 加载章节列表页面或刷新页面
     */
    protected final void refreshChapterList() {
        // Calls equals on mContentType, so it must be set. The list is cleared even when no
        // response is held yet, which leaves it empty.
        if (!mContentType.equals("3")) {
            mChapterListLayout.clearList();
            if (mChapterListRsp != null) {
                mChapterListLayout.setBookInfo(mContentType, mContentId, mBigLogo, mAuthorName, mBookName);
                // The last flag is true only for books whose source is LOCAL_FASCICLE.
                mChapterListLayout.setChapterData(
                        mChapterListRsp,
                        mIsOnline,
                        mIsFinished,
                        mBookSource == BookSourceType.LOCAL_FASCICLE);
            }
            updatePageNav();
        }
    }

    /**
     * 调整PageBar
     */
    private void updatePageBar() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (null != mPageBar) {
                mPageBar.refreshLayout();
            }
        } else {
            if (null != mPageBar) {
                mPageBar.refreshLayout();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation refreshes the page bar layout for the new orientation.
        updatePageBar();
    }

    static int parseNumber(String s) {
        // Throws NumberFormatException for null or non-numeric text; "12" gives 12.
        return Integer.parseInt(s);
    }

    /**
     * 显示进度条
     */
    protected final void showLoading() {
        // Keeps one dialog at a time: it is created lazily with BookNoteDialogCancelListener and
        // shown only if not already showing, so repeated calls do not stack.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ErrorDialog(mContext);
            mLoadingDialog.setCancelListener(new BookNoteDialogCancelListener(this));
        }
        if (!mLoadingDialog.isDialogShowing()) {
            mLoadingDialog.showDialog();
        }
    }

    /**
     * 隐藏进度条
     */
    protected final void hideLoading() {
        // The dialog is discarded after dismissal, so the next showLoading builds a new one; if
        // dismissal throws IllegalArgumentException, the field keeps the old dialog.
        if (mLoadingDialog != null && mLoadingDialog.isDialogShowing()) {
            try {
                mLoadingDialog.dismissDialog();
                mLoadingDialog.setCancelListener((CancelListener) null);
                mLoadingDialog.release();
                mLoadingDialog = null;
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "IllegalArgumentException" + e.toString());
            }
        }
    }

    /***
     * updatePageNav 更新页码栏的页码显示
     */

    protected final void updatePageNav() {
        if (mPageBar != null) {
            if (mCurrentTab == TAB_CHAPTER) {
                // The first flag is false on page 1 or below and the second is false on the last
                // page. Page 1 is checked first, so page 1 of 1 gives (false, true). The bookmark
                // tab leaves the bar unchanged.
                if (mChapterPage <= 1) {
                    mPageBar.setNavigationEnabled(false, true);
                } else if (mChapterPage == mPageCount) {
                    mPageBar.setNavigationEnabled(true, false);
                } else {
                    mPageBar.setNavigationEnabled(true, true);
                }
            } else if (mCurrentTab == TAB_NOTE) {
                if (mNotePage <= 1) {
                    mPageBar.setNavigationEnabled(false, true);
                } else if (mNotePage == mPageCount) {
                    mPageBar.setNavigationEnabled(true, false);
                } else {
                    mPageBar.setNavigationEnabled(true, true);
                }
            }
        }
    }

    /**
     * 设置图书内容加载对象
     * 
     * @param loader 加载对象
     * @param origin 书籍来源类型
     */
    public final void setContentLoader(BookContentLoader loader, BookSourceType origin) {
        // Stores the loader that loadChaptersWithLoader passes on for local books, so for a local
        // book it should be set before loadIntentData triggers loadChapters.
        mContentLoader = loader;
        mBookSource = origin;
    }

    /**
     * 显示登录窗口
     */
    protected final void requestLogin() {
        // After login, ChapterListRefreshTask receives the callback.
        LoginHelper.startLogin(mContext, new ChapterListRefreshTask(this));
    }

    /**
     * Text color of the current theme, set in initData and setTheme and applied to the book name,
     * chapter adapter and chapter list.
     */
    protected int mContentColor;

    /**
     * 章节项点击回调句柄
     */
    protected AdapterView.OnItemClickListener mChapterItemClickListener = new ChapterListItemClickListener(this);

    /**
     * 笔记项点击回调句柄
     */
    protected AdapterView.OnItemClickListener mNoteItemClickListener = new NoteItemClickListener(this);

    /**
     * 笔记项长按回调句柄
     */
    protected AdapterView.OnItemLongClickListener mNoteLongClickListener = new NoteItemLongClickListener(this);

    /**
     * 页码栏监听
     */
    ScrollListener mScrollListener = new ChapterListBookPageListener(this);

    /**
     * 笔记操作监听
     */
    NoteActionListener mNoteActionListener = new BookNoteActionListener(this);

    /**
     * 登录回调
     */
    LoginCallback mLoginCallback = new BookNoteDialogTask(this);

    /***
     * 判断章节目录加载对象是否空闲，不属于当前内容或未完成且未在加载的加载对象会被取消
     *
     * @return 没有可用的加载对象时返回true
     */
    public final boolean isLoaderIdle() {
        // A loader for the same content is kept while it is loading or finished; one that is
        // neither, or that belongs to other content, is cancelled. Returns true when no loader
        // remains, e.g. after switching to another book.
        if (mChapterLoader != null && mContentId != null
                && mContentId.equalsIgnoreCase(mChapterLoader.getContentId())) {
            if (!mChapterLoader.isFinished() && !mChapterLoader.isLoading()) {
                mChapterLoader.cancel();
                mChapterLoader = null;
            }
        } else if (mChapterLoader != null) {
            mChapterLoader.cancel();
            mChapterLoader = null;
        }
        return mChapterLoader == null;
    }

    /***
     * loadChapters 当前点击进入章节目录的，根据不同的情况，进行章节目录查询
     *        如果此时对应的章节目录查询已经完成，则直接更新页面显示，否则执行查询操作
     */
    final void loadChapters() {
        if (mChapterLoader != null && mContentId != null
                && mContentId.equalsIgnoreCase(mChapterLoader.getContentId())) {
            // A finished loader for this content has its result replayed as a successful type 67
            // result, and it stays in place so no new load starts.
            if (mChapterLoader.isFinished()) {
                handleResult(
                        "0",
                        67,
                        mChapterLoader.getChapterListRsp());
            } else if (mChapterLoader.isLoading()) {
                // A load in progress only gets the loading dialog; its own callback delivers the
                // result.
                showLoading();
            } else {
                mChapterLoader.cancel();
                mChapterLoader = null;
            }
        } else if (mChapterLoader != null) {
            mChapterLoader.cancel();
            mChapterLoader = null;
        }
        if (mChapterLoader == null) {
            // With no usable loader, local books load through mContentLoader and online books from
            // the network, both in the foreground with the loading dialog.
            if (!mIsOnline) {
                loadChaptersWithLoader(false);
            } else {
                loadChaptersOnline(false);
            }
        }
    }

    /***
     * reloadChapters 当前进入阅读页的时候，重新加载章节目录
     */
    public final void reloadChapters() {
        if (mChapterLoader != null && mContentId != null
                && mContentId.equalsIgnoreCase(mChapterLoader.getContentId())) {
            // Same reuse rules as isLoaderIdle, but a finished loader is not replayed and new
            // loads run without the loading dialog.
            if (!mChapterLoader.isFinished() && !mChapterLoader.isLoading()) {
                mChapterLoader.cancel();
                mChapterLoader = null;
            }
        } else if (mChapterLoader != null) {
            mChapterLoader.cancel();
            mChapterLoader = null;
        }
        if (mChapterLoader == null) {
            if (!mIsOnline) {
                loadChaptersWithLoader(true);
            } else {
                loadChaptersOnline(true);
            }
        }
    }

    private void loadChaptersOnline(boolean isBackground) {
        if (!isBackground) {
            showLoading();
        }
        // Online loads report through ChapterListLoadCallback, local loads through
        // ChapterListLoadedCallback.
        mChapterLoader = new ChapterLoader(mContext, mContentId, createLoadCallback());
    }

    /**
     * @return ChapterListCallback
     */
    final ChapterListCallback createLoadCallback() {
        return new ChapterListLoadCallback(this);
    }

    private void loadChaptersWithLoader(boolean isBackground) {
        if (!isBackground) {
            showLoading();
        }
        mChapterLoader = new ChapterLoader(mContext, mContentId, mContentLoader, new ChapterListLoadedCallback(this));
    }

    protected ArrayList mChapterItems;

    /**
     * 根据传进的BookNote对象打开编辑页面
     * 
     * @param note 当前处理的笔记
     */
    void showNoteDialog(BookNote note) {
        if (mNoteDialog == null) {
            mNoteDialog = new NoteDialog(mContext, mNoteActionListener);
        }
        // One NoteDialog is reused for every note, and its actions go to mNoteActionListener.
        mNoteDialog.showNote(note);
    }

    /**
     * 发送删除笔记请求
     * 
     * @param contentId 内容ID
     * @param noteId 笔记ID
     */
    void sendDeleteNoteRequest(String contentId, String noteId) {
        Bundle bundle = new Bundle();
        // The bundle carries type 3 plus the content and note ids; a new NotePresenter replaces
        // mPresenter for each request and reports to mHandler.
        bundle.putInt("type", 3);
        bundle.putString("contentId", contentId);
        bundle.putString("noteId", noteId);
        mPresenter = new NotePresenter(mHandler);
        mPresenter.sendRequest(bundle);
        Logger.error("", "sendGetDeleteUserNoteRequest");
    }

    @Override
    public final void onConfirm() {
        // Works on mChapterLoaderOnline, which is kept apart from mChapterLoader. A finished load
        // for this content is promoted to mChapterLoader, replayed as a type 67 result, and the
        // list status is set to -1; one that is idle but unfinished, or that belongs to other
        // content, is cancelled.
        if (mChapterLoaderOnline != null && mContentId != null
                && mContentId.equalsIgnoreCase(mChapterLoaderOnline.getContentId())) {
            if (mChapterLoaderOnline.isFinished()) {
                mChapterLoader = mChapterLoaderOnline;
                handleResult(
                        "0",
                        67,
                        mChapterLoaderOnline.getChapterListRsp());
                mChapterLoaderOnline = null;
                if (mChapterListLayout != null) {
                    mChapterListLayout.setListStatus(-1);
                }
            } else if (!mChapterLoaderOnline.isLoading()) {
                mChapterLoaderOnline.cancel();
                mChapterLoaderOnline = null;
            }
        } else if (mChapterLoaderOnline != null) {
            mChapterLoaderOnline.cancel();
            mChapterLoaderOnline = null;
        }
        // Any path that leaves the online loader null, including right after a finished result was
        // promoted, creates a new one; a load still running is left alone.
        if (mChapterLoaderOnline == null) {
            mChapterLoaderOnline = new ChapterLoader(mContext, mContentId,
                    new ChapterListOnlineCallback(this));
        }
    }

    @Override
    public final void onCancel() {
        // Without a network, and for books that are offline or have no loader, the list status is
        // set to -1. An online book whose loader finished without loading everything fetches the
        // rest in the background; other loader states change nothing.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(mContext, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            mChapterListLayout.setListStatus(-1);
        } else if (mIsOnline && mChapterLoader != null) {
            if (mChapterLoader.isFinished() && !mChapterLoader.isAllLoaded()) {
                mChapterLoader.loadRemaining(true);
            }
        } else {
            mChapterListLayout.setListStatus(-1);
        }
    }

    /**
     * @return mReady
     */

    public final boolean isReady() {
        return mReady;
    }

    /**
     * logStatistics 记录统计信息
     * 
     * @param strPage 页面名
     * @param strButton 响应按钮
     */

    protected final void logStatistics(String strPage, String strButton) {

        StatisticsUtil.getInstance();
        StatisticsUtil.recordEvent(mContext, strPage, strButton);

    }

    /**
     * 刷新笔记列表
     * 
     * @param code 错误码
     */
    public final void refreshNotes(String code) {
        if (mCurrentTab == TAB_NOTE) {
            // Notes are read from the BookReader singleton, which must exist while the note tab is
            // shown; on other tabs nothing happens.
            mNoteList = BookReader.getInstance().getNotes();
            mDataState = 1;
            if (mNoteAdapter != null) {
                mNoteAdapter.setNotes(mNoteList);
                mNoteAdapter.notifyDataSetChanged();
            }
            handleResult(code, 91, null);
        }
    }
}
