package com.obletec.bplusc.reader.localbook;

/**
 * 内部使用的分章节线程
 */
final class ChapterParseThread extends Thread
{
    final LocalBookLoader owner;

    ChapterParseThread(LocalBookLoader localBookLoader) {
        owner = localBookLoader;
    }

    public final void run()
    {
        if (owner.mPageProvider != null)
        {
            if (owner.mPageHandler != null)
            {
                // 3 goes out before the scan, so the handler can clear mChaptersListed during it. 4
                // goes out after mFirstChapter is set, so the handler sees the result.
                owner.mPageHandler.sendEmptyMessage(3);
            }

            owner.mFirstChapter = owner.mPageProvider.getFirstChapter();

            owner.mChaptersListed = true;

            if (owner.mPageHandler != null)
            {
                owner.mPageHandler.sendEmptyMessage(4);
            }
        }
    }
}
