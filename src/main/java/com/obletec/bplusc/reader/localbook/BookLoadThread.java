/*
 * Background thread that builds the loader's page provider, then sets the txt flags and the
 * current chapter's base offset. It sends message 5 to the book handler before building and
 * message 6 once setup is done. If the book handler is null, nothing runs.
 */
package com.obletec.bplusc.reader.localbook;

/**
 * 内部使用的阅读器线程。
 */
final class BookLoadThread extends Thread
{
    final LocalBookLoader owner;

    BookLoadThread(LocalBookLoader localBookLoader) {
        this.owner = localBookLoader;
    }

    public final void run()
    {
        if (owner.mBookHandler == null)
        {
            return;
        }

        owner.mBookHandler.sendEmptyMessage(5);

        owner.mPageProvider = owner.createProvider();
        
        // If createProvider returns null, no flags are set and message 6 is never sent.
        if (owner.mPageProvider != null)
        {
            try {
                // A null book type counts as non-txt. The match ignores case, so "TXT" counts as
                // txt.
                if (owner.mBookType != null && owner.mBookType.equalsIgnoreCase("txt"))
                {
                	owner.mIsNotTxtBook = false;
                    owner.mIsTxtBook = true;
                }
                else
                {
                	owner.mIsNotTxtBook = true;
                    owner.mIsTxtBook = false;
                }

                // Txt books measure offsets from the current chapter's own chapterOffset, while
                // other types start at 0. With no current chapter, neither is set.
                if (owner.mIsTxtBook)
                {
                    if (owner.mCurrentChapter != null)
                    {
                        owner.mCurrentChapter.baseOffset = owner.mCurrentChapter.chapterOffset;
                    }
                }
                else 
                {
                    if (owner.mCurrentChapter != null)
                    {
                        owner.mCurrentChapter.baseOffset = 0L;
                    }
                }

                if (owner.mBookHandler != null)
                {
                    owner.mBookHandler.sendEmptyMessage(6);
                }
            }
            catch (NullPointerException e)
            {
                // A NullPointerException during setup skips message 6.
                e.printStackTrace();
            }
        }
		
    }
}
