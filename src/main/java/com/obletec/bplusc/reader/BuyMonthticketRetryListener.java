/*
 * Resends the month-ticket info request on a retry. Only when isRetry is true does it reset the
 * page's HTTP service and start request type 0x1 with no data. A false value does nothing.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.ResendCallback;

/**
 * 描述：重试监听器
 */
final class BuyMonthticketRetryListener implements ResendCallback
{
    /**
     * 活动界面
     */
    final BuyMonthticket monthticket;
    
    /**
     * 构造
     * 
     * @param monthticket 月票活动
     */
    BuyMonthticketRetryListener(BuyMonthticket monthticket)
    {
        this.monthticket = monthticket;
    }
    
    @Override
    public void resendRequest(boolean isRetry)
    {
        if (isRetry)
        {
            monthticket.initHttpService();
            monthticket.startRequest(0x1, null);
        }
    }
}
