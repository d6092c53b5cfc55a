package com.obletec.bplusc.reader.widget;

/**
 * 描述：进度条面板的宿主回调（面板只持有，不调用）
 */
public interface BarCallback {
}
