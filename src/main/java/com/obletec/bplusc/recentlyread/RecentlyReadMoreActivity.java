/*
 * Builds a title bar above a frame that fills the rest of the screen. It creates the
 * RecentlyReadView through the tab binding and places it in that frame. clear destroys the view
 * once and nulls it; onDestroy calls clear after the superclass.
 */
package com.obletec.bplusc.recentlyread;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.view.CMTitleBar;
import com.mirotra.client.R;

import java.util.HashMap;

/**
 * 描述：最近阅读界面：标题栏和最近阅读列表（RecentlyReadView）。界面的生命周期、菜单键、返回键和
 * 上下文菜单交给列表。
 */
public class RecentlyReadMoreActivity extends SuperAbstractActivity
{
    private FrameLayout content;

    RecentlyReadView recentlyReadView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new CMTitleBar(this, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.title_bar_height)));
        content = new FrameLayout(this);
        // A height of 0 with weight 1 lets the content frame take all the height left under the
        // title bar.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // This map is the key into tabViews: bindTabContent stores the view under it, and the same
        // map fetches the view back.
        HashMap tab = new HashMap();
        tab.put("BOTTOM_NAVIGATION_VIEW", "TAB_TAG_RECENTLY_READ");
        bindTabContent(tab);
        recentlyReadView = (RecentlyReadView) tabViews.get(tab);
        // getContentContainer returns the frame, so this must run after content is assigned above.
        getContentContainer().addView(recentlyReadView);
    }

    @Override
    protected void bindTabContent(HashMap tab)
    {
        tabViews.put(tab, new RecentlyReadView(this));
    }

    @Override
    protected ViewGroup getContentContainer()
    {
        return content;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        recentlyReadView.onResume();
    }

    @Override
    protected void onPause()
    {
        // The view is paused and stopped before the superclass, but resumed after it.
        recentlyReadView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        recentlyReadView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        clear();
    }

    @Override
    public void clear()
    {
        // The null check and reset make a second clear skip the view's onDestroy.
        if (recentlyReadView != null)
        {
            recentlyReadView.onDestroy();
            recentlyReadView = null;
        }
        super.clear();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Menu and back keys go only to the view and are reported as handled whether or not the
        // view used them; other keys reach the superclass.
        if (recentlyReadView != null
                && (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_BACK))
        {
            recentlyReadView.dispatchKeyEvent(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // These two handlers forward without a null check, so they assume the view has not been
        // cleared.
        recentlyReadView.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        return recentlyReadView.onContextItemSelected(item);
    }
}
