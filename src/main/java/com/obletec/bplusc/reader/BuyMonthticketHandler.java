/*
 * Passes a network result to the month-ticket page on this handler's thread. arg1 becomes a string
 * code, what is passed through unchanged, and obj is cast to DescriptionResult.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：消息发送处理器处理
 */
final class BuyMonthticketHandler extends Handler
{
    
    /**
     * 购买月票页面
     */
    final BuyMonthticket monthticket;
    
    /**
     * 构造
     * @param monthticket 购买月票页面
     */
    BuyMonthticketHandler(BuyMonthticket monthticket)
    {
        this.monthticket = monthticket;
    }
    
    /**
     * 处理消息
     * 
     * @param msg 消息
     */
    @Override
    public final void handleMessage(Message msg)
    {
        // obj must be null or a DescriptionResult, otherwise this cast throws ClassCastException.
        DescriptionResult descResult = (DescriptionResult) msg.obj;
        monthticket.handleResponse(String.valueOf(msg.arg1), msg.what, descResult);
    }
}
