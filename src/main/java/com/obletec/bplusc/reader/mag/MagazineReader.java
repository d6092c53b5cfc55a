/*
 * Shows a magazine page by page from the server. onCreate picks the start page from the intent or
 * the shelf entry, then reloadContent starts a chain: the INFO answer fills name, author, charge
 * type and bookmark pages and calls reloadLayout, whose LAYOUT answer builds chapters with running
 * first pages and calls onContentLoaded, which clamps currentPage and calls gotoPage. gotoPage
 * asks for chapter info when a new chapter is entered and for the page itself when it is not
 * cached. Every answer comes through handler and is dispatched by handleResult on msg.what, with
 * currentPage, pendingPage, chapterInfo, nextChapterInfo and magazine.pages tying the steps
 * together.
 */
package com.obletec.bplusc.reader.mag;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.ResendCallback;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.BuyStatusPresenter;
import com.obletec.bplusc.presenter.MagazinePresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.CatalogButton;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.ToolsBar;
import com.obletec.bplusc.reader.book.BookScrollableIndicatorBar;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.widget.BarListener;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 描述：杂志阅读页（内容类型3）。打开时取杂志信息（请求2）和版面（请求10），再逐页取内容（请求8），翻进一章时取章信息（请求11，
 * 收费未订购为2053，需要月票为7107，后者登录后查月票（请求15））。书签（请求4）和加入书架在登录后进行。
 * 页中的图片存在StorageUtils的图片目录，存储卡拔出、挂载、共享时MediaMountReceiver通知本页。
 * 请求失败时的重试框：打开中（内容未显示）用ResendRetryListener，翻页用ResendPageListener，其余用ResendRequestListener。
 */
public class MagazineReader extends CMActivity {
    static final String TAG = "MagazineReader";

    private static MagazineReader instance;

    Context context;

    /** 页面、工具栏和目录按钮的容器；ToolsBar把加入书架的浮窗放在它底部 */
    public RelativeLayout contentLayout;

    /**
     * Its isLoaded() decides whether savedPage is captured, whether onPause saves the position,
     * which retry listener a failure gets, whether a failure closes the page and whether leaving
     * prompts for the shelf.
     */
    ToolsBar toolbar;

    MagazineView magazine;

    BookScrollableIndicatorBar progressBar;

    BookScrollableIndicatorBar fontSizeBar;

    MoreView moreMenu;

    private CatalogButton catalogButton;

    /** 退出时加入书架的提示按钮 */
    private Button shelfButton;

    private ToolbarListener toolbarListener;

    private ErrorDialog loadingDialog;

    /**
     * Key for every request, the shelf lookup and the image file names.
     */
    String contentId;

    private String contentName;

    private String authorName;

    private String bigLogo;

    private String description;

    /** 杂志的计费方式，"3"时翻进一章不取章信息 */
    String chargeType;

    /** 打开时要到的章 */
    private String startChapterId;

    /** 当前页（内容显示前为要打开的页） */
    int currentPage;

    /** 打开时的页，进度面板的复位按钮回到这里 */
    int savedPage;

    /**
     * The chapter whose info is accepted: set by a CHAPTER answer of 0, 2053 or 7107, or at once
     * for charge type "3"; bookmarks and sharing read its id and name.
     */
    MagazineChapter chapterInfo;

    /** 正在取章信息的章 */
    MagazineChapter nextChapterInfo;

    /** 翻到了但内容还没取到的页 */
    Integer pendingPage;

    /** 本人在本刊加过书签的页 */
    private final Set<Integer> bookmarks = new HashSet<Integer>();

    /**
     * Page captured when a bookmark request is sent, so a success marks that page even if the
     * reader has turned on meanwhile.
     */
    private int bookmarkPage;

    /**
     * True while the catalog is open, set through setMenuVisible; while it holds, the back key
     * closes the catalog.
     */
    private boolean menuVisible;

