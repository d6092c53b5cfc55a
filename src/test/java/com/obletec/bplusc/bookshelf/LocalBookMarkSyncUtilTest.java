/*
 * Checks how LocalBookMarkSyncUtil.syncBookMarks merges a server bookmark list with two local
 * stores: the cloud bookmark table in BookMarkDbManager and finished downloads in DownloadDb. For
 * each book, the side with the later time wins. Cloud rows are compared through
 * chapterInfo.updateTime and downloads through updateOrder. The merge writes in both directions,
 * changing stored rows and also the BookMarkItem objects passed in, so the tests assert on both.
 * DatabaseManager.closeAll runs after each test so that stored rows do not carry over.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalBookMarkSyncUtilTest
{
    private Application app;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
    }

    @After
    public void tearDown()
    {
        DatabaseManager.closeAll();
    }

    /**
     * Builds a server-side bookmark with a name derived from the content id and one from the
     * chapter id, isUpdate "1", isSteal "0" and the given 14-digit time string.
     */
    private static BookMarkItem serverItem(String contentId, String type, String chapterId, int position, String time)
    {
        BookMarkItem item = new BookMarkItem();
        item.contentId = contentId;
        item.contentType = type;
        item.contentName = "书" + contentId;
        item.chapterInfo.chapterId = chapterId;
        item.chapterInfo.chapterName = "第" + chapterId + "章";
        item.chapterInfo.position = position;
        item.chapterInfo.updateTime = time;
        item.isUpdate = "1";
        item.chapterInfo.isSteal = "0";
        return item;
    }

    /**
     * Wraps the items in a BookMarkList, keeping the given order.
     */
    private static BookMarkList listOf(BookMarkItem... items)
    {
        BookMarkList list = new BookMarkList();
        for (BookMarkItem item : items)
        {
            list.add(item);
        }
        return list;
    }

    @Test
    public void theNewerSideOfServerAndCloudBookmarksWins()
    {
        // Stored cloud rows: the one for 100 is older than the server copy below, and the one for
        // 200 is newer.
        BookMarkDbManager cloud = BookMarkDbManager.getInstance();
        cloud.insert(serverItem("100", "1", "c1", 5, "20240101100000"));
        cloud.insert(serverItem("200", "1", "c1", 9, "20240301100000"));

        BookMarkItem newerFromServer = serverItem("100", "1", "c4", 40, "20240201100000");
        BookMarkItem olderFromServer = serverItem("200", "1", "c2", 2, "20240201100000");
        BookMarkItem unknown = serverItem("300", "2", "c7", 7, "20240201100000");
        new LocalBookMarkSyncUtil(app).syncBookMarks(listOf(newerFromServer, olderFromServer, unknown));

        // The newer server copy overwrote row 100 with chapter c4, position 40.
        BookMarkItem updated = cloud.query("content_id=?", new String[] { "100" });
        assertEquals("c4", updated.chapterInfo.chapterId);
        assertEquals(40, updated.chapterInfo.position);
        // For 200 the stored row is newer. The server item object itself is rewritten to c1:9 with
        // the row's time, and the row keeps c1.
        assertEquals("c1", olderFromServer.chapterInfo.chapterId);
        assertEquals(9, olderFromServer.chapterInfo.position);
        assertEquals("20240301100000", olderFromServer.chapterInfo.updateTime);
        assertEquals("c1", cloud.query("content_id=?", new String[] { "200" }).chapterInfo.chapterId);
        // Book 300, absent from the cloud table, is inserted as sent.
        assertEquals("c7", cloud.query("content_id=?", new String[] { "300" }).chapterInfo.chapterId);
    }

    @Test
    public void aNewerDownloadedBookLendsItsPositionAndAnOlderOneTakesTheServers()
    {
        // Two finished downloads: 500 has a later updateOrder than its server bookmark, and 600 an
        // earlier one.
        DownloadDb downloads = DownloadDb.getInstance();
        BookRecord newerLocal = new BookRecord();
        newerLocal.contentId = "500";
        newerLocal.contentType = "1";
        newerLocal.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
        newerLocal.chapterId = "c9";
        newerLocal.chapterName = "第九章";
        newerLocal.page = 120;
        newerLocal.updateOrder = TimeUtils.parseTime("20240601000000");
        downloads.insert(newerLocal);
        BookRecord olderLocal = new BookRecord();
        olderLocal.contentId = "600";
        olderLocal.contentType = "3";
        olderLocal.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
        olderLocal.chapterId = "c1";
        olderLocal.page = 1;
        olderLocal.updateOrder = TimeUtils.parseTime("20230101000000");
        downloads.insert(olderLocal);

        BookMarkItem first = serverItem("500", "1", "c2", 3, "20240101000000");
        BookMarkItem second = serverItem("600", "3", "c5", 50, "20240101000000");
        new LocalBookMarkSyncUtil(app).syncBookMarks(listOf(first, second));

        // The server item for 500 takes the download's chapter c9, its page 120 as the position,
        // and its updateOrder formatted back into the same time-string form.
        assertEquals("c9", first.chapterInfo.chapterId);
        assertEquals(120, first.chapterInfo.position);
        assertEquals("20240601000000", first.chapterInfo.updateTime);
        // For 600 the server is newer, so the download record is rewritten with chapter c5 and
        // page 50.
        BookRecord refreshed = downloads.findByContentId("600");
        assertEquals("c5", refreshed.chapterId);
        assertEquals(50, refreshed.page);
        // A book that a finished download already holds is not added to the cloud list.
        assertNull(BookMarkDbManager.getInstance().query("content_id=?", new String[] { "500" }));
    }
}
