/*
 * Mutable record for one page of a chapter, filled in through setters. Content stays null until
 * the page text is fetched, and ChapterInfo2Rsp.hasPage relies on that null to tell a known page
 * from a fetched one.
 */
package com.obletec.bplusc.presenter.model;

import com.neusoft.html.HtmlDocumentRsp;

/**
 * 描述：章节的一页：页序号、在章节正文中的起始位置和长度、页内容（HTML，尚未取到时为null）及解析后的文档；
 * 本地图书另有页面文件所在的目录。
 */
public class ChapterInfo2Rsp_PageInfo {
    private int pageIndex;

    private int startOffset;

    private int length;

    private String content;

    /**
     * The parsed form of content, kept in a separate field; setting one of the two does not change
     * the other.
     */
    private HtmlDocumentRsp document;

    private String imagePath;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HtmlDocumentRsp getDocument() {
        return document;
    }

    public void setDocument(HtmlDocumentRsp document) {
        this.document = document;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
