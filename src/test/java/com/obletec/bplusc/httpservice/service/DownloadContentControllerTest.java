/*
 * Downloads books end to end through the page's JavaScript bridge. The test calls the bridge
 * method that the page's script would call, then polls DownloadDb until the record is finished
 * while idling the main looper so posted work runs. It compares the stored files byte for byte
 * with the test server's files. The first test also checks the completion notice and a resumed
 * download. The second test downloads a book in two parts and checks each part's record and file.
 */
package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.database.form.ChapterData;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.web.JSWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * D1: books downloaded from the bookstore page's actions through the download flow and its queue,
 * against the server replacement's books 1001 (one file) and 1003 (two parts).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentControllerTest
{
    private Activity activity;

    private JSWebView page;

    @Before
    public void setUp() throws Exception
    {
        // A real Activity is built and set up, and it serves as the context for the settings,
        // storage and the web view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorMessages.init(activity);
        AppConfig.init(activity);
        StorageUtils.setContext(activity);
        AppConfig.setStorageType("phone");
        // Reports 100000 blocks, all free and available, for the root path, so storage space
        // checks find room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        TestServer.start();
        AppContext.init();
        // Sets a token in ErrorMessages before the page is created.
        ErrorMessages.setToken("reader-d1");
        page = new JSWebView(activity);
    }

    @After
    public void tearDown()
    {
        DatabaseManager.closeAll();
    }

    /** What the page's script calls: the bridge's callBack(action, json). */
    private void call(String action, String json) throws Exception
    {
        // Gets the object registered under the interface name bplusc; getDeclaredMethod with
        // setAccessible reaches callBack whatever its visibility.
        Object bridge = shadowOf(page).getJavascriptInterface("bplusc");
        Method callBack = bridge.getClass().getDeclaredMethod("callBack", String.class, String.class);
        callBack.setAccessible(true);
        callBack.invoke(bridge, action, json);
    }

    private static BookRecord awaitFinished(String contentId) throws InterruptedException
    {
        // Polls up to 250 times with a 20 ms sleep, about five seconds in all, and idles the main
        // looper each round so callbacks posted by the download can update the record.
        for (int i = 0; i < 250; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            BookRecord record = DownloadDb.getInstance().findByContentId(contentId);
            if (record != null && record.status == DownloadStatus.DOWNLOAD_FINISH.ordinal())
            {
                return record;
            }
            Thread.sleep(20);
        }
        // Fails the test if the record never reaches the finished status within the polling
        // window.
        throw new AssertionError(contentId + " not downloaded");
    }

    private static byte[] served(String name) throws Exception
    {
        // The path is relative to the working directory and points at the files the test server
        // sends.
        return Files.readAllBytes(Paths.get("stubs/server/data/files/books/" + name));
    }

    @Test
    public void aBookDownloadsWithItsNoticeAndAPartDownloadGoesOnByRange() throws Exception
    {
        String book = "{\"contentID\":\"1001\",\"contentType\":\"1\",\"contentName\":\"山间小记\"}";
        call("download", book);
        BookRecord record = awaitFinished("1001");
        byte[] expected = served("1001.txt");
        assertArrayEquals(expected, Files.readAllBytes(Paths.get(record.filePath)));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("\u300a山间小记\u300b " + activity.getString(R.string.downloaded), shadowOf(
                manager.getActiveNotifications()[0].getNotification()).getContentText().toString());
        // The notice's id is the NOTIFICATION_DOWNLOAD ordinal.
        assertEquals(NotificationType.NOTIFICATION_DOWNLOAD.ordinal(), manager.getActiveNotifications()[0].getId());

        // Stopped after its first 1000 bytes (marked here so that only a resumed request keeps them):
        // the download asked for again fetches the rest only.
        try (RandomAccessFile part = new RandomAccessFile(record.filePath, "rw"))
        {
            // The file is cut to 1000 bytes and those bytes are set to zero. A resumed request
            // asks only for bytes from 1000 on, so the zero prefix survives, whereas a full
            // restart would bring back the real bytes.
            part.setLength(1000);
            part.seek(0);
            part.write(new byte[1000]);
        }
        ContentValues paused = new ContentValues();
        paused.put("type", DownloadStatus.DOWNLOAD_PAUSE.ordinal());
        // Sets the row's type column to the pause ordinal, the state the second download call
        // starts from.
        DownloadDb.getInstance().update(paused, "content_id=?", new String[] { "1001" });
        call("download", book);
        Thread.sleep(100);
        byte[] resumed = Files.readAllBytes(Paths.get(awaitFinished("1001").filePath));
        // The expected content is the served file with its first 1000 bytes set to zero, matching
        // the prefix written above.
        Arrays.fill(expected, 0, 1000, (byte) 0);
        assertArrayEquals(expected, resumed);
    }

    @Test
    public void aBookInPartsKeepsEachPartForReadingOffline() throws Exception
    {
        // The batch action is given only the book's id and name, with no content type.
        call("batchDownloadFascicle", "{\"contentID\":\"1003\",\"contentName\":\"四季笔记\"}");
        Thread.sleep(100);
        BookRecord record = awaitFinished("1003");
        // The finished record lists its parts in fascicleList.
        assertEquals(2, record.fascicleList.size());
        for (int i = 0; i < 2; i++)
        {
            ChapterData part = record.fascicleList.get(i);
            // Each part's chapter id is the book id, a dash and a 1-based index (1003-1, then
            // 1003-2), and its file matches the served file of the same name.
            assertEquals("1003-" + (i + 1), part.chapterId);
            assertEquals(DownloadStatus.DOWNLOAD_FINISH.ordinal(), part.status);
            assertArrayEquals(served("1003-" + (i + 1) + ".txt"), Files.readAllBytes(Paths.get(part.filePath)));
        }
    }
}
