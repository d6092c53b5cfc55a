package com.obletec.bplusc.reader;

/**
 * 描述：阅读选项（字体、字号）的选择
 */
public interface ReaderOptionListener {
    /** 选中一种字体 */
    void onOptionSelected(ToolbarButton button);

    /** 字号增减 */
    void onOptionChanged(ToolbarButton button);
}
