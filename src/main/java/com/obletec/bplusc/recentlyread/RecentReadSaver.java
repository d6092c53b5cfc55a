/*
 * Keeps a serialized copy of the server's recent-read list in the app's files directory and merges
 * it with the local bookmark table for display. loadItems stores a fresh server list, or reads the
 * stored one when none is given. It then adds local bookmarks whose content id is absent and sorts
 * everything by update time, newest first. save and load lock on the class object, so a write and
 * a read of the shared file do not interleave. remove reloads the list, drops one entry and
 * rewrites the file.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Context;

import com.obletec.bplusc.bookshelf.TimeUtils;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;

/**
 * 描述：最近阅读：服务端的系统书签存在应用的文件里，没有网络时也能列出；本地书签表中的书也在其中
 */
public final class RecentReadSaver
{
    private static final String TAG = "RecentReadSaver";

    /**
     * The file name under getFilesDir is fixed, so every instance reads and writes the same file.
     */
    private final File file;

    public RecentReadSaver(Context context)
    {
        file = new File(context.getFilesDir(), "recent_read.dat");
    }

    /** 存下最近阅读；null不存 */
    public void save(BookMarkList items)
    {
        if (items == null)
        {
            return;
        }
        synchronized (RecentReadSaver.class)
        {
            // Writes to a sibling .part file first and then renames it over the target, so a
            // failed write leaves the previous copy readable. On IOException the partial file is
            // deleted.
            File part = new File(file.getPath() + ".part");
            try
            {
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(part));
                try
                {
                    out.writeObject(items);
                }
                finally
                {
                    out.close();
                }
                part.renameTo(file);
            }
            catch (IOException e)
            {
                Logger.error(TAG, "save failed", e);
                part.delete();
            }
        }
    }

    /**
     * 最近阅读：服务端的（items不为null时是刚给的，先存下；为null时是存下的那份）加上本地书签表中不在其中的书，
     * 最近读的在前
     */
    public BookMarkList loadItems(BookMarkList items)
    {
        // When items is null, the stored copy is used and save(items) returns at once, so the
        // stored list is not rewritten with itself.
        BookMarkList list = items != null ? items : load();
        save(items);
        BookMarkList all = new BookMarkList();
        all.addAll(list);
        for (BookMarkItem local : BookMarkDbManager.getInstance().queryAll())
        {
            if (find(list, local.contentId) == null)
            {
                // Only local rows have their updateTime passed through TimeUtils.formatTime before
                // sorting; server rows are compared as stored.
                local.chapterInfo.updateTime = TimeUtils.formatTime(local.chapterInfo.updateTime);
                all.add(local);
            }
        }
        Collections.sort(all, new Comparator<BookMarkItem>()
        {
            @Override
            public int compare(BookMarkItem a, BookMarkItem b)
            {
                // The arguments are reversed (b before a) so larger times sort first; for example,
                // a row at time 200 comes before one at 100.
                return Long.compare(TimeUtils.parseTime(b.chapterInfo.updateTime), TimeUtils.parseTime(a.chapterInfo.updateTime));
            }
        });
        return all;
    }

    /** 从存下的服务端最近阅读中去掉一本书 */
    public void remove(String contentId)
    {
        BookMarkList list = load();
        // An unknown id makes find return null, and the file is rewritten only when remove reports
        // a change.
        if (list.remove(find(list, contentId)))
        {
            save(list);
        }
    }

    private static BookMarkItem find(BookMarkList list, String contentId)
    {
        for (BookMarkItem item : list)
        {
            // Items with a null contentId never match, and a null argument matches no item.
            if (item.contentId != null && item.contentId.equals(contentId))
            {
                return item;
            }
        }
        return null;
    }

    /** 存下的服务端最近阅读，没有时为空 */
    private BookMarkList load()
    {
        synchronized (RecentReadSaver.class)
        {
            // A missing file, an I/O failure or an object of another class all yield a new empty
            // list.
            if (file.isFile())
            {
                try
                {
                    FileInputStream fileIn = new FileInputStream(file);
                    try
                    {
                        return (BookMarkList) new ObjectInputStream(fileIn).readObject();
                    }
                    finally
                    {
                        fileIn.close();
                    }
                }
                catch (IOException | ClassNotFoundException | ClassCastException e)
                {
                    Logger.error(TAG, "load failed", e);
                }
            }
            return new BookMarkList();
        }
    }
}
