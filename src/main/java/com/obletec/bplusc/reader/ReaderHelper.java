package com.obletec.bplusc.reader;

/**
 * 描述：阅读辅助类；MoreView和BookReader只在字段里持有它
 */
public class ReaderHelper
{
}
