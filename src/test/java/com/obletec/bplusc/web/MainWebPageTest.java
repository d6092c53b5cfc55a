package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * W4: the bookstore page's menu refreshes the page without cache, switches night mode and checks
 * for a newer client with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWebPageTest
{
    private Activity activity;

    private MainWebPage page;

    private String url;

    @Before
    public void setUp() throws Exception
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorMessages.init(activity);
        ThemeColors.init(activity);
        AppConfig.init(activity);
        url = TestServer.start() + "files/web/hybc/p/xuexi_android.jsp?vt=3";
        ErrorMessages.setToken("tk");
        page = new MainWebPage(activity, url, false, false);
        page.loadUrlFirst(false);
    }

    /** Opens the menu and picks the item with the given action code. */
    private void menu(int action)
    {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View item = new View(activity);
        item.setTag(String.valueOf(action));
        new CenterMenuClickListener(page).onClick(item);
    }

    @Test
    public void refreshReloadsWithoutCache()
    {
        page.mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        menu(0);
        assertEquals(url + "&tokenid=tk&enterpriseId=1", shadowOf(page.mWebView).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_NO_CACHE, page.mWebView.getSettings().getCacheMode());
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
        menu(85);
        String latest = activity.getString(R.string.help_abort_not_have_update);
        for (int i = 0; i < 250 && !latest.equals(ShadowToast.getTextOfLatestToast()); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(latest, ShadowToast.getTextOfLatestToast());
    }
}
