/*
 * Background thread that asks the loader whether page data is ready and posts 1 to the page
 * handler on success or -1 otherwise. In ReaderMessageHandler, 1 refreshes the page data and -1
 * falls to its failure branch.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.util.Logger;

/**
 * 内部使用的分页线程
 */
final class PageParseThread extends Thread
{
    final LocalBookLoader owner;

    PageParseThread(LocalBookLoader localBookLoader) {
        owner = localBookLoader;
    }

    public final void run()
    {
        try
        {
            Logger.debug("PageDataProvider", "parsing thread starting....");

            // The readiness check runs even when the handler is null; with a null handler, neither
            // message is sent.
            if (LocalBookLoader.isPageDataReady(owner) && owner.mPageHandler != null)
            {
                owner.mPageHandler.sendEmptyMessage(1);
            }
            else if (owner.mPageHandler != null)
            {
                owner.mPageHandler.sendEmptyMessage(-1);
            }

            Logger.debug("PageDataProvider", "parsing thread finished....");
        }
        catch (NullPointerException e)
        {
            // A NullPointerException during the check is reported as -1, so the handler sees a
            // failed load rather than no message.
            Logger.debug("PageDataProvider", "parsing thread NullPointerException");

            if (owner.mPageHandler != null)
            {
                owner.mPageHandler.sendEmptyMessage(-1);
            }
        }
       
    }
}
