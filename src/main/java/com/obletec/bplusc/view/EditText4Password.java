/*
 * Switches the password between dot and plain display when a touch ends over the right-hand
 * drawable; hidden records which form is current.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 描述：密码输入框。右端的图标切换密码的显示与隐藏。
 */
public class EditText4Password extends EditText {
    private boolean hidden;

    public EditText4Password(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 右端显示切换图标；hidden为true时密码先以圆点显示
     */
    public void setToggleDrawable(Drawable drawable, boolean hidden) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        setHidden(hidden);
    }

    private void setHidden(boolean value) {
        hidden = value;
        setTransformationMethod(value ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after the display form changes.
        setSelection(length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the compound drawables is the right-hand one; with no toggle drawable every
        // touch goes to EditText.
        Drawable toggle = getCompoundDrawables()[2];
        if (toggle != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - toggle.getBounds().width()) {
            setHidden(!hidden);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
