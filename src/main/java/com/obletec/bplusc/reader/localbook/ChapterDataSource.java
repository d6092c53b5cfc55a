package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.PageSwitchListener;
import com.obletec.bplusc.reader.page.PageContent;

/**
 * 各个控件设置数据源
 * 
 *
 */
final class ChapterDataSource implements PageSwitchListener {
	
	final LocalBookReader reader;
	
	ChapterDataSource(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public PageContent getPageContent() {
	    // Stays null when bookLoader is absent or when neither chapter source has a chapter.
	    PageContent content = null;
	
	    // 构造页面内容
	    if (reader.bookLoader != null) {
	        // The chapter held by ttsController takes precedence over reader.tocEntry.
	        if (reader.ttsController.currentChapter != null) {
	            content = reader.bookLoader.buildPageContent(reader.tocEntry.chapterId, reader.ttsController.currentChapter);
	        } else if (reader.tocEntry != null) {
	            content = reader.bookLoader.buildPageContent(reader.tocEntry.chapterId, reader.tocEntry);
	        }
	    }
	
	    return content;
	}

	@Override
	public void resetReadPosition() {
	    // Pages are reset and the retrieve id cleared before showPreviousPage runs with
	    // firstLaunch set.
	    reader.restorePage();
	    reader.ttsRequestIndex = -1;
	    reader.firstLayout = true;
	    reader.showPreviousPage();
	}
}
