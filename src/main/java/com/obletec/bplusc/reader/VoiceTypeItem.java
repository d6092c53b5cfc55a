/*
 * One voice entry for the read-aloud panel: an icon above a name in a vertical column, with a
 * fixed width and a right margin taken from dimension resources. Selection shows both as the
 * view's selected state and as the name color, blue or gray. release clears the icon drawable,
 * drops both child references and removes the children.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotra.client.R;

/**
 * 描述：朗读面板中的一种声音：图标和名字。宽度和右边距取tts_voice_type_item_size和tts_voice_type_item_margin，
 * 面板按这两个尺寸计算滚动位置。
 */
final class VoiceTypeItem extends LinearLayout {
    /** 各声音的图标，与TTS_voice_types的顺序相同 */
    static final int[] ICONS = { R.drawable.tts_voice_type_0, R.drawable.tts_voice_type_1, R.drawable.tts_voice_type_2,
            R.drawable.tts_voice_type_3, R.drawable.tts_voice_type_4, R.drawable.tts_voice_type_5,
            R.drawable.tts_voice_type_6, R.drawable.tts_voice_type_7, R.drawable.tts_voice_type_8,
            R.drawable.tts_voice_type_9, R.drawable.tts_voice_type_10, R.drawable.tts_voice_type_11 };

    private ImageView iconView;

    private TextView nameView;

    VoiceTypeItem(Context context, boolean selected, String name, int icon) {
        super(context);
        setOrientation(VERTICAL);
        // getDimension returns float pixels and the cast truncates, so 72.6 px becomes 72.
        LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.tts_voice_type_item_size),
                LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) getResources().getDimension(R.dimen.tts_voice_type_item_margin);
        setLayoutParams(params);
        iconView = new ImageView(context);
        iconView.setImageResource(icon);
        nameView = new TextView(context);
        nameView.setText(name);
        addView(iconView);
        addView(nameView);
        // Runs last because setItemSelected needs nameView to exist already.
        setItemSelected(selected);
    }

    final void setItemSelected(boolean selected) {
        setSelected(selected);
        nameView.setTextColor(getResources().getColor(selected ? R.color.blue : R.color.gray));
    }

    /**
     * Afterwards nameView is null, so setItemSelected must not be called on a released item.
     */
    final void release() {
        if (iconView != null) {
            iconView.setImageDrawable(null);
            iconView = null;
        }
        nameView = null;
        removeAllViews();
    }
}
