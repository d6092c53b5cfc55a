/*
 * Builds two kinds of dialog: error boxes shown through ReaderAlertDialog and a per-instance
 * ProgressDialog. Every error box path ends in the private show, which picks the message and the
 * positive button label from the result code, records the box in the static current for isShowing,
 * and reports the user's choice once through ResendCallback. The progress dialog is created lazily
 * by progress(), so setters work before the first show, and release drops it so the next use
 * builds a fresh one.
 */
package com.obletec.bplusc.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.mirotra.client.R;
import com.obletec.bplusc.login.ResendCallback;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 描述：两种提示框。
 * 出错框：按服务端结果码显示提示，把用户的选择交给ResendCallback；同一时间只显示一个（isShowing）。
 * 7071（登录失效）提供重新登录，-2（没有网络）打开网络设置，其余结果码提供重试；取消或返回键为放弃。
 * 等待框：带文字的进度框，show/dismiss及同义的showDialog、showProgress、hide等。
 */
public class ErrorDialog {
    /** 正在显示的出错框 */
    private static ReaderAlertDialog current;

    private final Context context;

    /**
     * Read only when the progress dialog is created; error boxes do not use it.
     */
    private final boolean canceledOnTouchOutside;

    private ProgressDialog progressDialog;

    public ErrorDialog(Context context) {
        this(context, true);
    }

    public ErrorDialog(Context context, boolean canceledOnTouchOutside) {
        this.context = context;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /** 是否有出错框正在显示 */
    public static boolean isShowing(Context context) {
        // current is replaced on every error box show, so this reports on the most recent one.
        return current != null && current.isShowing();
    }

    public static boolean isDialogShowing(Context context) {
        return isShowing(context);
    }

    /**
     * 结果码对应的提示文字
     */
    private static String getMessage(Context context, String code) {
        // Code 7071 gets its own string before any ErrorMessages lookup.
        if ("7071".equals(code)) {
            return context.getString(R.string.error_dialog_session_expired);
        }
        String message = ErrorMessages.getMessage(code);
        // Codes without an ErrorMessages text fall back to the generic request-failed string.
        return message != null ? message : context.getString(R.string.error_dialog_request_failed);
    }

    /**
     * 按结果码显示出错框；callback为null时只有一个按钮
     */
    public void show(final String code, final ResendCallback callback) {
        show(code, getMessage(context, code), callback);
    }

    public void showError(String code, ResendCallback callback) {
        show(code, callback);
    }

    public void showNetworkError() {
        show("-2", null);
    }

    public void showServerError() {
        // A null code matches neither special case, so the box shows this message with an OK
        // button.
        show(null, context.getString(R.string.error_dialog_server_error), null);
    }

    private void show(final String code, String message, final ResendCallback callback) {
        // The callback decides the button count given to ReaderAlertDialog: 1 without one, 2 with
        // one.
        final ReaderAlertDialog dialog = new ReaderAlertDialog(context, callback == null ? 1 : 2);
        dialog.setTitle(R.string.error_dialog_title);
        dialog.setMessage(message);
        // Label choice: "-2" always gets network settings; otherwise, with a callback, 7071 gets
        // relogin and other codes get retry; without a callback the label stays OK.
        int actionId = R.string.dialog_ok;
        if ("-2".equals(code)) {
            actionId = R.string.error_dialog_network_settings;
        }
        else if (callback != null) {
            actionId = "7071".equals(code) ? R.string.error_dialog_relogin : R.string.error_dialog_retry;
        }
        dialog.setPositiveButton(actionId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, unlike cancel, does not fire the cancel listener, so the callback runs
                // only once, below.
                dialog.dismiss();
                boolean settings = "-2".equals(code);
                if (settings) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    // Needed when context is not an Activity, since starting an activity from
                    // another context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                if (callback != null) {
                    // Example: code "-2" reports false after opening settings, while "7071" or any
                    // other code reports true.
                    callback.resendRequest(!settings);
                }
            }
        });
        dialog.setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so the cancel listener runs and reports false.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.resendRequest(false);
                }
            }
        });
        current = dialog;
        dialog.show();
    }

    /**
     * 等待框，第一次用到时建立，可取消，按返回键可关闭
     */
    private ProgressDialog progress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.dialog_loading));
            progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        return progressDialog;
    }

    /** 等待框，未建立时为null */
    public Dialog getDialog() {
        return progressDialog;
    }

    /**
     * 以工具栏等界面为背景的等待框
     */
    public static Dialog createDialog(Context context, String message, boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, null, message, indeterminate, cancelable);
    }

    public void setMessage(String message) {
        progress().setMessage(message);
    }

    public void setCancelable(boolean cancelable) {
        progress().setCancelable(cancelable);
    }

    public void setOnDialogListener(DialogInterface.OnCancelListener listener) {
        progress().setOnCancelListener(listener);
    }

    public void setCancelListener(final CancelListener listener) {
        // Shares the one cancel listener slot with setOnDialogListener, so whichever is called
        // last wins.
        progress().setOnCancelListener(listener == null ? null : new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.cancel();
            }
        });
    }

    public void show() {
        progress().show();
    }

    public void showDialog() {
        show();
    }

    public void showProgress() {
        show();
    }

    public boolean isShowing() {
        // Does not create the dialog, unlike the setters and show.
        return progressDialog != null && progressDialog.isShowing();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    public boolean isProgressShowing() {
        return isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    public void hide() {
        dismiss();
    }

    public void hideProgress() {
        dismiss();
    }

    public void release() {
        dismiss();
        // The next use builds a new dialog, so earlier setMessage, setCancelable and listener
        // settings are lost.
        progressDialog = null;
    }
}
