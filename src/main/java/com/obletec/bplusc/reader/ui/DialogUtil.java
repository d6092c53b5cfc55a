/*
 * Shows a titled message on the main thread, using a dialog on a live activity and falling back to
 * a toast when none is available.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;

/**
 * 描述：带标题的提示框。调用者常在之后关闭自己的界面，所以提示框在随后显示于仍开着的界面上；
 * 没有这样的界面时以Toast提示
 */
public final class DialogUtil {
    private static final DialogUtil INSTANCE = new DialogUtil();

    private DialogUtil() {
    }

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    public static void showDialog(final Context context, final String title, final String message) {
        // Posted to the main looper so callers on any thread can use it, and so the dialog appears
        // only after the caller's current code, such as finishing itself, has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The given context is used only when it is an activity that is not finishing;
                // otherwise the current activity tracked by CMActivity is tried.
                Activity host = context instanceof Activity && !((Activity) context).isFinishing() ? (Activity) context
                    : CMActivity.getCurrentActivity();
                if (host == null || host.isFinishing()) {
                    // The application context is used because no usable activity remains.
                    Toast.makeText(context.getApplicationContext(), title + "\n" + message, Toast.LENGTH_LONG).show();
                    return;
                }
                // A button count of 1 gives a single confirm button with default text that just
                // dismisses the dialog.
                ReaderAlertDialog dialog = new ReaderAlertDialog(host, 1);
                dialog.setTitleText(title).setMessage(message);
                dialog.show();
            }
        });
    }
}
