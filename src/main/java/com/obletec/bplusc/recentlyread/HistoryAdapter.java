/*
 * List adapter that shows each history row's content name and progress text. The owner swaps in a
 * new list with updateItems, which triggers a redraw, and records downloaded cover paths with
 * updateImage. release empties the list and drops the inflater, so getView cannot inflate new rows
 * afterwards.
 */
package com.obletec.bplusc.recentlyread;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.view.RecentlyReadItem;
import com.mirotra.client.R;

import java.util.ArrayList;

/**
 * 描述：最近阅读列表的行：书名和阅读进度
 */
final class HistoryAdapter extends BaseAdapter
{
    private LayoutInflater inflater;

    /**
     * The list is untyped, and every element is cast to RecentlyReadItem, so an element of any
     * other type throws ClassCastException in getView or updateImage.
     */
    private ArrayList items;

    HistoryAdapter(Activity activity, ArrayList items)
    {
        inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    void updateItems(ArrayList newItems)
    {
        items = newItems;
        notifyDataSetChanged();
    }

    /**
     * 封面下载完成：记下封面地址为uri的各行的本地图片
     */
    void updateImage(String uri, Uri path)
    {
        for (Object o : items)
        {
            RecentlyReadItem item = (RecentlyReadItem) o;
            // Every row with this cover URL gets the path, not only the first one; a null uri
            // matches no row.
            if (uri != null && uri.equals(item.coverUrl))
            {
                item.localPath = path.getPath();
            }
        }
    }

    void release()
    {
        items = new ArrayList();
        inflater = null;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null past the end instead of throwing; the click listener relies on this to
        // ignore positions that no longer exist.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled: a convertView is reused, and only its two texts are rewritten.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.bookmark_list_one_item, parent, false);
        }
        RecentlyReadItem item = (RecentlyReadItem) items.get(position);
        ((TextView) convertView.findViewById(R.id.text)).setText(item.contentName);
        ((TextView) convertView.findViewById(R.id.addtime)).setText(item.progressText);
        return convertView;
    }
}
