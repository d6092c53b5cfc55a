/*
 * Holds one chapter for the reader: its identity and neighbours, its charging, and a list of page
 * records whose content is filled in piece by piece. Every page query checks the index against the
 * list. An out-of-range index gives null, false or 0, or is ignored by setPageContent, instead of
 * throwing. updateFrom merges pages from a later response for the same chapter, and release
 * empties the object.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;

/**
 * 描述：阅读页的一章：章节及前后章节的ID、名字和计费方式，商品、目录、分册，正文长度和各页（起始位置、长度，已取到的页有内容）。
 * 在线章节的页由服务端划分，一次应答可只带部分页的内容，其余的页以后取到再并入（updateFrom）；本地图书的一章只有一页。
 * content是当前页（currentPageIndex）的内容。计费方式：0免费，1按本，2按章。
 */
public class ChapterInfo2Rsp {
    /** 章节在书中的序号，从1起 */
    public int chapterOrder;

    public String chargeMode;

    /**
     * -1 means there is no current page yet; hasPage(-1) is false, so page lookups with it return
     * null.
     */
    public int currentPageIndex = -1;

    /** 是否可下载：null或0不可，1、2可 */
    public String downloadAttribute;

    /** 0为收费章节 */
    public String feeFlag;

    /** 取自下载缓存 */
    public boolean isCached;

    public String nextChapterPrice;

    public String prevChapterPrice;

    /** 0在线，1本地 */
    public int sourceType;

    /** 可自动订购 */
    public boolean subscribeEnabled;

    private String chapterId;

    private String chapterName;

    private String nextChapterId;

    private String nextChapterName;

    private String nextChargeMode;

    private String prevChapterId;

    private String prevChapterName;

    private String prevChargeMode;

    private String productId;

    private String catalogId;

    private String bookVersion;

    private String content;

    private int contentLength;

    private int pageCount;

    /**
     * Starts empty, and updateFrom treats an empty list as the signal to adopt another response's
     * pages wholesale.
     */
    private ArrayList<ChapterInfo2Rsp_PageInfo> pages = new ArrayList<ChapterInfo2Rsp_PageInfo>();

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public void setNextChapterName(String nextChapterName) {
        this.nextChapterName = nextChapterName;
    }

    public String getNextChargeMode() {
        return nextChargeMode;
    }

    public void setNextChargeMode(String nextChargeMode) {
        this.nextChargeMode = nextChargeMode;
    }

    public String getPrevChapterId() {
        return prevChapterId;
    }

    public void setPrevChapterId(String prevChapterId) {
        this.prevChapterId = prevChapterId;
    }

    public void setPrevChapterName(String prevChapterName) {
        this.prevChapterName = prevChapterName;
    }

    public String getPrevChargeMode() {
        return prevChargeMode;
    }

    public void setPrevChargeMode(String prevChargeMode) {
        this.prevChargeMode = prevChargeMode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /** 所在分册的ID，不分册时为null */
    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public void setPageInfoList(ArrayList<ChapterInfo2Rsp_PageInfo> pages) {
        this.pages = pages;
    }

    /**
     * 第index页是否已取到内容
     */
    public boolean hasPage(int index) {
        // A page counts only when its content is non-null; a record that has offsets but no
        // content still counts as missing.
        return index >= 0 && index < pages.size() && pages.get(index).getContent() != null;
    }

    /**
     * @return 已取到内容的第index页，否则null
     */
    public ChapterInfo2Rsp_PageInfo getPage(int index) {
        return hasPage(index) ? pages.get(index) : null;
    }

    public String getPageContent(int index) {
        return hasPage(index) ? pages.get(index).getContent() : null;
    }

    public void setPageContent(int index, String pageContent) {
        if (index >= 0 && index < pages.size()) {
            pages.get(index).setContent(pageContent);
        }
    }

    /**
     * Unlike getPage, these two read the record even before its content is fetched, and an
     * out-of-range index gives 0.
     */
    public int getPageStartOffset(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index).getStartOffset() : 0;
    }

    public int getPageLength(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index).getLength() : 0;
    }

    /**
     * @return 含正文位置offset的页；offset超出正文时为最后一页，没有页时为0
     */
    public int getPageIndexAtOffset(int offset) {
        // Returns the first page whose end (start plus length) lies past offset. With pages 0+100
        // and 100+120, offset 150 fails 150<100, passes 150<220, and gives 1. Offset 500 passes
        // neither test and falls through to the last index, 1.
        for (int i = 0; i < pages.size(); i++) {
            if (offset < pages.get(i).getStartOffset() + pages.get(i).getLength()) {
                return i;
            }
        }
        return Math.max(0, pages.size() - 1);
    }

    /**
     * 限定在正文范围内的位置
     */
    public int toContentOffset(int offset) {
        // Clamps the offset into 0..contentLength. With contentLength 300, -5 becomes 0 and 400
        // becomes 300.
        return Math.max(0, Math.min(offset, contentLength));
    }

    /**
     * 并入同一章另一份应答中已取到、本章还没有的页
     */
    public void updateFrom(ChapterInfo2Rsp other) {
        // Chapter ids are compared ignoring case. A released object (chapterId null) or a
        // different chapter leaves this one unchanged.
        if (other == null || other == this || chapterId == null || !chapterId.equalsIgnoreCase(other.chapterId)) {
            return;
        }
        // With no pages of its own, this object takes the other's page records, count and length.
        // The records are shared objects, not copies.
        if (pages.isEmpty()) {
            pages.addAll(other.pages);
            pageCount = other.pageCount;
            contentLength = other.contentLength;
            return;
        }
        // Otherwise only slots present in both lists are considered. A slot is replaced only when
        // this object lacks its content and the other has it, so pages already fetched here are
        // kept, and pageCount and contentLength stay as they are.
        for (int i = 0; i < pages.size() && i < other.pages.size(); i++) {
            if (!hasPage(i) && other.hasPage(i)) {
                pages.set(i, other.pages.get(i));
            }
        }
    }

    /**
     * 丢弃各页和章节ID，此后不再被当作哪一章
     */
    public void release() {
        // Assigns a fresh list instead of calling clear(), so a list passed in through
        // setPageInfoList or shared through updateFrom is not emptied.
        pages = new ArrayList<ChapterInfo2Rsp_PageInfo>();
        content = null;
        // With chapterId null, updateFrom returns early from now on.
        chapterId = null;
        prevChapterId = null;
        nextChapterId = null;
    }
}
