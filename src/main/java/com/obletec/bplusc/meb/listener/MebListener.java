package com.obletec.bplusc.meb.listener;

/**
 * 描述：本地图书内容（BookContentLoader）的读取结果，在主线程调用。type为请求时给的类型：100要显示的章节，101前一章，102后一章。
 */
public interface MebListener {
    /**
     * @param data 读出的章节（PageData）
     */
    void onDataLoaded(Object data, int type);

    /**
     * @param resultCode 101文件读不出，102书中没有该章
     */
    void onError(int resultCode, int type, String chapterId);
}
