/*
 * Keeps the right-hand drawable in step with the text: showIcons runs after every text change and
 * after setIcons, and an ACTION_UP near the right edge clears the text while the delete icon
 * shows.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 描述：带删除图标的输入框。有文字时右端显示删除图标，点它清空；没有文字时右端显示right图标。
 */
public class RegisterEditTextWithDel extends EditText {
    /**
     * The three drawables stay null until setIcons, so no icon shows and touches go to EditText.
     */
    private Drawable left;

    private Drawable right;

    private Drawable delete;

    public RegisterEditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs for the setText("") in onTouchEvent, so clearing swaps the right icon
                // back in.
                showIcons();
            }
        });
    }

    public void setIcons(Drawable left, Drawable right, Drawable delete) {
        this.left = left;
        this.right = right;
        this.delete = delete;
        showIcons();
    }

    private void showIcons() {
        // Example: text "ab" with delete set shows delete; empty text, or no delete icon, shows
        // right.
        setCompoundDrawablesWithIntrinsicBounds(left, null, length() > 0 && delete != null ? delete : right, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (delete != null && length() > 0 && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - delete.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
