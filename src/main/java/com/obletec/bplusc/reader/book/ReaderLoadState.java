package com.obletec.bplusc.reader.book;

/**
 * Reader lifecycle states, from start through data loading and reading to exit.
 */
enum ReaderLoadState {
	EInit, // 初始状态
	EWaitingData, // 等待数据装入
	EIdle, // 阅读文章
	EStop;// 退出程序
}
