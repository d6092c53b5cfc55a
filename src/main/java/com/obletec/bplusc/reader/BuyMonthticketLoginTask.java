/*
 * When executed as a login callback, this resumes the month-ticket page's pending request. With no
 * network it shows a long toast and stops. Otherwise, if the page holds request data, it resets
 * the page's HTTP service and restarts the request.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback;
import com.mirotra.client.R;

/**
 * 描述：登录的执行
 */
final class BuyMonthticketLoginTask extends LoginCallback
{
    /**
     * 购买月票的页面
     */
    final BuyMonthticket monthticket;
    
    /**
     * 构造
     * @param monthticket 月票
     */
    BuyMonthticketLoginTask(BuyMonthticket monthticket)
    {
        super();
        this.monthticket = monthticket;
    }

    /**
     * 执行任务
     */
    @Override
    public final void execute()
    {
        // 如果网络连接不可用
        if (!NetworkManager.getInstance().isNetworkAvailable())
        {
            Toast toast = Toast.makeText(monthticket, monthticket.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        
        // 请求连接数据
        if (null != monthticket.requestData)
        {
            monthticket.initHttpService();
            if (monthticket.isInfoRequest)
            {
                // An info request restarts as type 0x1 with no data, and any other request is
                // resent as type 0x2 carrying requestData. Both paths need requestData to be
                // non-null first, even 0x1, which does not send it.
                monthticket.startRequest(0x1, null);
            } else
            {
                monthticket.startRequest(0x2, monthticket.requestData);
            }
        }
    }

}
