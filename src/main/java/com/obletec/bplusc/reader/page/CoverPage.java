package com.obletec.bplusc.reader.page;

import android.graphics.Bitmap;

/**
 * 封面页：a picture shown as a page of its own before a chapter; it takes no bookmark and no
 * text is read from it.
 */
public final class CoverPage extends PageContent {
    /** The chapter turned to from the cover */
    public final String nextChapterId;
    private Bitmap picture;

    public CoverPage(Bitmap picture, String nextChapterId) {
        super(null, null, 0);
        this.picture = picture;
        this.nextChapterId = nextChapterId;
    }

    public final Bitmap getPicture() {
        return picture;
    }

    @Override
    public boolean isBookmarkDisabled() {
        return true;
    }

    @Override
    public void release() {
        super.release();
        if (picture != null) {
            picture.recycle();
            picture = null;
        }
    }
}
