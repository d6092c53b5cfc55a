/*
 * Callback the bottom toolbar calls with the ToolbarButton that was clicked.
 */
package com.obletec.bplusc.reader;

/**
 * 描述：底部工具条按钮的点击回调
 */
public interface BottomBarCallback {
    void onButtonClick(ToolbarButton button);
}
