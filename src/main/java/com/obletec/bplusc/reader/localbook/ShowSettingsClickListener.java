/*
 * Click handler that closes the menu bar of the reader owning the chapter list. It casts
 * owner.reader to LocalBookReader, so that reader must be one.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

/**
 * 显示设置点击监听器
 */
final class ShowSettingsClickListener implements View.OnClickListener
{
    final LocalBookChapterList owner;

    ShowSettingsClickListener(LocalBookChapterList localBookChapterList) {
        this.owner = localBookChapterList;
    }

    public final void onClick(View view) {
    	((LocalBookReader)owner.reader).menuBar.close();
    }
}
