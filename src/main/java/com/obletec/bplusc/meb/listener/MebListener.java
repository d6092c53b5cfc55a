package com.obletec.bplusc.meb.listener;

/**
 * 描述：本地书籍（MEB）装载的结果。type为100时是要显示的章节，101为前一章，102为后一章。
 */
public interface MebListener
{
    /** 装载出错：resultCode为错误码，chapterId为所装载的章节 */
    void onError(int resultCode, int type, String chapterId);

    /** 装载完成：data为章节的数据 */
    void onDataLoaded(Object data, int type);
}
