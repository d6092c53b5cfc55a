/*
 * Drawing-free View that keeps its owning PageLayerHelper. Its private helper applies
 * LAYER_TYPE_SOFTWARE and ignores any other requested layer type.
 */
package com.obletec.bplusc.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

/**
 * 层
 */
class PageLayerView2 extends View {
    //所属对象
    final PageLayerHelper layerHelper;

    //构造函数
    PageLayerView2(PageLayerHelper pagelayerhelper, Context context)
    {
        super(context);
        layerHelper = pagelayerhelper;
    }
    
    @SuppressLint("NewApi")
    private void setLayerType(View view, int layerType) {
        if (layerType == View.LAYER_TYPE_SOFTWARE) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
