/*
 * Singleton, created on first use, that turns a numeric result code into a long Toast. It keeps
 * only the application context, so the first caller's activity is not held.
 */
package com.obletec.bplusc.dialog;

import android.content.Context;
import android.widget.Toast;

import com.obletec.bplusc.util.ErrorMessages;
import com.mirotra.client.R;

/**
 * 描述：按结果码提示错误；只有应用的Context时以Toast显示
 */
public final class ErrorDialogManager {
    private static ErrorDialogManager instance;

    private final Context context;

    private ErrorDialogManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ErrorDialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorDialogManager(context);
        }
        return instance;
    }

    /** 结果码的提示文字，未知的结果码提示打开失败 */
    public void showError(int code) {
        // The code is looked up as its decimal string, e.g. 2001 as "2001"; a null message falls
        // back to the open-failure text.
        String message = ErrorMessages.getMessage(String.valueOf(code));
        Toast.makeText(context, message != null ? message : context.getString(R.string.open_file_fail), Toast.LENGTH_LONG).show();
    }
}
