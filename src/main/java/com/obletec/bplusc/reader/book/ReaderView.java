/*
 * Inflates the read_local layout into itself; it has only the XML constructor, so it is created
 * through layout inflation.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mirotra.client.R;

public class ReaderView extends RelativeLayout {
    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.read_local, this);
    }
}
