/*
 * Fetches chapter pages with getChapterInfo2 and picks one of three results from the response
 * code. A "0" gives a parsed ChapterInfo2Rsp, "2016" gives the offered product, and any other code
 * gives the raw root.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoReloadPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：取一章的正文（getChapterInfo2），参数contentId、chapterId、pageOrder（页序号，-2为含offset的页，-1为最后一页）、
 * offset、fetchRemaining（1时连同其后各页）、catalogID、pageId、blockId。结果码0时结果为ChapterInfo2Rsp（各页的位置，
 * 所要的页带内容）；收费章节未订购时为2016，结果为应答中的商品（ContentProductInfo）；其他为应答本身。
 */
public class NetChapterDataPresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 14;

    public NetChapterDataPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getChapterInfo2";
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        String code = root.getAttribute("code");
        if ("0".equals(code)) {
            return new ChapterInfoReloadPresenter(root).parse();
        }
        // The product child is looked up for every non-zero code but is used only when the code is
        // "2016".
        DescriptionResult product = root.getChild("product");
        // If the code is "2016" but there is no product element, the result is null. Callers must
        // therefore handle null as well as ContentProductInfo.
        return "2016".equals(code) ? product == null ? null : new ContentProductInfo(product) : root;
    }
}
