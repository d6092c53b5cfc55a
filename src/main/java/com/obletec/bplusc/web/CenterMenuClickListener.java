/*
 * Handles taps on the center menu panel. The integer tag on the tapped view picks the action:
 * reload the page, switch user, check for an app update, or toggle night mode. Each branch records
 * a statistics event first, but only when StatisticsUtil.enabled is set. It then dismisses
 * mCenterMenuPanel before acting. The update branch creates the page's CheckUpdatePresenter with
 * mCheckUpdateHandler, so the reply is delivered to that handler.
 */
package com.obletec.bplusc.web;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.ShelfSyncManager;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.obletec.bplusc.util.StatisticsUtil;
import com.mirotra.client.R;

/**
 * 顶部切换按钮的面板点击切换事件
 */
class CenterMenuClickListener implements View.OnClickListener
{
    /**
     * Owning page. The menu panel, parent activity, tab tag and presenter used below all live on
     * it.
     */
    final MainWebPage webPage;

    CenterMenuClickListener(MainWebPage page)
    {
        super();
        webPage = page;
    }

    @Override
    public void onClick(View v)
    {
        // Every menu item must carry a tag whose string form is a decimal integer, or parseInt
        // throws. Tags not matched below do nothing.
        int tag = Integer.parseInt(v.getTag().toString());

        switch (tag)
        {
            // 重新刷新当前界面
            case 0:
            {
                if (StatisticsUtil.enabled)
                {
                    webPage.startEventForRefresh(webPage.mBottomNavigationTabTag);
                }

                webPage.mCenterMenuPanel.dismiss();
                webPage.refresh();
                break;
            }
            // 切换用户
            case 32:
            case 33:
            {
                if (StatisticsUtil.enabled)
                {
                    webPage.startEventForSwitchUser(webPage.mBottomNavigationTabTag);
                }
                // On tab 1 a running shelf sync is stopped before login begins. On other tabs it
                // is left alone.
                if (LocalMainActivity.getInstance().getCurrentTab() == 1)
                {
                    if (ShelfSyncManager.isRunning())
                    {
                        ShelfSyncManager.sInstance.stop();
                    }
                }

                webPage.mCenterMenuPanel.dismiss();

                LoginHelper.getInstance();
                LoginHelper.startLogin(webPage.mParent, webPage.mRefreshAgent);
                break;
            }
            // 监测更新
            case 85:
            {
                if (StatisticsUtil.enabled)
                {
                    webPage.startEventForCheckRefresh(webPage.mBottomNavigationTabTag);
                    // 埋点
                    webPage.startTrackOnEvent("bs_menu_check_update","");
                }
                webPage.mCenterMenuPanel.dismiss();
                // 对网络状态的判断
                if (!NetworkManager.getInstance().isNetworkAvailable())
                {
                    Toast.makeText(webPage.mParent,
                            webPage.mParent.getString(R.string.network_error_hint),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    webPage.showProgressDialog();
                }
                // A new presenter is made on each check and kept on the page, so a later resend
                // from the error dialog reuses this presenter.
                webPage.mCheckUpdatePresenter = new CheckUpdatePresenter(webPage.mCheckUpdateHandler);
                webPage.mCheckUpdatePresenter.sendRequest(null);
                break;
            }
            case 46:
            {
                // The mode is read once and used for both the event and the toggle. For example,
                // when it is false, the night event is sent, night mode is enabled and the stored
                // flag becomes true.
                boolean ifNightModeOn = AppConfig.isNightMode();
                if (StatisticsUtil.enabled)
                {
                    if (!ifNightModeOn)
                    {
                        webPage.startEventForNight(webPage.mBottomNavigationTabTag);
                    }
                    else
                    {
                        webPage.startEventForDay(webPage.mBottomNavigationTabTag);
                    }
                }
                webPage.mCenterMenuPanel.dismiss();
                // The night mode manager and the AppConfig flag are switched together, so the next
                // tap reads the new mode.
                if (!ifNightModeOn)
                {
                    // change to night mode
                    NightModeManager.getInstance().enableNightMode();
                    AppConfig.setNightMode(true);
                }
                else
                {
                    // change to day mode
                    NightModeManager.getInstance().disableNightMode();
                    AppConfig.setNightMode(false);
                }
            }
            default:
                break;
        }

    }

}
