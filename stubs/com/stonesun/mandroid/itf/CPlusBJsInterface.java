// Stand-in for the outside analytics SDK's web-page bridge; not the vendor's code.
package com.stonesun.mandroid.itf;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Analytics are not rebuilt, so nothing is added to the page. */
public class CPlusBJsInterface {
    public CPlusBJsInterface(Context context, WebView webView, WebChromeClient chromeClient) {
    }
}
