/*
 * Holds the four string fields of one month ticket reply, set once by the constructor and read
 * through getters.
 */
package com.obletec.bplusc.reader;

/**
 * 描述：月票应答的ticket元素：内容ID、章节ID、月票代码和价格说明。
 */
public class MonthTicketRsp {
    private String bookId;

    private String chapterId;

    private String ticketCode;

    private String priceDesc;

    public MonthTicketRsp(String bookId, String chapterId, String ticketCode, String priceDesc) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.ticketCode = ticketCode;
        this.priceDesc = priceDesc;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    /**
     * Nulls every field, so every getter returns null afterwards; call this only when the object
     * is no longer read.
     */
    public void release() {
        bookId = null;
        chapterId = null;
        ticketCode = null;
        priceDesc = null;
    }
}
