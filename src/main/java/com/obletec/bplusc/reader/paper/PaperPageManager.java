package com.obletec.bplusc.reader.paper;

import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.reader.page.PageData;

/**
 * 版面的显示. 版面正文排在可上下滚动的文字中; 取到的版面按序号(PageData的起点)留在缓存里,
 * 翻到已缓存的版面时直接显示, 之后到达的当前版面到达时显示.
 */
final class PaperPageManager
{
    private final SparseArray<PageData> pages = new SparseArray<PageData>();

    private final ScrollView scrollView;

    private final TextView textView;

    private PageData currentPage;

    private int currentIndex;

    PaperPageManager(ViewGroup pageContainer, ViewGroup.LayoutParams pageParams)
    {
        scrollView = new ScrollView(pageContainer.getContext());
        textView = new TextView(pageContainer.getContext());
        int padding = (int) (16 * pageContainer.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MnPaperReader.getFontSize());
        scrollView.addView(textView);
        pageContainer.removeAllViews();
        pageContainer.addView(scrollView, pageParams);
    }

    /** 显示这一版, 不进缓存 */
    final void setPage(PageData page)
    {
        show(page);
    }

    /** 序号为index的版面到达: 放进缓存, 是当前版面时显示 */
    final void updatePage(PageData page, int index)
    {
        pages.put(index, page);
        if (index == currentIndex)
        {
            show(page);
        }
    }

    /** 翻到第index版; 已缓存时显示并返回true */
    final boolean showPage(int index)
    {
        currentIndex = index;
        PageData page = pages.get(index);
        if (page != null)
        {
            show(page);
        }
        return page != null;
    }

    final PageData getCurrentPage()
    {
        return currentPage;
    }

    final void setTextSize(int px)
    {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    private void show(PageData page)
    {
        currentPage = page;
        currentIndex = page.getStart();
        textView.setText(page.getText());
        scrollView.scrollTo(0, 0);
    }
}
