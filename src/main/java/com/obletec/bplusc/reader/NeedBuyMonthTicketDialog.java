/*
 * A dialog anchored to the bottom of the screen that says a month ticket is needed. It has a
 * settable title and tip text plus confirm and cancel buttons. Both buttons share one
 * NeedBuyMonthTicketClickListener built with this dialog, which can reach the PayDialogListener
 * stored by setListener. Touching outside the dialog or pressing back closes it.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirotra.client.R;

/**
 * 描述：缺少月票提示框
 */
public final class NeedBuyMonthTicketDialog extends Dialog
{
    /**
     * 标题
     */
    private TextView titleText;
    /** 确定按钮 */
    private Button okButton;
    /** 取消按钮 */
    private Button cancelButton;
    /** 提示 */
    private TextView tipsText;
    /**
     * 回调监听器
     */
    PayDialogListener listener;
    
    /**
     * 构造
     * @param context 上下文
     */
    public NeedBuyMonthTicketDialog(Context context)
    {
        // requestWindowFeature has to run before setContentView, so it comes right after super.
        super(context, R.style.Dialog);
        // 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // 对话框宽度与屏幕宽度一致
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A dim of 0.25 and a window alpha of 0.95 leave the screen behind faintly visible. The
        // dim only takes effect with FLAG_DIM_BEHIND, which is added below.
        lp.dimAmount = 0.25f;
        lp.alpha = 0.95f;
        lp.width = metrics.widthPixels;
        getWindow().setAttributes(lp);
        
        // 对话框后面的背景变暗
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        // 宽度占满，高度自适应
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);    // 此处可以设置dialog显示的位置  
        window.setWindowAnimations(R.style.mystyle);    // 添加动画
        
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.need_buy_month_ticket);
        // These lookups depend on the content view set on the line before. findViewById returns
        // null for any id missing from that layout.
        titleText = (TextView) findViewById(R.id.TitleText);
        okButton = (Button) findViewById(R.id.monthticket_ok);
        cancelButton = (Button) findViewById(R.id.monthticket_cancel);
        tipsText = (TextView) findViewById(R.id.monthticket_tips_text);
        // clickListener is already built here even though it is declared lower in the class,
        // because field initializers run before the constructor body.
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        setCancelable(true);
        
    }
    
    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitleText(String title)
    {
        titleText.setText(title);
    }
    
    /**
     * 设置提示
     * @param tips 提示
     */
    public void setTipsText(String tips)
    {
        tipsText.setText(tips);
    }
    
    /**
     * 按钮点击监听器
     */
    private View.OnClickListener clickListener = new NeedBuyMonthTicketClickListener(this);
    
    /**
     * 设置回调监听器
     * @param listener 点击跳转
     */
    public void setListener(PayDialogListener listener)
    {
        this.listener = listener;
    }
    
}
