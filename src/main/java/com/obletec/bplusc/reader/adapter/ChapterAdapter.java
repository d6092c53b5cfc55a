/*
 * Turns a raw list of chapter entries into rows that show each title in one shared text color;
 * setting a new color redraws every row.
 */
package com.obletec.bplusc.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;

import java.util.List;

/**
 * 描述：章节列表的适配器，每项为一章的标题，字色跟随阅读主题
 */
public class ChapterAdapter extends BaseAdapter {
    private Context context;

    /**
     * Each element must be a ChapterListRsp_ChapterInfo, because getView casts it.
     */
    private List chapters;

    private int textColor = Color.BLACK;

    public ChapterAdapter(Context context, List chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which also covers the adapter after release.
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled row is reused only if it is a TextView; any other view is replaced with a
        // new plain TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(((ChapterListRsp_ChapterInfo) getItem(position)).getTitle());
        view.setTextColor(textColor);
        return view;
    }

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    public void release() {
        chapters = null;
        context = null;
    }
}
