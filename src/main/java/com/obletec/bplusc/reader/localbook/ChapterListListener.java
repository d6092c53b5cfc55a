/*
 * Hands over the chapter picked in a local book's chapter list.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;

/**
 * 章节列表的选中回调
 */
interface ChapterListListener {
	void onChapterSelected(ChapterItem info);
}
