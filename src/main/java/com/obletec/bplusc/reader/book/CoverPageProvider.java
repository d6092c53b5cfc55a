package com.obletec.bplusc.reader.book;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obletec.bplusc.reader.page.CoverPage;

/**
 * Builds the cover page shown before the first chapter from a picture file.
 */
public final class CoverPageProvider {
    private static final CoverPageProvider instance = new CoverPageProvider();

    private CoverPageProvider() {
    }

    public static CoverPageProvider getInstance() {
        return instance;
    }

    /** The cover from the picture at path, followed by nextChapterId; null when it can't be read. */
    public CoverPage getCoverPage(String path, String nextChapterId) {
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        return picture == null ? null : new CoverPage(picture, nextChapterId);
    }
}
