package com.obletec.bplusc.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述：页面适配器，翻页（Gallery）和滚动（ListView）两种方式共用；最近渲染的几页缓存起来，裁边后整页按裁剪区域渲染
 */
final class PageAdapter extends BaseAdapter {
    private static final int CACHE_SIZE = 4;

    private final PDFMainActivity activity;
    private RectF crop = null;
    private final Map<Integer, Bitmap> cache = new LinkedHashMap<Integer, Bitmap>(CACHE_SIZE, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    PageAdapter(PDFMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The document is closed as the reader is left.
        return activity.pageNavigator == null ? 0 : activity.pageNavigator.getPageCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageView view = convertView instanceof PageView ? (PageView) convertView : new PageView(activity);
        Bitmap page = getPage(position, parent.getWidth());
        if (parent instanceof Gallery) {
            view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, page.getHeight()));
        }
        view.setPage(page);
        return view;
    }

    /**
     * The page rendered at the width of the view showing it (the screen's before the first
     * layout), from the cache when it holds one of that width.
     */
    synchronized Bitmap getPage(int position, int parentWidth) {
        int width = parentWidth > 0 ? parentWidth : activity.displayMetrics.widthPixels;
        Bitmap page = cache.get(position);
        if (page == null || page.getWidth() != width) {
            page = activity.pageNavigator.render(position, width, crop);
            cache.put(position, page);
        }
        return page;
    }

    /** Pages are rendered again showing only this part (fractions of the page). */
    synchronized void setCrop(RectF crop) {
        this.crop = crop;
        cache.clear();
    }

    /** Back to whole pages. */
    synchronized void reset() {
        crop = null;
        cache.clear();
    }

    /** The page width changes with the orientation, so every page is rendered again. */
    void onOrientationChanged() {
        synchronized (this) {
            cache.clear();
        }
        notifyDataSetChanged();
    }
}
