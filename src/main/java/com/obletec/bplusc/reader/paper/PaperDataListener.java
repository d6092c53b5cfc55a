package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.data.loader.LocalBookLoader;
import com.obletec.bplusc.reader.page.PageData;

/**
 * 数据加载完成回调接口实现
 */
final class PaperDataListener implements LocalBookLoader {
	
	/** 所属 MnPaperReader 主类 */
	final MnPaperReader reader;

	PaperDataListener(MnPaperReader reader) {
		this.reader = reader;
	}

	@Override
	public final void onPageInfo(int n, int offset, String page) {}

	@Override
	public final void onDataLoaded(Object obj, int index) {
		// Loaded data is dropped while pageDataEnabled is false.
		if(reader.pageDataEnabled == false){
			return;
		}
		// The page manager is created on the first delivery of data.
		if(reader.pageManager == null){
			reader.pageManager = new PaperPageManager(reader.pageContainer, reader.pageParams);
		}
		// obj must be a PageData. Single page mode replaces the page, and otherwise index is passed
		// on.
		if(reader.singlePageMode){
			reader.pageManager.setPage((PageData) obj);
		} else {
			reader.pageManager.updatePage((PageData)obj, index);			
		}
	}
}
