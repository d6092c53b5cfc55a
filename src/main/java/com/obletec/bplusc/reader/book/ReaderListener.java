package com.obletec.bplusc.reader.book;

/**
 * Callback through which the reader reports chapter content changes and refresh requests.
 */
public interface ReaderListener {

	/**
	 * 内容更改.
	 * @param action 对所选文字的操作
	 */
	public void onChanged(ShareAction action);
	
	
	/**
	 * 刷新阅读.
	 */
	public void onRefresh();
}
