/*
 * Reads the first chapter element of a chapter reply into a new ChapterInfo2Rsp. It fills in the
 * chapter's own fields, its neighbours' ids, names, charge modes and prices, and one page entry
 * per page element. The root is fixed at construction, and each parse call builds a fresh
 * response. Numeric attributes go through StringUtils.parseInt with a fallback value.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.StringUtils;

import java.util.ArrayList;

/**
 * 描述：章节应答的解析。应答的chapter元素带id、name、order、chargeMode、feeFlag、productId、catalogId、bookVersion、
 * prevId、prevName、prevChargeMode、prevPrice、nextId、nextName、nextChargeMode、nextPrice、contentLength、
 * downloadAttribute、subscribe（1可自动订购），各页为page元素（index、start、length），已随应答送来的页带content子元素（HTML）。
 */
public class ChapterInfoReloadPresenter {
    private final DescriptionResult root;

    public ChapterInfoReloadPresenter(DescriptionResult root) {
        this.root = root;
    }

    /**
     * @return 应答中没有章节时为null
     */
    public ChapterInfo2Rsp parse() {
        // Only the first chapter child is read, and any further chapter elements are ignored. A
        // null root and a chapter element without an id both count as no chapter.
        DescriptionResult c = root == null ? null : root.getChild("chapter");
        if (c == null || c.getAttribute("id") == null) {
            return null;
        }
        ChapterInfo2Rsp rsp = new ChapterInfo2Rsp();
        rsp.setChapterId(c.getAttribute("id"));
        rsp.setChapterName(c.getAttribute("name"));
        // 0 is given as the fallback order.
        rsp.chapterOrder = StringUtils.parseInt(c.getAttribute("order"), 0);
        rsp.chargeMode = c.getAttribute("chargeMode");
        rsp.feeFlag = c.getAttribute("feeFlag");
        rsp.setProductId(c.getAttribute("productId"));
        rsp.setCatalogId(c.getAttribute("catalogId"));
        rsp.setBookVersion(c.getAttribute("bookVersion"));
        rsp.setPrevChapterId(c.getAttribute("prevId"));
        rsp.setPrevChapterName(c.getAttribute("prevName"));
        rsp.setPrevChargeMode(c.getAttribute("prevChargeMode"));
        rsp.prevChapterPrice = c.getAttribute("prevPrice");
        rsp.setNextChapterId(c.getAttribute("nextId"));
        rsp.setNextChapterName(c.getAttribute("nextName"));
        rsp.setNextChargeMode(c.getAttribute("nextChargeMode"));
        rsp.nextChapterPrice = c.getAttribute("nextPrice");
        rsp.setContentLength(StringUtils.parseInt(c.getAttribute("contentLength"), 0));
        rsp.downloadAttribute = c.getAttribute("downloadAttribute");
        // Only the exact string "1" turns on automatic subscription; a missing attribute, "0" or "
        // 1" leave it false.
        rsp.subscribeEnabled = "1".equals(c.getAttribute("subscribe"));
        ArrayList<ChapterInfo2Rsp_PageInfo> pages = new ArrayList<ChapterInfo2Rsp_PageInfo>();
        for (DescriptionResult p : c.getChildren("page")) {
            ChapterInfo2Rsp_PageInfo page = new ChapterInfo2Rsp_PageInfo();
            // The list size so far is the fallback index, so a page element without an index is
            // numbered by its position: the third page element gets 2.
            page.setPageIndex(StringUtils.parseInt(p.getAttribute("index"), pages.size()));
            page.setStartOffset(StringUtils.parseInt(p.getAttribute("start"), 0));
            page.setLength(StringUtils.parseInt(p.getAttribute("length"), 0));
            // A page sent without a content child gets null content; otherwise it gets the child's
            // trimmed text.
            page.setContent(p.getChildText("content"));
            pages.add(page);
        }
        rsp.setPageInfoList(pages);
        // The page count is the number of page elements actually in the reply.
        rsp.setPageCount(pages.size());
        return rsp;
    }
}
