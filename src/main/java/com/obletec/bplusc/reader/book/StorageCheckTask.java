package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.mirotra.client.R;

/**
 * Posted by checkFreeStorage when the storage is nearly full.
 */
final class StorageCheckTask implements Runnable {
    final BookReader reader;

    StorageCheckTask(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        Toast.makeText(reader, R.string.bookreader_storage_low, Toast.LENGTH_LONG).show();
    }
}
