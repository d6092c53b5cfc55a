/*
 * Answers the two buttons of the need-month-ticket dialog for the month-ticket page. Cancel
 * dismisses the dialog and calls the page's onPayCanceled. Confirm dismisses the dialog and opens
 * the recharge web page, expecting a result back.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;

import com.obletec.bplusc.web.RechargeWebPage;

/**
 * 描述：月票监听器
 */
final class BuyMonthticketPayListener implements PayDialogListener
{
    /**
     * 月票
     */
    final BuyMonthticket monthticket;
    
    /**
     * 提示对话框
     */
    private final NeedBuyMonthTicketDialog dialog;
    
    /**
     * 构造函数 
     * @param monthticket 月票
     * @param dialog 对话框
     */
    BuyMonthticketPayListener(BuyMonthticket monthticket, NeedBuyMonthTicketDialog dialog)
    {
        this.monthticket = monthticket;
        this.dialog = dialog;
    }
    
    /**
     * 取消对话框
     */
    @Override
    public void onCancelClick()
    {
        dialog.dismiss();
        monthticket.onPayCanceled();
    }
    
    /**
     * 购买
     */
    @Override
    public void onConfirmClick()
    {
        dialog.dismiss();
        Intent intent = new Intent(monthticket, RechargeWebPage.class);
        intent.putExtra("PAYMENT_LINK_TYPE", 0x4);
        intent.putExtra("CONTINUE_SHARE_TAG", "BuyMonthticket");
        // The page's onActivityResult receives request code 0 when the recharge page returns.
        monthticket.startActivityForResult(intent, 0);
        
    }
    
}
