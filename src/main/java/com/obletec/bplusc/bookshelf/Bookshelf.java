/*
 * Coordinates the bookshelf page: the constructor builds the statistics, adapter and page view and
 * loads the top level, and reloadFolder is the one path that re-reads the current level from
 * BookshelfManager and refreshes grid, view and folder bar. Taps go through openBook, which picks
 * a reader activity and request code; onActivityResult then saves the returned reading position.
 * The broadcast receiver, registered in onResume and removed in onPause, reloads the level or
 * finishes a running cloud sync. Cloud menu choices and backup results arrive as messages on
 * handler.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.bookshelf.folder.FolderListener;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.presenter.BookMarkSyncPresenter;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;
import com.mirotra.client.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 书架（主界面的第一页）：列出本地数据库里的书和文件夹，点一本打开相应的阅读器（没下载完或文件丢了的先问是否重新下载），
 * 长按看详情；菜单是云端备份和同步；封面在后台下载。页面的界面是getShelf()。
 */
public final class Bookshelf implements Handler.Callback {
    /** 阅读器的请求码：在线书和下载的内容、本地文件（主界面把这两个的结果交回书架） */
    private static final int REQUEST_BOOK = 121;

    private static final int REQUEST_LOCAL = 15;

    final LocalMainActivity activity;

    final ShelfStatistics statistics;

    final ShelfAdapter shelfAdapter;

    final FolderListener folderListener = new FolderCallback2(this);

    /** 当前一层的书和文件夹 */
    List<BookshelfItem> books = new ArrayList<BookshelfItem>();

    /** 打开的文件夹，null为书架的第一层 */
    String folder;

    /** 从云端菜单发起的同步 */
    BookMarkSyncManager runningTask;

    private final LocalPlusActivity shelf;

    private final Handler handler = new Handler(this);

    private final StatusBarPopupHelper searchPopup = new StatusBarPopupHelper();

    /**
     * Cover URLs already requested by this shelf; entries are only added, so each address is
     * downloaded at most once per instance.
     */
    private final Set<String> coverRequests = new HashSet<String>();

    /**
     * At most one progress dialog exists; hideProgress clears it before a new one is created.
     */
    private LoadingDialog progress;

    private CloudDialog cloudDialog;

    /**
     * Prevents registering the receiver twice or unregistering it when it is not registered.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcast(intent);
        }
    };

    public Bookshelf(Context context, LocalMainActivity activity) {
        this.activity = activity;
        statistics = new ShelfStatistics(context);
        shelfAdapter = new ShelfAdapter(this);
        shelf = new LocalPlusActivity(this);
        reloadFolder();
    }

    public void attachTo(ViewGroup parent) {
        parent.addView(shelf.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public LocalPlusActivity getShelf() {
        return shelf;
    }

    /**
     * 从数据库载入当前一层；打开的文件夹空了时回到第一层。没有缓存的封面开始下载（每个地址一次）。
     */
    void loadBooks() {
        books = BookshelfManager.getInstance(activity).getShelfItems(folder);
        // An opened folder that loads empty drops back to the top level within the same load.
        if (folder != null && books.isEmpty()) {
            folder = null;
            books = BookshelfManager.getInstance(activity).getShelfItems(null);
        }
        for (BookshelfItem item : books) {
            String url = item.record.coverUrl != null ? item.record.coverUrl : item.record.backupCoverUrl;
            // Items of type 5 never request a cover; others do only when there is a URL, no cached
            // cover, and the URL is new to coverRequests.
            if (item.type != 5 && url != null && ImageConstants.getCoverPath(item.record) == null
                    && coverRequests.add(url)) {
                ImageNameUtils.downloadBookCover(item.record);
            }
        }
    }

    /** 格子或空书架的提示，整理栏 */
    void refreshView() {
        shelf.updateView();
    }

    /** 打开的文件夹的标题栏 */
    void refreshFolderState() {
        shelf.updateFolderBar();
    }

