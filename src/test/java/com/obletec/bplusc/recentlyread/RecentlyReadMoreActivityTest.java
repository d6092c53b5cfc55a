/*
 * Checks the recently read list screen while signed in with a fixed token against TestServer. One
 * local bookmark is stored first, and the screen is expected to show it merged with the server's
 * entries. The test polls the main looper until the adapter holds three items, deletes the top
 * entry through its long-press dialog, then clears everything through the menu popup and a confirm
 * dialog. Each deletion is checked both in the list and in BookMarkDbManager; tearDown closes the
 * databases and clears the token.
 */
package com.obletec.bplusc.recentlyread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.RecentlyReadItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * P3, signed in: the recent reads are the server's list merged with the local bookmarks, newest
 * first; one can be deleted and all cleared, and neither comes back with the next rebuild.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlyReadMoreActivityTest
{
    @After
    public void tearDown()
    {
        ErrorMessages.setToken("");
        // Closing every database keeps the bookmark store from carrying over into other tests.
        DatabaseManager.closeAll();
    }

    @Test
    public void serverAndLocalReadsAreListedAndOneOrAllCanBeDeleted() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        ThemeColors.init(app);
        TestServer.start();
        ErrorMessages.setToken("recent-demo");
        BookMarkItem local = new BookMarkItem();
        local.contentId = "3001";
        local.contentName = "本地书";
        local.contentType = "1";
        local.chapterInfo.chapterName = "第一章";
        local.chapterInfo.updateTime = "20250101000000";
        // The local bookmark is stored before the activity starts, so the first load can merge it.
        BookMarkDbManager.getInstance().insert(local);

        RecentlyReadMoreActivity activity = Robolectric.buildActivity(RecentlyReadMoreActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.bookstore_monthly_pay_more_list);
        // Polls for up to 250 rounds of 20 ms, about five seconds, running main-looper work each
        // round; the adapter may still be null early on.
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getCount() < 3); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());
        RecentlyReadItem newest = (RecentlyReadItem) list.getAdapter().getItem(0);
        // Newest-first order puts server item 2002 on top and the local bookmark 3001 last.
        assertEquals("2002", newest.contentId);
        assertEquals("3001", ((RecentlyReadItem) list.getAdapter().getItem(2)).contentId);

        // The long press is invoked directly for position 0 with a null view; the first child of
        // the dialog's content view is then clicked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // The deleted server entry is also expected to be absent from the local bookmark store.
        assertFalse(BookMarkDbManager.getInstance().contains("2002"));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key opens the popup, whose item is found by its tag.
        activity.recentlyReadView.popupWindow.findViewWithTag("7").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Clearing happens only after the confirm dialog's positive button is pressed.
        confirm.findViewById(R.id.alert_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView empty = (TextView) activity.findViewById(R.id.data_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.data_null_no_history), empty.getText().toString());
        // After clearing, the empty view shows the no-history text and the store holds no
        // bookmarks.
        assertEquals(0, BookMarkDbManager.getInstance().queryAll().size());
    }
}
