/*
 * Robolectric tests drive BookReader activities through ReaderFixture against the local test
 * server. Each test calls ReaderFixture.init first, then opens or starts a reader with an intent
 * naming a book and a chapter. Because background loading is asynchronous, the tests poll reader
 * fields such as currentPage and chapterInfo2 through ReaderFixture.await. Two of the tests point
 * AppConfig at a local port nothing listens on, to see the reader with no server. tearDown closes
 * every reader a test started, so each test begins with none.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.neusoft.reader.ui.pageflip.PageType;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.page.PageContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The online reader opened by the intent JSWebView.startCommonReader builds, against the server replacement's books
 * (1001 free, its chapter 1 opening with "他沿着小溪往上走"; 1002 with only chapter 1 free).
 */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest
{
    @After
    public void tearDown()
    {
        // Runs after every test, failed ones included, so readers and open databases from one test
        // never carry over into the next.
        ReaderFixture.close();
    }

    private static String squeeze(String s)
    {
        return s.replaceAll("<[^>]*>", "").replaceAll("[\\s\\u3000]", "");
    }

    /** BR1: the chapter from the server is paged, and the next page follows on. */
    @Test
    public void opensChapterAndPagesOn() throws Exception
    {
        ReaderFixture.init();
        final BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1"));

        PageContent first = reader.currentPage;
        String chapter = squeeze(reader.chapterInfo2.getContent());
        String firstText = squeeze(first.getText());
        assertTrue(firstText.contains("他沿着小溪往上走"));
        // The first page must be a prefix of the whole chapter: paging starts at the chapter's
        // beginning and skips nothing.
        assertTrue(chapter.startsWith(firstText));

        reader.pageFlipWidget.flip(PageType.NEXT_PAGE);
        // The flip is animated on the main looper, so the wait is for both a new page object and
        // the flip widget becoming idle again.
        ReaderFixture.await(() -> reader.currentPage != first && reader.pageFlipWidget.isIdle());
        PageContent second = reader.currentPage;
        assertNotSame(first, second);
        // Pages are contiguous: the second starts exactly where the first ends, and both together
        // must still form a prefix of the chapter.
        assertEquals(first.getEndPosition(), second.getStartPosition());
        assertTrue(chapter.startsWith(firstText + squeeze(second.getText())));
    }

    /** A page turn while no chapter has come (the server cannot be reached) is only reported. */
    @Test
    public void aPageTurnBeforeAChapterHasComeDoesNoHarm() throws Exception
    {
        ReaderFixture.init();
        // Port 1 on localhost refuses connections, so the chapter request fails; start is used
        // because open would wait for a chapter that never arrives.
        AppConfig.setServerUrl("http://127.0.0.1:1/");
        BookReader reader = ReaderFixture.start(ReaderFixture.intent("1001", "1"));
        // With no chapter loaded the page turn must return without throwing, and chapterInfo2
        // stays null.
        reader.turnToNextPage();
        assertNull(reader.chapterInfo2);
    }

    /** BR11: a chargeable chapter (2016) opens the purchase screen; once a test marks the book bought, ordering opens it. */
    @Test
    public void chargeableChapterOpensPurchaseAndOpensOnceBought() throws Exception
    {
        Application app = ReaderFixture.init();
        ReaderFixture.login(app);
        final BookReader reader = ReaderFixture.start(ReaderFixture.intent("1002", "2"));
        // The purchase screen is started for a result only after the server answers, so the test
        // polls for it.
        ReaderFixture.await(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult buy = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(ChapterProductRichInfo.class.getName(), buy.intent.getComponent().getClassName());
        // The reader asks for this purchase screen with request code 10; the success result code 2
        // is checked below before it is handed back.
        assertEquals(10, buy.requestCode);
        assertNull(reader.chapterInfo2);

        // The book must be marked bought before the order click, so the server's answer lets
        // chapter 2 through.
        TestServer.markBought("1002");
        ChapterProductRichInfo page = Robolectric.buildActivity(ChapterProductRichInfo.class, buy.intent).setup().get();
        ReaderFixture.withText(page.getWindow().getDecorView(), app.getString(R.string.reader_online_order)).performClick();
        ReaderFixture.await(() -> page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(2, shadowOf(page).getResultCode());
        // Feeds the purchase screen's result back as the system would on return, which makes the
        // reader load chapter 2.
        shadowOf(reader).receiveResult(buy.intent, 2, result);
        ReaderFixture.await(() -> reader.currentPage != null && reader.chapterInfo2 != null);
        assertEquals("2", reader.chapterInfo2.getChapterId());
        assertTrue(squeeze(reader.currentPage.getText()).startsWith("第2章"));
    }

    /** BR8 and BR2: the title bar's download fetches the whole book; opened again with the server gone, it is read from the file. */
    @Test
    public void downloadedBookIsReadOffline() throws Exception
    {
        Application app = ReaderFixture.init();
        AppConfig.setStorageType("phone");
        ReaderFixture.login(app);
        BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1"));
        reader.toolsBar.show();
        reader.toolsBar.findViewById(R.id.download_layout).performClick();
        // The download finishes off the main thread; the test polls the download database until
        // the record for 1001 holds DOWNLOAD_FINISH's ordinal.
        ReaderFixture.await(() -> {
            BookRecord record = DownloadDb.getInstance().findByContentId("1001");
            return record != null && record.status == DownloadStatus.DOWNLOAD_FINISH.ordinal();
        });
        // The first reader is ended before the second opens; close also empties the fixture's
        // list, so tearDown later ends only the offline reader.
        ReaderFixture.close();

        // With the server unreachable, chapter 2 can come only from the downloaded file, which the
        // LOCAL_NORMAL source check confirms.
        AppConfig.setServerUrl("http://127.0.0.1:1");
        final BookReader offline = ReaderFixture.open(ReaderFixture.intent("1001", "2"));
        assertEquals(BookSourceType.LOCAL_NORMAL, offline.bookSource);
        assertTrue(squeeze(offline.currentPage.getText()).startsWith("第2章"));
    }
}
