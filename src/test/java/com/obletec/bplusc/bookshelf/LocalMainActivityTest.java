/*
 * Exercises LocalMainActivity under Robolectric with a local test server. Each launch goes through
 * launch, which records the controller so tearDown can pause, stop and destroy it and then clear
 * the static instance. Time is driven through the main looper: toMainScreen advances past the
 * loading image and flings through any welcome overlay, and CloudShelfSyncTest also calls it to
 * reach the main screen. content reads the first child of the content view to tell the loading
 * image, welcome view and main layout apart.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.WelcomeDbHelper;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.websearch.WebSearchResultPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The launcher: loading image, then the main screen (M1), search (M2), content opened from a
 * download notice and the other launch extras (M3), welcome pages, guide overlay, launcher
 * shortcut and eye protection (M4).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMainActivityTest
{
    private Application app;

    /**
     * Every controller created in a test, so tearDown shuts each one down even when an assertion
     * failed midway.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        TestServer.start();
    }

    @After
    public void tearDown()
    {
        for (ActivityController<?> c : controllers)
        {
            c.pause().stop().destroy();
        }
        // Clearing the static instance matters because a second launch finishes itself while one
        // is live, as aSecondLaunchLeavesTheLiveMainScreenComplete shows.
        LocalMainActivity.instance = null;
        DatabaseManager.closeAll();
    }

    private LocalMainActivity launch(Intent intent)
    {
        ActivityController<LocalMainActivity> c = Robolectric.buildActivity(LocalMainActivity.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /**
     * Advances the main looper's clock by millis and runs everything that falls due, so delayed
     * steps happen without real waiting.
     */
    private static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** After the loading time: the main screen, once any welcome pages (saved in time) are swiped through. */
    public static void toMainScreen(LocalMainActivity a)
    {
        // 3500 ms is enough to pass the loading image.
        // welcomePagesFromTheServerAreSavedAndShownAfterTheLoadingImage checks the content before
        // and after the same wait.
        idleFor(3500);
        // Each fling from x 400 to x 100 at velocity -1000 moves one welcome page. The loop stops
        // once overlay is null or after five flings.
        for (int i = 0; a.overlay != null && i < 5; i++)
        {
            a.overlay.onFling(touch(400), touch(100), -1000, 0);
        }
    }

    private static Object content(LocalMainActivity a)
    {
        // Depending on the launch stage, this child is the loading ImageView, a WelcomeView or the
        // main layout.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void back(LocalMainActivity a)
    {
        // Only ACTION_DOWN is dispatched, and each call counts as one back press for the quit
        // logic.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launchShowsLoadingThenFourPagesWhoseTabsSwitchAndBackTwiceExits()
    {
        LocalMainActivity a = launch(new Intent(app, LocalMainActivity.class));
        assertTrue(content(a) instanceof ImageView);
        toMainScreen(a);
        assertTrue(LocalMainActivity.isInitComplete());
        assertEquals(4, a.viewPager.getAdapter().getCount());

        a.getBottomNavigationView().getChildAt(3).performClick();
        assertEquals(3, a.getCurrentTab());
        assertEquals(3, a.viewPager.getCurrentItem());
        a.getBottomNavigationView().getChildAt(0).performClick();
        assertEquals(0, a.viewPager.getCurrentItem());

        // The first back shows only the quit toast, and the activity keeps running. A second press
        // right after finishes it.
        back(a);
        assertEquals(app.getString(R.string.toast_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartDoNotExit() throws Exception
    {
        LocalMainActivity a = launch(new Intent(app, LocalMainActivity.class));
        toMainScreen(a);
        a.showBookshelf();
        back(a);
        // A real sleep of 2100 ms puts the presses more than two seconds apart, so the second one
        // does not exit.
        Thread.sleep(2100);
        back(a);
        assertFalse(a.isFinishing());
    }

    @Test
    public void searchFindsShelfBooksOnTheShelfTabAndOpensTheWebSearchPageOnTheBookstoreTab()
    {
        // A shelf book whose name matches the search text 四季.
        BookRecord book = new BookRecord();
        book.contentId = "1003";
        book.contentType = "3";
        book.contentName = "四季笔记";
        DownloadDb.getInstance().insert(book);
        LocalMainActivity a = launch(new Intent(app, LocalMainActivity.class));
        toMainScreen(a);
        a.getBottomNavigationView().getChildAt(0).performClick();
        a.findViewById(R.id.title_bar_search).performClick();
        // The shelf search is a popup: the text field is child 0 and the result list is child 1.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup layout = (ViewGroup) popup.getContentView();
        ((EditText) layout.getChildAt(0)).setText("四季");
        ListView found = (ListView) layout.getChildAt(1);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        assertFalse(popup.isShowing());
        // Clicking the hit closes the popup and starts MagazineReader for this book.
        assertEquals(MagazineReader.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.getBottomNavigationView().getChildAt(1).performClick();
        // Drains the activities started so far so that the next check sees only the search intent.
        while (shadowOf(a).getNextStartedActivity() != null)
        {
        }
        a.findViewById(R.id.title_bar_search).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(WebSearchResultPage.class.getName(), search.getComponent().getClassName());
        // With nothing typed, the Keyword extra is empty and the URL contains "search".
        assertEquals("", search.getStringExtra("Keyword"));
        assertTrue(search.getStringExtra("URL").contains("search"));
    }

    @Test
    public void theLaunchExtrasOpenTheirScreens() throws Exception
    {
        // With tag_start_tts the TTS screen starts at once, and the content view stays empty until
        // the main screen comes up.
        LocalMainActivity a = launch(new Intent(app, LocalMainActivity.class).putExtra("tag_start_tts", true));
        assertEquals(TTSManagement.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
        toMainScreen(a);
        assertTrue(LocalMainActivity.isInitComplete());

        ActivityController<?> c = controllers.get(0);
        // The share intent for 1003 adds a cloud bookmark and puts the book first on the shelf.
        // Delivering it again only shows the already-exists toast.
        Intent share = new Intent(app, LocalMainActivity.class).putExtra("isFromSharePage", true).putExtra("CONTENT_ID_TAG", "1003")
                .putExtra("CONTENT_TYPE_TAG", "1").putExtra("BOOKNAME_TAG", "四季笔记").putExtra("CHAPTER_ID_TAG", "1003-1");
        c.pause().newIntent(share).resume();
        assertEquals(0, a.getCurrentTab());
        assertTrue(BookMarkDbManager.getInstance().contains("1003"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.abstract_addshelfbookmark_from_bs_successed)));
        assertEquals("四季笔记", a.getBookshelf().getShelf().bookshelf.books.get(0).record.contentName);
        ShadowToast.reset();
        c.pause().newIntent(share).resume();
        assertEquals(app.getString(R.string.abstract_addshelfbookmark_has_exist), ShadowToast.getTextOfLatestToast());

        // The wakeup extra with return_bookstore switches to tab 1. return_local_bookshelf then
        // brings the pager back to page 0.
        Intent wakeup = new Intent(app, LocalMainActivity.class).putExtra("from_sms_wakeup", true);
        c.pause().newIntent(wakeup.putExtra("return_bookstore", true)).resume();
        assertEquals(1, a.getCurrentTab());
        a.showPersonalTab();
        c.pause().newIntent(new Intent(app, LocalMainActivity.class).putExtra("return_local_bookshelf", true)).resume();
        assertEquals(0, a.viewPager.getCurrentItem());
    }

    @Test
    public void aDownloadNoticeOpensItsBookOverTheMainScreen()
    {
        // SMS_wakeup only forwards the notice to LocalMainActivity. Launching the forwarded intent
        // opens BookReader offline and completes init without showing the loading image.
        Intent notice = new Intent(app, SMS_wakeup.class).putExtra("is_from_notification", true)
                .putExtra("notification_contentType", 1).putExtra("CONTENT_ID_TAG", "2001").putExtra("BOOKNAME_TAG", "山海经");
        ActivityController<SMS_wakeup> c = Robolectric.buildActivity(SMS_wakeup.class, notice).setup();
        controllers.add(c);
        SMS_wakeup wakeup = c.get();
        Intent forwarded = shadowOf(wakeup).getNextStartedActivity();
        assertEquals(LocalMainActivity.class.getName(), forwarded.getComponent().getClassName());

        LocalMainActivity a = launch(forwarded);
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("2001", reader.getStringExtra("CONTENT_ID_TAG"));
        assertTrue(reader.getBooleanExtra("COME_FROM_OFFLINE", false));
        assertTrue(LocalMainActivity.isInitComplete());
        assertFalse(content(a) instanceof ImageView);
    }

    @Test
    public void welcomePagesFromTheServerAreSavedAndShownAfterTheLoadingImage() throws Exception
    {
        LocalMainActivity a = launch(new Intent(app, LocalMainActivity.class));
        List<String> images = new ArrayList<String>();
        // Polls for up to about 5 s until the welcome table holds two rows saved from the server.
        for (int i = 0; i < 250 && images.size() < 2; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            images = savedWelcomeImages(a);
        }
        assertEquals(2, images.size());
        assertTrue(new File(images.get(0)).exists());
        assertTrue(content(a) instanceof ImageView);

        idleFor(3500);
        // With two welcome pages, the first fling leaves a WelcomeView showing. Init completes
        // only after the second fling.
        assertTrue(content(a) instanceof WelcomeView);
        assertFalse(LocalMainActivity.isInitComplete());
        a.overlay.onFling(touch(400), touch(100), -1000, 0);
        assertTrue(content(a) instanceof WelcomeView);
        a.overlay.onFling(touch(400), touch(100), -1000, 0);
        assertTrue(a.hasShowWelcomeView);
        assertTrue(LocalMainActivity.isInitComplete());
        assertFalse(content(a) instanceof WelcomeView);
    }

    @Test
    public void aSecondLaunchLeavesTheLiveMainScreenComplete()
    {
        toMainScreen(launch(new Intent(app, LocalMainActivity.class)));
        // A second instance created while one is live finishes during create. Destroying it leaves
        // isInitComplete true.
        ActivityController<LocalMainActivity> second = Robolectric.buildActivity(LocalMainActivity.class).create();
        assertTrue(second.get().isFinishing());
        second.destroy();
        assertTrue(LocalMainActivity.isInitComplete());
    }

    @Test
    public void theLauncherShortcutIsInstalledOnceAndTheEyeButtonToggles()
    {
        LocalMainActivity first = launch(new Intent(app, LocalMainActivity.class));
        toMainScreen(first);
        first.showBookshelf();
        // The first showBookshelf shows a LoadingDialog. After the relaunch, the latest dialog is
        // no longer showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        ShadowDialog.getLatestDialog().dismiss();
        controllers.remove(0).pause().stop().destroy();
        LocalMainActivity second = launch(new Intent(app, LocalMainActivity.class));
        toMainScreen(second);
        second.showBookshelf();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Counts install-shortcut broadcasts across both launches. A count of one means the second
        // launch did not install the shortcut again.
        int installs = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
        {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()))
            {
                installs++;
            }
        }
        assertEquals(1, installs);

        // The button flips whatever state AppConfig holds, so the expected value comes from the
        // state read just before the click.
        boolean eye = AppConfig.isEyeProtectionOn();
        second.eyeProtectionButton.performClick();
        assertEquals(!eye, AppConfig.isEyeProtectionOn());
    }

    private static MotionEvent touch(float x)
    {
        // A move event at y 300 stamped with the current uptime. The two fling points differ only
        // in x.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 300, 0);
    }

    private static List<String> savedWelcomeImages(LocalMainActivity a)
    {
        List<String> images = new ArrayList<String>();
        WelcomeDbHelper helper = new WelcomeDbHelper(a);
        Cursor c = helper.getReadableDatabase().query("paperwelcome", new String[] { "image_url", "polling_type" }, null, null,
                null, null, "_id");
        while (c.moveToNext())
        {
            assertEquals("1", c.getString(1));
            images.add(c.getString(0));
        }
        c.close();
        helper.close();
        return images;
    }
}
