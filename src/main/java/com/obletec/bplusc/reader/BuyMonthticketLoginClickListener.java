/*
 * Starts the login flow when its view is clicked. It passes the month-ticket page and that page's
 * loginCallback to LoginHelper.startLogin.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * 描述：登录的点击监听器
 */
final class BuyMonthticketLoginClickListener implements View.OnClickListener
{
    /**
     * 月票购买界面
     */
    final BuyMonthticket monthticket;

    /**
     * 构造
     * @param monthticket 月票界面
     */
    BuyMonthticketLoginClickListener(BuyMonthticket monthticket)
    {
        this.monthticket = monthticket;
    }

    /**
     * 点击事件
     * @param v View对象
     */
    @Override
    public final void onClick(View v)
    {
        LoginHelper.startLogin(monthticket, monthticket.loginCallback);
    }

}
