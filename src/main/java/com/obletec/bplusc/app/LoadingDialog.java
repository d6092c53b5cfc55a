/*
 * Wraps a Dialog in one of two forms chosen by the constructor: a loading box from a layout that
 * ignores outside taps, or a translucent full-screen guide image that dismisses itself when
 * tapped.
 */
package com.obletec.bplusc.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.mirotra.client.R;

/**
 * 描述：加载等待框；带type时为首次进入页面的操作指引浮层（"1"资讯页，"2"书架页），点击任意处关闭
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog(Context context, String type) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        ImageView guide = new ImageView(context);
        guide.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only the exact string "1" selects the news guide; null or any other type shows the
        // bookshelf guide.
        guide.setImageResource("1".equals(type) ? R.drawable.scrawl_news : R.drawable.scrawl_bookshelf);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissScrawlDialog();
            }
        });
        setContentView(guide);
    }

    /** 按返回键取消等待时的回调 */
    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
    }

    public void dismissScrawlDialog() {
        // The isShowing check makes a call on an already closed dialog do nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
