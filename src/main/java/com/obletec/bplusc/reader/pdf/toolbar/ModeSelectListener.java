/*
 * Receives the chosen reading mode: 0 for scroll, any other value for page-by-page.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

/**
 * 描述：阅读方式的选择：0为上下滚动，其他为左右翻页
 */
public interface ModeSelectListener {
    void onModeSelected(int modeId);
}
