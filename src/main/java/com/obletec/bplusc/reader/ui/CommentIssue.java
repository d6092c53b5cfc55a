/*
 * Feedback form built on FormActivity: onCreate adds a multi-line content field and a single-line
 * contact field, and getForm turns them into the bundle sent under the "submitFeedback" action.
 * Only the content is required; the contact is sent trimmed and may be empty.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.obletec.bplusc.app.FormActivity;
import com.mirotra.client.R;

/**
 * 意见反馈：反馈内容和可不填的联系方式，送到服务端（submitFeedback）。
 */
public class CommentIssue extends FormActivity {
    private EditText contentEdit;

    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentEdit = addField(R.string.screens_feedback_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        contentEdit.setMinLines(5);
        contactEdit = addField(R.string.screens_feedback_contact_hint, InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_user_feedback;
    }

    @Override
    protected String getAction() {
        return "submitFeedback";
    }

    @Override
    protected Bundle getForm() {
        String content = require(contentEdit);
        // A null from require means the required content check failed; getForm then returns null
        // and builds no bundle.
        if (content == null) {
            return null;
        }
        Bundle form = new Bundle();
        form.putString("content", content);
        form.putString("contact", contactEdit.getText().toString().trim());
        return form;
    }

    @Override
    protected int getSuccessId() {
        return R.string.screens_feedback_success;
    }
}
