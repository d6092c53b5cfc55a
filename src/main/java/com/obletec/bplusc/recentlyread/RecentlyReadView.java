/*
 * Shows the reading history as a pull-to-refresh list and keeps it in step with the server. Each
 * sync goes through a BookMarkSyncPresenter that posts its result to messageHandler.
 * RecentlyReadHandler then calls refreshView, which rebuilds historyItems through RecentReadSaver
 * and shows either the list or the empty hint. The menu key opens a CenterMenuPanel whose taps go
 * to RecentlyReadClickListener, and a long press opens a FascicleDialog and stores
 * selectedPosition for a later delete. The package-private fields are the state these helper
 * classes share, and onDestroy releases them.
 */
package com.obletec.bplusc.recentlyread;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.TimeUtils;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.fasciclemanagement.FascicleDialog;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.BookMarkSyncPresenter;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.reader.ui.mainscreen.BaseView;
import com.obletec.bplusc.reader.ui.mainscreen.LoadingScreenCallback;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.ui.mainscreen.WebPageCallbacks;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.DisplayUtil;
import com.obletec.bplusc.view.RecentlyReadItem;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.mirotra.client.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the recently read history items and executes the operations on them.
 */
public final class RecentlyReadView extends BaseView implements WebPageCallbacks {

    private final int defaultType = 0;

    private final String logTag = "RecentlyReadMore";

    /**
     * recently read history database manager
     */
    DatabaseManager database;

    private LayoutInflater inflater;

    /**
     * show all the reading history items by this adapter
     */
    HistoryAdapter historyAdapter;

    /**
     * the root view
     */
    private LinearLayout rootLayout;

    private BlockListView listView;

    private TextView emptyView;

    private WindowManager windowManager;

    private WindowManager.LayoutParams windowParams;

    /**
     * Set when loading is cancelled; RecentlyReadHandler then treats the next result only as a
     * redraw and clears the flag. Every request path sets it false before sending.
     */
    boolean requestCancelled = false;

    /**
     * 记录一下服务器是否有数据
     */
    boolean hasServerData = false;

    private boolean firstResume = true;

    /**
     * The open menu panel, or null. The click listener and each new menu-key press dismiss it and
     * set it back to null.
     */
    CenterMenuPanel popupWindow;

    private ToolbarMenuConfig popupWindowParams;

    /**
     * A new dialog replaces this on each long press; onDestroy dismisses and releases the latest
     * one.
     */
    FascicleDialog fascicleDialog;

    /**
     * Row index written by RecentlyReadLongClickListener and read by RecentlyReadHandler when it
     * deletes one item.
     */
    int selectedPosition;

    /**
     * Chooses the hint that refresh() shows: the full loading hint when true, the login loading
     * hint when false. onPause, the reload menu item and an offline pull-refresh set it.
     */
    boolean needsReload = false;

    /**
     * True between onPause and onResume; sendRequest shows its loading hint only while this is
     * false.
     */
    boolean paused = false;

    /**
     * 阅读历史集合数据列表
     */
    ArrayList historyItems = new ArrayList();

    private PullRefreshLayout contentView;

    /**
     * Holds at most one presenter: every sending path, ResendCallback included, releases the old
     * one before creating the next.
     */
    BookMarkSyncPresenter requestPresenter;

    String sentinelCode = "-15";

    /*** "-1" 无网络时 ***/
    String noneCode = "-1";

    public RecentlyReadView(final SuperAbstractActivity parent)
    {
        super(parent, parent);
        inflater = LayoutInflater.from(mParent);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.bookstore_montly_pay_more, null);
        listView = (BlockListView) rootLayout.findViewById(R.id.bookstore_monthly_pay_more_list);
        // The PullRefreshLayout wraps rootLayout and the list, and takes this view as the target
        // of its callbacks, such as pullRefreshStart.
        contentView = new PullRefreshLayout(mParent, rootLayout, listView, this);
        database = DatabaseManager.getInstance();
        // hide the native menu option where the platform supports this flag
        try
        {
            // The flag is looked up by name. Where the field does not exist, the exception is
            // swallowed and the window flags stay unchanged.
            Field FLAG_NEEDS_MENU_KEY = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            parent.getWindow().addFlags(FLAG_NEEDS_MENU_KEY.getInt(null));
        }
        catch (final NoSuchFieldException e)
        {
        }
        catch (final IllegalAccessException e)
        {
        }

