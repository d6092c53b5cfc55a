/*
 * Runs the online reader's presenters against the test server and checks both the codes they
 * answer and the objects they return. send() is the only wait: it notes how many replies have
 * arrived, sends, and returns the first new one, so replies build up over a test. With a null
 * presenter it just waits, here for the reply that follows constructing a ContentBookmarkRequest.
 * The tests that set a session token leave it to tearDown to reset it.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.bookcontent.BookContentLoader;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.page.PageData;
import com.obletec.bplusc.reader.recentlyread.ContentBookmarkRequest;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** BR1/BR2/BR4/BR11: the online reader's chapters, purchases and bookmarks against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class OnlineChapterTest
{
    private final List<Message> replies = new ArrayList<Message>();

    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            replies.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception
    {
        ErrorMessages.init(RuntimeEnvironment.getApplication());
        AppConfig.init(RuntimeEnvironment.getApplication());
        TestServer.start();
    }

    @After
    public void tearDown()
    {
        // chargeableChapterStaysUnpaid and bookmarksRoundTrip log in by setting a token; resetting
        // it keeps the next test from starting with that session.
        ErrorMessages.setToken("");
    }

    private Message send(AbsPresenter presenter, Bundle params) throws InterruptedException
    {
        // Index of the reply this call waits for; replies is never cleared, so earlier replies
        // stay below it.
        int before = replies.size();
        if (presenter != null)
        {
            presenter.sendRequest(params);
        }
        for (int i = 0; i < 250 && replies.size() == before; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing new arrives within about 5 seconds, this throws IndexOutOfBoundsException.
        return replies.get(before);
    }

    private static Bundle chapter(String contentId, String chapterId)
    {
        Bundle b = new Bundle();
        b.putString("contentId", contentId);
        b.putString("chapterId", chapterId);
        b.putString("fetchRemaining", "1");
        b.putInt("pageOrder", 0);
        return b;
    }

    /** The pages of a served chapter hold its text at their offsets, the offsets the downloaded book gives too. */
    @Test
    public void chapterPagesMatchTheBookText() throws Exception
    {
        Message msg = send(new NetChapterDataPresenter(handler), chapter("1001", "2"));
        assertEquals(0, msg.arg1);
        ChapterInfo2Rsp rsp = (ChapterInfo2Rsp) msg.obj;
        assertEquals("3", rsp.getNextChapterId());
        assertTrue(rsp.getPageCount() > 1);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rsp.getPageCount(); i++)
        {
            // Each page must start where the text so far ends: with pages of 100 and 80
            // characters, the starts are 0 and 100 and the content length is 180.
            assertEquals(text.length(), rsp.getPageStartOffset(i));
            // Tags are stripped and the three entities unescaped to get the page's plain text;
            // &amp; is replaced last, so &amp;lt; becomes &lt; and not <.
            String page = rsp.getPageContent(i).replaceAll("<[^>]+>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            assertEquals(rsp.getPageLength(i), page.length());
            text.append(page);
        }
        assertEquals(text.length(), rsp.getContentLength());
        // Reading the same chapter from the local copy of book 1001 must give the same text, so
        // served pages use the downloaded book's offsets.
        PageData local = new BookContentLoader("stubs/server/data/files/books/1001.txt", null).readChapter("2");
        assertEquals(local.getText().toString(), text.toString());
        // The start offset of page 1 maps back to index 1.
        assertEquals(rsp.getPageIndexAtOffset(rsp.getPageStartOffset(1)), 1);
    }

    /** A chargeable chapter answers unpaid: its product to request 14, 2053 to an order (7071 without login). */
    @Test
    public void chargeableChapterStaysUnpaid() throws Exception
    {
        // Chapter 1 of book 1002 answers 0; chapter 2 answers 2016, with the product to buy in obj
        // instead of pages.
        assertEquals(0, send(new NetChapterDataPresenter(handler), chapter("1002", "1")).arg1);
        Message msg = send(new NetChapterDataPresenter(handler), chapter("1002", "2"));
        assertEquals(2016, msg.arg1);
        ContentProductInfo product = (ContentProductInfo) msg.obj;
        assertEquals("1002", product.getProductId());
        assertEquals("2", product.getChargeMode());
        // Subscribing answers 7071 without a token and 2053 with one; the token is set directly,
        // with no login.
        assertEquals(7071, send(new SubscribeContentPresenter(handler), chapter("1002", "2")).arg1);
        ErrorMessages.setToken("reader-test");
        assertEquals(2053, send(new SubscribeContentPresenter(handler), chapter("1002", "2")).arg1);
        // An unnamed presenter sends action buyMonthTicket as request type 2 with the book's
        // fields and no chapter id; the server answers 2049.
        assertEquals(2049, send(new AbsPresenter(handler)
        {
            @Override
            protected int getRequestType()
            {
                return 2;
            }

            @Override
            protected String getAction()
            {
                return "buyMonthTicket";
            }
        }, chapter("1002", null)).arg1);
    }

    /** A bookmark added in the reader comes back in the form the reader keeps, and is deleted by its id. */
    @Test
    public void bookmarksRoundTrip() throws Exception
    {
        ErrorMessages.setToken("reader-marks");
        Bundle add = new Bundle();
        add.putString("contentID", "1001");
        add.putString("chapterID", "3");
        // position goes out as an int and comes back as the string under location.
        add.putInt("position", 120);
        assertEquals(0, send(new AddBookmarkPresenter(handler), add).arg1);
        // The bookmark fetch for book 1001 is started by constructing the request; send(null,
        // null) waits for its reply, whose what is 68.
        ContentBookmarkRequest request = new ContentBookmarkRequest(RuntimeEnvironment.getApplication(), "1001", handler);
        Message msg = send(null, null);
        assertEquals(68, msg.what);
        List<Map<String, String>> marks = request.parseBookmarks((DescriptionResult) msg.obj);
        assertEquals(1, marks.size());
        assertEquals("3", marks.get(0).get("chapterID"));
        assertEquals("120", marks.get(0).get("location"));
        // Each bookmark comes back with its chapter's name, which the request's parser keeps.
        assertEquals("第3章", marks.get(0).get("chapterName"));
        Bundle delete = new Bundle();
        // Deletion is by the bookmarkID from the fetch, not by chapter or position.
        delete.putString("bookmarkId", marks.get(0).get("bookmarkID"));
        assertEquals(0, send(new BookmarkPresenter(handler), delete).arg1);
        // A new request fetches again; with the bookmark deleted, the result has no bookmark
        // child.
        new ContentBookmarkRequest(RuntimeEnvironment.getApplication(), "1001", handler);
        assertNull(((DescriptionResult) send(null, null).obj).getChild("bookmark"));
    }
}
