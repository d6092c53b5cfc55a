/*
 * Drives the main activity to its main screen against TestServer, opens the news tab, and checks
 * the pager and tab bar that NewsView builds from the server's channels. Clicking the third tab
 * should move the pager to page 2, whose fragment's WebView loads that channel's page URL under
 * the server's base URL. The page is then blanked, and the menu's first item must load the same
 * URL again. tearDown takes the activity through its lifecycle end and closes the databases.
 */
package com.neusoft.qixuetong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * N1: the news tab shows one tab and one page per channel of the server, a tab switches to its
 * channel's news page from the server, and the menu's refresh reloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsViewTest
{
    /**
     * This stays null if the test fails before the activity is built, which is why tearDown checks
     * it.
     */
    private ActivityController<LocalMainActivity> controller;

    @After
    public void tearDown()
    {
        if (controller != null)
        {
            controller.pause().stop().destroy();
        }
        DatabaseManager.closeAll();
    }

    @Test
    public void newsTabShowsTheServersChannels() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        // The returned base URL is the prefix of the expected page URL; "files/..." is appended to
        // it directly.
        String server = TestServer.start();
        controller = Robolectric.buildActivity(LocalMainActivity.class, new Intent(app, LocalMainActivity.class)).setup();
        LocalMainActivity main = controller.get();
        LocalMainActivityTest.toMainScreen(main);
        // Child 2 of the bottom navigation is the news tab.
        main.getBottomNavigationView().getChildAt(2).performClick();
        // Idling the main looper runs the posted work that fills the tab bar and pager.
        shadowOf(Looper.getMainLooper()).idle();

        NewsView news = main.newsView;
        // Three pages, one per channel the server returns.
        assertEquals(3, news.contentView.getAdapter().getCount());
        assertEquals(View.VISIBLE, news.tabBar.getVisibility());
        // The tab views are children of the tab bar's first child, not of the tab bar itself.
        ViewGroup tabs = (ViewGroup) news.tabBar.getChildAt(0);
        assertEquals("要闻", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("文化", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, news.contentView.getCurrentItem());

        WebView page = webView((ViewGroup) ((WebPageFragment) news.pagerAdapter.fragments.get(2)).getWebPage());
        // startsWith is used on this URL so that query parameters added after it do not break the
        // check.
        String url = server + "files/web/hybc/p/zx_android.jsp?vt=3&enterpriseId=1&catalogNewsId=103";
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(url));
        // Loading a blank page first changes the last loaded URL, so the final check proves the
        // refresh loaded the channel again.
        page.loadUrl("about:blank");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        news.menuWindow.findViewWithTag("0").performClick();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(url));
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView webView(ViewGroup group)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            WebView found = child instanceof WebView ? (WebView) child
                    : child instanceof ViewGroup ? webView((ViewGroup) child) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }
}
