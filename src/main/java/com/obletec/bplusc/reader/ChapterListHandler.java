/*
 * Passes a chapter-list response to the layout on this handler's thread, with arg1 as a string
 * code and obj unchanged. Messages that arrive while the layout's callback is null are dropped.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

/**
 * 描述：章节列表消息处理器
 */
final class ChapterListHandler extends Handler
{
    /**
     * 目录显示布局管理者
     */
    final ChapterListLayoutForComicReader layout;

    /**
     * 构造
     * @param layout 布局
     */
    ChapterListHandler(ChapterListLayoutForComicReader layout)
    {
        this.layout = layout;
    }
    
    /**
     * 处理消息
     * 
     * @param msg 发送消息
     */
    @Override
    public final void handleMessage(Message msg)
    {
        if (layout.callback == null)
        {
            return;
        }
        layout.onChapterListResult(String.valueOf(msg.arg1), msg.obj);
    }

}
