/*
 * Checks that both fields are filled, stores the credentials in LoginModel and starts a password
 * login whose result comes back on uiHandler. That handler closes the progress dialog. On success
 * it calls loginSucceeded, which saves the account settings in AppConfig, finishes the screen and
 * then tells LoginHelper. Failure dialogs post their buttons back to dialogHandler. Leaving by
 * either back path cancels the pending login through LoginHelper first, and isActive is true only
 * between onResume and onPause.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;

/**
 * 登录界面：以帐号和密码登录（LoginModel）。成功后记下帐号（选了记住密码时连同密码，供启动时自动登录），
 * 把结果交给LoginHelper；失败时按结果码显示LoginFailureDialogs的提示。返回即取消登录。
 * 附加项clearEditText为true时不填入保存的帐号和密码；“找回密码”打开短信找回密码。
 */
public class LoginActivity extends CMActivity implements View.OnClickListener {
    /** 登录界面在前台：LoginModel据此把登录结果交给界面，而不是转为游客登录 */
    public static boolean isActive;

    private EditText userNameInput;

    private EditText passwordInput;

    private CheckBox rememberPassword;

    private ErrorDialog progressDialog;

    /**
     * Receives LoginModel results; the false flag routes them to the result branch of
     * LoginResultHandler.
     */
    private final Handler uiHandler = new LoginResultHandler(this, false);

    /** 登录失败提示的按钮消息 */
    final Handler dialogHandler = new LoginResultHandler(this, true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        userNameInput = (EditText) findViewById(R.id.login_user_name);
        passwordInput = (EditText) findViewById(R.id.login_password);
        rememberPassword = (CheckBox) findViewById(R.id.login_remember_password);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_find_password).setOnClickListener(this);
        rememberPassword.setChecked(AppConfig.isRememberPassword());
        // The remember checkbox is restored from config even when the fields are left empty.
        if (!getIntent().getBooleanExtra("clearEditText", false)) {
            userNameInput.setText(AppConfig.getMsisdn());
            if (AppConfig.isRememberPassword()) {
                passwordInput.setText(AppConfig.getPassword());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_find_password) {
            Intent intent = new Intent(this, SMSCodeRetrievePassword.class);
            // Passes the trimmed account as the PhoneNumber extra.
            intent.putExtra("PhoneNumber", userNameInput.getText().toString().trim());
            startActivity(intent);
            return;
        }
        String userName = userNameInput.getText().toString().trim();
        // Unlike the account, the password is not trimmed, so surrounding spaces are part of it.
        String password = passwordInput.getText().toString();
        if (userName.length() == 0 || password.length() == 0) {
            Toast.makeText(this, R.string.login_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        LoginModel.setCredentials(userName, password);
        progressDialog = new ErrorDialog(this, false);
        progressDialog.show();
        // setCredentials runs first, before the encoded msisdn is read from LoginModel for this
        // request.
        LoginModel.getInstance(this).userPasswordLogin2(true, uiHandler, LoginModel.getEncodedMsisdn(), password);
    }

    final void dismissProgress() {
        // Clearing the field after dismissing makes a second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 登录成功：记下帐号，执行等待登录的操作，关闭界面
     */
    final void loginSucceeded() {
        boolean remember = rememberPassword.isChecked();
        AppConfig.setMsisdn(userNameInput.getText().toString().trim());
        // Without remember, the saved password becomes null, so the next visit leaves the password
        // field empty.
        AppConfig.setPassword(remember ? passwordInput.getText().toString() : null);
        AppConfig.setRememberPassword(remember);
        AppConfig.save();
        finish();
        LoginHelper.loginFinished(true);
    }

    @Override
    public void onBackPressed() {
        // The pending login is cancelled before the screen goes away.
        LoginHelper.cancelLogin();
        super.onBackPressed();
    }

    @Override
    public void onBackClickListener() {
        LoginHelper.cancelLogin();
        super.onBackClickListener();
    }
}
