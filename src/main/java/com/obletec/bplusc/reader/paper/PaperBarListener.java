/*
 * Carries out the font-size panel's actions for MnPaperReader. The decrease and increase buttons
 * move the font by one step through setFontSize, and the seek bar stores and applies the window
 * brightness.
 */
package com.obletec.bplusc.reader.paper;

import android.view.WindowManager;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.widget.BarListener;

/**
 * 字号面板的回调: 减小、增大按钮改变字号, 亮度条松开时保存并应用亮度(百分比).
 */
final class PaperBarListener implements BarListener {
    final MnPaperReader reader;

    PaperBarListener(MnPaperReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onBottomBarAction(ToolbarButton button) {
        if (button == ToolbarButton.DECREASEBUTTON) {
            // setFontSize clamps the size, so a step below 12 or above 60 stays at the limit.
            reader.setFontSize(MnPaperReader.getFontSize() - MnPaperReader.FONT_SIZE_STEP);
        }
        else if (button == ToolbarButton.INCREASEBUTTON) {
            reader.setFontSize(MnPaperReader.getFontSize() + MnPaperReader.FONT_SIZE_STEP);
        }
    }

    @Override
    public final void onSeekProgress(int index, int progress) {
        AppConfig.setBrightnessPercent(progress);
        WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
        // Values below 5 are raised to 5, so 2 gives 0.05 and 80 gives 0.8.
        lp.screenBrightness = Math.max(progress, 5) / 100f;
        reader.getWindow().setAttributes(lp);
    }
}
