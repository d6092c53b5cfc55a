/*
 * Inflates the listening_book layout into this LinearLayout when built with XML attributes. With
 * this passed as root, inflate returns this view, so rootView refers to the container itself.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mirotra.client.R;

public class ListeningBookReaderView extends LinearLayout{
    private LayoutInflater layoutInflater;
    private View rootView;
    
    public ListeningBookReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.listening_book,
                this);
    }
}
