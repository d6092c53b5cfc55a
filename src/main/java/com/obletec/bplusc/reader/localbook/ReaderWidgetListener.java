/*
 * Forwards the reader's bar widget events. A seek goes to turnToProgress, which receives only the
 * progress value, and brightness input goes to changeBrightness. Bottom-bar actions get no
 * handling.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.widget.BarListener;

/**
 * 内部控件按钮状态变更处理
 * 
 *
 */
final class ReaderWidgetListener implements BarListener {
	
	final LocalBookReader reader;
	
	ReaderWidgetListener(LocalBookReader reader) {
		this.reader = reader;
	}
	
	@Override
	public void onBottomBarAction(ToolbarButton type) {
	}

	@Override
	public void onSeekProgress(int chapterIndex, int progress) {
	    reader.turnToProgress(progress);
	}

	/** The brightness panel's bar: 30 to 255. */
	@Override
	public void onBrightnessInput(int brightness) {
	    reader.changeBrightness(brightness);
	}

}
