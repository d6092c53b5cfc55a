/*
 * Drives the LocalBookReader activity through LocalBookFixture. Each test starts from saved
 * default settings and a txt book of four chapters with 40 sentences each, opens it by a shelf or
 * VIEW intent, and waits for the first page and the chapter list. It then acts through the page
 * widget, keys, broadcasts and the tool bar views, and checks the page shown and what the
 * databases hold. Offsets are computed with book(n, 40).length(): book builds its chapters in the
 * same way for any count, so that length is where chapter n + 1 starts.
 */
package com.obletec.bplusc.reader.localbook;

import static com.obletec.bplusc.reader.localbook.LocalBookFixture.await;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.book;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.fromShelf;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.idle;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.open;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.openAndLoad;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.tapCenter;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirotra.client.R;
import com.neusoft.reader.ui.pageflip.PageType;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.page.PageContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** LR1 to LR4: the local reader opened by the bookshelf's and the VIEW intents. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookReaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File txt;

    @Before
    public void setUp() throws Exception
    {
        LocalBookFixture.start();
        // Each chapter is a heading line followed by 40 sentence lines.
        txt = write(folder.getRoot(), "book.txt", book(4, 40).getBytes("UTF-8"));
    }

    @After
    public void tearDown()
    {
        LocalBookFixture.close();
    }

    private static void turn(LocalBookReader reader, PageType to) throws Exception
    {
        // The flip animates, so the reader's page is read only after the widget reports it is idle
        // again.
        reader.pageFlipWidget.flip(to);
        await(() -> reader.pageFlipWidget.isIdle());
    }

    /** LR1: pages turn forward and back, by the page widget and by the volume keys when set. */
    @Test
    public void txtFromTheShelfTurnsPagesBothWays() throws Exception
    {
        LocalBookReader reader = openAndLoad(fromShelf(txt));
        PageContent first = reader.pageContent;
        assertTrue(first.getText().startsWith("第1章 标题1\n第1-0句"));
        // The book name shown is the file name without its extension.
        assertEquals("book", ((TextView) reader.findViewById(R.id.book_name)).getText().toString());

        turn(reader, PageType.NEXT_PAGE);
        assertEquals(first.getEndPosition(), reader.pageContent.getStartPosition());
        turn(reader, PageType.PRE_PAGE);
        assertEquals(0, reader.pageContent.getStartPosition());

        // An ACTION_UP of volume-down; with volume paging off it leaves the page alone, and with
        // it on the event is consumed and the page advances.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        AppConfig.setVolumeKeyPaging(false);
        reader.dispatchKeyEvent(down);
        idle(400);
        assertEquals(0, reader.pageContent.getStartPosition());
        AppConfig.setVolumeKeyPaging(true);
        assertTrue(reader.dispatchKeyEvent(down));
        idle(400);
        assertEquals(first.getEndPosition(), reader.pageContent.getStartPosition());
    }

    /**
     * LR1: an epub handed on as VIEW data (reader/LocalBookDistribution) opens; a umd sent to the
     * open reader as JSWebView sends it replaces it.
     */
    @Test
    public void epubFromItsDataThenUmdIntoTheOpenReader() throws Exception
    {
        File epub = write(folder.getRoot(), "a.epub", LocalBookEngineTest.epub(""));
        // An ACTION_VIEW intent whose data is the file's URI, with no shelf extras.
        LocalBookReader reader = openAndLoad(new Intent(Intent.ACTION_VIEW, Uri.fromFile(epub)));
        // the cover chapter has no text: the book opens at the next one
        assertEquals("Hello\nWorld & co <ok>", reader.pageContent.getText());
        assertEquals("One", reader.pageContent.getChapterName());
        // The chapter list counts all three spine chapters, the empty cover included.
        assertEquals(3, reader.chapterList.block.getCount());

        File umd = write(folder.getRoot(), "b.umd", LocalBookEngineTest.umd(1));
        // The second file is sent to the reader that is already running, and loading happens off
        // the main thread, so the test waits for the new text.
        LocalBookFixture.controller.newIntent(new Intent().putExtra(LocalBookReader.KEY_FROM, LocalBookReader.ACTION_LOCAL_FILE_IMPORT)
                .putExtra(LocalBookReader.KEY_FILE_PATH, umd.getPath()));
        await(() -> "Start\n".equals(reader.pageContent.getText()));
        assertEquals("Opening", reader.pageContent.getChapterName());
    }

    /** LR1: an empty file, an unknown extension and unreadable epub and umd files close with their messages. */
    @Test
    public void filesThatCanNotBeReadCloseWithTheirMessage() throws Exception
    {
        String encrypted = "<encryption><EncryptedData><CipherData><CipherReference URI=\"OEBPS/ch1.xhtml\"/>"
                + "</CipherData></EncryptedData></encryption>";
        // Each row is a file name, its bytes and the message expected in the toast: an empty file,
        // a .doc, a name with no extension, an encrypted epub and a umd of type 2.
        Object[][] files = { { "empty.txt", new byte[0], R.string.open_empty_file },
            { "notes.doc", "text".getBytes(), R.string.open_file_fail },
            { "notes", "text".getBytes(), R.string.open_file_fail },
            { "locked.epub", LocalBookEngineTest.epub(encrypted), R.string.not_support_encrypt },
            { "comic.umd", LocalBookEngineTest.umd(2), R.string.not_support_format } };
        for (Object[] f : files)
        {
            File file = write(folder.getRoot(), (String) f[0], (byte[]) f[1]);
            ActivityController<LocalBookReader> controller = open(fromShelf(file));
            // The reader finishes by itself; the latest toast is compared only once it is
            // finishing, and each activity is destroyed before the next file is opened.
            await(() -> controller.get().isFinishing());
            assertEquals(controller.get().getString((Integer) f[2]), ShadowToast.getTextOfLatestToast());
            controller.pause().stop().destroy();
        }
    }

    /** LR2: onPause saves the position into the book's shelf record; reopening starts there. */
    @Test
    public void positionIsRestoredOnReopen() throws Exception
    {
        // A shelf record for the path must already exist, because the position is saved into it.
        BookRecord record = new BookRecord();
        record.contentId = "Local1";
        record.title = "book";
        record.filePath = txt.getPath();
        DownloadDb.getInstance().insert(record);
        ActivityController<LocalBookReader> controller = open(fromShelf(txt));
        LocalBookReader reader = controller.get();
        await(() -> reader.pageContent != null && reader.bookLoader.mChaptersListed);
        // Index 2 is the third chapter.
        reader.turnToChapterIndex(2);
        // nothing is saved while the screen is locked
        reader.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        controller.pause();
        // The record still holds -1 after a pause made while the screen was off.
        assertEquals(-1, DownloadDb.getInstance().query("path=?", new String[] { txt.getPath() }).page);
        // USER_PRESENT ends the locked state, so the later pause and destroy do save.
        reader.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(50);
        controller.resume();
        turn(reader, PageType.NEXT_PAGE);
        int start = reader.pageContent.getStartPosition();
        controller.pause().stop().destroy();

        BookRecord saved = DownloadDb.getInstance().query("path=?", new String[] { txt.getPath() });
        // The saved chapter id is the txt chapter offset in decimal, and the saved page is the
        // offset within that chapter. For chapter 3 that is the start minus book(2, 40).length().
        assertEquals(String.valueOf(book(2, 40).length()), saved.chapterId);
        assertEquals("第3章 标题3", saved.chapterName);
        assertEquals(start - book(2, 40).length(), saved.page);
        // The progress text begins with the chapter name and two spaces.
        assertTrue(saved.readProgress.startsWith("第3章 标题3  "));

        LocalBookReader again = openAndLoad(fromShelf(txt));
        // Reopening restores the exact start offset of the page shown at close.
        assertEquals(start, again.pageContent.getStartPosition());
        assertEquals("第3章 标题3", again.pageContent.getChapterName());
    }

    /** LR2: a preset book (as the shelf opens it) saves its position under its content id. */
    @Test
    public void presetBookSavesUnderItsContentId() throws Exception
    {
        BookRecord record = new BookRecord();
        record.contentId = "P1";
        record.filePath = txt.getPath();
        DownloadDb.getInstance().insert(record);
        // The preset extras give the content id and the name shown in the title bar.
        Intent intent = fromShelf(txt).putExtra("IS_PRESET", true).putExtra("CONTENT_ID_TAG", "P1")
                .putExtra("BOOKNAME_TAG", "预置书");
        LocalBookReader reader = openAndLoad(intent);
        assertEquals("预置书", ((TextView) reader.findViewById(R.id.book_name)).getText().toString());
        reader.turnToChapterIndex(1);
        // Closing destroys the reader, which saves the position under the content id and adds a
        // bookmark entry for it.
        LocalBookFixture.close();

        assertEquals(String.valueOf(book(1, 40).length()), DownloadDb.getInstance().findByContentId("P1").chapterId);
        assertTrue(BookMarkDbManager.getInstance().contains("P1"));
        // Reopened with the same intent, the reader starts at chapter 2's first character.
        assertEquals(book(1, 40).length(), openAndLoad(intent).pageContent.getStartPosition());
    }

    /** LR3: the chapter list lists the txt chapters; choosing one opens it at its start. */
    @Test
    public void chapterListJumpsToTheChosenChapter() throws Exception
    {
        LocalBookReader reader = openAndLoad(fromShelf(txt));
        // The tap shows the tool bar, and the catalog button then swaps it for the chapter menu.
        tapCenter(reader);
        reader.findViewById(R.id.book_catalog).performClick();
        idle(300);
        assertTrue(reader.menuBar.isShowing());
        assertTrue(reader.toolsBar.isHidden());
        assertEquals(4, reader.chapterList.block.getCount());

        // Position 2 is the third chapter, which starts after two chapters' worth of text.
        reader.chapterList.block.performItemClick(null, 2, 2);
        idle(300);
        assertEquals(book(2, 40).length(), reader.pageContent.getStartPosition());
        assertEquals("第3章 标题3", reader.pageContent.getChapterName());
        assertFalse(reader.menuBar.isShowing());
    }

    /** LR4: the progress panel seeks, jumps a chapter either way and goes back to where the seek began. */
    @Test
    public void progressPanelSeeksJumpsAndGoesBack() throws Exception
    {
        LocalBookReader reader = openAndLoad(fromShelf(txt));
        turn(reader, PageType.NEXT_PAGE);
        // The progress and start of the second page are kept, because the back button must return
        // to them.
        int before = reader.pageContent.getProgress();
        int start = reader.pageContent.getStartPosition();
        tapCenter(reader);
        assertEquals(ToolbarButton.PROGRESSBUTTON, reader.toolsBar.getCurrentTarget());

        SeekBar bar = (SeekBar) reader.progressView.findViewById(R.id.seek_control_panel_seekbar);
        // setProgress only moves the bar; the seek runs when onStopTrackingTouch is called, as it
        // would be at the end of a drag.
        bar.setProgress(60);
        reader.progressView.onStopTrackingTouch(bar);
        assertEquals(60, reader.pageContent.getProgress());
        // With four chapters of nearly equal length, 60 percent falls inside the third.
        assertEquals("第3章 标题3", reader.pageContent.getChapterName());
        // the seek closes the panel; reopened, its back button goes to the progress where the seek began
        assertFalse(reader.toolsBar.hasActiveView());
        reader.findViewById(R.id.button_progerss).performClick();
        assertTrue(reader.toolsBar.hasActiveView());
        ((ViewGroup) reader.progressView.findViewById(R.id.localbook_indicatorbar_title)).getChildAt(2).performClick();
        // After the click on the title bar's child at index 2, the page is back at the progress
        // and start offset held before the seek.
        assertEquals(before, reader.pageContent.getProgress());
        assertEquals(start, reader.pageContent.getStartPosition());

        reader.progressView.findViewById(R.id.nextchapter_button).performClick();
        // Next chapter from the first chapter's second page goes to chapter 2's start; after going
        // on to chapter 3, previous chapter returns there.
        assertEquals(book(1, 40).length(), reader.pageContent.getStartPosition());
        reader.progressView.findViewById(R.id.nextchapter_button).performClick();
        reader.progressView.findViewById(R.id.prechapter_button).performClick();
        assertEquals(book(1, 40).length(), reader.pageContent.getStartPosition());

        // 100%: the book's last page, with its text
        reader.findViewById(R.id.button_progerss).performClick();
        // At 100 the page's end is the end of the whole book, and the page still carries the last
        // sentences.
        bar.setProgress(100);
        reader.progressView.onStopTrackingTouch(bar);
        assertEquals(book(4, 40).length(), reader.pageContent.getEndPosition());
        assertTrue(reader.pageContent.getText().contains("第4-38句，阅读器把它排在页上。\n第4-39句"));
    }
}
