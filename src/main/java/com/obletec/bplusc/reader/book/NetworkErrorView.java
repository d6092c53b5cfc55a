package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.widget.TextView;

import com.mirotra.client.R;

/**
 * The message of the dialog offering to retry read aloud when the network is lost.
 */
public class NetworkErrorView extends TextView {
    public NetworkErrorView(Context context) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setText(R.string.tts_connect_tip);
    }
}