    /**
     * Lets the add-to-shelf prompt on leaving appear at most once per activity.
     */
    private boolean shelfPrompted;

    /** 显示过购买月票框；回到本页时重新载入 */
    private boolean ticketPending;

    /**
     * Cached image directory; null makes the next saveImage resolve it again, which the storage
     * callbacks rely on.
     */
    private File imageDir;

    /** 登录后给当前页加书签（请求4） */
    LoginCallback addBookmarkTask = new LoginCallback() {
        @Override
        public void execute() {
            showLoading();
            bookmarkPage = currentPage;
            Bundle bundle = new Bundle();
            bundle.putString("contentID", contentId);
            // Until chapter info is known, the content ID stands in for the chapter ID.
            bundle.putString("chapterID", chapterInfo == null ? contentId : chapterInfo.id);
            bundle.putInt("position", bookmarkPage);
            new AddBookmarkPresenter(handler).sendRequest(bundle);
        }
    };

    /** 登录后加入书架 */
    LoginCallback addToShelfTask = new LoginCallback() {
        @Override
        public void execute() {
            addToBookshelf();
        }
    };

    /** 登录后投月票（请求15），没有月票时服务端答7107 */
    LoginCallback buyInfo = new LoginCallback() {
        @Override
        public void execute() {
            showLoading();
            Bundle bundle = new Bundle();
            bundle.putString("contentId", contentId);
            bundle.putInt("type", 1);
            new BuyStatusPresenter(handler).sendRequest(bundle);
        }
    };

