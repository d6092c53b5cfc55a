package com.obletec.bplusc.reader.book;

/**
 * Callback through which the reader reports chapter content changes and refresh requests.
 */
public interface ReaderListener {

	/**
	 * 内容更改.
	 * @param info 章节信息
	 */
	public void onChanged(ChapterInfo info);
	
	
	/**
	 * 刷新阅读.
	 */
	public void onRefresh();
}
