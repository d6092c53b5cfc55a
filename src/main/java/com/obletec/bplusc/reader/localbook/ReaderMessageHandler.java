/*
 * Main-thread handler that turns loader message codes into load-state callbacks, toasts and
 * chapter flags. Codes 0, 1, 3 and 4 do their own work, then forward the same code to
 * mLoadStateListener when one is set. Every other code counts as failure, reports -1 and calls
 * onLoadFailed. Code 3 clears and code 4 sets mChaptersListed, the flag the page observers check
 * before applying chapter bounds.
 */
package com.obletec.bplusc.reader.localbook;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirotra.client.R;

/**
 * 内部使用的消息处理器。
 */
final class ReaderMessageHandler extends Handler
{
    final LocalBookLoader owner;

    ReaderMessageHandler(LocalBookLoader localBookLoader) {
        this.owner = localBookLoader;
    }

    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        // Once mPageHandler is null, every message is ignored, including failures.
        if (owner.mPageHandler == null)
            return;

        switch (msg.what)
        {
        case 0:
            if (owner.mLoadStateListener != null)
                owner.mLoadStateListener.onLoadProgress(0);
            break;
        case 1:
            // Without a provider, code 1 neither refreshes nor notifies the listener.
            if (owner.mPageProvider != null)
            {
            	LocalBookLoader.refreshPageData(owner);
                
                if (owner.mLoadStateListener != null)
                {
                    owner.mLoadStateListener.onLoadProgress(1);
                }
            }
            break;
        case 3:
        	// Clearing mChaptersListed removes the chapter bounds in the page observers while chapters
        	// are parsed.
        	owner.mChaptersListed = false;
            Toast.makeText(owner.mContext, owner.mContext.getString(R.string.parsing_chapter), Toast.LENGTH_SHORT) .show();
            if (owner.mLoadStateListener != null)
                owner.mLoadStateListener.onLoadProgress(3);
            break;
        case 4:
        	// The flag is restored before updateChapterState runs, so that update sees the chapter
        	// bounds on.
        	owner.mChaptersListed = true;
            owner.updateChapterState();
            // The completion toast shows only when a first chapter was found; the listener
            // receives 4 either way.
            if (owner.mFirstChapter != null)
            {
                Toast.makeText(owner.mContext, owner.mContext.getString(R.string.parsing_chapter_complete), Toast.LENGTH_SHORT).show();
            }

            if (owner.mLoadStateListener != null)
            {
                owner.mLoadStateListener.onLoadProgress(4);
            }
            break;

        default:
            if (owner.mLoadStateListener != null)
            {
                owner.mLoadStateListener.onLoadProgress(-1);

                // Format toasts appear only when a listener is set, and only for epub or umd,
                // ignoring case.
                if (owner.mBookType != null && owner.mBookType.equalsIgnoreCase("epub"))
                {
                    Toast.makeText(owner.mContext, owner.mContext.getString(R.string.not_support_encrypt),
                    		Toast.LENGTH_LONG).show();
                }
                else if (owner.mBookType != null && owner.mBookType.equalsIgnoreCase("umd"))
                {
                    Toast.makeText(owner.mContext, owner.mContext.getString(R.string.not_support_format),
                    		Toast.LENGTH_LONG).show();
                }
            }
            // onLoadFailed runs for every failure, whether or not a listener is set.
            owner.onLoadFailed();
            break;
        }
        
        
    }
}
