/*
 * Drawing-free View that keeps a reference to the outer MainWebPage rather than a PageLayerHelper.
 * Its private helper applies a software layer only for LAYER_TYPE_SOFTWARE.
 */
package com.obletec.bplusc.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

/**
 * 层
 */
class PageLayerView3 extends View {
    //最外层page
    final MainWebPage webPage;

    //构造函数
    PageLayerView3(MainWebPage webpage, Context context)
    {
        super(context);
        webPage = webpage;
    }
    
    @SuppressLint("NewApi")
    private void setLayerType(View view, int layerType) {
        if (layerType == View.LAYER_TYPE_SOFTWARE) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
