/*
 * Parses the ticket element of month-ticket replies into a MonthTicketRsp kept in one static field
 * shared by both public entry points. Each parse replaces that field. init releases the held
 * result, so a caller calls init before parsing when the previous ticket should be released, as
 * BuyMonthticket does.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.MonthTicketRsp;

/**
 * 描述：月票应答（ticket元素：bookId、chapterId、ticketCode、priceDesc）的解析。投月票成功的应答和缺少月票（7107）时
 * 的月票信息格式相同。最近一次解析的结果留到下一次init。
 */
public final class MonthTicketPresenter {
    private static MonthTicketRsp ticket;

    private MonthTicketPresenter() {
    }

    /**
     * 回到初始状态，释放上一次的结果
     */
    public static synchronized void init() {
        // release is called only here; parse replaces the field without releasing the old ticket.
        if (ticket != null) {
            ticket.release();
        }
        ticket = null;
    }

    /**
     * @return 投月票的结果，应答中没有ticket时为null
     */
    public static MonthTicketRsp parseSubmitResult(DescriptionResult root) {
        // Uses the same parse as parseTicketInfo and returns the shared stored object.
        return parse(root);
    }

    /**
     * @return 要购买的月票，应答中没有ticket时为null
     */
    public static MonthTicketRsp parseTicketInfo(DescriptionResult root) {
        return parse(root);
    }

    /**
     * Synchronized on the class like init, so a parse and an init do not interleave. A reply
     * without a ticket element sets the stored result to null.
     */
    private static synchronized MonthTicketRsp parse(DescriptionResult root) {
        DescriptionResult t = root == null ? null : root.getChild("ticket");
        ticket = t == null ? null : new MonthTicketRsp(t.getAttribute("bookId"), t.getAttribute("chapterId"),
                t.getAttribute("ticketCode"), t.getAttribute("priceDesc"));
        return ticket;
    }
}
