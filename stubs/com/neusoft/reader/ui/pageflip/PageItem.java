// Stand-in for the outside reading engine's cached page: a bitmap the app draws a page into, and
// that page; not the vendor's code.
package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;

public class PageItem {
    private final PageCache cache;
    private Bitmap bitmap;
    private Object content;

    PageItem(PageCache cache) {
        this.cache = cache;
    }

    /** The bitmap at the cache's page size, made on first use; null while no size is known. */
    public Bitmap getBitmap() {
        if (drawn() == null && cache.width > 0 && cache.height > 0) {
            bitmap = Bitmap.createBitmap(cache.width, cache.height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /** Records the page now drawn in the bitmap. */
    public void setContent(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }

    public Object getPage() {
        return content;
    }

    public Object a() {
        return content;
    }

    Bitmap drawn() {
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    void release() {
        content = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
