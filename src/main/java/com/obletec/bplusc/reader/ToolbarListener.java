package com.obletec.bplusc.reader;

/**
 * 描述：阅读工具栏的回调，由各阅读界面实现
 */
public interface ToolbarListener extends BottomBarCallback {
    /** 工具栏显示或隐藏：hidden为隐藏，state为1时切换开始，为2时切换完成 */
    void onStateChanged(boolean hidden, int state);

    /** 工具栏切换了显示状态 */
    void onToolbarToggled(boolean hidden);

    /** 可选中的按钮被点击，checked为按钮的选中状态 */
    void onToolbarClick(ToolbarButton button, boolean checked);
}
