/*
 * A form screen that recommends a book to friends. The title and the default message take the book
 * name from the intent extras. getForm packs the receivers, the trimmed message and the content
 * and chapter ids from the intent for the "recommendBook" action. The FormActivity base calls
 * these overrides, and a null from getForm means nothing is sent.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.obletec.bplusc.app.FormActivity;
import com.mirotra.client.R;

/**
 * 推荐图书（BOOKNAME_TAG、CONTENT_ID_TAG、CHAPTER_ID_TAG）给好友：号码（可用逗号分开几个）和推荐语，
 * 送到服务端（recommendBook）。
 */
public class RecommendBook extends FormActivity {
    private EditText receiverEdit;

    private EditText messageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("BOOKNAME_TAG");
        setTitleBarText(getString(R.string.screens_recommend_title) + " " + name);
        // The field uses a phone keyboard, and its whole text, with several numbers or one, goes
        // into the form as the single value that require returns.
        receiverEdit = addField(R.string.screens_receivers_hint, InputType.TYPE_CLASS_PHONE);
        messageEdit = addField(R.string.screens_message_hint, InputType.TYPE_CLASS_TEXT);
        messageEdit.setText(getString(R.string.screens_recommend_message, name));
    }

    @Override
    protected int getTitleId() {
        return R.string.screens_recommend_title;
    }

    @Override
    protected String getAction() {
        return "recommendBook";
    }

    @Override
    protected Bundle getForm() {
        String receiver = require(receiverEdit);
        // When require gives null for the receiver field, no form is built.
        if (receiver == null) {
            return null;
        }
        Bundle form = new Bundle();
        form.putString("contentId", getIntent().getStringExtra("CONTENT_ID_TAG"));
        form.putString("chapterId", getIntent().getStringExtra("CHAPTER_ID_TAG"));
        form.putString("receiver", receiver);
        // An empty message after trimming is still sent, as an empty string; only the receiver is
        // required.
        form.putString("message", messageEdit.getText().toString().trim());
        return form;
    }

    @Override
    protected int getSuccessId() {
        return R.string.screens_recommend_success;
    }
}
