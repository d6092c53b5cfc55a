/*
 * FilterWebView whose refreshView hook delegates to the owning MainWebPage, so a refresh requested
 * by the view reloads through the page.
 */
package com.obletec.bplusc.web;

import android.content.Context;

class RefreshingWebView extends FilterWebView
{
    final MainWebPage webPage;

    @Override
    protected void refreshView()
    {
        webPage.refresh();
    }

    RefreshingWebView(MainWebPage webrefreshpage, Context context)
    {
        super(context);
        webPage = webrefreshpage;
    }
}
