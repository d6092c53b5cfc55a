/*
 * A JSWebView subclass that adds only a static URL check, which delegates to
 * StringUtils.isValidUrl.
 */
package com.obletec.bplusc.web;

import android.content.Context;

import com.obletec.bplusc.util.StringUtils;

/**
 * 描述：只把合法的http地址记为当前页面地址的页面视图
 */
public class FilterWebView extends JSWebView {
    public FilterWebView(Context context) {
        super(context);
    }

    /**
     * 是否为可记为页面地址的http(s)地址（javascript:等脚本不算）
     */
    public static boolean isUrlValide(String url) {
        return StringUtils.isValidUrl(url);
    }
}
