/*
 * Tests DownloadDb under Robolectric. The record helper inserts rows that the test then finds by
 * content id, by an escaped path condition, and by a raw condition on the type column ordered by
 * chapter id. Finally it changes one record's status through update and reads it back. tearDown
 * closes every database through DatabaseManager after each test.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadDbTest
{
    @After
    public void tearDown()
    {
        // Closes the databases opened through DownloadDb.getInstance so that no connection stays
        // open after the test.
        DatabaseManager.closeAll();
    }

    private static BookRecord record(String contentId, String chapterId, DownloadStatus status, String path)
    {
        BookRecord record = new BookRecord();
        record.contentId = contentId;
        record.chapterId = chapterId;
        // The status is stored as the enum ordinal, so every status comparison below also uses
        // ordinal().
        record.status = status.ordinal();
        record.filePath = path;
        record.contentType = "1";
        DownloadDb.getInstance().insert(record);
        return record;
    }

    @Test
    public void recordsAreFoundByContentIdAndPathAndUnfinishedOnesInChapterOrder()
    {
        ErrorMessages.init(RuntimeEnvironment.getApplication());
        DownloadDb db = DownloadDb.getInstance();
        // The apostrophe in this path has to be escaped before the path can appear in the raw SQL
        // condition used below.
        record("1", "c3", DownloadStatus.DOWNLOAD_STARTING, "/books/a's.txt");
        record("2", "c1", DownloadStatus.DOWNLOAD_FINISH, "/books/b.txt");
        BookRecord waiting = record("3", "c2", DownloadStatus.DOWNLOAD_WAIT, "/books/c.txt");

        assertEquals("/books/b.txt", db.findByContentId("2").filePath);
        assertNull(db.findByContentId("9"));
        // sqlEscapeString quotes the path and doubles its apostrophe, so the path condition stays
        // valid SQL.
        List<BookRecord> byPath = db.query("path=" + DatabaseUtils.sqlEscapeString("/books/a's.txt"), null, null, false);
        assertEquals("1", byPath.get(0).contentId);

        // The raw condition on type leaves out record 2. Ordering by chapter_id puts c2 (content
        // 3) before c3 (content 1), which is why index 0 is content 3.
        List<BookRecord> unfinished = db.query("type <> 3 ", null, "chapter_id", false);
        assertEquals(2, unfinished.size());
        assertEquals("3", unfinished.get(0).contentId);
        assertEquals("1", unfinished.get(1).contentId);

        // The test changes the returned record and passes it to update, then reads the stored
        // status back through a new lookup.
        waiting.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
        db.update(waiting);
        assertEquals(DownloadStatus.DOWNLOAD_PAUSE.ordinal(), db.findByContentId("3").status);
    }
}
