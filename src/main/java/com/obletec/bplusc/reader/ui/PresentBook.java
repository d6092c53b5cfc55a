/*
 * Form for giving a book to a friend, built on FormActivity: the book name from the intent goes
 * into the title bar, and getForm packs the book id, the receiver's number and an optional trimmed
 * message for the "presentBook" action. Only the receiver is required.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.obletec.bplusc.app.FormActivity;
import com.mirotra.client.R;

/**
 * 赠送图书（book_name、book_id）：好友的号码和附言，送到服务端（presentBook）。赠送即为好友订购，
 * 收费的书服务端答未订购。
 */
public class PresentBook extends FormActivity {
    private EditText receiverEdit;

    private EditText messageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarText(getString(R.string.screens_present_title) + " " + getIntent().getStringExtra("book_name"));
        // Phone input type, since the receiver is identified by number.
        receiverEdit = addField(R.string.screens_receiver_hint, InputType.TYPE_CLASS_PHONE);
        messageEdit = addField(R.string.screens_message_hint, InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected int getTitleId() {
        return R.string.screens_present_title;
    }

    @Override
    protected String getAction() {
        return "presentBook";
    }

    @Override
    protected Bundle getForm() {
        String receiver = require(receiverEdit);
        // A null from require means the receiver check failed, so no bundle is built and null is
        // returned.
        if (receiver == null) {
            return null;
        }
        Bundle form = new Bundle();
        // The id comes from the starting intent's "book_id" extra, not from any field.
        form.putString("contentId", getIntent().getStringExtra("book_id"));
        form.putString("receiver", receiver);
        form.putString("message", messageEdit.getText().toString().trim());
        return form;
    }

    @Override
    protected int getSuccessId() {
        return R.string.screens_present_success;
    }
}
