/*
 * Cache cleaner for the images directory. The login page image and the cover path of each book
 * from BookshelfManager.getBooks are kept, and the rest is passed to deleteOld.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.cache.CacheCleaner;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.util.StorageUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片缓存的清理：书架上的书的封面和启动图以外，超过保留期的图片删去
 */
final class ImageCacheCleaner extends CacheCleaner {
    ImageCacheCleaner(Context context) {
        super(context);
    }

    @Override
    public void clean() {
        String dir = StorageUtils.getImagesDir();
        Set<String> keep = new HashSet<String>();
        // dir is concatenated directly, so it has to end with a separator for this to name a file
        // inside it.
        keep.add(new File(dir + "LoginPage.png").getPath());
        // getBooks leaves out local files (type 4), so their covers are not in the keep set.
        for (BookRecord book : BookshelfManager.getInstance(context).getBooks()) {
            keep.add(new File(String.valueOf(ImageConstants.getCoverPath(book))).getPath());
        }
        deleteOld(new File(dir), keep);
    }
}
