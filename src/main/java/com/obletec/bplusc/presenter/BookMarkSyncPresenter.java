package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：取服务端的书签和最近阅读。应答的每个bookmark元素是一本书（contentId、contentName、contentType、
 * authorName、coverUrl、markId、chapterId、chapterName、position、updateTime），list为user的是云书架上的
 * 书签，为sys的是最近阅读。结果消息的数据中user和sys各是一个BookMarkList。
 */
public class BookMarkSyncPresenter extends AbsPresenter
{
    public static final int REQUEST_TYPE = 121;

    public BookMarkSyncPresenter(Handler handler)
    {
        super(handler);
    }

    @Override
    protected int getRequestType()
    {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction()
    {
        return "getBookmarks";
    }

    @Override
    protected Object parseResult(DescriptionResult root)
    {
        Bundle data = new Bundle();
        BookMarkList user = new BookMarkList();
        BookMarkList sys = new BookMarkList();
        for (DescriptionResult mark : root.getChildren("bookmark"))
        {
            BookMarkItem item = new BookMarkItem();
            item.contentId = mark.getAttribute("contentId");
            item.contentName = mark.getAttribute("contentName");
            item.contentType = mark.getAttribute("contentType");
            item.authorName = mark.getAttribute("authorName");
            item.coverUrl = mark.getAttribute("coverUrl");
            item.chapterInfo.markId = mark.getAttribute("markId");
            item.chapterInfo.chapterId = mark.getAttribute("chapterId");
            item.chapterInfo.chapterName = mark.getAttribute("chapterName");
            item.chapterInfo.position = Integer.parseInt(mark.getAttribute("position"));
            item.chapterInfo.updateTime = mark.getAttribute("updateTime");
            ("sys".equals(mark.getAttribute("list")) ? sys : user).add(item);
        }
        data.putSerializable("user", user);
        data.putSerializable("sys", sys);
        return data;
    }

    @Override
    protected Message obtainMessage(int code, Object result)
    {
        Message msg = super.obtainMessage(code, null);
        if (result != null)
        {
            msg.setData((Bundle) result);
        }
        return msg;
    }
}
