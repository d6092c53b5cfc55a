/*
 * Tests JSWebView against a local test server with the fixed token tk1. setUp initialises
 * ErrorMessages and AppConfig with the host activity and sets the token, and only then builds the
 * view. Bridge actions go through the interface registered under bplusc and are flushed on the
 * main looper. Each test then checks what the view loaded, which intent the activity started, or
 * which toast appeared. tearDown resets a logged-in session and calls closeAll on the databases,
 * so login and database state do not carry into the next test.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.mirotra.client.wxapi.WXEntryActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ReaderBottomBarScoring;
import com.obletec.bplusc.reader.BindPaymentNumber;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.chapter.ChapterListActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.MnPaperRichReader;
import com.obletec.bplusc.reader.recentlyread.NoteBookActivity;
import com.obletec.bplusc.reader.recentlyread.WlanModifyPassword;
import com.obletec.bplusc.reader.ui.CommentIssue;
import com.obletec.bplusc.reader.ui.ShareWeiboActivity;
import com.obletec.bplusc.reader.ui.share.ShareQRCodeActivity;
import com.obletec.bplusc.reader.ui.share.ShareSMSActivity;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.IntentKeys;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * W1: the bookstore page loads with the token, the client headers and the cookie; the page's bridge
 * actions start their screens by the intents the code uses, go back, take contacts and check the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class JSWebViewTest
{
    /**
     * Host activity whose shadow supplies the started intents and whose finishing state ends the
     * back test.
     */
    private Activity activity;

    private JSWebView view;

    private String server;

    @Before
    public void setUp() throws Exception
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorMessages.init(activity);
        AppConfig.init(activity);
        server = TestServer.start();
        ErrorMessages.setToken("tk1");
        view = new JSWebView(activity);
    }

    @After
    public void tearDown()
    {
        // Only an authenticated session is reset, so tests that never log in leave the login state
        // as it is.
        if (LoginModel.isAuthenticated())
        {
            LoginHelper.reset();
        }
        DatabaseManager.closeAll();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds, and drains the main looper each
     * round so that background work can deliver its results. It fails if the condition is still
     * false at the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends one bridge action as the page would and runs the posted handler at once, so callers
     * can assert right after the call.
     */
    private void call(String action, String json)
    {
        ((BPlusCWebView.Bridge) shadowOf(view).getJavascriptInterface("bplusc")).callBack(action, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookstorePageLoadsWithTokenHeadersAndCookie()
    {
        // The view appends tokenid and enterpriseId after the page's own query, so ...?vt=3 is
        // loaded as ...?vt=3&tokenid=tk1&enterpriseId=1.
        view.loadUrl(server + "files/web/hybc/p/xuexi_android.jsp?vt=3");
        assertEquals(server + "files/web/hybc/p/xuexi_android.jsp?vt=3&tokenid=tk1&enterpriseId=1",
                shadowOf(view).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        assertEquals(ErrorMessages.getClientVersion(), headers.get("client_version"));
        assertEquals("1", headers.get("isIntegMediaPlug"));
        assertEquals("-1", headers.get("mmisInstall"));
        assertTrue(headers.containsKey("terminalUniqueId"));
        // The token is also set as a cookie for the page's address without its query.
        assertTrue(CookieManager.getInstance().getCookie(server + "files/web/hybc/p/xuexi_android.jsp").contains("tokenid=tk1"));

        // setToken from the page replaces the token, so reloading the last address now carries
        // tokenid=tk2 followed by further parameters.
        call("setToken", "{\"token\":\"tk2\"}");
        view.loadUrl(shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("tokenid=tk2&"));
    }

    @Test
    public void actionsStartTheirScreens()
    {
        // Each row holds the action, its JSON parameters and the expected activity class. It also
        // holds an extra key with that key's expected value, and a null key means only the class
        // is checked.
        Object[][] cases = {
                { "startSimplePage", "{\"URL\":\"http://h/s\"}", SimpleWebPage.class, "URL", "http://h/s" },
                { "startExPage", "{\"URL\":\"http://h/e\"}", ExternalWebPage.class, "LOADING_URL_TAG", "http://h/e" },
                { "startCommonReader", "{\"contentID\":\"1001\",\"contentType\":\"1\"}", BookReader.class, "CONTENT_ID_TAG", "1001" },
                { "startMagazineReader", "{\"contentID\":\"2001\"}", MagazineReader.class, "CONTENT_ID_TAG", "2001" },
                { "startNewsReader", "{\"URL\":\"http://h/n\"}", MnPaperReader.class, "URL", "http://h/n" },
                { "startPaperCoverAndCatalogue", "{\"URL\":\"http://h/c\"}", MnPaperRichReader.class, "URL", "http://h/c" },
                { "startChapterList", "{\"contentID\":\"1001\",\"contentType\":\"1\"}", ChapterListActivity.class, "CONTENT_ID_TAG", "1001" },
                { "startRechargePage", "{\"URL\":\"http://h/r\"}", RechargeWebPage.class, "URL", "http://h/r" },
                { "startBindPaymentNumber", "{}", BindPaymentNumber.class, "CONTINUE_SHARE_TAG", "JSWebViewActivity" },
                { "startChangePassword", "{}", WlanModifyPassword.class, null, null },
                { "startUserNotes", "{}", NoteBookActivity.class, null, null },
                { "startFeedBackPage", "{}", CommentIssue.class, null, null },
                { "startRecentlyReadMoreActivity", "{}", RecentlyReadMoreActivity.class, null, null },
                { "startContact", "{}", PickContactsNew20.class, null, null },
                { "shareApp", "{\"shareType\":\"1\",\"URL\":\"http://h/a\"}", ShareSMSActivity.class, IntentKeys.urlKey, "http://h/a" },
                { "shareContentEx", "{\"shareType\":\"2\",\"contentId\":\"1001\"}", ShareQRCodeActivity.class, "contentID", "1001" },
                { "shareContentEx", "{\"shareType\":\"3\",\"title\":\"t\"}", ShareWeiboActivity.class, IntentKeys.bookName, "t" },
                { "shareApp", "{\"shareType\":\"4\",\"detailType\":\"2\"}", WXEntryActivity.class, IntentKeys.shareObject, "5" } };
        // Rows run in order and each one takes the next started intent off the queue, so an action
        // that starts no screen or an extra one shifts every later row.
        for (Object[] c : cases)
        {
            call((String) c[0], (String) c[1]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The action and its JSON form the failure message, so a failing row can be
            // identified.
            assertEquals(c[0] + " " + c[1], ((Class<?>) c[2]).getName(), started.getComponent().getClassName());
            if (c[3] != null)
            {
                assertEquals(c[0] + " " + c[1], c[4], started.getExtras().get((String) c[3]));
            }
        }
    }

    @Test
    public void backWaitsForThePageThenClosesWithoutHistory()
    {
        // Runs the view's back-press script from its assets, and a goBack answer with close false
        // inside the one-second wait keeps the activity open.
        view.loadUrl("javascript:" + view.getJavaScript("c2b_pressGoBack.js"));
        call("goBack", "{\"close\":\"false\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());

        // With no goBack answer this time, the one-second wait runs out and the activity finishes,
        // because the view has no page history to go back to.
        view.loadUrl("javascript:" + view.getJavaScript("c2b_pressGoBack.js"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedContactsGoToThePage()
    {
        // A picked contact arrives as a flat list holding a name and then a number. submitToServer
        // turns the pair into a JSON object and calls the page's addContact with the token and the
        // JSON array, each as a quoted string.
        view.submitToServer(BPlusCWebView.Actions.addContact, new ArrayList<String>(Arrays.asList("张三", "13800000000")));
        assertEquals("javascript:addContact('tk1','[{\"name\":\"张三\",\"phoneNumber\":\"13800000000\"}]')",
                shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aDownloadedBookIsAlreadyOnTheShelf()
    {
        // A download record with the same content ID and type makes addToBookshelf show the
        // already-on-shelf toast instead of adding the book.
        BookRecord record = new BookRecord();
        record.contentId = "1001";
        record.contentType = "1";
        DownloadDb.getInstance().insert(record);
        call("addToBookshelf", "{\"contentID\":\"1001\",\"contentType\":\"1\",\"contentName\":\"n\"}");
        assertEquals(activity.getString(com.mirotra.client.R.string.abstract_addshelfbookmark_has_exist),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readAloudOpensTheReaderOnceInReadAloudMode()
    {
        call("startTTSReader", "{\"contentID\":\"1001\",\"chapterID\":\"c1\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("TTS", false));
        assertEquals("c1", started.getStringExtra("CHAPTER_ID_TAG"));
        // No second activity was started, so the read-aloud action opens the reader only once.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadFetchesTheBookFromTheServer() throws Exception
    {
        // The download needs the storage context and a stat of 100000 blocks total, free and
        // available on the root path before it starts.
        StorageUtils.setContext(activity);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        call("download", "{\"contentID\":\"1001\",\"contentType\":\"1\",\"contentName\":\"山间小记\"}");
        // The download runs off the main thread, so the test waits until the record's status
        // equals the finished enum's ordinal, because status is stored as an int.
        await(() -> {
            BookRecord r = DownloadDb.getInstance().findByContentId("1001");
            return r != null && r.status == DownloadStatus.DOWNLOAD_FINISH.ordinal();
        });
        BookRecord done = DownloadDb.getInstance().findByContentId("1001");
        // Only the lengths are compared: the saved file must be as long as the server's data file
        // for book 1001.
        assertEquals(new File("stubs/server/data/files/books/1001.txt").length(), new File(done.filePath).length());
    }

    @Test
    public void addingToTheShelfLogsInFirstThenKeepsTheBook() throws Exception
    {
        // With no one logged in, addToBookshelf starts the login screen and does not store the
        // book yet.
        call("addToBookshelf", "{\"contentID\":\"1003\",\"contentType\":\"1\",\"contentName\":\"四季笔记\"}");
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(BookMarkDbManager.getInstance().contains("1003"));

        // The login screen is built from the exact intent the view started, so a successful login
        // continues the flow the view began. That flow ends in the success toast and the stored
        // bookmark.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.login_user_name)).setText("13800138000");
        ((EditText) screen.findViewById(R.id.login_password)).setText("reader123");
        screen.findViewById(R.id.login_button).performClick();
        String added = activity.getString(R.string.add_book_shelf_success);
        await(() -> added.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BookMarkDbManager.getInstance().contains("1003"));
    }

    @Test
    public void scoringTakesTheContentThePageNames()
    {
        // The bridge used here belongs to a CommonWebPage's own web view, so the scoring dialog is
        // added to that page's fragment manager under the tag scoring.
        CommonWebPage page = Robolectric.buildActivity(CommonWebPage.class,
                new Intent(activity, CommonWebPage.class).putExtra("URL", server + "files/web/help.html")).setup().get();
        ((BPlusCWebView.Bridge) shadowOf(page.mWebView).getJavascriptInterface("bplusc"))
                .callBack("StartMarkContentDialog", "{\"contentId\":\"1002\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ReaderBottomBarScoring scoring = (ReaderBottomBarScoring) page.getSupportFragmentManager().findFragmentByTag("scoring");
        // The contentId from the page's JSON is passed to the fragment as its argument of the same
        // name.
        assertEquals("1002", scoring.getArguments().getString("contentId"));
    }
}
