/*
 * Search page that appends the Intent's keyword to its URL as a kw query parameter.
 */
package com.obletec.bplusc.websearch;

import android.net.Uri;

import com.obletec.bplusc.web.WebPageActivity;

/**
 * 描述：书城搜索页：打开URL，Keyword不为空时以kw参数带上
 */
public class WebSearchResultPage extends WebPageActivity {
    @Override
    protected String getStartUrl() {
        String url = getIntent().getStringExtra("URL");
        String keyword = getIntent().getStringExtra("Keyword");
        if (url == null || keyword == null || keyword.length() == 0) {
            return url;
        }
        // For example ".../search.jsp?vt=3" with keyword "a b" becomes "...?vt=3&kw=a%20b"; a URL
        // without "?" gets "?" as the separator instead.
        return url + (url.contains("?") ? "&" : "?") + "kw=" + Uri.encode(keyword);
    }
}
