/*
 * Runs the eye protection reset on the activity as soon as it is clicked. Any confirmation has to
 * happen before this listener runs.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * Restores the eye protection defaults.
 */
final class DefaultSettingResetListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    DefaultSettingResetListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetEyeProtectDefaults();
    }
}