        requestCancelled = false;
        listView = (BlockListView) rootLayout.findViewById(R.id.bookstore_monthly_pay_more_list);
        listView.setOnItemClickListener(new ItemClickListener(this));
        // longClickListener is declared below, but instance field initializers run before this
        // constructor body. So it is already set here, as are messageHandler and loadingCallback,
        // which sendRequest uses.
        listView.setOnItemLongClickListener(longClickListener);
        // show all history recently read items
        if (historyAdapter != null)
        {
            listView.setAdapter(historyAdapter);
        }
        mParent.registerForContextMenu(listView);
        emptyView = (TextView) rootLayout.findViewById(R.id.data_empty);
        removeAllViews();
        addView(contentView);
        showCancelView();
        // Draws the local history at once and, when a network is available, starts the first
        // server sync.
        sendRequest();
    }

    /**
     * item's long click listener
     */
    protected AdapterView.OnItemLongClickListener longClickListener = new RecentlyReadLongClickListener(this);

    protected View.OnClickListener clickListener = new RecentlyReadClickListener(this);

    /**
     * A missing adapter counts as empty. The result only decides whether the menu panel switches
     * to layout mode 2.
     */
    private boolean isHistoryEmpty() {
        Logger.d("dev.x", "111" + hasServerData);
        Logger.d("dev.x", "222" + historyAdapter);
        if (historyAdapter == null || historyAdapter.isEmpty())
        {
            return true;
        }
        return false;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (firstResume)
        {
            firstResume = false;
        }
        paused = false;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        if (listView != null)
            listView.destroyDrawingCache();
        // Makes the next refresh show the full loading hint, and paused stops sendRequest from
        // showing a hint until onResume.
        needsReload = true;
        paused = true;
    }

    @Override
    public final void onStop()
    {

    }

    @Override
    public final void onDestroy()
    {
        super.clear();
        Logger.info(logTag, "zxc onDestroy()");
        removeAllViews();
        if (listView != null)
        {
            listView.destroyDrawingCache();
            listView.setAdapter(null);
            listView = null;
        }
        if (historyAdapter != null)
        {
            historyAdapter.release();
            historyAdapter = null;
        }
        if (messageHandler != null)
        {
            // Queued results are dropped, so RecentlyReadHandler does not run against the fields
            // cleared below.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        if (contentView != null)
        {
            contentView.removeAllViews();
            contentView.release();
            contentView.setBackgroundDrawable(null);
            contentView = null;
        }

        if (rootLayout != null)
        {
            rootLayout.removeAllViews();
            rootLayout.setBackgroundDrawable(null);
            rootLayout = null;
        }

        if (popupWindow != null)
        {
            // The panel is removed only when it is attached, because the window manager rejects
            // removing a view it does not hold.
            if (windowManager != null && popupWindow.getParent() != null)
            {
                windowManager.removeViewImmediate(popupWindow);
            }
            popupWindow = null;
        }

        if (fascicleDialog != null)
        {
            fascicleDialog.dismiss();
            fascicleDialog.release();
            fascicleDialog = null;
        }

        if (historyItems != null)
        {
            historyItems.clear();
            historyItems = null;
        }

        inflater = null;
        database = null;
        emptyView = null;

        sentinelCode = null;
        noneCode = null;
        longClickListener = null;

        setBackgroundDrawable(null);

        if (requestPresenter != null) {
            requestPresenter.release();
            requestPresenter = null;
        }

        System.gc();
    }

    public final void showContextPopup()
    {
        fascicleDialog = null;
        // A new dialog is built on every long press, and FascicleCallback receives the action the
        // user picks in it.
        fascicleDialog = new FascicleDialog(mParent, new FascicleCallback(this), (byte) 0);
        final Window dialogWindow = fascicleDialog.getWindow();
        final WindowManager.LayoutParams lp = fascicleDialog.getWindow().getAttributes();
        // The dialog is slightly translucent, docked to the bottom, and dims the list behind it by
        // a quarter.
        lp.alpha = 0.95f;
        lp.dimAmount = 0.25f;
        dialogWindow.setGravity(Gravity.BOTTOM);
        fascicleDialog.getWindow().setAttributes(lp);
        fascicleDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        fascicleDialog.show();
        fascicleDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * send the recently read data request to qurey
     */
    @Override
    public final void sendRequest() {
        hideAllHints();
        hideCancelView();

        // A pending refresh flag is used once: the loading hint is shown and the flag cleared.
        // Otherwise the local history is drawn at once, so the list has content while the sync
        // runs.
        if (AppConfig.isRefreshPending())
        {
            showLoadingHint(loadingCallback);
            AppConfig.setRefreshPending(false);
        }
        else
        {
            refreshView(null);
        }

        // 判断网络连接
        if (NetworkManager.getInstance().isNetworkAvailable())
        {
            // Without a network, no sync is sent and only the local history drawn above remains.
            // With one, the loading hint appears only when a reload was asked for and the view is
            // not paused.
            if (needsReload && !paused){
                showLoadingHint(loadingCallback);
            }

            requestCancelled = false;

            // The old presenter is released first, so only the newest request's presenter is held
            // and posts to messageHandler.
            if (requestPresenter != null) {
                requestPresenter.release();
                requestPresenter = null;
            }

            requestPresenter = new BookMarkSyncPresenter(messageHandler);
            Bundle data = new Bundle();
            requestPresenter.sendRequest(data);
        }
        mParent.setResult(Activity.RESULT_CANCELED);// result canceled with no data changed

    }

    /**
     * Ends the pull-refresh state and hides both loading hints. RecentlyReadHandler calls this for
     * every result it handles while a parent activity exists.
     */
    public final void hideAllHints(){
        resetContentView();
        hideLoadingHint();
        hideLogionLoadingHintView();
    }

    @Override
    public final void refresh() {
        if (NetworkManager.getInstance().isNetworkAvailable())
        {
            hideLogionLoadingHintView();
            // needsReload picks the full loading hint, and otherwise the login loading hint is
            // shown. The flag is then cleared, so the next plain refresh uses the login hint.
            if (needsReload)
            {
                showLoadingHint(loadingCallback);
            }
            else
            {
                showLogionLoadingHintView(loadingCallback);
            }
            needsReload = false;

            requestCancelled = false;
            if (requestPresenter != null) {
                requestPresenter.release();
                requestPresenter = null;
            }

            requestPresenter = new BookMarkSyncPresenter(messageHandler);

            Bundle data = new Bundle();
            requestPresenter.sendRequest(data);

            super.refresh();
        }
        else
        {
            // Offline, the hints are hidden, a network toast is shown and the local history is
            // redrawn; needsReload keeps its value.
            hideAllHints();
            Toast.makeText(mParent, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            refreshView(null);
        }
    }

    /**
     * show a dialog to confirm
     */
    public final void showDeleteConfirmDialog(){
        final View view = LayoutInflater.from(mParent).inflate(R.layout.bookitem_delete_dialog, null);
        final TextView fromTextView =(TextView) view.findViewById(R.id.DialogText);
        fromTextView.setTextColor(ThemeColors.getColor(R.color.content_text_color));
        fromTextView.setText(mParent.getString(R.string.delete_current_downloading));

        // The confirm and cancel listeners each get this view and the dialog.
        final ReaderAlertDialog delDialog = new ReaderAlertDialog(mParent, 2);

        delDialog.setView(view)
                .setPositiveButton(R.string.bookstore_reserve_confirm,
                        new ConfirmDeleteListener(this, delDialog))
                .setNegativeButton(R.string.bookstore_reserve_cancel,
                        new CancelDeleteListener(this, delDialog)).show();

    }

    /**
     * rebuild the history list and show it, or the empty hint when there is
     * no history
     */
    void refreshView(final BookMarkList list)
    {
        // A failure while rebuilding is printed and does not stop the visibility update below.
        try{
            rebuildHistory(list);
        } catch (Exception e) {
           e.printStackTrace();
        }

        // show the empty hint when there is no history item, else show the list
        if ((listView != null && emptyView != null))
        {
            // Visibility follows historyItems. The adapter is set again each time, so the list
            // shows the rows just rebuilt.
            if(historyItems != null && !historyItems.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(historyAdapter);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.data_null_no_history);
            }
        }
    }

    /**
     * build the history list from the item in the database
     */
    private void rebuildHistory(BookMarkList list) {
        // The list is cleared in place rather than replaced, and it is the same object that is
        // handed to the adapter below.
        if (historyItems == null) {
            historyItems = new ArrayList();
        } else {
            historyItems.clear();
        }

        RecentReadSaver recentReadSaver = new RecentReadSaver(mParent);
        // The server list, or null, goes to RecentReadSaver, and its result is the only source of
        // the rows.
        List itemList = recentReadSaver.loadItems(list);

        RecentlyReadItem item;
        BookMarkItem bookmark;

        int dataListSize = itemList.size();

        for (int i =0; i<dataListSize; i++) {
            item = new RecentlyReadItem();
            bookmark = (BookMarkItem) itemList.get(i);
            // A null content id becomes empty text, so the key below becomes a bar followed by the
            // mark id, for example "|7".
            if (bookmark.contentId == null) {
                bookmark.contentId = "";
            }

            item.itemKey = String.valueOf(bookmark.contentId) + "|" + bookmark.chapterInfo.markId;
            item.contentType = bookmark.contentType;
            item.contentName = bookmark.contentName;

            // A content type that cannot be parsed becomes -1 and falls into the chapter-name
            // case. Type 5 gets no progress text. Type 3 gets the page label around the raw
            // position. Types 2 and 6 get the chapter name plus position + 1, so position 4 shows
            // page 5. Every other type gets the chapter name alone.
            int dataTypeInt = StringUtils.parseIntOrDefault(bookmark.contentType, -1);
            // build the progress text according to the content type
            if (dataTypeInt != 5) {
                if (dataTypeInt == 3) {
                    int page = bookmark.chapterInfo.position;
                    item.progressText = mParent.getString(R.string.book_mark_page_name_1) +
                            page + mParent.getString(R.string.book_mark_page_name_2);
                } else if (dataTypeInt != 2 && dataTypeInt != 6) {
                    item.progressText = bookmark.chapterInfo.chapterName;
                } else {
                    int page = bookmark.chapterInfo.position;
                    page = page + 1;
                    item.progressText = String.valueOf(bookmark.chapterInfo.chapterName) + " " + mParent.getString(R.string.book_mark_page_name_1) + page +
                        mParent.getString(R.string.book_mark_page_name_2);
                }
            }

            item.contentId = bookmark.contentId;
            // bookId and contentId hold the same value. updateItemProgress matches on bookId,
            // while the handler's delete reads the id from itemKey.
            item.bookId = bookmark.contentId;
            item.chapterId = String.valueOf(bookmark.chapterInfo.chapterId);
            item.position = String.valueOf(bookmark.chapterInfo.position);
            item.coverUrl = bookmark.coverUrl;
            item.localPath = bookmark.localPath;
            item.author = bookmark.authorName;
            item.status = bookmark.status;
            item.category = bookmark.category;
            item.updateTime = bookmark.chapterInfo.updateTime;

            historyItems.add(item);
        }

        // The adapter is created once; later rebuilds give it the refilled list.
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter(mParent, historyItems);
        } else {
            historyAdapter.updateItems(historyItems);
        }

        // An open menu panel is refreshed too, and switched to layout mode 2 when the history is
        // empty, just as dispatchKeyEvent does when it builds the panel.
        if (popupWindow != null && popupWindow.shown) {
            popupWindow.refreshItems();
            if (isHistoryEmpty()) {
                popupWindow.setLayoutMode(2);
            }
        }
    }

    /**
     * sync the books' reading progress
     */
    public final void syncBookmarkItems() {
        // Does nothing until the adapter exists. With no rows, it rebuilds from local data only.
        // Otherwise every stored bookmark, and then every pending one, is matched against the
        // current rows.
        if (historyAdapter != null)
        {
            if (historyItems.isEmpty()) {
                rebuildHistory(null);
            } else {
                BookMarkDbManager manager = BookMarkDbManager.getInstance();
                boolean changed = false;

                BookMarkList bookmarkList = manager.queryAll();
                if (bookmarkList != null && bookmarkList.size() > 0) {
                    for (int i=0; i<bookmarkList.size(); ++i) {
                        if (updateItemProgress((BookMarkItem) bookmarkList.get(i))) {
                            changed = true;
                        }
                    }
                    bookmarkList.clear();
                }
                List bookmarks = manager.getPendingItems();
                if (bookmarks != null && bookmarks.size() > 0){
                    for (int i=0; i<bookmarks.size(); ++i) {
                        if (updateItemProgress((BookMarkItem) bookmarks.get(i))) {
                            changed = true;
                        }
                    }
                    bookmarks.clear();
                }

                // The adapter is updated and notified only when at least one row changed.
                if (changed) {
                    historyAdapter.updateItems(historyItems);
                    historyAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Update the list item info to expose the remote updates. The changed
     * fields may include download status, reading progress, update timestamp
     * and other info.
     *
     * @return true, if updated.
     */
    private boolean updateItemProgress(BookMarkItem duplicate) {
        boolean changed = false;

        for (int i=0; i<historyItems.size(); ++i) {
            RecentlyReadItem item = (RecentlyReadItem)historyItems.get(i);
            if (item != null)
            {
                boolean isDuplicate = false;
                // A row without a book id matches on local path. A row with one matches on equal
                // content id, but only when the incoming time parsed by TimeUtils is later by more
                // than 1000; parsed times 5000 and 6500 match, while 5000 and 6000 do not.
                if (StringUtils.isEmpty(item.bookId)) {
                    // Compare the local path if the item has no book id.
                    if (item.localPath != null && item.localPath.equals(duplicate.localPath)) {
                        isDuplicate = true;
                    }
                } else {
                    // Same book with an update time newer by more than a second.
                    if (item.bookId.equals(duplicate.contentId) && TimeUtils.parseTime(duplicate.chapterInfo.updateTime) - TimeUtils.parseTime(item.updateTime) > 1000L)
                    {
                        isDuplicate = true;
                    }
                }

                // Every matching row is updated, not just the first. Its status is reset to 0, and
                // its progress text follows the same content-type rules as rebuildHistory.
                if (isDuplicate) {
                    item.updateTime = duplicate.chapterInfo.updateTime;
                    item.chapterId = String.valueOf(duplicate.chapterInfo.chapterId);
                    item.position = String.valueOf(duplicate.chapterInfo.position);
                    item.status = 0;

                    int dataTypeInt = StringUtils.parseIntOrDefault(duplicate.contentType, -1);
                    // build the progress text according to the content type
                    if (dataTypeInt != 5) {
                        if (dataTypeInt == 3) {
                            int page = duplicate.chapterInfo.position;
                            item.progressText = mParent.getString(R.string.book_mark_page_name_1) +
                                    page + mParent.getString(R.string.book_mark_page_name_2);
                        } else if (dataTypeInt != 2 && dataTypeInt != 6) {
                            item.progressText = duplicate.chapterInfo.chapterName;
                        } else {
                            int page = duplicate.chapterInfo.position;
                            page = page + 1;
                            item.progressText = String.valueOf(duplicate.chapterInfo.chapterName) + " " + mParent.getString(R.string.book_mark_page_name_1) + page +
                                mParent.getString(R.string.book_mark_page_name_2);
                        }
                    }
                    historyItems.set(i, item);
                    changed = true;
                }
            }
        }

        return changed;
    }

    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo)
    {
        // Adds a single delete entry with item id 0.
        menu.add(0, 0, 0, R.string.bookmark_context_menu_delete);
    }

    @Override
    public final boolean onContextItemSelected(final MenuItem item)
    {
        // Get the menu info of the selected item.
        AdapterView.AdapterContextMenuInfo info;
        try
        {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        }
        catch (final ClassCastException e)
        {
            // A menu info of the wrong type is reported with an error code built from
            // AppConstants.errorModule and errorCodeBase + 2, and false leaves the selection
            // unhandled.
            Logger.error(logTag, "bad menuInfo", e);
            final String errorCode = AppConstants.errorModule + (AppConstants.errorCodeBase + 2);
            final ErrorInfo errorCodeObject = new ErrorInfo("Service", errorCode);
            ErrorReporter.getInstance().report(mParent, errorCodeObject, null, e);
            return false;
        }
        historyAdapter.getItem(info.position);
        switch (item.getItemId())
        {
            case 0:
                break;
        }
        return true;
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event)
    {

        // The menu key is consumed on both down and up, so it never reaches super; only the down
        // event builds the panel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // 显示菜单
                if (popupWindow != null)
                {
                    // A press while the panel is open rebuilds it from scratch, so its login and
                    // night-mode entries reflect the current state.
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                if (popupWindow == null)
                {
                    popupWindowParams = new ToolbarMenuConfig();
                    // 更新登录menu选项
                    if (!AppConfig.isNightMode())
                    {
                        // The menu set depends on night mode and login state; when the login
                        // option is neither value, no menu is loaded.
                        switch (LoginHelper.getLoginOption())
                        {
                            case OPTION_LOGIN:
                                popupWindowParams.loadMenu(180);
                                break;
                            case OPTION_LOGOUT:
                                popupWindowParams.loadMenu(62);
                                break;
                            default:
                                break;
                        }
                    }
                    else
                    {
                        switch (LoginHelper.getLoginOption())
                        {
                            case OPTION_LOGIN:
                                popupWindowParams.loadMenu(181);
                                break;
                            case OPTION_LOGOUT:
                                popupWindowParams.loadMenu(162);
                                break;
                            default:
                                break;
                        }
                    }
                    popupWindow = new CenterMenuPanel(mParent, popupWindowParams.getIconIds(),
                            popupWindowParams.getTitleIds(), popupWindowParams.getActionCodes());

                    // Index 2 is the default selection; below it becomes 0 for both login options.
                    popupWindow.setSelectedIndex(2);
                    if (isHistoryEmpty()) {
                        popupWindow.setLayoutMode(2);
                    }

                    popupWindow.setVisibility(View.VISIBLE);
                    // 阅读界面菜单图标设置为默认被选中状态
                    switch (LoginHelper.getLoginOption())
                    {
                        case OPTION_LOGIN:
                            popupWindow.setSelectedIndex(0);
                            break;
                        case OPTION_LOGOUT:
                            popupWindow.setSelectedIndex(0);
                            break;
                        default:
                            break;
                    }
                    windowManager = mParent.getWindowManager();
                    popupWindow.attachTo(windowManager);
                    // 全面屏手机menu全屏显示
                    windowParams = new WindowManager.LayoutParams(
                            DisplayUtil.getScreenWidth(mParent), WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                            WindowManager.LayoutParams.FLAG_DITHER
                                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSPARENT);
                    // Full screen width and wrap-content height, docked at the bottom centre as an
                    // application panel with a transparent pixel format.
                    windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    popupWindow.setItemClickListener(clickListener);

                }
                // The panel is added only when it has no parent, so an attached panel is not added
                // twice.
                if (popupWindow.getParent() == null)
                {
                    windowManager.addView(popupWindow, windowParams);
                }
            }

            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Back hides the hints and finishes the activity, and the event still goes on to
            // super.
            hideAllHints();
            mParent.finish();
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * the message handler that wait for the message
     */
    Handler messageHandler = new RecentlyReadHandler(this);

    /**
     * RecentlyReadLoadingCallback is handed to each loading hint that sendRequest and refresh
     * show.
     */
    private LoadingScreenCallback loadingCallback = new RecentlyReadLoadingCallback(this);

    /**
     * The click listener's login items pass this to LoginHelper.startLogin.
     */
    LoginCallback loginCallback = new RecentlyReadLoginCallback(this);

    /***
     * 下拉刷新
     */
    @Override
    public final void pullRefreshStart() {
        // needsReload is set first and cleared only when a request is sent, so after an offline
        // pull the next refresh shows the full loading hint.
        needsReload = true;
        if (NetworkManager.getInstance().isNetworkAvailable())
        {
           needsReload = false;
           requestCancelled = false;
           if (requestPresenter != null) {
               requestPresenter.release();
               requestPresenter = null;
           }
           requestPresenter = new BookMarkSyncPresenter(messageHandler);
           Bundle data = new Bundle();
           requestPresenter.sendRequest(data);
        }
        else
        {
            // Offline, hideAllHints stops the pull animation and a toast is shown; the list is not
            // redrawn.
            hideAllHints();

            Toast.makeText(mParent, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
    }

    public final void resetContentView()
    {
        if (contentView != null)
        {
            // Ends the pull-to-refresh state. After onDestroy, contentView is null and the call is
            // skipped.
            contentView.finishRefresh();
        }
    }

}
