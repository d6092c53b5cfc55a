package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * The back button and its row close the settings.
 */
final class BackClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    BackClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
