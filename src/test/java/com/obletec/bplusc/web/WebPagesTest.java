/*
 * Builds each web page activity with its address extra against the local test server and the token
 * tk, then checks what its web view loaded. Common and inner pages add the client's token
 * parameters, while external pages load the address unchanged. Load errors and link clicks are
 * driven by calling the web view client directly.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * W3: common, external and simple pages load their addresses (with or without the client's
 * parameters), a failed load shows the local error page pointing back at the address, and the news
 * tab's inner page opens other pages in a common page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest
{
    private Application app;

    private String server;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        server = TestServer.start();
        ErrorMessages.setToken("tk");
    }

    @Test
    public void commonPageLoadsWithTokenAndFailsToTheLocalErrorPage()
    {
        String url = server + "files/web/rbc/l/v.jsp?vt=3&bid=1001";
        CommonWebPage page = Robolectric.buildActivity(CommonWebPage.class,
                new Intent(app, CommonWebPage.class).putExtra("URL", url)).setup().get();
        // The token and enterprise ID are appended after the address's own query.
        assertEquals(url + "&tokenid=tk&enterpriseId=1", shadowOf(page.mWebView).getLastLoadedUrl());

        // Calling onReceivedError directly simulates a failed load with error code -2.
        shadowOf(page.mWebView).getWebViewClient().onReceivedError(page.mWebView, -2, "unreachable", url);
        ShadowWebView.LoadDataWithBaseURL error = shadowOf(page.mWebView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/error.html", error.baseUrl);
        // The asset error page gets its {url} placeholder replaced by the failed address, which
        // becomes a link back to it.
        assertTrue(error.data.contains("href=\"" + url + "\""));
        assertFalse(error.data.contains("{url}"));
    }

    @Test
    public void externalPageLoadsWithoutClientParameters()
    {
        ExternalWebPage page = Robolectric.buildActivity(ExternalWebPage.class,
                new Intent(app, ExternalWebPage.class).putExtra("LOADING_URL_TAG", "http://h/e?a=1")).setup().get();
        assertEquals("http://h/e?a=1", shadowOf(page.mWebView).getLastLoadedUrl());
        // External pages keep the web view's own user agent instead of the client's.
        assertFalse(page.mWebView.getSettings().getUserAgentString().equals(ErrorMessages.getUserAgent()));
    }

    @Test
    public void simplePageTakesItsTitleFromTheAddressAndCloses()
    {
        SimpleWebPage page = Robolectric.buildActivity(SimpleWebPage.class, new Intent(app, SimpleWebPage.class)
                .putExtra("URL", server + "files/web/help.html?ftl_title=%E5%B8%AE%E5%8A%A9")
                .putExtra("SIMPLE_PAGE_CLOSE_TAG", "true")).setup().get();
        // The ftl_title query parameter is URL-decoded and shown as the title bar text.
        assertEquals("帮助", ((TextView) page.findViewById(R.id.title_bar_text)).getText().toString());
        // With SIMPLE_PAGE_CLOSE_TAG set to true, going back finishes the activity.
        page.onBackClickListener();
        assertTrue(page.isFinishing());
    }

    @Test
    public void innerPageOpensStartPagesInACommonPage()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // InnerWebPage is built on a host activity, and its first load only shows up after
        // onResume.
        InnerWebPage inner = new InnerWebPage(activity, server + "files/web/hybc/p/zx_android.jsp?vt=3");
        inner.onResume();
        assertTrue(shadowOf(inner.mWebView).getLastLoadedUrl().contains("tokenid=tk"));

        String tab = server + "files/web/hybc/p/zx_android.jsp?vt=3&ftl_isTab=1&page=2";
        // An address carrying ftl_isTab=1 is loaded inside the inner view itself.
        inner.mWebViewClient.shouldOverrideUrlLoading(inner.mWebView, tab);
        assertTrue(shadowOf(inner.mWebView).getLastLoadedUrl().startsWith(tab));

        String detail = server + "files/web/rbc/l/v.jsp?vt=3&bid=1001";
        // A detail address is not loaded in place but opened as a new CommonWebPage, with the
        // address passed as its URL extra.
        inner.mWebViewClient.shouldOverrideUrlLoading(inner.mWebView, detail);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), started.getComponent().getClassName());
        assertEquals(detail, started.getStringExtra("URL"));
        inner.onDestroy();
    }
}
