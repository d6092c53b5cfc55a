/*
 * Base for tab adapters: each item is its position boxed as an Integer, and its id equals the
 * position.
 */
package com.neusoft.qixuetong.ui.adapter;

import android.widget.BaseAdapter;

/**
 * 描述：页签栏上各页签的视图，数据变化时页签栏重建
 */
public abstract class BaseTabAdapter extends BaseAdapter {
    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
