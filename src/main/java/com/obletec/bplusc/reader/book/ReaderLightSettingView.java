package com.obletec.bplusc.reader.book;

import android.content.Context;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.pdf.toolbar.BrightSettingView;

/**
 * The readers' brightness panel: the brightness panel, brought back to the stored brightness when
 * it opens.
 */
public class ReaderLightSettingView extends BrightSettingView {
    public ReaderLightSettingView(Context context) {
        super(context);
    }

    public final void refresh() {
        setBrightProgress(AppConfig.getBrightness());
    }
}
