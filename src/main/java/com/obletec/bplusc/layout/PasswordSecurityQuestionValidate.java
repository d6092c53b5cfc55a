/*
 * Second step of question-based recovery. It validates the answer and new password locally, then
 * sends a reset through ResetPasswordPresenter with the password encrypted by LoginModel and the
 * account in a header. handleMessage maps the result code to a toast. On success it finishes
 * itself and, through the first step's getInstance, releases and finishes that screen too. Its own
 * static instance is cleared in onDestroy only if it still points here.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.ResetPasswordPresenter;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;

import java.util.HashMap;

/**
 * 非手机用户以密保问题找回密码，第二步：回答帐号（附加项account）的密保问题（question），设置新密码。
 * 答案作为验证码（verifyCodeType 1）随新密码送出；成功后关闭两步的界面。
 */
public class PasswordSecurityQuestionValidate extends CMActivity implements View.OnClickListener, Handler.Callback {
    private static PasswordSecurityQuestionValidate instance;

    private EditText answerInput;

    private EditText newPasswordInput;

    private EditText confirmPasswordInput;

    private ErrorDialog progressDialog;

    private final Handler handler = new Handler(this);

    public static PasswordSecurityQuestionValidate getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_question_validate);
        instance = this;
        ((TextView) findViewById(R.id.security_question_text)).setText(getIntent().getStringExtra("question"));
        answerInput = (EditText) findViewById(R.id.security_answer_input);
        newPasswordInput = (EditText) findViewById(R.id.security_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.security_confirm_password);
        findViewById(R.id.security_reset_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String answer = answerInput.getText().toString().trim();
        String password = newPasswordInput.getText().toString().trim();
        // Holds the string resource of the first failing check, and zero means all checks passed.
        // The checks run in order, so a blank answer with a 3-character password reports only the
        // answer.
        int error = 0;
        if (answer.length() == 0) {
            error = R.string.security_answer_empty;
        }
        else if (password.length() == 0) {
            error = R.string.wlan_error_message_empty_password;
        }
        else if (password.length() < 6) {
            error = R.string.password_length_invalid;
        }
        else if (!password.equals(confirmPasswordInput.getText().toString().trim())) {
            // The confirmation is trimmed too, so trailing spaces alone cause no mismatch.
            error = R.string.error_check_againPassword;
        }
        else if (!NetworkManager.getInstance().isNetworkAvailable()) {
            error = R.string.network_error_hint;
        }
        if (error != 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        // getInstance runs before encryptWithAppKey, and its return value is dropped.
        LoginModel.getInstance(this);
        Bundle bundle = new Bundle();
        // Only the password is encrypted; the answer goes out as typed after trimming.
        bundle.putString("password", LoginModel.encryptWithAppKey(password));
        bundle.putString("verifyCode", answer);
        bundle.putString("verifyCodeType", "1");
        HashMap<String, String> headers = new HashMap<String, String>();
        // The account comes from the first step's intent extra.
        headers.put("x-obletec-msisdn", getIntent().getStringExtra("account"));
        bundle.putSerializable("hesders", headers);
        new ResetPasswordPresenter(handler).sendRequest(bundle);
        progressDialog = new ErrorDialog(this, false);
        progressDialog.show();
    }

    /**
     * 重设密码的结果：0成功，7110答案不对，7118密码过短
     */
    @Override
    public boolean handleMessage(Message msg) {
        progressDialog.dismiss();
        // The code as text is the lookup key for ErrorMessages.
        String code = String.valueOf(msg.arg1);
        if (msg.arg1 == 0) {
            Toast.makeText(this, R.string.toast_password_modify_success, Toast.LENGTH_LONG).show();
            // This screen finishes first, then the first step is released and finished, so both
            // recovery screens close.
            finish();
            if (NonMobileUserRetrievePassword.getInstance() != null) {
                // getInstance stays non-null through these calls because finish clears nothing
                // until onDestroy runs later.
                NonMobileUserRetrievePassword.getInstance().release();
                NonMobileUserRetrievePassword.getInstance().finish();
            }
        }
        else if (msg.arg1 == 7110) {
            Toast.makeText(this, R.string.security_answer_wrong, Toast.LENGTH_SHORT).show();
        }
        else if (msg.arg1 == 7118) {
            Toast.makeText(this, R.string.password_length_invalid, Toast.LENGTH_SHORT).show();
        }
        else {
            String message = ErrorMessages.getMessage(code);
            // Codes without a known message fall back to the network hint.
            Toast.makeText(this, message != null ? message : getString(R.string.network_error_hint), Toast.LENGTH_SHORT)
                    .show();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
