/*
 * First step of question-based recovery. The typed account is sent as a one-item msisdn list to
 * UserInfoPresenter with a login-type header, while a progress dialog covers the screen. The reply
 * reaches handleMessage on the main thread, which checks the register status and the security
 * question before opening the answer screen with the account and question. A static instance lets
 * that second screen release any pending request and finish this one after a reset. onDestroy also
 * releases, and clears instance only if it still points here.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.UserInfoPresenter;
import com.obletec.bplusc.presenter.model.ReaderUserInfo;
import com.obletec.bplusc.presenter.parser.UserInfoParser;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 非手机用户以密保问题找回密码，第一步：输入帐号，查到它的密保问题后由PasswordSecurityQuestionValidate
 * 回答问题并设置新密码。
 */
public class NonMobileUserRetrievePassword extends CMActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Cleared only when it still refers to this screen, so an older screen's onDestroy cannot wipe
     * a newer one.
     */
    private static NonMobileUserRetrievePassword instance;

    private EditText accountInput;

    private ErrorDialog progressDialog;

    private AbsPresenter presenter;

    private String account;

    private final Handler handler = new Handler(this);

    public static NonMobileUserRetrievePassword getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retrieve_password_by_question);
        instance = this;
        accountInput = (EditText) findViewById(R.id.retrieve_account_input);
        findViewById(R.id.retrieve_next_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Kept in a field because the reply handler passes this same account to the next step.
        account = accountInput.getText().toString().trim();
        if (account.length() == 0) {
            Toast.makeText(this, R.string.register_number_hint, Toast.LENGTH_SHORT).show();
        }
        else if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
        else {
            // The presenter takes a list of numbers; this lookup sends exactly one.
            ArrayList<String> msisdnList = new ArrayList<String>();
            msisdnList.add(account);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("msisdnList", msisdnList);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-obletec-login-type", "3");
            bundle.putSerializable("headers", headers);
            // Held so release can drop the request if the screen goes away before the reply.
            presenter = new UserInfoPresenter(handler);
            presenter.sendRequest(bundle);
            // Created in the same click as the request, so it exists when handleMessage dismisses
            // it.
            progressDialog = new ErrorDialog(this, false);
            progressDialog.show();
        }
    }

    /**
     * 帐号的查询结果：有密保问题时进入回答问题
     */
    @Override
    public boolean handleMessage(Message msg) {
        progressDialog.dismiss();
        presenter = null;
        // Only a zero arg1 means the reply body is parsed. Any other value gives an empty list and
        // the network hint.
        ArrayList<ReaderUserInfo> infos = msg.arg1 == 0 ? new UserInfoParser().parseUserInfos((DescriptionResult) msg.obj)
                : new ArrayList<ReaderUserInfo>();
        if (msg.arg1 != 0) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
        else if (infos.isEmpty() || "0".equals(infos.get(0).getRegisterStatus())
                || "-1".equals(infos.get(0).getRegisterStatus())) {
            // No record at all, or status "0" or "-1" on the first record, counts as not
            // registered. Only the first record is checked.
            Toast.makeText(this, R.string.qxt_phonenumber_not_registed, Toast.LENGTH_SHORT).show();
        }
        else if (infos.get(0).getSecurityQuestion() == null) {
            Toast.makeText(this, R.string.security_question_not_set, Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = new Intent(this, PasswordSecurityQuestionValidate.class);
            intent.putExtra("account", account);
            intent.putExtra("question", infos.get(0).getSecurityQuestion());
            startActivity(intent);
        }
        // Returning true marks the message as handled.
        return true;
    }

    /**
     * 放弃尚未返回的请求
     */
    public void release() {
        // Nulling after release makes the later call do nothing, whichever of the answer screen
        // and onDestroy comes second.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    @Override
    protected void onDestroy() {
        release();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