    /** 重新载入当前一层并刷新界面 */
    void reloadFolder() {
        // Data is reloaded first because the view, adapter and folder bar read books and folder.
        loadBooks();
        refreshView();
        shelfAdapter.refresh();
        refreshFolderState();
    }

    void openFolder(String name) {
        folder = name;
        reloadFolder();
    }

    void closeFolder() {
        folder = null;
        reloadFolder();
    }

    /**
     * 打开一本书。location为它在屏幕上的位置（左、上、宽、高），本地书的阅读器退出时用；可为null。
     */
    void openBook(BookshelfItem item, int[] location) {
        BookRecord book = item.record;
        Intent intent;
        int request = REQUEST_BOOK;
        // A book is preset only when its URL contains "isPreSetBook=1"; preset books skip the
        // download checks and open in the local reader.
        boolean preset = book.url != null && book.url.contains("isPreSetBook=1");
        if (item.type == 3 && !preset) {
            // Lost means a file path is recorded but nothing exists there; an empty path never
            // counts as lost.
            boolean lost = !StringUtils.isEmpty(book.filePath) && !new File(book.filePath).exists();
            // A book still downloading only gets a toast, even when its file is also lost, because
            // this check comes first.
            if (book.status == DownloadStatus.DOWNLOAD_STARTING.ordinal()
                    || book.status == DownloadStatus.DOWNLOAD_WAIT.ordinal()) {
                Toast.makeText(activity, R.string.book_downloading, Toast.LENGTH_SHORT).show();
                return;
            }
            // Without a lost file, the dialog appears only when the download is unfinished and
            // there are neither chapters nor parts.
            if (lost || book.status != DownloadStatus.DOWNLOAD_FINISH.ordinal() && book.chapters.isEmpty()
                    && book.fascicleList.isEmpty()) {
                showDownloadDialog(book, lost);
                return;
            }
        }
        // PDF files need the plugin viewer; other type 4 files and preset books go to
        // LocalBookReader; everything else goes to the online readers.
        if (item.type == 4 && "pdf".equalsIgnoreCase(book.contentType)) {
            if (!PluginUtils.isPdfPluginInstalled()) {
                Toast.makeText(activity, R.string.plug_in_pdf_download_toast, Toast.LENGTH_LONG).show();
                return;
            }
            intent = new Intent(activity, PDFMainActivity.class);
            intent.setData(Uri.fromFile(new File(book.filePath)));
            request = REQUEST_LOCAL;
        }
        else if (item.type == 4 || preset) {
            intent = new Intent(activity, LocalBookReader.class);
            intent.putExtra(LocalBookReader.KEY_FROM, LocalBookReader.ACTION_OFFLINE_OPERATION);
            intent.putExtra(LocalBookReader.KEY_FILE_PATH, book.filePath);
            intent.putExtra("IS_PRESET", preset);
            // the reader saves a preset book's position under its content id
            intent.putExtra("CONTENT_ID_TAG", book.contentId).putExtra("BOOKNAME_TAG", book.contentName);
            intent.putExtra("from_bookshelf", true);
            intent.putExtra("bookshelf_item_location", location);
            request = REQUEST_LOCAL;
        }
        else {
            // Content type "3" picks MagazineReader; any other value, including null, picks
            // BookReader.
            intent = new Intent(activity, "3".equals(book.contentType) ? MagazineReader.class : BookReader.class);
            if (book.chapterId != null) {
                intent.putExtra("CHAPTER_ID_TAG", book.chapterId);
            }
            // A negative saved page is clamped: -1 becomes 0.
            intent.putExtra("CHAPTER_NUM_TAG", Math.max(book.page, 0));
            intent.putExtra("AUTHOR_NAME_TAG", book.authorName);
            if (item.type == 3) {
                intent.putExtra("PATH", book.filePath);
                intent.putExtra("DOWNLOAD_FLAG", true);
                intent.putExtra("COME_FROM_OFFLINE", true);
            }
        }
        // Set in every branch; for the local reader these repeat values already set above, which
        // putExtra overwrites.
        intent.putExtra("CONTENT_ID_TAG", book.contentId);
        intent.putExtra("BOOKNAME_TAG", book.contentName);
        intent.putExtra("BIG_LOGO_TAG", book.coverUrl);
        activity.startActivityForResult(intent, request);
    }

