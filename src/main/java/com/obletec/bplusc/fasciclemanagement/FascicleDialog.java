/*
 * Dialog in the Dialog style whose whole content is one delete button, with clicks passed to the
 * caller's listener.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.mirotra.client.R;

/**
 * 描述：底部弹出的操作框。mode 0为一条记录的操作：删除，点击交给listener。
 */
public class FascicleDialog extends Dialog {
    private Button deleteButton;

    public FascicleDialog(Context context, View.OnClickListener listener, byte mode) {
        super(context, R.style.Dialog);
        deleteButton = new Button(context);
        deleteButton.setText(R.string.bookmark_context_menu_delete);
        deleteButton.setOnClickListener(listener);
        setContentView(deleteButton);
    }

    /**
     * Clears the button's listener, so the dialog no longer holds a reference to the caller after
     * use.
     */
    public void release() {
        deleteButton.setOnClickListener(null);
    }
}
