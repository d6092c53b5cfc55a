package com.obletec.bplusc.reader.widget;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * 描述：进度条、亮度条所在面板的回调
 */
public interface BarListener {
    /** 面板上的按钮（上一章、下一章、字号等） */
    void onBottomBarAction(ToolbarButton button);

    /** 拖动进度条后的进度 */
    void onSeekProgress(int index, int progress);

    /** 拖动亮度条时的亮度；没有亮度条的面板不必处理 */
    default void onBrightnessInput(int brightness) {
    }
}
