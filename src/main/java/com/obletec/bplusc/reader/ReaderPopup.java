/*
 * A wrap-content PopupWindow that records in the dismissed flag whether it has been dismissed.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 描述：阅读界面上的弹出层，关闭后不再显示
 */
public class ReaderPopup extends PopupWindow {
    private boolean dismissed;

    public ReaderPopup(View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        // Set on every dismiss that goes through this override, and nothing in the class clears
        // it.
        dismissed = true;
        super.dismiss();
    }

    public boolean isDismissed() {
        return dismissed;
    }
}
