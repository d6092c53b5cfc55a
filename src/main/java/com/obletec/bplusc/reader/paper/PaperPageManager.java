/*
 * Displays paper pages in one JSWebView that replaces the container's children. Arriving pages are
 * cached in a SparseArray keyed by page index. currentIndex holds the page last asked for, so a
 * page that arrives late is shown only if it is still the wanted one, while others wait in the
 * cache for showPage.
 */
package com.obletec.bplusc.reader.paper;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.obletec.bplusc.reader.page.PageData;
import com.obletec.bplusc.web.JSWebView;

/**
 * 版面的显示. 版面页面(PageData.content)显示在阅读界面的JSWebView中, 页面脚本经它调用客户端(如
 * startNewsVideoPlayer); 取到的版面按序号(PageData的起点)留在缓存里, 翻到已缓存的版面时直接显示,
 * 之后到达的当前版面到达时显示.
 */
final class PaperPageManager {
    private final SparseArray<PageData> pages = new SparseArray<PageData>();

    private final JSWebView webView;

    private PageData currentPage;

    private int currentIndex;

    PaperPageManager(ViewGroup pageContainer, ViewGroup.LayoutParams pageParams) {
        webView = new JSWebView(pageContainer.getContext());
        setTextSize(MnPaperReader.getFontSize());
        // The web view becomes the only child of the container.
        pageContainer.removeAllViews();
        pageContainer.addView(webView, pageParams);
    }

    /** 显示这一版, 不进缓存 */
    final void setPage(PageData page) {
        show(page);
    }

    /** 序号为index的版面到达: 放进缓存, 是当前版面时显示 */
    final void updatePage(PageData page, int index) {
        pages.put(index, page);
        // A page for any other index is only cached, to be shown when showPage reaches it.
        if (index == currentIndex) {
            show(page);
        }
    }

    /** 翻到第index版; 已缓存时显示并返回true */
    final boolean showPage(int index) {
        currentIndex = index;
        PageData page = pages.get(index);
        if (page != null) {
            show(page);
        }
        return page != null;
    }

    final PageData getCurrentPage() {
        return currentPage;
    }

    /** 页面的字号以CSS像素(与dp相当)计 */
    final void setTextSize(int px) {
        // Pixels are divided by the display density and rounded, e.g. 48 px at density 3 gives a
        // default font size of 16.
        webView.getSettings().setDefaultFontSize(Math.round(px / webView.getResources().getDisplayMetrics().density));
    }

    private void show(PageData page) {
        currentPage = page;
        // Showing a page also moves currentIndex to it, so setPage changes which later arrival
        // counts as current.
        currentIndex = page.getStart();
        webView.loadDataWithBaseURL(null, new String(page.content), "text/html", "UTF-8", null);
    }
}
