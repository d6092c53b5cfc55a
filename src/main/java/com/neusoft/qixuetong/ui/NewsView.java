/*
 * Main-screen news page: a tab bar over a ViewPager with one WebPageFragment per catalog.
 * setCatalogs replaces the catalog list and then either installs NewsPagerAdapter the first time
 * or notifies it. onPageSettled selects the matching tab and marks only the settled page's
 * fragment as visible. The menu key builds a CenterMenuPanel whose item set depends on the login
 * option and night mode; the back key closes it.
 */
package com.neusoft.qixuetong.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.form.NewsCatalogData;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.DisplayUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 描述：主界面的资讯页：上面是各栏目的页签，下面每个栏目一页（WebPageFragment，栏目的资讯网页）。
 * 没有栏目时只有一页本地的默认页。菜单键打开菜单：刷新、登录或注销、夜间模式。
 */
public final class NewsView extends TabViewPager
{
    final Context context;

    /**
     * Replaced by a fresh list on each setCatalogs call; after any call it holds at least one
     * entry.
     */
    ArrayList catalogList = new ArrayList();

    final NewsPagerAdapter pagerAdapter;

    /**
     * Key into pagerAdapter.fragments for the page that refresh() reloads.
     */
    int currentPosition;

    /**
     * Panel currently shown, or null after back closes it.
     */
    CenterMenuPanel menuWindow;

    public NewsView(FragmentActivity activity)
    {
        super(activity);
        context = activity;
        pagerAdapter = new NewsPagerAdapter(this, activity.getSupportFragmentManager());
        contentView.addOnPageChangeListener(new NewsPageListener(this, (byte) 0));
    }

    /**
     * 换上栏目列表；为空时只有默认页
     */
    public void setCatalogs(ArrayList catalogs)
    {
        // A new list takes copies of the caller's references, so later changes to the argument
        // list do not reach the pager.
        catalogList = new ArrayList();
        if (catalogs != null)
        {
            catalogList.addAll(catalogs);
        }
        // With no catalogs the pager still gets one page: a catalog with id default and an empty
        // name.
        if (catalogList.isEmpty())
        {
            NewsCatalogData local = new NewsCatalogData();
            local.catalogNewsId = "default";
            local.catalogName = "";
            catalogList.add(local);
        }
        // Only the first call goes through setAdapter, which also installs the tab titles; later
        // calls just notify the existing adapter.
        if (contentView.getAdapter() == null)
        {
            setAdapter(pagerAdapter);
        }
        else
        {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 翻页停下：选中其页签，只有这一页的网页算作可见
     */
    final void onPageSettled(int position)
    {
        tabBar.selectTab(position);
        // Every cached fragment is told whether its key equals the settled position, so at most
        // one is marked visible.
        for (Iterator it = pagerAdapter.fragments.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            ((WebPageFragment) entry.getValue()).setVisibleToUser(((Integer) entry.getKey()).intValue() == position);
        }
    }

    /**
     * 重新载入当前栏目的网页
     */
    public void refresh()
    {
        WebPageFragment fragment = (WebPageFragment) pagerAdapter.fragments.get(Integer.valueOf(currentPosition));
        // Does nothing when no fragment is cached for the page yet or the fragment has no web
        // page.
        if (fragment != null && fragment.getWebPage() != null)
        {
            fragment.getWebPage().refresh();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Dismisses any panel already open before building the new one.
            if (menuWindow != null)
            {
                menuWindow.dismiss();
            }
            boolean night = AppConfig.isNightMode();
            ToolbarMenuConfig config = new ToolbarMenuConfig();
            // The logout option gets its own pair of menu ids, one for day and one for night;
            // every other option gets the other pair.
            switch (LoginHelper.getLoginOption())
            {
                case OPTION_LOGOUT:
                    config.loadMenu(night ? 193 : 192);
                    break;
                default:
                    config.loadMenu(night ? 191 : 190);
                    break;
            }
            menuWindow = new CenterMenuPanel(context, config.getIconIds(), config.getTitleIds(), config.getActionCodes());
            menuWindow.setItemClickListener(new NewsClickListener(this));
            WindowManager windowManager = ((FragmentActivity) context).getWindowManager();
            menuWindow.setWindowManager(windowManager);
            // Full screen width and wrapped height with no offset, as an application panel window
            // with a transparent pixel format, pinned bottom-centre below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(DisplayUtil.getScreenWidth(context),
                    WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            windowManager.addView(menuWindow, params);
            return true;
        }
        // Back is consumed every time, whether a menu is open or not, so it never reaches
        // super.dispatchKeyEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (menuWindow != null)
            {
                menuWindow.dismiss();
                menuWindow = null;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
