/*
 * Checks the cloud shelf against a local test server started in setUp. BookMarkSyncPresenter and
 * BookmarkPresenter post their replies to a main-looper Handler, which copies each Message into
 * replies. BookShelfSyncer reports through a listener, whose onStop adds its code to shelfCodes.
 * Results arrive asynchronously, so each step polls with await until the list it watches reaches
 * the wanted size. The token set by ErrorMessages.setToken chooses the server-side account, so
 * tearDown clears it and closes all databases to keep the tests apart.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.BookMarkSyncPresenter;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.recentlyread.RecentReadSaver;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The cloud shelf: bookmarks of the server merged into the shelf and recent reads; backup and shelf changes sent. */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfSyncTest
{
    /**
     * Copies of the handler's messages in arrival order. sync and the delete steps take them from
     * index 0, so a reply left behind would be read by the next step.
     */
    private final List<Message> replies = new ArrayList<Message>();

    /**
     * Error codes given to the shelf syncer's onStop, one per finished sync or delete, in
     * completion order.
     */
    private final List<Integer> shelfCodes = new ArrayList<Integer>();

    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message.obtain(msg) keeps a copy, because the Looper recycles the original once
            // handleMessage returns.
            replies.add(Message.obtain(msg));
        }
    };

    private Application app;

    private String server;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        // The returned base URL is what expected URLs are built from, for example server +
        // "files/covers/1001.png".
        server = TestServer.start();
    }

    @After
    public void tearDown()
    {
        // Clearing the token matters for backupAndShelfChangesReachTheServer. Its first request
        // runs with no token and expects 7071 rather than 0.
        ErrorMessages.setToken("");
        DatabaseManager.closeAll();
    }

    /**
     * Polls up to 250 times with a 20 ms sleep each time, about 5 s in all, and runs pending
     * main-looper work between sleeps. When time runs out it returns quietly, so the caller's next
     * assertion is what fails.
     */
    private static void await(List<?> list, int size) throws InterruptedException
    {
        for (int i = 0; i < 250 && list.size() < size; i++)
        {
            Thread.sleep(20);
            // Running the queued main-looper work is what lets handleMessage or a receiver add to
            // the list. Sleeping alone would not fill it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sends one sync request, waits for the first reply, removes it and checks that its what is
     * 121. The caller then reads arg1 as the result code and the "user" and "sys" lists from the
     * data bundle.
     */
    private Message sync(Bundle params) throws InterruptedException
    {
        new BookMarkSyncPresenter(handler).sendRequest(params);
        await(replies, 1);
        Message reply = replies.remove(0);
        assertEquals(121, reply.what);
        return reply;
    }

    /**
     * Renders each item as contentId@chapterId:position separated by spaces. For example, book
     * 1001 at chapter 1001-c9, position 9 gives "1001@1001-c9:9". trim drops the trailing space,
     * and an empty list gives "".
     */
    private static String positions(BookMarkList list)
    {
        StringBuilder s = new StringBuilder();
        for (BookMarkItem item : list)
        {
            s.append(item.contentId).append('@').append(item.chapterInfo.chapterId).append(':')
                    .append(item.chapterInfo.position).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void theServersBookmarksReachTheShelfAndRecentReadsAndANewerLocalPositionWins() throws Exception
    {
        // This token selects the server-side account whose bookmarks are asserted below.
        ErrorMessages.setToken("shelf-demo");
        // A finished download of 1001 at chapter 1001-c9, page 9, with a fixed updateOrder that
        // the merge compares against the server bookmark's time.
        BookRecord downloaded = new BookRecord();
        downloaded.contentId = "1001";
        downloaded.contentType = "1";
        downloaded.contentName = "山间小记";
        downloaded.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
        downloaded.url = server + "files/books/1001.txt";
        downloaded.chapterId = "1001-c9";
        downloaded.page = 9;
        downloaded.updateOrder = TimeUtils.parseTime("20250101000000");
        DownloadDb.getInstance().insert(downloaded);

        Message reply = sync(new Bundle());
        assertEquals(0, reply.arg1);
        BookMarkList user = (BookMarkList) reply.getData().getSerializable("user");
        BookMarkList sys = (BookMarkList) reply.getData().getSerializable("sys");
        assertEquals(server + "files/covers/1001.png", user.get(0).coverUrl);
        // syncBookMarks may rewrite items of the user list from local records, as the asserted
        // position 1001@1001-c9:9 shows. The sys list is saved as recent reads separately.
        new LocalBookMarkSyncUtil(app).syncBookMarks(user);
        new RecentReadSaver(app).save(sys);

        // Book 1001 takes the downloaded record's chapter and page, not the server's. Book 1003
        // stays as the server sent it, at position 0.
        assertEquals("1001@1001-c9:9 1003@1003-1:0", positions(user));
        List<BookshelfItem> shelf = BookshelfManager.getInstance(app).getShelfItems(null);
        // Two shelf entries, of type 3 and then type 1. The second is the cloud book 四季笔记,
        // carrying the server's bookmark id 502.
        assertEquals(2, shelf.size());
        assertEquals(3, shelf.get(0).type);
        assertEquals(1, shelf.get(1).type);
        assertEquals("四季笔记", shelf.get(1).record.contentName);
        assertEquals("502", shelf.get(1).record.bookmarkId);
        // Book 1002, from the sys list, is found among recent reads at chapter 1002-c1, position
        // 35.
        assertTrue(positions(new RecentReadSaver(app).loadItems(null)).contains("1002@1002-c1:35"));
    }

    /** B6: after a login on the main screen the account's cloud shelf is merged once: one row per book. */
    @Test
    public void aLoginMergesTheCloudShelfOnceWithOneRowPerBook() throws Exception
    {
        // Collects the local-bookmark update broadcasts. The test takes each one as one merge into
        // the bookmark database.
        final List<Intent> results = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                results.add(intent);
            }
        }, new IntentFilter("action_localbookmark_update_datacom.mirotra.client"));
        ActivityController<LocalMainActivity> controller = Robolectric.buildActivity(LocalMainActivity.class,
                new Intent(app, LocalMainActivity.class)).setup();
        try
        {
            // Reaching the main screen sends a first broadcast. It is awaited and cleared so that
            // only broadcasts caused by the login are counted.
            LocalMainActivityTest.toMainScreen(controller.get());
            await(results, 1);
            results.clear();
            LoginModel.getInstance(controller.get()).userPasswordLogin2(false, null, "13300133000", "cloud123");
            await(results, 1);
            // Keeps running the looper for about one more second after the first broadcast. This
            // gives a duplicate merge time to send a second broadcast and fail the count.
            for (int i = 0; i < 50; i++)
            {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, results.size());
            // One row per book, 1001 at 2:40 and 1002 at 1:0. A second merge would show up as
            // extra rows.
            assertEquals("1001@2:40 1002@1:0", positions(BookMarkDbManager.getInstance().queryAll()));
        }
        finally
        {
            // The activity and the login singleton are shut down here, and the static instance
            // cleared, so later tests start without a live main screen.
            controller.pause().stop().destroy();
            LocalMainActivity.instance = null;
            LoginModel.getInstance(app).release();
        }
    }

    @Test
    public void backupAndShelfChangesReachTheServer() throws Exception
    {
        assertEquals(7071, sync(new Bundle()).arg1);
        // A token made from System.nanoTime is new on each run, so the shelf asserted below holds
        // only what this test sends.
        ErrorMessages.setToken("shelf-test-" + System.nanoTime());
        BookMarkItem position = new BookMarkItem();
        position.contentId = "1001";
        position.chapterInfo.chapterId = "1001-c3";
        position.chapterInfo.position = 30;
        ArrayList<BookMarkItem> backup = new ArrayList<BookMarkItem>();
        backup.add(position);
        Bundle params = new Bundle();
        // The backup list goes in under "bookmarkList", and the reply's user list shows what the
        // server now holds.
        params.putSerializable("bookmarkList", backup);
        assertEquals("1001@1001-c3:30", positions((BookMarkList) sync(params).getData().getSerializable("user")));

        BookShelfSyncer syncer = new BookShelfSyncer(app);
        syncer.setListener(new BookShelfSyncListener()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onStop(int errorCode)
            {
                shelfCodes.add(errorCode);
            }
        });
        // Each call reports once through onStop. Awaiting after each call keeps the calls in
        // sequence, so the codes line up with them.
        syncer.sync("1002", 5, "1002-c1", false);
        await(shelfCodes, 1);
        // Syncing 1001 at 1001-c9:99 leaves the server at 1001-c3:30, as the next assertion shows,
        // while 1002 is added at 1002-c1:5.
        syncer.sync("1001", 99, "1001-c9", false);
        await(shelfCodes, 2);
        assertEquals("1001@1001-c3:30 1002@1002-c1:5",
                positions((BookMarkList) sync(new Bundle()).getData().getSerializable("user")));
        syncer.deleteBook("1002");
        await(shelfCodes, 3);
        // All three shelf operations, two syncs and one delete, ended with code 0.
        assertEquals("[0, 0, 0]", shelfCodes.toString());

        BookMarkList user = (BookMarkList) sync(new Bundle()).getData().getSerializable("user");
        assertEquals("1001@1001-c3:30", positions(user));
        Bundle delete = new Bundle();
        // The server's id for the 1001 bookmark is read from chapterInfo.markId and used for the
        // delete.
        delete.putString("bookmarkId", user.get(0).chapterInfo.markId);
        new BookmarkPresenter(handler).sendRequest(delete);
        await(replies, 1);
        assertEquals(0, replies.remove(0).arg1);
        // Deleting the same id again is reported with 4004 rather than 0. Afterwards the user list
        // is empty.
        new BookmarkPresenter(handler).sendRequest(delete);
        await(replies, 1);
        assertEquals(4004, replies.remove(0).arg1);
        assertTrue(((BookMarkList) sync(new Bundle()).getData().getSerializable("user")).isEmpty());
    }
}
