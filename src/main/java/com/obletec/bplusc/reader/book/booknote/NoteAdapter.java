/*
 * Shows BookNote objects in a list view as plain TextViews, reusing any recycled TextView it is
 * handed. The text colour is worked out once and kept, so it changes only when refreshTextColor is
 * called.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.ThemeColors;

import java.util.List;

/**
 * 描述：笔记列表的适配器，每项显示笔记的摘录和内容，文字用当前主题（夜间为5）的正文颜色
 */
public class NoteAdapter extends BaseAdapter {
    private Context context;

    private List notes;

    /**
     * Cached from the config; a theme or night mode change shows only after refreshTextColor.
     */
    private int textColor;

    public NoteAdapter(Context context) {
        this.context = context;
        refreshTextColor();
    }

    public final void setNotes(List notes) {
        this.notes = notes;
    }

    @Override
    public int getCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        BookNote note = (BookNote) getItem(position);
        // With no content only the digest is shown; otherwise the digest, a line break, then the
        // content.
        view.setText(note.getContent() == null ? note.getDigest() : note.getDigest() + "\n" + note.getContent());
        view.setTextColor(textColor);
        return view;
    }

    public final void refreshTextColor() {
        // Night mode takes index 5 whatever the day theme is; otherwise the configured theme
        // indexes the colour table.
        textColor = ThemeColors.textColors[AppConfig.isNightMode() ? 5 : AppConfig.getTheme()];
        notifyDataSetChanged();
    }

    public final void release() {
        // After this getCount returns 0, since notes is null.
        notes = null;
        context = null;
    }
}
