/*
 * Wraps a response root unchanged, so the main page presenters can hand it to their parsers as a
 * single result object.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.result.DescriptionResult;

import java.io.Serializable;

/**
 * 描述：主界面各请求（欢迎页、主界面数据）的应答，交给各自的解析器读取
 */
public class PresenterResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 应答的根元素 */
    public final DescriptionResult root;

    public PresenterResponse(DescriptionResult root) {
        this.root = root;
    }
}
