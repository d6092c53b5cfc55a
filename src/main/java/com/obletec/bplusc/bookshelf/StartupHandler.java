/*
 * Runs after the splash delay: it requests main-page data, then either shows the stored welcome
 * pages or goes straight to the main view. The welcome pages come from the paperwelcome table and
 * are shown only as a complete set with every image present. Nothing is swapped when
 * initialisation is already complete, and nothing happens at all when the activity is finishing or
 * is no longer the current instance.
 */
package com.obletec.bplusc.bookshelf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.WelcomeDbHelper;
import com.obletec.bplusc.presenter.MainPagePresenter;
import com.obletec.bplusc.view.WelcomeItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 描述：启动图显示一段时间后（onCreate中3500毫秒）：取主界面数据（个人页各项的地址）；有存下的欢迎页
 * （图片都在本地）且本次还没显示过时显示欢迎页，否则直接换上主界面。主界面已经换上（如从通知打开内容）时
 * 不再换。
 */
final class StartupHandler extends Handler {
    final LocalMainActivity activity;

    StartupHandler(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A late message for a finishing or replaced activity must not touch its views.
        if (activity.isFinishing() || LocalMainActivity.getInstance() != activity) {
            return;
        }
        // The main-page request goes out even when the view swap below is skipped.
        activity.pendingPresenter = new MainPagePresenter(null);
        activity.pendingPresenter.sendRequest(null);
        // The main view is already in place, so neither the welcome nor a refresh is needed.
        if (LocalMainActivity.isInitComplete()) {
            return;
        }
        // Once the welcome has been shown in this run, the table is not read, and the empty list
        // leads straight to the main view.
        ArrayList pages = activity.hasShowWelcomeView ? new ArrayList() : loadWelcomePages();
        if (!pages.isEmpty()) {
            // The overlay replaces the content view until the welcome is finished.
            activity.overlay = new WelcomeView(activity, pages, activity.delayedHandler, activity.stateListener);
            activity.setContentView(activity.overlay);
        }
        else {
            // With no pages the main view appears at once, and the flag is set so later messages
            // skip the table.
            activity.refreshView();
            activity.hasShowWelcomeView = true;
        }
    }

    /**
     * paperwelcome表中的欢迎页；有图片不在本地时一页也不显示
     */
    private ArrayList loadWelcomePages() {
        ArrayList pages = new ArrayList();
        WelcomeDbHelper helper = new WelcomeDbHelper(activity);
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            // Rows are ordered by _id, so the pages appear in id order.
            Cursor cursor = database.query("paperwelcome", null, null, null, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    WelcomeItem item = new WelcomeItem();
                    item.showType = cursor.getString(cursor.getColumnIndexOrThrow("show_type"));
                    item.detailUrl = cursor.getString(cursor.getColumnIndexOrThrow("detail_url"));
                    item.imagePath = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
                    item.shareText = cursor.getString(cursor.getColumnIndexOrThrow("share_text"));
                    item.onlineUrl = cursor.getString(cursor.getColumnIndexOrThrow("online_url"));
                    // A single row with no image path or a missing file empties the whole list;
                    // for example, three rows with the second file absent return no pages.
                    if (item.imagePath == null || !new File(item.imagePath).exists()) {
                        pages.clear();
                        break;
                    }
                    pages.add(item);
                }
            }
            finally {
                // The cursor, and the helper below, are closed even when a column is missing and
                // getColumnIndexOrThrow throws.
                cursor.close();
            }
        }
        finally {
            helper.close();
        }
        return pages;
    }
}
