package com.obletec.bplusc.reader;

/**
 * 描述：阅读辅助类。MoreView和BookReader只持有它的引用，不调用成员。
 */
public class ReaderHelper {
}
