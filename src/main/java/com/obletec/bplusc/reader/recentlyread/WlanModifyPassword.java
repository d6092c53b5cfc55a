/*
 * Screen for changing the WLAN login password. reloadAll builds the form and wires the button to
 * modifyPassword, which validates the three fields, encrypts both passwords with LoginModel and
 * hands them to ModifyPasswordPresenter with uiHandler as the place to report back. A progress
 * dialog is shown while the request runs; newPassword and isCanceled are set before sending and
 * remain as state for the result handling, and dismissDialog closes the dialog.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.ModifyPasswordPresenter;
import com.obletec.bplusc.view.CancelListener;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;

/**
 * 修改WLAN登录密码：原密码、新密码、确认新密码（只收数字和字母），结果由WlanPasswordHandler处理
 */
public class WlanModifyPassword extends CMActivity {
    EditText oldPasswordEdit;

    EditText newPasswordEdit;

    EditText confirmPasswordEdit;

    /** 要设置的新密码，成功后记入设置 */
    String newPassword;

    /** 用户取消了等待，结果不再处理 */
    boolean isCanceled;

    /**
     * Built with this activity; the presenter is given this handler, so request results arrive on
     * it.
     */
    final Handler uiHandler = new WlanPasswordHandler(this);

    private ErrorDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloadAll();
    }

    /**
     * 载入界面
     */
    final void reloadAll() {
        setContentView(R.layout.wlan_modify_password);
        oldPasswordEdit = (EditText) findViewById(R.id.wlan_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.wlan_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.wlan_confirm_password);
        oldPasswordEdit.addTextChangedListener(new AlphanumericTextWatcher(oldPasswordEdit));
        newPasswordEdit.addTextChangedListener(new AlphanumericTextWatcher(newPasswordEdit));
        confirmPasswordEdit.addTextChangedListener(new AlphanumericTextWatcher(confirmPasswordEdit));
        findViewById(R.id.wlan_modify_button).setOnClickListener(new ModifyClickListener(this));
    }

    /**
     * 检查输入后送出修改请求
     */
    final void modifyPassword() {
        String oldPassword = oldPasswordEdit.getText().toString();
        String password = newPasswordEdit.getText().toString();
        // Zero means no error; otherwise it holds the string resource to show as a toast.
        int error = 0;
        // Checks run in order and the first failure wins: old "abc" with new "12345" passes the
        // empty check but fails the length check at 5 characters, so the mismatch check never
        // runs; only the new password has a minimum length.
        if (oldPassword.length() == 0 || password.length() == 0) {
            error = R.string.wlan_error_message_empty_password;
        }
        else if (password.length() < 6) {
            error = R.string.password_length_invalid;
        }
        else if (!password.equals(confirmPasswordEdit.getText().toString())) {
            error = R.string.error_check_againPassword;
        }
        if (error != 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        newPassword = password;
        // Reset for each request so a cancel from an earlier attempt does not carry over to this
        // one.
        isCanceled = false;
        LoginModel.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("oldPassword", LoginModel.encryptWithAppKey(oldPassword));
        bundle.putString("newPassword", LoginModel.encryptWithAppKey(password));
        new ModifyPasswordPresenter(uiHandler).sendRequest(bundle);
        // The dialog appears after the request is sent; its cancel listener only sets isCanceled
        // and does not stop the request.
        progressDialog = new ErrorDialog(this, false);
        progressDialog.setCancelListener(new CancelListener() {
            @Override
            public void cancel() {
                isCanceled = true;
            }
        });
        progressDialog.show();
    }

    final void dismissDialog() {
        // The field is cleared after dismissing, so a second call finds null and does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open so it does not outlive the activity.
        dismissDialog();
        super.onDestroy();
    }
}
