package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.presenter.model.ChapterListRsp;

/**
 * 描述：章节目录加载结果的回调，在主线程调用
 */
public interface ChapterListCallback {
    /**
     * @param rsp 取到的章节目录；续取其余章节时为新取到的一段，没有更多章节时为null
     * @param code 首次加载为0，续取其余章节为5
     */
    void onResult(ChapterListRsp rsp, int code);

    /**
     * @param code 错误码
     * @param requestType 请求类型
     */
    void onError(String code, int requestType);
}
