/*
 * Page-switch callback for the reader that returns no page content. On each switch it resets the
 * reader's text-to-speech position, so the next read starts at the top of the new page.
 */
package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.reader.book.PageSwitchListener;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.util.Logger;

/**
 * 翻页回调接口实现
 */
final class PaperPageSwitchListener implements PageSwitchListener {
	
	/** 所属 MnPaperReader 主类 */
	final MnPaperReader reader;

	PaperPageSwitchListener(MnPaperReader reader){
		this.reader = reader;
	}
	
	@Override
	public final PageContent getPageContent() { return null; }

	@Override
	public final void resetReadPosition() {
		Logger.debug("TTSPlayer", "switchPage()");
		// Every page switch resets ttsTextOffset to -1 and sets readNewPageFromStart.
		reader.ttsTextOffset = -1;
		reader.readNewPageFromStart = true;
	}
}
