/*
 * UI tests of the main screen's shelf grid against TestServer. Each test seeds DownloadDb and
 * BookMarkDbManager first, then calls showShelf so the grid loads those rows, and finally acts
 * through tap, press and the screen's buttons. tap returns the activity the item starts, or null
 * when it opens a dialog or a folder instead. press returns the detail sheet opened by a long
 * click, and await polls background work until a condition holds or about 5 seconds pass. login
 * waits for the sign-in's shelf sync broadcast, and tearDown signs out and clears the token, so
 * every test starts signed out.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The shelf page of the main screen: open (B1), detail sheet and delete (B3, B4), folders (B5), cloud (B6), files (B7). */
@RunWith(RobolectricTestRunner.class)
public class BookshelfPageTest
{
    private Application app;

    /**
     * The server's base URL, used as the prefix for the download and cover URLs the tests seed.
     */
    private String server;

    private ActivityController<LocalMainActivity> controller;

    private LocalMainActivity main;

    /**
     * Set by showShelf and read by every grid helper, so those helpers work only after showShelf
     * has run.
     */
    private GridView grid;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        server = TestServer.start();
    }

    @After
    public void tearDown()
    {
        // Every test here calls showShelf, so the controller is set by the time tearDown runs.
        controller.pause().stop().destroy();
        // instance is a static field, so it is cleared here instead of being left pointing at the
        // destroyed activity.
        LocalMainActivity.instance = null;
        LoginModel.getInstance(app).release();
        ErrorMessages.setToken("");
        DatabaseManager.closeAll();
    }

    private void showShelf()
    {
        // The activity is built only after the test has seeded the tables, so the shelf's first
        // load includes the seeded rows.
        controller = Robolectric.buildActivity(LocalMainActivity.class, new Intent(app, LocalMainActivity.class)).setup();
        main = controller.get();
        LocalMainActivityTest.toMainScreen(main);
        main.showBookshelf();
        // Idling runs the posted work that fills the grid's adapter.
        shadowOf(Looper.getMainLooper()).idle();
        grid = (GridView) main.findViewById(R.id.bookshelf_grid);
    }

    private static void await(BooleanSupplier done) throws InterruptedException
    {
        // Each round sleeps 20 ms so that background threads can progress, then runs main-thread
        // callbacks; the final assertion fails the test if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private File file(String name) throws Exception
    {
        File f = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // Writes non-empty UTF-8 text so the file exists and has content for the readers and the
        // delete checks.
        out.write("第一章\n山中无事。".getBytes("UTF-8"));
        out.close();
        return f;
    }

    /**
     * Builds the record without storing it; insert stores it.
     */
    private static BookRecord record(String contentId, String type, String name, File path, int status)
    {
        BookRecord r = new BookRecord();
        r.contentId = contentId;
        r.contentType = type;
        r.contentName = name;
        r.filePath = path == null ? null : path.getPath();
        r.status = status;
        return r;
    }

    private static void insert(BookRecord... records)
    {
        for (BookRecord r : records)
        {
            // nanoTime increases between calls, so a record inserted later gets a larger
            // updateOrder. It therefore shows earlier on the newest-first shelf: inserting 甲, 乙, 丙
            // lists 丙 first.
            r.updateOrder = System.nanoTime();
            DownloadDb.getInstance().insert(r);
        }
    }

    private static void shelfBookmark(String contentId, String name, String markId)
    {
        BookMarkItem item = new BookMarkItem();
        item.contentId = contentId;
        item.contentType = "1";
        item.contentName = name;
        item.chapterInfo.markId = markId;
        // The derived chapter id "1005-c1" is what the first test expects a tapped bookmark to
        // pass as CHAPTER_ID_TAG.
        item.chapterInfo.chapterId = contentId + "-c1";
        item.chapterInfo.updateTime = "20200101000000";
        BookMarkDbManager.getInstance().insert(item);
    }

    /** Logs in and waits for the login's own shelf sync to end, so it writes nothing into the test's later steps. */
    private void login() throws InterruptedException
    {
        // A one-element array lets the receiver and the lambda below share a flag that can change,
        // which local variables captured by them cannot.
        final boolean[] synced = { false };
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                synced[0] = true;
            }
        };
        // The receiver is registered before the login starts, so the sync broadcast cannot arrive
        // before anything is listening.
        app.registerReceiver(receiver, new IntentFilter("action_localbookmark_update_datacom.mirotra.client"));
        LoginModel.getInstance(main).userPasswordLogin2(false, null, "13800138000", "reader123");
        await(() -> LoginModel.isAuthenticated() && synced[0]);
        app.unregisterReceiver(receiver);
    }

    private String names()
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            BookshelfItem item = (BookshelfItem) grid.getAdapter().getItem(i);
            s.append(item.type).append(':').append(item.record.contentName).append(' ');
        }
        return s.toString().trim();
    }

    private int index(String name)
    {
        // populateItems creates the grid's child views, which the item click and long click below
        // pass as getChildAt(i).
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            if (name.equals(((BookshelfItem) grid.getAdapter().getItem(i)).record.contentName))
            {
                return i;
            }
        }
        throw new AssertionError(name + " not on the shelf: " + names());
    }

    private Intent tap(String name)
    {
        int i = index(name);
        grid.performItemClick(grid.getChildAt(i), i, i);
        // This returns the intent queued by the click, or null when the click started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private Dialog press(String name)
    {
        int i = index(name);
        // The long click is delivered by calling the listener directly.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(i), i, i);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match or null.
     */
    private static <T extends View> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
        {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eachKindOfBookOpensItsReaderAndTheImportEntryOpensTheFileList() throws Exception
    {
        File notes = file("notes.txt");
        BookRecord downloaded = record("1001", "1", "山间小记", file("1001.txt"), DownloadStatus.DOWNLOAD_FINISH.ordinal());
        downloaded.chapterId = "1001-c2";
        downloaded.page = 3;
        BookRecord loading = record("1003", "1", "四季笔记", null, DownloadStatus.DOWNLOAD_STARTING.ordinal());
        loading.url = server + "files/books/1003-1.txt";
        // Each record is inserted in this order, so the loading download is the newest on the
        // shelf.
        insert(record(null, "txt", "notes", notes, 0), downloaded, record("3001", "3", "月刊", null, 0), loading);
        shelfBookmark("1005", "诗经", "m5");
        showShelf();

        Intent local = tap("notes");
        assertEquals(LocalBookReader.class.getName(), local.getComponent().getClassName());
        assertEquals(notes.getPath(), local.getStringExtra(LocalBookReader.KEY_FILE_PATH));
        // A local file opens LocalBookReader with its path and the offline action.
        assertEquals(LocalBookReader.ACTION_OFFLINE_OPERATION, local.getStringExtra(LocalBookReader.KEY_FROM));
        Intent offline = tap("山间小记");
        assertEquals(BookReader.class.getName(), offline.getComponent().getClassName());
        // A finished download passes its saved chapter and page and sets DOWNLOAD_FLAG.
        assertEquals("1001-c2", offline.getStringExtra("CHAPTER_ID_TAG"));
        assertEquals(3, offline.getIntExtra("CHAPTER_NUM_TAG", 0));
        assertTrue(offline.getBooleanExtra("DOWNLOAD_FLAG", false));
        Intent magazine = tap("月刊");
        assertEquals(MagazineReader.class.getName(), magazine.getComponent().getClassName());
        assertEquals("3001", magazine.getStringExtra("CONTENT_ID_TAG"));
        Intent bookmark = tap("诗经");
        assertEquals(BookReader.class.getName(), bookmark.getComponent().getClassName());
        assertEquals("1005-c1", bookmark.getStringExtra("CHAPTER_ID_TAG"));
        // A shelf bookmark opens the same reader, but without DOWNLOAD_FLAG, and with the
        // bookmark's chapter id.
        assertFalse(bookmark.hasExtra("DOWNLOAD_FLAG"));
        // The start pauses the download that was running: tapping it offers to continue.
        await(() -> DownloadDb.getInstance().findByContentId("1003").status == DownloadStatus.DOWNLOAD_PAUSE.ordinal());
        // The shelf is refreshed so the grid shows the paused status that is now stored.
        main.getBookshelf().getShelf().refreshList();
        // A paused download starts no activity; instead it shows a dialog whose message offers to
        // continue.
        assertNull(tap("四季笔记"));
        assertEquals(app.getString(R.string.button_download_continue),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());

        main.findViewById(R.id.bookshelf_import).performClick();
        assertEquals(LocalFileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the text of a TextView inside the dialog.
     */
    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The detail sheet's delete, then the confirm dialog's button (its checkbox row first when tick is set). */
    private void delete(Dialog sheet, boolean tick)
    {
        sheet.findViewById(R.id.delete_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The checkbox row is expected only for the local file; for a download or a shelf bookmark
        // it must be hidden.
        assertEquals(tick, confirm.findViewById(R.id.DialogLinearLayout_checkbox).getVisibility() == View.VISIBLE);
        if (tick)
        {
            confirm.findViewById(R.id.DialogLinearLayout_checkbox).performClick();
        }
        confirm.findViewById(R.id.custom_dialog_confirm).performClick();
    }

    @Test
    public void theDetailSheetShowsABookAndDeletesEachKindFromItsTable() throws Exception
    {
        File notes = file("notes.txt");
        BookRecord local = record(null, "txt", "notes", notes, 0);
        local.readProgress = "第一章  12.5%";
        File downloadedFile = file("1001.txt");
        BookRecord downloaded = record("1001", "1", "山间小记", downloadedFile, DownloadStatus.DOWNLOAD_FINISH.ordinal());
        downloaded.authorName = "佚名";
        insert(local, downloaded);
        shelfBookmark("1005", "诗经", "m5");
        showShelf();

        Dialog sheet = press("notes");
        assertEquals("notes", text(sheet, R.id.bookname));
        // The sheet shows the progress text saved on the record.
        assertEquals("第一章  12.5%", text(sheet, R.id.progress_text));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.folder_layout).getVisibility());
        // Ticking the checkbox for a local book deletes its file as well as its shelf entry.
        delete(sheet, true);
        await(() -> !notes.exists() && !names().contains("notes"));

        sheet = press("山间小记");
        assertEquals("佚名", text(sheet, R.id.author));
        delete(sheet, false);
        // A download's file is deleted and its row removed even without a checkbox.
        await(() -> !downloadedFile.exists() && DownloadDb.getInstance().findByContentId("1001") == null);

        sheet = press("诗经");
        // A shelf bookmark's sheet offers no folder entry.
        assertEquals(View.GONE, sheet.findViewById(R.id.folder_layout).getVisibility());
        delete(sheet, false);
        await(() -> !BookMarkDbManager.getInstance().contains("1005") && names().isEmpty());
        // The bookmark delete reports success with its own toast.
        assertEquals(app.getString(R.string.abstract_delete_local_shelfbookmark_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void booksMoveIntoFoldersAndOutAndSelectedItemsAreDeletedTogether() throws Exception
    {
        insert(record("2001", "1", "甲", null, 0), record("2002", "1", "乙", null, 0), record("2003", "1", "丙", null, 0));
        showShelf();

        press("甲").findViewById(R.id.folder_layout).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // No folder exists yet, so the folder entry opens a dialog with a text field for the new
        // folder's name.
        find(create.getWindow().getDecorView(), EditText.class).setText("小说");
        create.findViewById(R.id.custom_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The folder takes 甲's place and sorts last, as 甲 was inserted first.
        assertEquals("2:丙 2:乙 5:小说", names());
        press("乙").findViewById(R.id.folder_layout).performClick();
        // Choosing row 1 of the folder list moves 乙 into 小说, as the next assertion shows.
        shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(1);
        assertEquals("2:丙 5:小说", names());

        tap("小说");
        // Tapping a folder shows its contents in the grid instead of starting an activity.
        assertEquals("2:乙 2:甲", names());
        main.findViewById(R.id.bookshelf_manage).performClick();
        tap("甲");
        // In manage mode a tap selects 甲, and reset moves the selected book out of the folder,
        // leaving only 乙 inside.
        main.findViewById(R.id.bookshelf_manage_reset).performClick();
        await(() -> names().equals("2:乙"));
        main.onBackClickListener();
        main.findViewById(R.id.bookshelf_folder_bar).performClick();
        // At the top level, 甲 now sorts last as the oldest, and 小说 sorts by 乙, which is older than
        // 丙.
        assertEquals("2:丙 5:小说 2:甲", names());

        main.findViewById(R.id.bookshelf_manage).performClick();
        tap("小说");
        tap("丙");
        main.findViewById(R.id.bookshelf_manage_delete).performClick();
        // Deleting a selected folder also deletes the books inside it, which is why row 2002 (乙)
        // is checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm).performClick();
        await(() -> names().equals("2:甲"));
        assertNull(DownloadDb.getInstance().findByContentId("2002"));
    }

    private void cloud(int item)
    {
        // Opens the cloud menu dialog; toasts are reset before the click so the test sees only the
        // toast from this action.
        main.onMenuClickListener();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCloudMenuBacksUpTheShelfWhichTheAccountsNextSessionRestores() throws Exception
    {
        BookRecord book = record("1001", "1", "山间小记", file("1001.txt"), DownloadStatus.DOWNLOAD_FINISH.ordinal());
        book.chapterId = "1001-c3";
        book.page = 30;
        insert(book);
        showShelf();
        cloud(R.id.cloud_sync_layout);
        // Signed out, sync refuses with the not-signed-in tip.
        assertEquals(app.getString(R.string.unlanding_tip), ShadowToast.getTextOfLatestToast());

        login();
        cloud(R.id.cloud_bak_layout);
        // The expected toast is the two strings joined with no separator.
        String backedUp = app.getString(R.string.cloud_backup) + app.getString(R.string.success);
        await(() -> backedUp.equals(ShadowToast.getTextOfLatestToast()));

        // Another device: nothing on the shelf until the account signs in there.
        DownloadDb.getInstance().deleteByContentId("1001");
        // Removing the row and signing out stands in for another device that has never had the
        // book.
        LoginModel.getInstance(app).release();
        main.getBookshelf().getShelf().refreshList();
        assertFalse(names().contains("山间小记"));
        login();
        // The login's own sync brings the book back as a shelf bookmark (type 1), with the saved
        // chapter and page 30 as its position.
        await(() -> names().contains("1:山间小记"));
        BookMarkItem restored = BookMarkDbManager.getInstance().query("content_id=?", new String[] { "1001" });
        assertEquals("1001-c3", restored.chapterInfo.chapterId);
        assertEquals(30, restored.chapterInfo.position);
        cloud(R.id.cloud_sync_layout);
        String synced = app.getString(R.string.cloud_sync) + app.getString(R.string.success);
        await(() -> synced.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theStartCleansOldOrphanFilesFetchesCoversAndALostBookIsDownloadedAgain() throws Exception
    {
        // Registers StatFs figures for the root path, so the free-space queries made while the
        // screen starts return these counts.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        new File(StorageUtils.getBooksDir()).mkdirs();
        File orphan = new File(StorageUtils.getBooksDir(), "orphan.txt");
        new FileOutputStream(orphan).close();
        // Dates the orphan file 8 days back, old enough for the start's cleanup to remove it, as
        // the wait below confirms.
        orphan.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        BookRecord lost = record("1001", "1", "山间小记", new File(app.getFilesDir(), "gone.txt"),
                DownloadStatus.DOWNLOAD_FINISH.ordinal());
        lost.url = server + "files/books/1001.txt";
        lost.coverUrl = server + "files/covers/1001.png";
        // Any cached cover is deleted first, so the wait below proves that the start fetched the
        // cover itself.
        String cached = ImageConstants.getCoverPath(lost);
        if (cached != null)
        {
            new File(cached).delete();
        }
        insert(lost);
        showShelf();
        await(() -> !orphan.exists());
        await(() -> ImageConstants.getCoverPath(lost) != null);

        // A finished download whose file is missing starts no reader; instead it asks whether to
        // download the book again.
        assertNull(tap("山间小记"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.download_complete_file_lost_alert_msg), text(ask, R.id.alert_message));
        ask.findViewById(R.id.alert_positive).performClick();
        // Signed out, the download is refused.
        assertEquals(app.getString(R.string.can_not_download), ShadowToast.getTextOfLatestToast());
        login();
        tap("山间小记");
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        // Signed in, the book downloads again from the seeded URL until its status reaches
        // finished, with a non-empty file.
        await(() -> DownloadDb.getInstance().findByContentId("1001").status == DownloadStatus.DOWNLOAD_FINISH.ordinal());
        File again = new File(DownloadDb.getInstance().findByContentId("1001").filePath);
        assertTrue(again.length() > 0);
        again.delete();
    }
}
