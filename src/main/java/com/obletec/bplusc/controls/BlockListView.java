/*
 * A ListView subclass adding no behaviour; its constructor lets layouts inflate it.
 */
package com.obletec.bplusc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 描述：按块（行）显示的列表，用于最近阅读等列表页
 */
public class BlockListView extends ListView {
    public BlockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
