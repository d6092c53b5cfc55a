package com.obletec.bplusc.recentlyread;

import android.content.Context;

import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 描述：最近阅读（服务端的系统书签）存在应用的文件里，没有网络时也能列出
 */
public final class RecentReadSaver
{
    private static final String TAG = "RecentReadSaver";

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
     * 最近阅读：items不为null时是服务端刚给的，先存下；为null时是存下的那份，没有时为空
     */
    public BookMarkList loadItems(BookMarkList items)
    {
        if (items != null)
        {
            save(items);
            return items;
        }
        synchronized (RecentReadSaver.class)
        {
            if (file.isFile())
            {
                try
                {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                    try
                    {
                        return (BookMarkList) in.readObject();
                    }
                    finally
                    {
                        in.close();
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
