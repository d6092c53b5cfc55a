package com.obletec.bplusc.recentlyread;

import android.content.ContentValues;
import android.content.Context;

import com.obletec.bplusc.bookshelf.TimeUtils;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;

import java.util.List;

/**
 * 描述：最近阅读的存取。最近阅读即书签表中的书，最近读过的在前；服务端的最近阅读存入书签表：
 * 已有的书更新阅读位置，没有的新增。
 */
public final class RecentReadSaver
{
    final Context context;

    public RecentReadSaver(Context context)
    {
        this.context = context;
    }

    /**
     * 存入服务端的最近阅读，list为null时不变
     */
    public void save(BookMarkList list)
    {
        if (list == null)
        {
            return;
        }
        BookMarkDbManager db = BookMarkDbManager.getInstance();
        for (BookMarkItem item : list)
        {
            if (!db.contains(item.contentId))
            {
                db.insert(item);
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("content_name", item.contentName);
            values.put("mark_id", item.chapterInfo.markId);
            values.put("chapter_id", item.chapterInfo.chapterId);
            values.put("chapter_name", item.chapterInfo.chapterName);
            values.put("position", item.chapterInfo.position);
            values.put("update_order", TimeUtils.parseTime(item.chapterInfo.updateTime));
            db.update(values, "content_id=?", new String[] { item.contentId });
        }
    }

    /**
     * 先存入list（可为null），再读出全部最近阅读
     */
    public List loadItems(BookMarkList list)
    {
        save(list);
        return BookMarkDbManager.getInstance().queryAll();
    }
}
