/*
 * Form with a question field and an answer field, sent to the server with the setSecurityQuestion
 * action. FormActivity supplies the screen, title, sending and success message through the
 * overridden getters. getForm returns a bundle only when both fields pass require.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.obletec.bplusc.app.FormActivity;
import com.mirotra.client.R;

/**
 * 设置密码提示问题：问题和答案（找回密码时回答），送到服务端（setSecurityQuestion）。
 */
public class MySpaceSetSecurityQuestionActivity extends FormActivity {
    private EditText questionEdit;

    private EditText answerEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionEdit = addField(R.string.screens_question_hint, InputType.TYPE_CLASS_TEXT);
        answerEdit = addField(R.string.screens_answer_hint, InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected int getTitleId() {
        return R.string.screens_question_title;
    }

    @Override
    protected String getAction() {
        return "setSecurityQuestion";
    }

    @Override
    protected Bundle getForm() {
        String question = require(questionEdit);
        // require runs on the answer only after the question has yielded a value, so only one
        // field is checked when the question fails.
        String answer = question == null ? null : require(answerEdit);
        if (answer == null) {
            // A null from either field makes getForm return null, and no bundle is built.
            return null;
        }
        Bundle form = new Bundle();
        form.putString("question", question);
        form.putString("answer", answer);
        return form;
    }

    @Override
    protected int getSuccessId() {
        return R.string.screens_question_success;
    }
}