    /**
     * Bound to the main looper, so results update views on the UI thread; answers that arrive
     * while the activity is finishing are dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                handleResult(msg);
            }
        }
    };

    /** 打开着的杂志阅读页，没有时为null */
    public static MagazineReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        Intent intent = getIntent();
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        contentName = intent.getStringExtra("BOOKNAME_TAG");
        bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
        authorName = intent.getStringExtra("AUTHOR_NAME_TAG");
        chargeType = intent.getStringExtra("CHARGEMODE");
        startChapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        // Without a page offset, a magazine on the shelf opens where it was left.
        currentPage = intent.getIntExtra("CHAPTER_NUM_TAG", -1);
        if (currentPage < 0) {
            // A shelf entry supplies the saved page; a magazine not on the shelf starts at page 0.
            BookMarkItem shelfItem = BookMarkDbManager.getInstance().query("content_id=?", new String[] { contentId });
            currentPage = shelfItem == null ? 0 : shelfItem.chapterInfo.position;
        }
        // initViews must run first because prepareReader uses the catalog and toolbar it creates.
        initViews();
        prepareReader();
        reloadContent();
    }

    private void initViews() {
        contentLayout = new RelativeLayout(this);
        magazine = new MagazineView(this);
        contentLayout.addView(magazine, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        toolbarListener = new ButtonActionListener(this);
        toolbar = new ToolsBar(this);
        // Added after the magazine view, so the toolbar draws over the page.
        contentLayout.addView(toolbar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        toolbar.setCallback(toolbarListener);
        toolbar.animLayout.setVisibility(View.GONE);
        toolbar.titleBar.hideButton(ToolbarButton.TOPBAR_DOWNLOAD);
        BottomBar bottomBar = toolbar.bottomBar;
        bottomBar.hidePlayButtons();
        bottomBar.hideCommentButtons();
        bottomBar.hideLightButton();
        bottomBar.showDayButton();
        bottomBar.showFontSizeButtons();
        bottomBar.showProgressButtons();
        bottomBar.setNightMode(AppConfig.isNightMode());
        bottomBar.updateDayButtonIcon();
        catalogButton = new CatalogButton(this, toolbarListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(catalogButton, params);
        // One listener serves both the progress bar and the font size bar.
        BarListener barListener = new ReaderEventListener(this);
        progressBar = new BookScrollableIndicatorBar(this, false);
        progressBar.setListener(barListener);
        fontSizeBar = new BookScrollableIndicatorBar(this, true);
        fontSizeBar.setListener(barListener);
        moreMenu = new MoreView(this);
        moreMenu.setButtonVisibility(ToolbarButton.PRESENTBUTTON, View.GONE);
        moreMenu.setButtonVisibility(ToolbarButton.DOWNLOAD, View.GONE);
        moreMenu.setButtonVisibility(ToolbarButton.COMMENTBUTTON, View.GONE);
        moreMenu.setButtonVisibility(ToolbarButton.RECOMMENDBUTTON, View.GONE);
        moreMenu.setButtonVisibility(ToolbarButton.COLLECTBUTTON, View.GONE);
        shelfButton = new Button(this);
        shelfButton.setText(R.string.magazine_add_to_bookshelf);
        shelfButton.setTag(ToolbarButton.ADDTOBOOKSHELF);
        shelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same toolbar listener as the toolbar's own add-to-shelf button.
                toolbarListener.onToolbarClick(ToolbarButton.ADDTOBOOKSHELF, false);
            }
        });
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        setContentView(contentLayout);
        loadingDialog = new ErrorDialog(this, false);
        setToolbarVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NightModeManager.getInstance().apply();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from buying a month ticket: the rights may have changed, so the content is loaded
        // again once logged in.
        if (ticketPending) {
            ticketPending = false;
            LoginHelper.checkLogin(this, new LoadMagazineTask(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A magazine on the shelf keeps its reading position there.
        if (toolbar.isLoaded() && BookMarkDbManager.getInstance().contains(contentId)) {
            ContentValues values = new ContentValues();
            values.put("position", currentPage);
            values.put("read_progress", getProgress() + "%");
            BookMarkDbManager.getInstance().update(values, "content_id=?", new String[] { contentId });
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so an older reader's destroy does not wipe a newer
        // reader's instance.
        if (instance == this) {
            instance = null;
        }
        loadingDialog.release();
        moreMenu.release();
        toolbar.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back closes the catalog, then any toolbar popup, then leaves; returning true consumes
        // the key in every case.
        if (menuVisible) {
            magazine.catalog.hideCatalog();
        }
        else if (toolbar.isPopupShowing()) {
            toolbar.dismissPopup();
        }
        else {
            exitPage();
        }
        return true;
    }

    /**
     * 载入前：关闭目录和工具栏，显示等待框
     */
    void prepareReader() {
        if (menuVisible) {
            magazine.catalog.hideCatalog();
        }
        setToolbarVisible(false);
        showLoading();
    }

    /** 取杂志信息（请求2），成功后取版面 */
    public void reloadContent() {
        showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        new MagazinePresenter(handler, MagazinePresenter.INFO).sendRequest(bundle);
    }

    /** 取版面（请求10），成功后到当前页 */
    void reloadLayout() {
        showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        new MagazinePresenter(handler, MagazinePresenter.LAYOUT).sendRequest(bundle);
    }

    /**
     * 版面取到后（或登录后重新载入时）：取到的页作废，重新取当前页及其章信息
     */
    void onContentLoaded() {
        hideLoading();
        // Clamps to the layout: 30 with 20 pages becomes 19, and an empty layout gives max(0, -1)
        // = 0.
        currentPage = Math.max(0, Math.min(currentPage, magazine.getPageCount() - 1));
        // savedPage is captured only on the first load, so reset returns to the opening page after
        // later reloads.
        if (!toolbar.isLoaded()) {
            savedPage = currentPage;
        }
        // Cached pages and chapter info are dropped so gotoPage fetches both again.
        magazine.pages.clear();
        chapterInfo = null;
        nextChapterInfo = null;
        gotoPage(currentPage);
    }

    /**
     * 翻到一页：进入另一章时取章信息（计费方式为"3"时不取）；页已取到就显示，否则等它的内容
     */
    void gotoPage(int page) {
        // handleAction passes -1 before the first chapter and the page count after the last, which
        // land in these toasts.
        if (page < 0) {
            Toast.makeText(this, R.string.chapter_first_page, Toast.LENGTH_SHORT).show();
            return;
        }
        if (page >= magazine.getPageCount()) {
            Toast.makeText(this, R.string.bookreader_reach_end, Toast.LENGTH_SHORT).show();
            return;
        }
        MagazineChapter chapter = magazine.getChapter(page);
        // No request while the chapter is already accepted or already being asked for;
        // nextChapterInfo must be set before refreshChapter, which reads it.
        if (chapter != chapterInfo && chapter != nextChapterInfo) {
            nextChapterInfo = chapter;
            if (chargeType != null && chargeType.equalsIgnoreCase("3")) {
                chapterInfo = chapter;
            }
            else {
                refreshChapter(this);
            }
        }
        // pendingPage lets the PAGE answer show this page even though currentPage still holds the
        // old one.
        if (!showPage(page)) {
            pendingPage = page;
            requestPage(page);
        }
    }

    private boolean showPage(int page) {
        if (!magazine.show(page)) {
            return false;
        }
        // currentPage moves only when a page is actually shown.
        currentPage = page;
        // pendingPage is unboxed against the int, so the compare is by value.
        if (pendingPage != null && pendingPage == page) {
            pendingPage = null;
        }
        toolbar.setTitleFlag(true);
        updateViews();
        return true;
    }

    private void requestPage(int page) {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        // The chapter ID comes from the page's own chapter in the layout.
        bundle.putString("chapterId", magazine.getChapter(page).id);
        bundle.putInt("page", page);
        new MagazinePresenter(handler, MagazinePresenter.PAGE).sendRequest(bundle);
    }

    /** 显示当前页；它的内容已不在时重新取 */
    void refreshPage() {
        // Before a layout there are no pages, so nothing is shown or requested.
        if (magazine.getPageCount() > 0 && !showPage(currentPage)) {
            reloadPage();
        }
    }

    /** 重新取当前页 */
    void reloadPage() {
        // The cached copy is dropped first so the answer replaces it.
        magazine.pages.remove(currentPage);
        requestPage(currentPage);
    }

    void loadPendingPage() {
        // Re-requests the page a turn is waiting for; pendingPage is unboxed here, so it must be
        // set.
        requestPage(pendingPage);
    }

    /** reload为true时取到的页全部作废；然后显示当前页 */
    public void refreshPages(boolean reload) {
        if (reload) {
            magazine.pages.clear();
        }
        refreshPage();
    }

    /** 取章信息（请求11） */
    static void refreshChapter(MagazineReader reader) {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", reader.contentId);
        // Asks for nextChapterInfo, which gotoPage sets beforehand; the reader is passed in
        // because the method is static.
        bundle.putString("chapterId", reader.nextChapterInfo.id);
        new MagazinePresenter(reader.handler, MagazinePresenter.CHAPTER).sendRequest(bundle);
    }

    /** 工具栏的书签状态和日夜图标、进度条的位置 */
    void updateViews() {
        // The bookmark icon follows the bookmarks set, filled by the INFO answer and by successful
        // bookmark adds.
        toolbar.setBookmarked(bookmarks.contains(currentPage));
        toolbar.refresh();
        progressBar.setProgress(getProgress());
    }

    private int getProgress() {
        int count = magazine.getPageCount();
        // Percentage of the way to the last page: page 19 of 20 gives 19 * 100 / 19 = 100; with
        // one page or none it is 0, so there is no division by zero.
        return count > 1 ? currentPage * 100 / (count - 1) : 0;
    }

    /** 拖动进度条后翻到相应的页 */
    static void updateProgress(MagazineReader reader, int progress) {
        // Inverse of getProgress: 50 with 20 pages gives round(50 * 19 / 100f) = round(9.5) = 10.
        reader.gotoPage(Math.round(progress * (reader.magazine.getPageCount() - 1) / 100f));
    }

    /**
     * 进度面板和字号面板的按钮：上一章、下一章、复位，字号减小、增大（12到60，每次2）
     */
    static void handleAction(MagazineReader reader, ToolbarButton action) {
        MagazineView magazine = reader.magazine;
        // Index of the chapter holding the shown page.
        int chapter = magazine.chapters.indexOf(magazine.getChapter(magazine.getPageIndex()));
        switch (action) {
            case PREBUTTON:
                // From the first chapter, -1 makes gotoPage show the first-page toast.
                reader.gotoPage(chapter > 0 ? magazine.chapters.get(chapter - 1).firstPage : -1);
                break;
            case NEXTBUTTON:
                // From the last chapter, the page count makes gotoPage show the end toast.
                reader.gotoPage(chapter + 1 < magazine.chapters.size() ? magazine.chapters.get(chapter + 1).firstPage
                        : magazine.getPageCount());
                break;
            case RESETBUTTON:
                reader.gotoPage(reader.savedPage);
                reader.progressBar.setResetButtonEnabled(false);
                break;
            case DECREASEBUTTON:
            case INCREASEBUTTON:
                // E.g. 58 + 2 = 60 is kept, while 60 + 2 = 62 is clamped to 60; the size is saved
                // before the view applies it and the bar's buttons are updated.
                int size = AppConfig.getFontSize() + (action == ToolbarButton.INCREASEBUTTON ? 2 : -2);
                AppConfig.setFontSize(Math.max(12, Math.min(60, size)));
                AppConfig.save();
                magazine.applyFontSize();
                reader.prepareFontSizeBar();
                break;
            default:
                break;
        }
    }

    /**
     * 打开字号面板前：面板宽度，以及到了最小、最大字号时停用相应的按钮
     */
    void prepareFontSizeBar() {
        fontSizeBar.setBarSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().density);
        // These bounds match the clamp in handleAction, so each button is disabled at 12 or 60.
        fontSizeBar.setActionEnabled(ToolbarButton.DECREASEBUTTON, AppConfig.getFontSize() > 12);
        fontSizeBar.setActionEnabled(ToolbarButton.INCREASEBUTTON, AppConfig.getFontSize() < 60);
    }

    /**
     * 日夜切换之后（遮罩已由NightModeManager加上或去掉）：保存设置，刷新工具栏和更多菜单
     */
    static void updateNightMode(MagazineReader reader) {
        // Stores the inverse of the stored setting, so two calls restore it.
        boolean night = !AppConfig.isNightMode();
        AppConfig.setNightMode(night);
        AppConfig.save();
        reader.toolbar.bottomBar.setNightMode(night);
        reader.toolbar.refresh();
        reader.moreMenu.applyTheme();
    }

    static void shareMagazine(MagazineReader reader) {
        // Chapter ID and name are null until chapter info has been accepted.
        ShareDialog dialog = new ShareDialog(reader, null, reader.contentName, reader.bigLogo, "1", reader.contentId,
                reader.chapterInfo == null ? null : reader.chapterInfo.id,
                reader.chapterInfo == null ? null : reader.chapterInfo.name, "3");
        dialog.setAuthorName(reader.authorName);
        dialog.show();
    }

    void showBookInfo() {
        ReaderAlertDialog dialog = new ReaderAlertDialog(this, 1);
        // description is only known after the INFO answer.
        dialog.setTitleText(contentName).setMessage(authorName + "\n" + description)
                .setPositiveButton(R.string.dialog_ok, new DismissClickListener(this, dialog));
        dialog.show();
    }

    void toggleToolbar() {
        setToolbarVisible(toolbar.getVisibility() != View.VISIBLE);
    }

    private void setToolbarVisible(boolean visible) {
        // Hiding also dismisses any toolbar popup; the catalog button follows the toolbar's
        // visibility.
        if (!visible) {
            toolbar.dismissPopup();
        }
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        catalogButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** 目录打开时工具栏收起，返回键先关目录 */
    void setMenuVisible(boolean visible) {
        // Records the state for the back key; opening the menu also hides the toolbar.
        menuVisible = visible;
        if (visible) {
            setToolbarVisible(false);
        }
    }

    /**
     * 离开阅读页；不在书架上的杂志先提示一次加入书架
     */
    void exitPage() {
        // The first leave of a loaded magazine not on the shelf shows the toolbar with the shelf
        // button instead; once shelfPrompted is set, exitPage always finishes.
        if (toolbar.isLoaded() && !shelfPrompted && !BookMarkDbManager.getInstance().contains(contentId)) {
            shelfPrompted = true;
            setToolbarVisible(true);
            toolbar.showPopup(shelfButton, ToolbarButton.ADDTOBOOKSHELF, true);
            return;
        }
        finish();
    }

    private void addToBookshelf() {
        // A magazine already on the shelf is not inserted twice.
        if (BookMarkDbManager.getInstance().contains(contentId)) {
            Toast.makeText(this, R.string.abstract_addshelfbookmark_has_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        BookMarkItem item = new BookMarkItem();
        item.contentId = contentId;
        item.contentName = contentName;
        item.contentType = "3";
        item.authorName = authorName;
        item.coverUrl = bigLogo;
        item.readProgress = getProgress() + "%";
        // Entries added here wait for the shelf's sync with the server.
        item.status = 1;
        // The content ID doubles as chapter ID, and position holds the page that onCreate reads
        // back from the shelf.
        item.chapterInfo.chapterId = contentId;
        item.chapterInfo.chapterName = chapterInfo == null ? null : chapterInfo.name;
        item.chapterInfo.position = currentPage;
        // updateTime is 14 digits, year down to seconds, formatted in the US locale.
        item.chapterInfo.updateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        BookMarkDbManager.getInstance().insert(item);
        Toast.makeText(this, R.string.add_book_shelf_success, Toast.LENGTH_SHORT).show();
    }

    // 存储卡拔出、挂载、共享（MediaMountReceiver）

    public void onStorageUnavailable() {
        Toast.makeText(this, R.string.magazine_storage_unavailable, Toast.LENGTH_SHORT).show();
        // Nulling imageDir makes the next saved image resolve the directory again; refreshPage
        // re-shows the current page and re-requests it if it is no longer cached.
        imageDir = null;
        refreshPage();
    }

    public void onStorageMounted() {
        // Mounting only drops the cached directory; nothing is shown again.
        imageDir = null;
    }

    public void onStorageShared() {
        Toast.makeText(this, R.string.magazine_storage_unavailable, Toast.LENGTH_SHORT).show();
        imageDir = null;
    }

    /**
     * 图片目录随存储设置；放在存储卡上时请MediaMountReceiver在存储卡共享时重新载入
     */
    private File imageDir() {
        if (imageDir == null) {
            imageDir = new File(StorageUtils.getImagesDir());
            if (!StorageUtils.isPhoneStorage()) {
                // Called each time the directory is resolved off phone storage.
                StorageUtils.setPendingMagazineRestore();
            }
        }
        return imageDir;
    }

    private Object saveImage(int page, String name, byte[] data) {
        // Named by content, page and image name, e.g. content m1, page 3, a.jpg gives
        // mag_m1_3_a.jpg; a file of that name is overwritten.
        File file = new File(imageDir(), "mag_" + contentId + "_" + page + "_" + name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            }
            finally {
                out.close();
            }
            // The saved File goes into the page's images; on failure the decoded bytes themselves
            // do.
            return file;
        }
        catch (IOException e) {
            Logger.error(TAG, "image kept in memory: " + file, e);
            return data;
        }
    }

    private void showLoading() {
        loadingDialog.show();
    }

    private void hideLoading() {
        loadingDialog.dismiss();
    }

    void handleResult(Message msg) {
        // arg1 carries the result code, obj the parsed answer and what the request type.
        int code = msg.arg1;
        DescriptionResult result = (DescriptionResult) msg.obj;
        switch (msg.what) {
            case MagazinePresenter.INFO:
                if (code != 0) {
                    onFailure(msg.what, code);
                    break;
                }
                DescriptionResult info = result.getChild("magazine");
                // The answer's values replace the name, author and charge type passed in the
                // intent.
                contentName = info.getAttribute("name");
                authorName = info.getAttribute("author");
                chargeType = info.getAttribute("chargeType");
                description = info.getAttribute("description");
                bookmarks.clear();
                for (DescriptionResult mark : result.getChildren("bookmark")) {
                    // An unreadable page attribute becomes -1, a value no shown page has.
                    bookmarks.add(StringUtils.toInt(mark.getAttribute("page"), -1));
                }
                // The layout is fetched only after the info succeeds.
                reloadLayout();
                break;
            case MagazinePresenter.LAYOUT:
                if (code != 0) {
                    onFailure(msg.what, code);
                    break;
                }
                List<MagazineChapter> chapters = new ArrayList<MagazineChapter>();
                // firstPage is a running sum: chapters of 3, 5 and 2 pages start at 0, 3 and 8,
                // ten pages in all; a missing pages count adds 0.
                int firstPage = 0;
                for (DescriptionResult item : result.getChildren("chapter")) {
                    int count = StringUtils.toInt(item.getAttribute("pages"), 0);
                    chapters.add(new MagazineChapter(item.getAttribute("id"), item.getAttribute("name"), firstPage, count));
                    if (item.getAttribute("id").equals(startChapterId)) {
                        currentPage = firstPage;
                        // Cleared after the first match so later layout reloads keep the reader's
                        // page.
                        startChapterId = null;
                    }
                    firstPage += count;
                }
                magazine.setLayout(chapters);
                onContentLoaded();
                break;
            case MagazinePresenter.CHAPTER:
                if (code == 0 || code == 2053 || code == 7107) {
                    // 2053 and 7107 still accept the chapter; any other failure leaves chapterInfo
                    // as it was while nextChapterInfo still names the chapter, so gotoPage does
                    // not ask for it again until another chapter is entered.
                    chapterInfo = nextChapterInfo;
                }
                if (code == 2053) {
                    showUnpaidDialog();
                }
                else if (code == 7107) {
                    // 7107 goes through login before the month ticket request.
                    LoginHelper.checkLogin(this, buyInfo);
                }
                else if (code != 0) {
                    onFailure(msg.what, code);
                }
                break;
            case MagazinePresenter.PAGE:
                // A page answered with 2053 or 7107 is still cached and shown, marked unpaid.
                if (code != 0 && code != 2053 && code != 7107) {
                    onFailure(msg.what, code);
                    break;
                }
                DescriptionResult item = result.getChild("page");
                MagazinePage page = new MagazinePage(StringUtils.toInt(item.getAttribute("index"), -1),
                        item.getAttribute("title"), item.getChildText("text"), code != 0);
                for (DescriptionResult image : item.getChildren("image")) {
                    // Images arrive base64 encoded and are decoded and saved one by one.
                    page.images.add(saveImage(page.index, image.getAttribute("name"), Base64.decode(image.getText(), Base64.DEFAULT)));
                }
                magazine.pages.put(page.index, page);
                // Only the awaited page or the current one is shown; answers for other pages are
                // just cached.
                if (pendingPage != null && pendingPage == page.index || page.index == currentPage) {
                    showPage(page.index);
                }
                break;
            // 书签（AddBookmarkPresenter）
            case AddBookmarkPresenter.REQUEST_TYPE:
                hideLoading();
                // Only success adds bookmarkPage; updateViews runs either way.
                if (code == 0) {
                    bookmarks.add(bookmarkPage);
                    Toast.makeText(this, R.string.add_bookmark_sucess, Toast.LENGTH_SHORT).show();
                }
                else {
                    onFailure(msg.what, code);
                }
                updateViews();
                break;
            // 月票（BuyStatusPresenter）
            case 15:
                hideLoading();
                if (code == 0) {
                    Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
                    // After a ticket goes through, the cached pages are dropped and the current
                    // page fetched again.
                    refreshPages(true);
                }
                else if (code == 7107) {
                    DescriptionResult ticket = result.getChild("ticket");
                    NeedBuyMonthTicketDialog dialog = new NeedBuyMonthTicketDialog(this);
                    dialog.setListener(new BuyTicketListener(this, ticket.getAttribute("ticketCode"),
                            ticket.getAttribute("priceDesc"), dialog));
                    // Every "$" in the tip text is replaced by the magazine name.
                    dialog.setTipsText(getString(R.string.need_buy_month_ticket).replace("$", contentName));
                    dialog.show();
                    // onRestart sees this flag when the user comes back and reloads the content
                    // after login.
                    ticketPending = true;
                }
                else {
                    onFailure(msg.what, code);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 网络出错、登录失效、服务忙时给重试框；其他结果码只提示，打开中的失败随即关闭本页
     */
    private void onFailure(int requestType, int code) {
        // The waiting dialog closes for every failure.
        hideLoading();
        String status = String.valueOf(code);
        if (code == -1 || code == -2 || code == 7071 || code == 9002 || code == 9003) {
            // Only one error dialog is shown at a time; failures while it is up get no dialog.
            if (!ErrorDialog.isShowing(this)) {
                ResendCallback callback;
                // && binds tighter: layout failures always, and info or page failures before
                // content has shown, retry the opening.
                if (requestType == MagazinePresenter.LAYOUT || !toolbar.isLoaded() && (requestType == MagazinePresenter.INFO || requestType == MagazinePresenter.PAGE)) {
                    callback = new ResendRetryListener(this, requestType);
                }
                else if (requestType == MagazinePresenter.PAGE && pendingPage != null) {
                    // A failed page turn retries the awaited page.
                    callback = new ResendPageListener(this);
                }
                else {
                    callback = new ResendRequestListener(this, requestType);
                }
                new ErrorDialog(this).show(status, callback);
            }
        }
        else {
            Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            // Only opening requests that fail before content has shown close the page; since
            // switch labels are distinct, chapter, bookmark and ticket failures never do.
            if (!toolbar.isLoaded() && (requestType == MagazinePresenter.INFO || requestType == MagazinePresenter.PAGE || requestType == MagazinePresenter.LAYOUT)) {
                finish();
            }
        }
    }

    /**
     * 收费章未订购：未登录时可以登录后重新取本页
     */
    private void showUnpaidDialog() {
        // final so the anonymous login listener can dismiss it.
        final ReaderAlertDialog dialog = new ReaderAlertDialog(this, 0);
        dialog.setTitle(R.string.error_dialog_title).setMessage(getString(R.string.magazine_chapter_unpaid));
        // A logged-in user only gets OK; otherwise login leads to RefreshTask and cancel just
        // dismisses.
        if (LoginModel.isLoggedIn()) {
            dialog.setPositiveButton(R.string.dialog_ok, new DismissClickListener(this, dialog));
        }
        else {
            dialog.setPositiveButton(R.string.menu_login, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    LoginHelper.checkLogin(MagazineReader.this, new RefreshTask(MagazineReader.this));
                }
            });
            dialog.setNegativeButton(R.string.dialog_cancel, new DismissClickListener(this, dialog));
        }
        dialog.show();
    }
}