    /** 没下载完或文件丢了：问是否重新下载 */
    private void showDownloadDialog(BookRecord book, boolean lost) {
        ReaderAlertDialog dialog = new ReaderAlertDialog(activity, 2);
        // The message depends on whether the file was lost; the confirm button is wired to
        // DownloadClickListener for this book.
        dialog.setMessage(lost ? R.string.download_complete_file_lost_alert_msg : R.string.button_download_continue)
                .setPositiveButton(R.string.button_confirm, new DownloadClickListener(this, dialog, book))
                .setNegativeButton(R.string.button_cancel, new DialogCancelListener(this, dialog)).show();
    }

    /** 重新下载一本书（position为它在列表里的位置，不用） */
    void startDownload(BookRecord book, int position) {
        ArrayList<Object> datas = new ArrayList<Object>();
        datas.add(book);
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);
        bundle.putString("imageUrl", book.coverUrl);
        bundle.putString("contentType", book.contentType);
        // DownloadType is 1 for a book without parts and 2 when it has parts.
        bundle.putInt("DownloadType", book.fascicleList.isEmpty() ? 1 : 2);
        DownloadContentController.getInstance(activity).startDownload(bundle);
    }

    void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    void clearRunningTask() {
        if (runningTask != null) {
            runningTask.release();
            runningTask = null;
        }
    }

    /** 书架的菜单：云端备份和同步。toggle为true（菜单键）时再按一次关上 */
    public void showMenu(boolean toggle) {
        // While the menu is showing, a toggle call closes it and any other call leaves it open;
        // either way no second menu is created.
        if (cloudDialog != null && cloudDialog.isShowing()) {
            if (toggle) {
                cloudDialog.dismiss();
            }
            return;
        }
        // A new dialog is created each time and given handler, so its choices arrive in
        // handleMessage.
        cloudDialog = new CloudDialog(activity);
        cloudDialog.setHandler(handler);
        cloudDialog.show();
    }

    /** 在状态栏下方弹出书架的搜索 */
    public void startSearch() {
        searchPopup.show(activity, shelf.view);
    }

    /**
     * 书架页上的菜单键和返回键：返回键依次关掉搜索、退出整理模式、退出文件夹，都没有时交给主界面（两次退出）
     */
    public void dispatchKeyEvent(KeyEvent event) {
        // Any key other than menu goes down the back-key chain below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            showMenu(true);
        }
        else if (searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
        else if (shelf.isManageMode()) {
            activity.onBackClickListener();
        }
        else if (folder != null) {
            closeFolder();
        }
        else {
            activity.handleBackPress();
        }
    }

    /** 云端菜单（2备份，3同步）和备份的结果（121） */
    @Override
    public boolean handleMessage(Message msg) {
        // Checked before the login test, so a backup result is always reported; arg1 0 is success,
        // any other code is looked up as an error message.
        if (msg.what == BookMarkSyncPresenter.REQUEST_TYPE) {
            Toast.makeText(activity, msg.arg1 == 0 ? activity.getString(R.string.cloud_backup) + activity.getString(R.string.success)
                    : String.valueOf(ErrorMessages.getMessage(String.valueOf(msg.arg1))), Toast.LENGTH_SHORT).show();
        }
        else if (!LoginModel.isAuthenticated()) {
            Toast.makeText(activity, R.string.unlanding_tip, Toast.LENGTH_SHORT).show();
        }
        else if (msg.what == 2) {
            ArrayList<BookMarkItem> marks = new ArrayList<BookMarkItem>();
            for (BookRecord book : BookshelfManager.getInstance(activity).getBooks()) {
                BookMarkItem mark = new BookMarkItem();
                mark.contentId = book.contentId;
                mark.chapterInfo.chapterId = book.chapterId;
                mark.chapterInfo.position = Math.max(book.page, 0);
                marks.add(mark);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("bookmarkList", (Serializable) marks);
            new BookMarkSyncPresenter(handler).sendRequest(bundle);
        }
        else if (msg.what == 3) {
            // Any earlier sync and its dialog are torn down first, so only one sync and one
            // progress dialog exist at a time.
            clearRunningTask();
            hideProgress();
            progress = new LoadingDialog(activity);
            final CancelCallback2 cancel = new CancelCallback2(this);
            progress.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel.cancel();
                }
            });
            progress.show();
            runningTask = new BookMarkSyncManager(activity);
            runningTask.startSync(2);
        }
        return true;
    }

    /**
     * 书架数据有变化（同步的结果带type，失败时result为false）、封面下载好了、下载记录有变化、书架事件（6回到书城）
     */
    private void onBroadcast(Intent intent) {
        String action = intent.getAction();
        // Cover updates only refresh the adapter; the data is not reloaded.
        if ("action_localbookshelf_update_imagecom.mirotra.client".equals(action)) {
            shelfAdapter.refresh();
            return;
        }
        if (BookshelfEventCenter.ACTION.equals(action)) {
            // Shelf events whose what is not 6 are ignored.
            if (intent.getIntExtra("what", 0) == 6) {
                activity.showBookstore();
            }
            return;
        }
        // A missing result extra counts as success, so a broadcast ends a running sync only when
        // it carries type or reports failure.
        boolean result = intent.getBooleanExtra("result", true);
        if (runningTask != null && (intent.hasExtra("type") || !result)) {
            hideProgress();
            clearRunningTask();
            Toast.makeText(activity, result ? activity.getString(R.string.cloud_sync) + activity.getString(R.string.success)
                    : activity.getString(R.string.request_error_title), Toast.LENGTH_SHORT).show();
        }
        // In manage mode the level is not reloaded.
        if (!shelf.isManageMode()) {
            reloadFolder();
        }
    }

    public void onResume() {
        if (!registered) {
            IntentFilter filter = new IntentFilter("action_localbookmark_update_datacom.mirotra.client");
            filter.addAction("action_localbookshelf_update_imagecom.mirotra.client");
            filter.addAction("CLIENT_DOWNLOAD_BROADCASTcom.mirotra.client");
            filter.addAction(BookshelfEventCenter.ACTION);
            activity.registerReceiver(receiver, filter);
            registered = true;
        }
        shelfAdapter.refresh();
    }

    public void onPause() {
        if (registered) {
            activity.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * 阅读器交回的阅读位置（内容、章节和章内位置）记到书架上
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; a result counts only with RESULT_OK and both content and
        // chapter ids, and a missing chapter number is saved as 0.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("CONTENT_ID_TAG") != null
                && data.getStringExtra("CHAPTER_ID_TAG") != null) {
            BookshelfManager.getInstance(activity).saveBookmark(1, data.getStringExtra("CONTENT_ID_TAG"),
                    data.getStringExtra("CHAPTER_ID_TAG"), data.getStringExtra("CHAPTER_NAME_TAG"),
                    data.getIntExtra("CHAPTER_NUM_TAG", 0), "");
        }
    }

    public void onDestroy() {
        // onPause unregisters the receiver only if it is still registered, so this works whether
        // or not pause ran first.
        onPause();
        hideProgress();
        clearRunningTask();
        searchPopup.dismiss();
        if (cloudDialog != null) {
            cloudDialog.dismiss();
            cloudDialog = null;
        }
    }
}
