/*
 * A frame layout holding one catalog image inflated from a layout resource. Clicking the image
 * sends CHAPTERANDBOOKMARK, which is stored as the image's tag, through CatalogClickListener to
 * the ToolbarListener callback. The background is set at construction and again on each
 * refreshBackground call.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.config.AppConfig;
import com.mirotra.client.R;

/**
 * 描述：目录按钮
 */
public final class CatalogButton extends FrameLayout
{
    /**
     * 当前上下文
     */
    private Context context;
    
    /** 
     * 点击监听器
     */
    private View.OnClickListener clickListener = new CatalogClickListener(this);
    
    /**
     * 图片
     */
    private ImageView catalogImage;

    /**
     * 回调
     */
    ToolbarListener callback;
    
    /**
     * 构造
     * @param context 上下文
     * @param callback 回调
     */
    public CatalogButton(Context context, ToolbarListener callback)
    {
        super(context);
        this.context = context;
        this.callback = callback;
        LayoutInflater factory = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.listeningbook_catlog, this);
        
        catalogImage = (ImageView) findViewById(R.id.book_catalog);
        catalogImage.setOnClickListener(clickListener);
        // CatalogClickListener reads this tag to tell which toolbar button was pressed.
        catalogImage.setTag(ToolbarButton.CHAPTERANDBOOKMARK);
        
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) catalogImage.getLayoutParams();
        // Only the bottom margin is set, to half the bottom offset. For example, an offset of 41
        // px gives a 20 px margin, because integer division drops the half pixel.
        params.setMargins(0, 0, 0, AppConfig.getBottomOffset() / 2);

        catalogImage.setLayoutParams(params);
        refreshBackground();
    }
    
    /**
     * 刷新图标
     */
    public void refreshBackground()
    {
        catalogImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.go_to_book_catalog));
    }

}
