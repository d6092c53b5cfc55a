/*
 * A text view that shows the first-read-aloud message with the same padding on all four sides.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.widget.TextView;

import com.mirotra.client.R;

/**
 * 首次朗读且未装本地语音时提示框中的说明: 可在朗读面板选择语音, 或直接用在线语音朗读.
 */
public class TtsReaderHelper extends TextView {
    public TtsReaderHelper(Context context) {
        super(context);
        // 16 dp in pixels, for example 32 px at density 2.0; the int cast drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setText(R.string.tts_first_read_dialog_message);
    }
}
