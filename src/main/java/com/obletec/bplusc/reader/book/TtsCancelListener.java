package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * Cancel on the connection dialog shown while reading aloud: reading aloud stops.
 */
final class TtsCancelListener implements View.OnClickListener {
    final BookReader reader;

    TtsCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onClick(View v) {
        reader.ttsConnectDialog.dismiss();
        reader.stopSpeaking2();
    }
}
