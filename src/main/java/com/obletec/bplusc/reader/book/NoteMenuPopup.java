package com.obletec.bplusc.reader.book;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The menu shown over a selected note: while it shows, a touch outside or the back key closes it
 * and is used up.
 */
public class NoteMenuPopup extends PopupWindow {
    public NoteMenuPopup(View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** True when the touch is taken by the menu. */
    public boolean handleEvent(MotionEvent event) {
        if (!isShowing()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
        }
        return true;
    }

    /** True when the key closed the menu. */
    public boolean handleEvent(KeyEvent event) {
        if (isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return false;
    }
}
