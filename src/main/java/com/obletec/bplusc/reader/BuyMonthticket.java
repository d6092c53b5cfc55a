/*
 * Screen for buying a month ticket. requestData holds contentId and ticketCode; when the intent
 * brings no ticket code, onCreate first sends request 1 to fetch one. The buy button goes through
 * LoginHelper.checkLogin with loginCallback. handleResponse stores a fetched ticket, finishes with
 * RESULT_OK after a purchase, offers recharging on 2049, and shows errors for other codes.
 * initHttpService releases the current presenter before each new request and on destroy, so at
 * most one presenter is held at a time.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotra.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.parser.MonthTicketPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.ErrorDialog;

/**
 * 描述：购买月票页。Intent带CONTENT_ID_TAG，及月票的TICKETCODE和PRICEDESC；没有月票代码时先向服务端取月票（请求1，
 * getMonthTicket，参数contentId；应答的ticket元素带ticketCode、priceDesc）。购买（请求2，buyMonthTicket，参数contentId、
 * ticketCode）须登录，是否买到由服务端决定：余额不足（2049）时提示充值，确认后打开充值页，充值完成（结果4）后再买一次。
 */
public class BuyMonthticket extends CMActivity implements View.OnClickListener {
    /** 登录后发出等待的请求 */
    LoginCallback loginCallback = new BuyMonthticketLoginTask(this);

    /** 购买请求的参数 */
    Bundle requestData;

    /** 还没有月票信息，下一个请求是取月票 */
    boolean isInfoRequest;

    /**
     * Passed to every presenter built in startRequest.
     */
    private final Handler handler = new BuyMonthticketHandler(this);

    private AbsPresenter presenter;

    private TextView priceText;

    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        requestData = new Bundle();
        requestData.putString("contentId", intent.getStringExtra("CONTENT_ID_TAG"));
        requestData.putString("ticketCode", intent.getStringExtra("TICKETCODE"));
        // Decided from the raw extra, so an empty-string ticket code counts as already having a
        // ticket.
        isInfoRequest = intent.getStringExtra("TICKETCODE") == null;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.monthticket_buy);
        layout.addView(title);
        priceText = new TextView(this);
        priceText.setText(intent.getStringExtra("PRICEDESC"));
        layout.addView(priceText);
        Button buy = new Button(this);
        buy.setText(R.string.monthticket_buy);
        buy.setOnClickListener(this);
        layout.addView(buy);
        loginButton = new Button(this);
        loginButton.setText(R.string.menu_login);
        loginButton.setOnClickListener(new BuyMonthticketLoginClickListener(this));
        layout.addView(loginButton);
        setContentView(layout);
        if (isInfoRequest) {
            initHttpService();
            // A null data means requestData is sent; its ticketCode is still null at this point.
            startRequest(1, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the login button hides once the user has logged in elsewhere
        // and come back.
        loginButton.setVisibility(LoginModel.isAuthenticated() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The buy button is the only view with this listener, so every purchase starts with the
        // login check.
        LoginHelper.checkLogin(this, loginCallback);
    }

    /**
     * 放弃尚未返回的请求
     */
    void initHttpService() {
        // Releasing before replacing means a reply can only reach the presenter that is currently
        // held.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * @param type 1取月票，2购买
     * @param data 请求参数，为null时用requestData
     */
    void startRequest(final int type, Bundle data) {
        // The anonymous presenter captures type: 1 maps to getMonthTicket and any other value to
        // buyMonthTicket.
        presenter = new AbsPresenter(handler) {
            @Override
            protected int getRequestType() {
                return type;
            }

            @Override
            protected String getAction() {
                return type == 1 ? "getMonthTicket" : "buyMonthTicket";
            }
        };
        presenter.sendRequest(data != null ? data : requestData);
    }

    void handleResponse(String code, int type, DescriptionResult result) {
        if ("0".equals(code) && type == 1) {
            // Releases any earlier ticket before parsing. If the reply has no ticket element,
            // isInfoRequest stays true and the price text is unchanged.
            MonthTicketPresenter.init();
            MonthTicketRsp ticket = MonthTicketPresenter.parseTicketInfo(result);
            if (ticket != null) {
                requestData.putString("ticketCode", ticket.getTicketCode());
                priceText.setText(ticket.getPriceDesc());
                isInfoRequest = false;
            }
        }
        else if ("0".equals(code)) {
            // Any other successful request type counts as a completed purchase.
            Toast.makeText(this, R.string.reader_online_ticket_bought, Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }
        else if ("2049".equals(code)) {
            // The tip text comes from the 2049 string, and the listener handles going to recharge
            // or cancelling.
            NeedBuyMonthTicketDialog dialog = new NeedBuyMonthTicketDialog(this);
            dialog.setTipsText(getString(R.string.server_response_2049));
            dialog.setListener(new BuyMonthticketPayListener(this, dialog));
            dialog.show();
        }
        else if ("-1".equals(code) || "-2".equals(code) || "7071".equals(code)) {
            // These three codes get an error dialog with a retry listener, and no second one is
            // stacked while one is showing.
            if (!ErrorDialog.isShowing(this)) {
                new ErrorDialog(this).show(code, new BuyMonthticketRetryListener(this));
            }
        }
        else {
            // Any other code only shows a message and keeps the screen open.
            Toast.makeText(this, ErrorMessages.getMessage(code), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 不去充值，购买到此为止
     */
    void onPayCanceled() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 充值页充值完成时结果为4
        if (requestCode == 0 && resultCode == 4) {
            // Release any old presenter, then buy again with the same contentId and ticketCode.
            initHttpService();
            startRequest(2, requestData);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity goes away.
        initHttpService();
        super.onDestroy();
    }
}
