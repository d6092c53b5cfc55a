/*
 * Reacts to app broadcasts for a MainWebPage, switching on the intent action. It handles a page
 * refresh, the newspaper tab URL becoming available, a bind or unbind result from the personal
 * page, and a voice search. Refresh handling reads and clears one-shot flags on the web view
 * (mLoginB, sessionOut). It sets mNeedRefresh on the page before any reload.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.bookshelf.BookshelfController;

/**
 * MainWebPage广播接收器
 */
class WebRefreshReceiver extends BroadcastReceiver
{
    final MainWebPage webPage;

    WebRefreshReceiver(MainWebPage page)
    {
        super();
        webPage = page;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 接收广播
        String actionName = intent.getAction();

        // Each action string is a base name joined directly to the package name, so senders must
        // build it the same way to match.
        if ("WEB_VIEW_REFRESH_ACTIONcom.mirotra.client".equals(actionName))
        {
            // 如果收到广播则刷新当前正在显示的页面
            if (webPage.mWebView.mLoginB)
            {
                webPage.mWebView.mLoginB = false;
            }
            else if (webPage.mWebView.sessionOut)
            {
                webPage.mNeedRefresh = true;
                webPage.mWebView.sessionOut = false;
                if (webPage.mWebView.getSuccessUrl() != null
                        && !webPage.mWebView.getSuccessUrl().equalsIgnoreCase(""))
                {
                    webPage.loadUrl(webPage.mWebView.getSuccessUrl(), true);
                }
            }
            else
            {
                webPage.mNeedRefresh = true;
                // Pages opened from the personal page are marked for refresh but not reloaded
                // here.
                if (!webPage.mIsFromPersonalPage)
                {
                    webPage.loadUrl(webPage.mUrl, true);
                }
            }
        }
        // 报刊tab url获取成功
        else if("NEWSPAPER_TAB_URL_AVAILABLEcom.mirotra.client".equals(actionName))
        {
            if(webPage.mIsNewsPaperChannel)
            {
                // Only a newspaper page still without a URL takes the tab URL. A page that already
                // has one ignores the broadcast, and a canceled page stores the URL without
                // loading it.
                if(webPage.mUrl == null || webPage.mUrl.equalsIgnoreCase(""))
                {
                    webPage.setUrl(BookshelfController.getInstance().getTabUrl(webPage.mBottomNavigationTabTag));
                    if(!webPage.mHasCanceled)
                    {
                        webPage.loadUrl(webPage.mUrl, false);
                    }
                }
            }
        }
        else if ("PERSONAL_PAGE_BIND_BROADCASTcom.mirotra.client".equals(actionName))
        {
            handleUnbindPayMsisn(intent);
        }
        else if ("VOICESEARCH".equals(actionName))
        {
            String keyword = intent.getStringExtra("KEYWORD");
            String url = intent.getStringExtra("URL");
            // The keyword is appended as a kw parameter after an ampersand, so URL is expected to
            // already carry a query string.
            webPage.mWebView.loadUrl(url + "&kw=" + keyword);
         };
      }

    /**
     * 处理解绑广播
     */
    private void handleUnbindPayMsisn(Intent intent)
    {
        // showLoadingHint true only shows the hint. Otherwise the hint is hidden and the page
        // refreshes only when UNBIND_SUCCESS is true.
        if (intent.getBooleanExtra("showLoadingHint", false))
        {
            webPage.showLoadingHint();
        }
        else
        {
            webPage.hideLoadingHint();
            if (intent.getBooleanExtra("UNBIND_SUCCESS", false))
            {
                webPage.refresh();
            }
        }
    }

}
