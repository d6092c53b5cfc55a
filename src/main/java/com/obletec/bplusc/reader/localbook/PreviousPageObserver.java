/*
 * Supplies the page going backward from the loader's shared mCurrentOffset and moves that offset
 * to the start of the returned page.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.page.PageData;
import com.neusoft.html.HtmlViewerObserver;

/**
 * 上一页页面观察者
 */
final class PreviousPageObserver implements HtmlViewerObserver
{
    final LocalBookLoader owner;

    PreviousPageObserver(LocalBookLoader localBookLoader) {
        this.owner = localBookLoader;
    }

    public final com.neusoft.b.a.e a(boolean inflate)
    {
        PageData pageData = null;
        // While mChaptersListed is true, paging stops at the chapter start, and mCurrentChapter must
        // be non-null.
        if ((!owner.mChaptersListed) || (owner.mCurrentOffset > owner.mCurrentChapter.baseOffset))
        {
            // With chapter base 1000, an offset of 1500 still asks the provider, while an offset
            // of exactly 1000 gets null.
            pageData = owner.mPageProvider.getPageData(owner.mCurrentOffset, inflate);
        }
        if (pageData != null)
        {
            // Only the start is kept, so a page starting at 1200 leaves the offset at 1200 for the
            // next backward call.
            owner.mCurrentOffset = pageData.getStart();
        }
        return pageData;
    }
}
