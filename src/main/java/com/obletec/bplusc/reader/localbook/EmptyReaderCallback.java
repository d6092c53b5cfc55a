/*
 * ReaderListener for a LocalBookReader whose onChanged and onRefresh both return at once, so
 * chapter-change and refresh events sent to it have no effect.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.ReaderListener;
import com.obletec.bplusc.reader.book.ChapterInfo;

/**
 * 空实现的阅读器回调监听器
 */
final class EmptyReaderCallback implements ReaderListener
{
    final LocalBookReader owner;
    
    EmptyReaderCallback(LocalBookReader localBookReader) {
        this.owner = localBookReader;
    }

    public final void onChanged(ChapterInfo info)
    {
		
    }

    public final void onRefresh() {
    }
}
