/*
 * Base for form screens. Subclasses add inputs through addField and addButton. A tap on the submit
 * view calls getForm, and if a bundle comes back, sends a FormPresenter request with what 0 and
 * the action name. A LoadingDialog shows while waiting; the main-thread handler closes it and
 * passes msg.what and msg.arg1 to onResult. Code 0 toasts, sets RESULT_OK and finishes, while
 * other codes go to showError. Cancelling the wait or destroying the screen releases the
 * presenter.
 */
package com.obletec.bplusc.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.FormPresenter;
import com.obletec.bplusc.util.ErrorMessages;
import com.mirotra.client.R;

/**
 * 描述：填几项后向服务端发一个请求的界面：标题栏、输入项和确定按钮。确定时由子类取表单（不全时为null），
 * 结果0时提示成功、以RESULT_OK关闭，其余结果码提示对应的文字。
 */
public abstract class FormActivity extends CMActivity implements View.OnClickListener {
    private LinearLayout fields;

    private LoadingDialog progress;

    private AbsPresenter presenter;

    /**
     * Bound to the main looper, so results posted from any thread are handled where views can be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            // Every message closes the wait box first, whatever its code.
            onResult(msg.what, msg.arg1);
        }
    };

    /** 标题 */
    protected abstract int getTitleId();

    /** 确定时的请求名 */
    protected abstract String getAction();

    /** 确定时的表单，输入不全时提示并返回null */
    protected abstract Bundle getForm();

    /** 成功时的提示 */
    protected abstract int getSuccessId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_form);
        setTitleBarText(getTitleId());
        fields = (LinearLayout) findViewById(R.id.screens_form_fields);
        findViewById(R.id.screens_form_submit).setOnClickListener(this);
    }

    protected final EditText addField(int hintId, int inputType) {
        EditText edit = new EditText(this);
        edit.setHint(hintId);
        edit.setInputType(inputType);
        // The field is single-line unless the input type carries the multi-line flag.
        edit.setSingleLine((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
        fields.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    protected final Button addButton(int textId, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textId);
        button.setOnClickListener(listener);
        fields.addView(button);
        return button;
    }

    /** 输入项的文字，空时提示它的hint并返回null */
    protected final String require(EditText edit) {
        // The text is trimmed, so input of only spaces counts as empty and its hint is toasted as
        // the prompt.
        String text = edit.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, edit.getHint(), Toast.LENGTH_SHORT).show();
            return null;
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        // A null form means the subclass has already prompted; nothing is sent.
        Bundle form = getForm();
        if (form != null) {
            send(new FormPresenter(handler, 0, getAction()), form);
        }
    }

    /** 发出请求并显示等待框，取消等待时不再处理结果 */
    protected final void send(AbsPresenter request, Bundle form) {
        // When offline it toasts and returns before touching the presenter or the wait box.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // Closes any earlier wait box, so only one is shown at a time.
        dismissProgress();
        presenter = request;
        progress = new LoadingDialog(this);
        progress.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reads the field at cancel time, so it releases whichever presenter is current.
                presenter.release();
            }
        });
        progress.show();
        request.sendRequest(form);
    }

    /** what为请求类型（确定的请求为0），code为结果码 */
    protected void onResult(int what, int code) {
        // Only code 0 counts as success, whatever the value of what; a subclass that handles other
        // request types overrides this.
        if (code == 0) {
            Toast.makeText(this, getSuccessId(), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
            return;
        }
        showError(code);
    }

    protected final void showError(int code) {
        // These two codes get local messages. Other codes are looked up in ErrorMessages as text,
        // and a generic request-failed string is shown when no message is found.
        if (code == 2010 || code == 7110) {
            Toast.makeText(this, code == 2010 ? R.string.screens_error_number : R.string.screens_error_code,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String message = ErrorMessages.getMessage(String.valueOf(code));
        Toast.makeText(this, message != null ? message : getString(R.string.error_dialog_request_failed),
                Toast.LENGTH_SHORT).show();
    }

    protected final Handler getHandler() {
        return handler;
    }

    private void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the wait box and releases any pending request before super.onDestroy.
        dismissProgress();
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
