/*
 * Wraps an Android Dialog built from the reader_alert_dialog layout and exposes chainable setters
 * for title, message, custom content and two buttons. After every change to buttonCount or to
 * either button, updateButtons recomputes button visibility from buttonCount and the positiveSet
 * and negativeSet flags. Both buttons start with a listener that dismisses the dialog, and setting
 * a button replaces that listener. release dismisses the dialog and drops the cancel and button
 * listeners and the custom content.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirotra.client.R;

/**
 * 描述：阅读器的提示框：标题、文字或自定义内容，以及按钮条。
 * buttonCount为2时显示确定和取消两个按钮（未设置的按钮用默认文字，点击关闭提示框），为1时只显示确定按钮，
 * 为0时只显示设置过的按钮。各set方法返回自身，可以连写。
 */
public class ReaderAlertDialog {
    private final Dialog dialog;

    /**
     * Not final because setSingleButton changes it after construction.
     */
    private int buttonCount;

    private final TextView titleText;

    private final TextView messageText;

    private final View body;

    private final FrameLayout contentLayout;

    private final Button positiveButton;

    private final Button negativeButton;

    /**
     * Recorded so that a buttonCount of 0 can still show buttons that were explicitly set.
     */
    private boolean positiveSet;

    private boolean negativeSet;

    public ReaderAlertDialog(Context context, int buttonCount) {
        this.buttonCount = buttonCount;
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.reader_alert_dialog);
        titleText = (TextView) dialog.findViewById(R.id.alert_title);
        messageText = (TextView) dialog.findViewById(R.id.alert_message);
        body = dialog.findViewById(R.id.alert_body);
        contentLayout = (FrameLayout) dialog.findViewById(R.id.alert_content);
        positiveButton = (Button) dialog.findViewById(R.id.alert_positive);
        negativeButton = (Button) dialog.findViewById(R.id.alert_negative);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        positiveButton.setOnClickListener(dismiss);
        negativeButton.setOnClickListener(dismiss);
        // Applies the starting visibility: count 2 shows both buttons, and count 0 shows neither
        // until one is set.
        updateButtons();
    }

    public ReaderAlertDialog setTitle(int titleId) {
        return setTitleText(dialog.getContext().getString(titleId));
    }

    /**
     * This and the other forwarding setters below behave exactly like the method they call.
     */
    public ReaderAlertDialog setTitleRes(int titleId) {
        return setTitle(titleId);
    }

    public ReaderAlertDialog setTitleText(String title) {
        // Title and message become visible only through these setters; their starting visibility
        // comes from the layout.
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public ReaderAlertDialog setMessage(int messageId) {
        return setMessage(dialog.getContext().getString(messageId));
    }

    public ReaderAlertDialog setMessageRes(int messageId) {
        return setMessage(messageId);
    }

    public ReaderAlertDialog setMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
        return this;
    }

    public ReaderAlertDialog setMessageText(String message) {
        return setMessage(message);
    }

    public ReaderAlertDialog setMessageString(String message) {
        return setMessage(message);
    }

    public ReaderAlertDialog setSubMessage(String message) {
        return setMessage(message);
    }

    /**
     * 长文字：左对齐排成段落（默认居中）
     */
    public ReaderAlertDialog applyMessageLayout() {
        messageText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return this;
    }

    public ReaderAlertDialog setMessagePadding(int left, int top, int right, int bottom) {
        messageText.setPadding(left, top, right, bottom);
        return this;
    }

    public ReaderAlertDialog setContentPadding(int left, int top, int right, int bottom) {
        body.setPadding(left, top, right, bottom);
        return this;
    }

    /**
     * 自定义内容放在标题和按钮条之间，替换之前的内容
     */
    public ReaderAlertDialog setView(View view) {
        // Removing first keeps at most one custom view inside the content frame.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        return this;
    }

    public ReaderAlertDialog setContent(View view) {
        return setView(view);
    }

    public ReaderAlertDialog setCustomView(View view) {
        return setView(view);
    }

    public ReaderAlertDialog setContentView(View view) {
        return setView(view);
    }

    public ReaderAlertDialog setContentLayout(View view) {
        return setView(view);
    }

    public ReaderAlertDialog setPositiveButton(int textId, View.OnClickListener listener) {
        return setPositiveButton(dialog.getContext().getString(textId), listener);
    }

    /**
     * text为空时用默认文字；按钮不会自行关闭提示框，由listener决定
     */
    public ReaderAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        // The default dismiss listener is replaced, so the passed listener must dismiss the dialog
        // if it should close; empty or null text keeps the button's current text.
        setButton(positiveButton, text, listener);
        positiveSet = true;
        // Once set, the positive button stays visible even at count 0.
        updateButtons();
        return this;
    }

    public ReaderAlertDialog setConfirmButton(int textId, View.OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public ReaderAlertDialog setNegativeButton(int textId, View.OnClickListener listener) {
        return setNegativeButton(dialog.getContext().getString(textId), listener);
    }

    public ReaderAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        negativeSet = true;
        updateButtons();
        return this;
    }

    /** 只留一个按钮 */
    public ReaderAlertDialog setSingleButton() {
        // At count 1 the negative button is hidden even if it was set, because only count 2, or a
        // set button at count 0, shows it.
        buttonCount = 1;
        updateButtons();
        return this;
    }

    private static void setButton(Button button, String text, View.OnClickListener listener) {
        if (text != null && text.length() > 0) {
            button.setText(text);
        }
        button.setOnClickListener(listener);
    }

    private void updateButtons() {
        // Count 2 shows both buttons; count 1 shows only the positive one; count 0 shows each
        // button only if it was set.
        positiveButton.setVisibility(buttonCount > 0 || positiveSet ? View.VISIBLE : View.GONE);
        negativeButton.setVisibility(buttonCount == 2 || (buttonCount == 0 && negativeSet) ? View.VISIBLE : View.GONE);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // A dialog that is not showing is left alone.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void cancel() {
        // Unlike dismiss, cancel also runs the listener given to setOnCancelListener.
        dialog.cancel();
    }

    /**
     * 关闭提示框并放开按钮和内容上的监听者
     */
    public void release() {
        // Dismissed first, then the listeners and content are dropped; a later show would display
        // buttons that trigger no action.
        dismiss();
        dialog.setOnCancelListener(null);
        positiveButton.setOnClickListener(null);
        negativeButton.setOnClickListener(null);
        contentLayout.removeAllViews();
    }
}
