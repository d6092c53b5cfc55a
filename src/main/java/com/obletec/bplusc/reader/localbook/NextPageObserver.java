/*
 * Supplies the next page forward from the loader's shared mCurrentOffset and advances that offset
 * to the end of the returned page.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.page.PageData;
import com.neusoft.html.HtmlViewerObserver;

/**
 * 下一页页面观察者
 */
final class NextPageObserver implements HtmlViewerObserver
{
    final LocalBookLoader owner;

    NextPageObserver(LocalBookLoader localBookLoader) {
        this.owner = localBookLoader;
    }

    public final com.neusoft.b.a.e a(boolean inflate)
    {
        PageData pageData = null;
        // While chapters are listed, reading stops at the chapter end; e.g. base 1000 with length
        // 500 yields pages only while the offset is below 1500. Otherwise there is no bound.
        if ((!owner.mChaptersListed) || (owner.mCurrentOffset < owner.mCurrentChapter.length + owner.mCurrentChapter.baseOffset))
        {
            pageData = owner.mPageProvider.getPageData(owner.mCurrentOffset, inflate);
        }
        if (pageData != null)
        {
            // A page starting at 1200 with length 300 leaves the offset at 1500.
            owner.mCurrentOffset = pageData.getStart() + pageData.getLength();
            return pageData;
        }
        return pageData;
    }
}
