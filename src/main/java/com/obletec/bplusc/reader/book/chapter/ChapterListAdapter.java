/*
 * Draws each chapter as a plain TextView showing its title. setChapters swaps the list and
 * redraws. getView colors a row with selectedColor when the chapter's value matches selectedId,
 * ignoring case, and with textColor otherwise; the owning layout writes those three fields
 * directly.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;

import java.util.List;

/**
 * 描述：章节目录列表的适配器，每项显示一个ChapterListRsp_ChapterInfo的标题，当前章节用选中色
 */
final class ChapterListAdapter extends BaseAdapter {
    private final Context context;

    /**
     * Must hold ChapterListRsp_ChapterInfo objects, because getView casts each item; a null list
     * counts as empty.
     */
    private List chapters;

    String selectedId;

    int textColor = Color.BLACK;

    int selectedColor = Color.BLUE;

    ChapterListAdapter(Context context) {
        this.context = context;
    }

    void setChapters(List chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        ChapterListRsp_ChapterInfo info = (ChapterListRsp_ChapterInfo) getItem(position);
        view.setText(info.getTitle());
        // A chapter whose value is null is never drawn as selected; selectedId "C12" matches value
        // "c12".
        view.setTextColor(info.getValue() != null && info.getValue().equalsIgnoreCase(selectedId) ? selectedColor : textColor);
        return view;
    }
}
