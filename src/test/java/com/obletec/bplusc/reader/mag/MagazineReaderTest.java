/*
 * Robolectric tests of MagazineReader, opened by an intent that carries a content ID and run
 * against TestServer's magazine data. setUp resets the app-wide singletons (messages, config,
 * theme colors, storage context), picks phone storage, closes databases, clears the login token
 * and starts the server. Page content is checked by polling until the visible text under the
 * magazine view contains a phrase. Taps, catalog clicks and direct calls to the progress-bar
 * listeners drive navigation. Bought flags, the token and the last login type are changed through
 * TestServer, ErrorMessages and AppConfig either before opening or while a test runs.
 */
package com.obletec.bplusc.reader.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.view.ErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * MG1: the magazine reader opened as the web page starts it, against the server replacement's
 * magazine M1001 (chapters c1, c2 free; c3 chargeable and c4 in the monthly package, both unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineReaderTest
{
    private Application app;

    /**
     * The base URL returned by TestServer.start is kept so a test can point the server setting
     * elsewhere and then restore it.
     */
    private String server;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        ThemeColors.init(app);
        StorageUtils.setContext(app);
        AppConfig.setStorageType("phone");
        // Open database handles are closed before each test begins.
        DatabaseManager.closeAll();
        // No token means each test starts logged out; tests that need a login set one later.
        ErrorMessages.setToken(null);
        server = TestServer.start();
    }

    private MagazineReader open()
    {
        return open("M1001");
    }

    private MagazineReader open(String contentId)
    {
        // The content ID is used both as the content tag and as the book name.
        Intent intent = new Intent(app, MagazineReader.class);
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("BOOKNAME_TAG", contentId);
        // setup takes the activity through create, start and resume, and makes it visible, so its
        // views are laid out and its first requests are sent.
        return Robolectric.buildActivity(MagazineReader.class, intent).setup().get();
    }

    /**
     * Polls up to 250 times, sleeping 20 ms and then idling the main looper each time, which gives
     * background work about 5 seconds (250 × 20 ms) to post its results. The final assert fails
     * the test if the condition is still false.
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
     * Collects the text of visible TextViews depth-first, one per line. The recursion stops at any
     * group that is not visible, so text in hidden panels is never matched.
     */
    private static String text(View view)
    {
        StringBuilder s = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView)
        {
            s.append(((TextView) view).getText()).append('\n');
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                s.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    /**
     * Sends a down and an up event 40 ms apart at the given x and the view's vertical middle, then
     * idles so the tap's effects run.
     */
    private static void tap(View view, float x)
    {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void shows(final MagazineReader reader, final String words) throws InterruptedException
    {
        await(() -> text(reader.magazine).contains(words));
    }

    @Test
    public void opensPagesAndNavigates() throws Exception
    {
        final MagazineReader reader = open();
        shows(reader, "卷首语：潮水之间");
        int width = reader.magazine.getWidth();
        // A tap near the right edge moves forward a page, and a tap near the left edge moves back.
        tap(reader.magazine, width - 5);
        shows(reader, "编者的话");
        tap(reader.magazine, 5);
        shows(reader, "潮水之间");

        // The catalog jumps to a chapter's first page.
        tap(reader.magazine, width / 2f);
        assertEquals(View.VISIBLE, reader.toolbar.getVisibility());
        reader.findViewById(R.id.book_catalog).performClick();
        assertEquals(View.VISIBLE, reader.magazine.catalog.getVisibility());
        // Clicking the second catalog entry jumps to that chapter's first page and hides the
        // catalog.
        reader.magazine.catalog.performItemClick(null, 1, 1);
        shows(reader, "河口的早市");
        assertEquals(View.GONE, reader.magazine.catalog.getVisibility());

        // Progress: a seek to 70% is page 5 of 7; reset goes back to the page the reader opened on.
        reader.progressBar.listener.onSeekProgress(0, 70);
        shows(reader, "晚潮");
        reader.progressBar.listener.onBottomBarAction(ToolbarButton.RESETBUTTON);
        shows(reader, "潮水之间");

        // The chargeable chapter stays unpaid: its page carries no text.
        reader.progressBar.listener.onSeekProgress(0, 84);
        shows(reader, reader.getString(R.string.magazine_chapter_unpaid));
        assertFalse(text(reader.magazine).contains("三百年"));
    }

    @Test
    public void toolbarActions() throws Exception
    {
        final MagazineReader reader = open();
        shows(reader, "潮水之间");
        tap(reader.magazine, reader.magazine.getWidth() / 2f);

        // The starting size is read first, since the increase action adds 2 to whatever size is
        // stored.
        int size = AppConfig.getFontSize();
        reader.findViewById(R.id.button_fontsize).performClick();
        assertEquals(ToolbarButton.FONTSIZE, reader.toolbar.getActiveButton());
        reader.fontSizeBar.listener.onBottomBarAction(ToolbarButton.INCREASEBUTTON);
        assertEquals(size + 2, AppConfig.getFontSize());

        // The day button flips night mode from its current value, so the test works whichever
        // value it starts with.
        boolean night = AppConfig.isNightMode();
        reader.findViewById(R.id.button_day).performClick();
        assertEquals(!night, AppConfig.isNightMode());

        reader.findViewById(R.id.bookinfo).performClick();
        // The info dialog's text must include a phrase from the server's magazine data.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("每周一期"));
        ShadowDialog.getLatestDialog().dismiss();

        reader.findViewById(R.id.button_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // After login (the callbacks the login check runs): bookmark the page, add to the shelf.
        ErrorMessages.setToken("reader-1");
        // The tasks are run directly. Adding a bookmark completes in the background and marks the
        // title, while the shelf entry can be checked right after execute.
        reader.addBookmarkTask.execute();
        await(() -> reader.toolbar.isTitleBookmarked());
        reader.addToShelfTask.execute();
        assertTrue(BookMarkDbManager.getInstance().contains("M1001"));
    }

    @Test
    public void anUnknownMagazineSaysSoAndCloses() throws Exception
    {
        final MagazineReader reader = open("M9999");
        // For an ID the server does not know, the reader finishes itself and shows the not-found
        // toast.
        await(() -> reader.isFinishing());
        assertEquals("该内容不存在或已下架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMagazineATestMarkedBoughtShowsItsChargeableChapter() throws Exception
    {
        // The magazine is marked bought before opening, so the chargeable chapter at 84% comes
        // back with its text.
        TestServer.markBought("M1001");
        final MagazineReader reader = open();
        shows(reader, "潮水之间");
        reader.progressBar.listener.onSeekProgress(0, 84);
        shows(reader, "三百年");
    }

    @Test
    public void failedRequestRetriesAndStorageReloads() throws Exception
    {
        // A loopback address on port 1 makes the first request fail and show the error dialog. The
        // real server is restored before the dialog's positive button retries, so the retry
        // succeeds.
        AppConfig.setServerUrl("http://127.0.0.1:1/");
        final MagazineReader reader = open();
        await(() -> ErrorDialog.isShowing(reader));
        AppConfig.setServerUrl(server);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alert_positive).performClick();
        shows(reader, "潮水之间");

        // The page's picture is gone with the storage: the page is fetched again.
        File picture = (File) reader.magazine.pages.get(0).images.get(0);
        assertTrue(picture.delete());
        reader.onStorageUnavailable();
        await(() -> picture.isFile());
        reader.refreshPages(true);
        shows(reader, "潮水之间");
    }

    @Test
    public void aChapterOfTheMonthlyPackageLeadsToTheMonthTicketPurchaseAfterLogin() throws Exception
    {
        // The last login type is set to -1 before opening.
        AppConfig.setLastLoginType(-1);
        final MagazineReader reader = open();
        shows(reader, "潮水之间");
        // Index 3 is the monthly-package chapter; going to it while logged out starts
        // LoginActivity.
        reader.gotoPage(reader.magazine.chapters.get(3).firstPage);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ErrorMessages.setToken("reader-3");
        // The token is set first, so the requests made after the login-finished callback carry it.
        LoginHelper.loginFinished(true);
        await(() -> ShadowDialog.getLatestDialog() instanceof NeedBuyMonthTicketDialog);
        // The dialog's OK button starts BuyMonthticket with the content ID and the ticket code
        // from the server's data.
        ShadowDialog.getLatestDialog().findViewById(R.id.monthticket_ok).performClick();
        Intent buy = shadowOf(reader).getNextStartedActivity();
        assertEquals(BuyMonthticket.class.getName(), buy.getComponent().getClassName());
        assertEquals("M1001", buy.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("MT2024", buy.getStringExtra("TICKETCODE"));
    }

    /** With the month ticket already bought, the chapter that was locked is fetched again and shown after login. */
    @Test
    public void aBoughtMonthTicketOpensTheLockedChapterAfterLogin() throws Exception
    {
        AppConfig.setLastLoginType(-1);
        final MagazineReader reader = open();
        shows(reader, "潮水之间");
        reader.gotoPage(reader.magazine.chapters.get(3).firstPage);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The magazine is marked bought only after the login prompt appears. The chapter's text
        // then appears only because it is fetched again after login finishes.
        TestServer.markBought("M1001");
        ErrorMessages.setToken("reader-3");
        LoginHelper.loginFinished(true);
        shows(reader, "只对订阅月票的读者开放");
    }
}
