/*
 * Forwards a click on the catalog image to the button's ToolbarListener. It passes the view's
 * ToolbarButton tag and false, and does nothing when no callback is set.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 描述：目录点击监听器
 */
final class CatalogClickListener implements View.OnClickListener
{
    /**
     * 目录按钮
     */
    final CatalogButton catalog;
    
    /**
     * 构造
     * @param catalog 目录
     */
    CatalogClickListener(CatalogButton catalog)
    {
        this.catalog = catalog;
    }

    @Override
    public final void onClick(View v)
    {
        if (null != catalog.callback)
        {
            catalog.callback.onToolbarClick((ToolbarButton) v.getTag(),false);
        }
    }
}
