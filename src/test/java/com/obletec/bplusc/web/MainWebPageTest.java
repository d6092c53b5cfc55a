/*
 * Drives the bookstore tab inside a full LocalMainActivity. setUp brings the activity to the main
 * screen, clicks the second bottom-navigation item and picks the MainWebPage from the view pager's
 * children. Each test opens the menu with the menu key and clicks an item found by its tag.
 * tearDown pauses, stops and destroys the activity, resets any login and closes the databases.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * W4: on the main screen's bookstore tab the menu refreshes the server's bookstore page without
 * cache, switches the user and reloads, switches night mode and checks for a newer client with the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWebPageTest
{
    private ActivityController<LocalMainActivity> controller;

    private LocalMainActivity main;

    private MainWebPage page;

    private String url;

    @Before
    public void setUp() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        // Expected page address: the server's bookstore page with vt=3, to which the page appends
        // its token and enterprise parameters.
        url = TestServer.start() + "files/web/hybc/p/xuexi_android.jsp?vt=3";
        controller = Robolectric.buildActivity(LocalMainActivity.class, new Intent(app, LocalMainActivity.class)).setup();
        main = controller.get();
        LocalMainActivityTest.toMainScreen(main);
        // The main looper is drained after the tab click so that the click's posted work has run
        // before the pager is searched.
        main.getBottomNavigationView().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If several children match, the last one wins, and page stays null if no MainWebPage is
        // attached.
        for (int i = 0; i < main.viewPager.getChildCount(); i++)
        {
            if (main.viewPager.getChildAt(i) instanceof MainWebPage)
            {
                page = (MainWebPage) main.viewPager.getChildAt(i);
            }
        }
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
        if (LoginModel.isAuthenticated())
        {
            LoginHelper.reset();
        }
        DatabaseManager.closeAll();
    }

    /** Opens the menu with the menu key and taps the item with the given action code. */
    private View menu(int action)
    {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Items are found by their action code stored as a string tag, so the code passed must
        // match a tag in the centre menu panel or item is null and the click throws.
        View item = page.mCenterMenuPanel.findViewWithTag(String.valueOf(action));
        item.performClick();
        return item;
    }

    /**
     * Waits up to about 5 seconds, in 250 rounds of 20 ms, for the latest toast to equal the given
     * text, draining the main looper each round.
     */
    private static void await(String toast) throws InterruptedException
    {
        for (int i = 0; i < 250 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsTheServersPageWithoutCache()
    {
        // The cache mode and address are first set to other values, so the refresh visibly changes
        // both.
        page.mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        page.mWebView.loadUrl("about:blank");
        menu(0);
        String loaded = shadowOf(page.mWebView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url + "&tokenid=") && loaded.contains("&enterpriseId=1"));
        assertEquals(WebSettings.LOAD_NO_CACHE, page.mWebView.getSettings().getCacheMode());
    }

    @Test
    public void switchUserLogsInAndReloadsWithTheNewToken() throws Exception
    {
        menu(32);
        Intent login = shadowOf(main).getNextStartedActivity();
        // Other activities may be started before the login screen, so intents are skipped until
        // the login one comes up.
        while (!LoginActivity.class.getName().equals(login.getComponent().getClassName()))
        {
            login = shadowOf(main).getNextStartedActivity();
        }
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.login_user_name)).setText("13800138000");
        ((EditText) screen.findViewById(R.id.login_password)).setText("reader123");
        // The web view is pointed at a blank address before logging in, so the final assertion can
        // only pass through a reload that the login caused.
        page.mWebView.loadUrl("about:blank");
        screen.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 250 && !screen.isFinishing(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(LoginModel.isAuthenticated());
        // The reloaded address must carry the token issued by the login, read back from
        // ErrorMessages.
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().startsWith(url + "&tokenid=" + ErrorMessages.getToken() + "&"));
    }

    @Test
    public void nightModeSwitches()
    {
        assertFalse(AppConfig.isNightMode());
        menu(46);
        assertTrue(AppConfig.isNightMode());
        menu(46);
        assertFalse(AppConfig.isNightMode());
    }

    @Test
    public void checkForUpdatesAsksTheServer() throws Exception
    {
        // The label of item 85 is checked first, and then the server's reply must produce the
        // no-update toast.
        assertEquals(main.getString(R.string.menu_check_refresh), ((TextView) menu(85)).getText().toString());
        await(main.getString(R.string.help_abort_not_have_update));
    }
}
