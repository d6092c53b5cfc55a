/*
 * Form screen that binds a payment number to the current account. The verify-code button sends
 * only the number through VerifyCodePresenter, while the form submit run by FormActivity sends
 * bindPayMsisdn with both number and code, taken from getForm. onResult tells the two replies
 * apart by request type: the verify-code result is handled here, and everything else goes to
 * FormActivity.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obletec.bplusc.app.FormActivity;
import com.obletec.bplusc.presenter.VerifyCodePresenter;
import com.mirotra.client.R;

/**
 * 绑定付费号码：填号码，取短信验证码，填验证码后绑定到当前帐号（bindPayMsisdn）。
 * 由页面打开时CONTINUE_SHARE_TAG为"JSWebViewActivity"，绑定成功后回到页面。
 */
public class BindPaymentNumber extends FormActivity {
    private EditText numberEdit;

    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are added in display order (number, code button, code field), so the button sits
        // between the two inputs.
        numberEdit = addField(R.string.screens_bind_number_hint, InputType.TYPE_CLASS_PHONE);
        addButton(R.string.screens_get_verify_code, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null from require means the number was not accepted, and no verify-code
                // request is sent.
                String number = require(numberEdit);
                if (number != null) {
                    Bundle form = new Bundle();
                    form.putString("payMsisdn", number);
                    send(new VerifyCodePresenter(getHandler()), form);
                }
            }
        });
        codeEdit = addField(R.string.verify_code_hint, InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected int getTitleId() {
        return R.string.screens_bind_title;
    }

    @Override
    protected String getAction() {
        return "bindPayMsisdn";
    }

    @Override
    protected Bundle getForm() {
        String number = require(numberEdit);
        // The code is read only after the number passes require. If either one is null, the form
        // is null.
        String code = number == null ? null : require(codeEdit);
        if (code == null) {
            return null;
        }
        Bundle form = new Bundle();
        form.putString("payMsisdn", number);
        form.putString("verifyCode", code);
        return form;
    }

    @Override
    protected int getSuccessId() {
        return R.string.screens_bind_success;
    }

    @Override
    protected void onResult(int what, int code) {
        // Results of the verify-code request are recognised by its request type. Code 0 shows the
        // sent notice, and any other code goes to showError.
        if (what != VerifyCodePresenter.REQUEST_TYPE) {
            super.onResult(what, code);
        }
        else if (code == 0) {
            Toast.makeText(this, R.string.screens_verify_code_sent, Toast.LENGTH_SHORT).show();
        }
        else {
            showError(code);
        }
    }
}
