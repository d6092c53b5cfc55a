package com.neusoft.qixuetong.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
 * N1: the news tab shows one tab and one page per channel of the server, and a tab switches the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsViewTest
{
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
        TestServer.start();
        controller = Robolectric.buildActivity(LocalMainActivity.class, new Intent(app, LocalMainActivity.class)).setup();
        LocalMainActivity main = controller.get();
        LocalMainActivityTest.toMainScreen(main);
        main.getBottomNavigationView().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NewsView news = main.newsView;
        assertEquals(3, news.contentView.getAdapter().getCount());
        assertEquals(View.VISIBLE, news.tabBar.getVisibility());
        ViewGroup tabs = (ViewGroup) news.tabBar.getChildAt(0);
        assertEquals("要闻", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("文化", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        assertEquals(2, news.contentView.getCurrentItem());
    }
}
