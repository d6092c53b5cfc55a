/*
 * A long press opens the reader's extra settings screen using the bar's context.
 */
package com.obletec.bplusc.reader.widget;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.book.ReaderSettingMoreActivity;

/**
 * 长按护眼开关: 打开阅读的更多设置(护眼的色温和亮度在那里调).
 */
final class EyeProtectionLongClickListener implements View.OnLongClickListener {
    final AbsScrollableIndicatorBar bar;

    EyeProtectionLongClickListener(AbsScrollableIndicatorBar bar) {
        this.bar = bar;
    }

    @Override
    public final boolean onLongClick(View v) {
        bar.context.startActivity(new Intent(bar.context, ReaderSettingMoreActivity.class));
        // Returning true consumes the long press, so the toggle's click listener does not also
        // fire.
        return true;
    }
}
