package com.obletec.bplusc.reader.book;

/**
 * SpeechTextProvider的朗读走到了下一页的文字：阅读界面翻到下一页
 */
public interface PageChangeListener {
    void onPageChanged();
}
