/*
 * Pages forward like the next-page observer, but bounded by a ChapterItem given at construction
 * rather than by the loader's current chapter. Each returned page moves the loader's shared
 * mCurrentOffset to its end, which is the same cursor the other observers read and write.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.page.PageData;
import com.neusoft.html.HtmlViewerObserver;

/**
 * 章节中间页面观察者
 */
final class RangePageObserver implements HtmlViewerObserver
{
    /**
     * The bounds come from this item alone; this observer never reads mCurrentChapter.
     */
    private final ChapterItem range;
    final LocalBookLoader owner;

    RangePageObserver(LocalBookLoader localBookLoader, ChapterItem chapterItem)
    {
        this.owner = localBookLoader;
        range = chapterItem;
    }

    public final com.neusoft.b.a.e a(boolean inflate)
    {
        PageData pageData = null;
        // While mChaptersListed is true, reads stop at range.baseOffset plus range.length. For
        // example, 300 plus 200 stops at 500.
        if ((!owner.mChaptersListed) || (owner.mCurrentOffset < range.length + range.baseOffset))
        {
            pageData = owner.mPageProvider.getPageData(
					owner.mCurrentOffset, inflate);
        }

        if (pageData != null)
        {
            // With the 300 to 500 range, a page at 450 of length 80 moves the offset to 530. While
            // chapters are listed, the next call then returns null.
            owner.mCurrentOffset = pageData.getStart() + pageData.getLength();
            return pageData;
        }
        return pageData;
    }
}
