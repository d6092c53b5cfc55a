package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.iflytek.cloud.InitListener;

/**
 * The speech engine reports its start; any code but 0 is shown in a toast.
 */
final class TtsInitListener implements InitListener {
    final BookReader reader;

    TtsInitListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onInit(int code) {
        reader.isTtsInitialized = code == 0;
        if (code != 0 && reader.ttsInitListener != null) {
            Toast.makeText(reader, "\u521d\u59cb\u5316\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + code, Toast.LENGTH_SHORT).show();
        }
    }
}
