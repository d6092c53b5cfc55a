package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.reader.ui.pageflip.PageFlipWidget;

/**
 * The page widget of the reading area (read_local): it shows the pages ContentDisplayView draws
 * into the page cache and turns them.
 */
public class PageContentView extends PageFlipWidget {
    public PageContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
