/*
 * Tests BookshelfManager over its two tables: BookRecord rows in DownloadDb and shelf bookmarks in
 * BookMarkDbManager. The helpers insert rows directly, and the tests read the merged shelf as
 * "type:name" strings. From the assertions, type 4 is a local file, 3 a finished download, 2 an
 * online book, 1 a shelf bookmark and 5 a folder. Items sort newest first, a bookmark whose
 * content id already has a download row is not listed a second time, and a folder stands in place
 * of its books. The other tests cover deletion per item type, including chapter parts and local
 * files, and how readers save positions.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.database.form.ChapterData;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookshelfManagerTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private BookshelfManager manager;

    @Before
    public void setUp()
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        // The manager is a shared instance; the databases it opens are closed in tearDown.
        manager = BookshelfManager.getInstance(app);
    }

    @After
    public void tearDown()
    {
        DatabaseManager.closeAll();
    }

    /**
     * readAt goes into updateOrder, the value whose order the shelf listing follows. The row is
     * inserted before it is returned, so callers edit a stored record and save it again with
     * updateBook.
     */
    private static BookRecord record(String contentId, String contentType, String name, long readAt)
    {
        BookRecord r = new BookRecord();
        r.contentId = contentId;
        r.contentType = contentType;
        r.contentName = name;
        r.updateOrder = readAt;
        DownloadDb.getInstance().insert(r);
        return r;
    }

    private static void shelfBookmark(String contentId, String name, String markId, String readAt)
    {
        BookMarkItem item = new BookMarkItem();
        item.contentId = contentId;
        item.contentType = "1";
        item.contentName = name;
        item.chapterInfo.markId = markId;
        // Bookmark times are 14-digit strings in the same form TimeUtils.parseTime takes, while
        // records hold longs.
        item.chapterInfo.updateTime = readAt;
        BookMarkDbManager.getInstance().insert(item);
    }

    /**
     * Joins the items as "type:name" separated by spaces, so one assertion checks both the kinds
     * and the order of the whole shelf.
     */
    private static String names(List<BookshelfItem> items)
    {
        StringBuilder s = new StringBuilder();
        for (BookshelfItem item : items)
        {
            s.append(item.type).append(':').append(item.record.contentName).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void theShelfListsBothTablesOnceNewestFirstWithFoldersInPlaceOfTheirBooks() throws Exception
    {
        BookRecord local = record(null, "txt", "notes", TimeUtils.parseTime("20240401000000"));
        local.filePath = dir.newFile("notes.txt").getPath();
        manager.updateBook(local);
        BookRecord downloaded = record("1001", "1", "mountain", TimeUtils.parseTime("20240301000000"));
        downloaded.url = "http://127.0.0.1/files/books/1001.txt";
        downloaded.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
        manager.updateBook(downloaded);
        record("1002", "1", "river", TimeUtils.parseTime("20240101000000"));
        shelfBookmark("1001", "mountain (cloud)", "m1", "20240501000000");
        shelfBookmark("1005", "seasons", "m5", "20230101000000");

        // Ordered by the given times: notes (2024-04), mountain (2024-03), river (2024-01),
        // seasons (2023). Bookmark 1001, dated 2024-05, neither appears twice nor moves mountain
        // ahead of notes. getBooks counts only the three DownloadDb rows.
        assertEquals("4:notes 3:mountain 2:river 1:seasons", names(manager.getShelfItems(null)));
        assertEquals(3, manager.getBooks().size());

        BookshelfItem river = manager.getShelfItems(null).get(2);
        river.record.folderName = "novels";
        manager.updateItem(river);
        BookshelfItem notes = manager.getShelfItems(null).get(0);
        notes.record.folderName = "novels";
        manager.updateItem(notes);
        // The folder takes the place of notes and river and sorts first, matching its newest
        // member notes (2024-04).
        assertEquals("5:novels 3:mountain 1:seasons", names(manager.getShelfItems(null)));
        assertEquals(Arrays.asList("novels"), manager.getFolders());
        assertEquals("4:notes 2:river", names(manager.getShelfItems("novels")));
        // The search is case-insensitive and finds river even though it sits inside a folder.
        assertEquals("2:river", names(manager.findBooks("RIV")));

        BookshelfItem again = manager.getShelfItems("novels").get(0);
        // An empty folder name moves the book back to the top level. The folder then holds only
        // river (2024-01), so it now sorts between mountain (2024-03) and seasons (2023).
        again.record.folderName = "";
        manager.updateItem(again);
        assertEquals("4:notes 3:mountain 5:novels 1:seasons", names(manager.getShelfItems(null)));
    }

    @Test
    public void eachItemTypeIsDeletedFromItsTableAndALocalFileOnlyWhenAsked() throws Exception
    {
        File kept = dir.newFile("kept.epub");
        BookRecord keptBook = record(null, "epub", "kept", 1);
        keptBook.filePath = kept.getPath();
        // With false the record is removed but the file stays; with true the file is deleted as
        // well.
        manager.deleteDownloadBook(keptBook, false);
        File gone = dir.newFile("gone.txt");
        BookRecord goneBook = record(null, "txt", "gone", 2);
        goneBook.filePath = gone.getPath();
        manager.deleteDownloadBook(goneBook, true);
        assertTrue(kept.exists());
        assertFalse(gone.exists());

        record("1002", "1", "river", 3);
        manager.deleteOnlineBook("1002");
        shelfBookmark("1005", "seasons", "m5", "20240101000000");
        manager.deleteShelfBookmark("1005");

        BookRecord comic = new BookRecord();
        comic.contentId = "2001";
        comic.contentType = "2";
        comic.contentName = "comic";
        for (String id : new String[] { "c1", "c2" })
        {
            ChapterData chapter = new ChapterData();
            chapter.chapterId = id;
            chapter.filePath = dir.newFile(id).getPath();
            comic.chapters.add(chapter);
        }
        DownloadDb.getInstance().insertWithChapters(comic);
        // Three parts: one for the book and one for each of its two chapters.
        List<BookRecord> parts = manager.getChapterRecords(comic);
        assertEquals(3, parts.size());
        for (BookRecord part : parts)
        {
            manager.deleteRecord(part);
        }
        // Deleting the parts removes their chapter files, not just the rows.
        assertFalse(new File(parts.get(0).filePath).exists());
        // An empty shelf here proves each delete call above cleared its own table.
        assertTrue(manager.getShelfItems(null).isEmpty());
    }

    @Test
    public void readersSaveTheirPositionsToTheShelf()
    {
        BookRecord local = record(null, "txt", "notes", 0);
        local.filePath = "/books/notes.txt";
        manager.updateBook(local);
        // The page arrives as the string "1200" and is stored as the int 1200. The call also gives
        // the record a positive updateOrder, since it started at 0.
        manager.updateLocalBookMark("/books/notes.txt", "3", "Chapter 3", "1200", "Chapter 3  40.0%");
        BookRecord read = DownloadDb.getInstance().query("path=?", new String[] { "/books/notes.txt" });
        assertEquals("3", read.chapterId);
        assertEquals(1200, read.page);
        assertEquals("Chapter 3  40.0%", read.readProgress);
        assertTrue(read.updateOrder > 0);

        shelfBookmark("1005", "seasons", "m5", "20240101000000");
        manager.saveBookmark(1, "1005", "c7", "Seventh", 55, "text of the page");
        BookMarkItem mark = BookMarkDbManager.getInstance().query("content_id=?", new String[] { "1005" });
        assertEquals("c7", mark.chapterInfo.chapterId);
        assertEquals(55, mark.chapterInfo.position);
        assertEquals(1, mark.status);
        // Saving a position for a bookmark-only book updates the bookmark row and creates no
        // DownloadDb record.
        assertNull(DownloadDb.getInstance().findByContentId("1005"));
    }
}
