/*
 * Click handler for a row in the delete confirmation dialog. It flips the row's check box, so
 * tapping anywhere on the row toggles it.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.CheckBox;

/**
 * 点删除确认框的勾选行时切换其中的勾选框
 */
final class CheckBoxLayoutClickListener implements View.OnClickListener {
    final BookshelfDeleteHelper owner;

    private final CheckBox checkBox;

    CheckBoxLayoutClickListener(BookshelfDeleteHelper owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        checkBox.setChecked(!checkBox.isChecked());
    }
}
