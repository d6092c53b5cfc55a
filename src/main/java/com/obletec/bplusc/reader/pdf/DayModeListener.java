/*
 * Callback for a day/night switch; PDFMainActivity implements it by refreshing its brightness
 * panel.
 */
package com.obletec.bplusc.reader.pdf;

/**
 * 描述：日间/夜间切换的回调；dayMode为切换前的状态
 */
interface DayModeListener {
    void onDayModeChanged(boolean dayMode);
}
