/*
 * A long press on the eye-protection button opens ReaderSettingMoreActivity. Returning true
 * consumes the long press, so the click toggle does not also fire.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.book.ReaderSettingMoreActivity;

/**
 * 描述：长按护眼开关：打开护眼（滤蓝光、亮度）的设置
 */
final class EyeProtectionLongClickListener implements View.OnLongClickListener {
    final LocalMainActivity activity;

    EyeProtectionLongClickListener(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.startActivity(new Intent(activity, ReaderSettingMoreActivity.class));
        return true;
    }
}
