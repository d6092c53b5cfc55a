/*
 * Shared helpers start BookReader activities with the intent the web page builds and drive them
 * from tests. init must run first in each test: it hands the Robolectric application to the app's
 * static helpers, fakes file-system stats and starts the test server. start builds an activity
 * through its full setup and records its controller in STARTED, and open also waits until a page
 * and chapter are shown. close tears down each recorded controller and the databases. await is the
 * one synchronisation point: it alternates real sleeps, for background threads, with advancing the
 * main looper, for posted work.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StorageUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

/** Opens the online reader with the intent JSWebView.startCommonReader builds, against the server replacement. */
final class ReaderFixture
{
    /**
     * Static, so it outlives a single test; close empties it, which leaves only the current test's
     * readers in it.
     */
    private static final List<ActivityController<BookReader>> STARTED = new ArrayList<ActivityController<BookReader>>();

    private ReaderFixture()
    {
    }

    static Application init() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        ThemeColors.init(app);
        StorageUtils.setContext(app);
        // Registers "/" with 100000 total, free and available blocks, so free-space queries on
        // that path see room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        TestServer.start();
        return app;
    }

    static void await(BooleanSupplier done) throws InterruptedException
    {
        // At most 500 rounds of 20 ms real sleep plus 20 ms of looper time, i.e. about 10 s of
        // wall clock and 10 s of simulated time, before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checking once more after the loop turns a timeout into an assertion failure instead of a
        // silent return.
        assertTrue(done.getAsBoolean());
    }

    static Intent intent(String contentId, String chapterId)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReader.class).putExtra("CONTENT_ID_TAG", contentId)
                .putExtra("BOOKNAME_TAG", "book " + contentId).putExtra("TAG_FROM_DETAIL_FORTRACK", true);
        // A null chapter leaves CHAPTER_ID_TAG out of the intent entirely.
        return chapterId == null ? intent : intent.putExtra("CHAPTER_ID_TAG", chapterId);
    }

    /** The reader showing the first page of the chapter, once the chapter list's loading dialog (which holds touches) is gone. */
    static BookReader open(Intent intent) throws Exception
    {
        final BookReader reader = start(intent);
        await(() -> reader.currentPage != null && reader.chapterInfo2 != null && !reader.chapterListView.isDialogShowing());
        return reader;
    }

    /** The reader as it starts; close() ends it. */
    static BookReader start(Intent intent)
    {
        // setup carries the activity through create, start, resume and visible, so the reader is
        // on screen before the test touches it.
        ActivityController<BookReader> controller = Robolectric.buildActivity(BookReader.class, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /** Ends the readers the test started, as leaving them does, and the open databases. */
    static void close()
    {
        for (ActivityController<BookReader> controller : STARTED)
        {
            // Only readers not yet destroyed are walked through pause, stop and destroy, in the
            // order leaving a screen does.
            if (!controller.get().isDestroyed())
            {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
        // Runs work posted during destroy before the databases close beneath it.
        shadowOf(Looper.getMainLooper()).idle();
        DatabaseManager.closeAll();
    }

    /** A long press on the page selects a phrase and opens its note/share/copy menu; the phrase selected. */
    static String select(BookReader reader)
    {
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        reader.contentDisplayView.getLocationInWindow(at);
        // The press lands horizontally centred and a third of the way down the content view, in
        // window coordinates.
        float x = at[0] + reader.contentDisplayView.getWidth() / 2f;
        float y = at[1] + reader.contentDisplayView.getHeight() / 3f;
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper 1000 ms between down and up makes the touch a long press, and the
        // up event carries the matching time t + 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(reader.notePopup.isShowing());
        String selected = reader.contentDisplayView.getSelection().getSelectedText();
        assertTrue(reader.currentPage.getText().contains(selected));
        return selected;
    }

    /** The view under root showing this text. */
    static View withText(View root, CharSequence text)
    {
        // Depth-first search: the root itself, then each child in order; the first exact text
        // match wins, and null comes back if none matches.
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString()))
        {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
        {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** Logs in with the server replacement's account, as the login screen does. */
    static void login(Application app) throws Exception
    {
        LoginModel.getInstance(app).userPasswordLogin2(false, null, "13800138000", "reader123");
        // Login answers asynchronously, so this polls until the model reports an authenticated
        // user or await fails.
        await(LoginModel::isAuthenticated);
    }
}
