/*
 * Builds a Dialog from custom_dialog and puts the caller's view in its content frame. Confirm
 * dismisses the dialog and then runs the Runnable from setOnConfirm. Cancel cancels the dialog.
 */
package com.obletec.bplusc.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.mirotra.client.R;

/**
 * 描述：确认框：调用方的内容下面是确定和取消按钮，确定时先关闭再执行setOnConfirm给出的操作
 */
public class CustomDialogBuilder {
    private final Dialog dialog;

    private Runnable onConfirm;

    public CustomDialogBuilder(Context context, View content) {
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.custom_dialog);
        ((FrameLayout) dialog.findViewById(R.id.custom_dialog_content)).addView(content);
        dialog.findViewById(R.id.custom_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss happens first, so the action runs after the dialog is gone; with no
                // action set, confirm just closes it.
                dialog.dismiss();
                if (onConfirm != null) {
                    onConfirm.run();
                }
            }
        });
        dialog.findViewById(R.id.custom_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so a cancel listener set through getDialog also
                // fires.
                dialog.cancel();
            }
        });
    }

    public CustomDialogBuilder setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }
}
