package com.obletec.bplusc.reader.localbook;

/**
 * ReaderMessageHandler passes 0, 1, 3, 4 and -1. -1 stands for every failure.
 */
public interface LoadStateListener {
	/**
	 * 通知回调方法
	 * @param i 消息类型
	 */
	public abstract void onLoadProgress(int i);
}
