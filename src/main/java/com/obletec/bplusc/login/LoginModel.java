/*
 * Holds the shared login state and runs the client's login paths: the cmwapLogin2 path, SMS
 * direct, user name and password, third-party token and visitor. One lazily created instance picks
 * a path from the saved and detected login type, builds a request Bundle and hands it to a
 * presenter whose replies go to authHandler. The static handlers handleGetDescription,
 * handleGetToken and handleGetAuthenticate then move the flow on or end it. Static fields such as
 * loggedIn, userId, encodedMsisdn and smsSwitch are shared by all callers. The loginInProgress and
 * autoLoggingIn flags block a second request until a reply clears them, and results reach the
 * screen as Message codes on uiHandler.
 */
package com.obletec.bplusc.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.account.AccountState;
import com.obletec.bplusc.account.ClientHashProvider;
import com.obletec.bplusc.account.UserDataTask;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfController;
import com.obletec.bplusc.bookshelf.BookMarkSyncManager;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.common.CryptoUtil;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.httpservice.network.CarrierInfo;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.presenter.BookMarkSyncPresenter;
import com.obletec.bplusc.presenter.DescriptionPresenter;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.LoginRequestPresenter;
import com.obletec.bplusc.presenter.RecommendMessagePresenter;
import com.obletec.bplusc.presenter.TokenPresenter;
import com.obletec.bplusc.presenter.UserProfilePresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.presenter.parser.DescriptionParser;
import com.obletec.bplusc.presenter.parser.SessionParser;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StatisticsUtil;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.AliasItem;
import com.mirotra.client.R;
import com.ophone.dm.android.ObleTecManager;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends Handler so that messages posted to the instance itself run handleMessage, which logs in
 * again after a network change. All other login replies go through the separate authHandler and
 * the static handle methods.
 */
public final class LoginModel extends Handler
{
    /**
     * The one shared model, created on first use by getInstance, initialize or
     * getInstanceWithActivity, and cleared by release so the next call builds a fresh one.
     */
    private static LoginModel instance;

    /**
     * Falls back to the current activity when the constructor gets null. It is used for
     * broadcasts, toasts, permission checks, telephony lookups and error reports.
     */
    Context context;

    /**
     * Static flag read by isLoggedIn and isAuthenticated. handleGetAuthenticate sets it to false
     * at the start of each reply that was not cancelled, and sets it true only for result "0"; a
     * mandatory update turns it off again.
     */
    static boolean loggedIn = false;

    /**
     * Plain password stored by setCredentials or hasStoredCredentials. encryptPassword and
     * encryptWithAppKey fall back to it when they are given null.
     */
    private static String password;

    /**
     * Phone number URL-encoded as UTF-8. It goes into the msisdn header of the third-party login
     * and profile requests.
     */
    static String encodedMsisdn;

    /**
     * Holds the server's pub_client_sms_switch setting. The value "0" turns SMS login off in
     * handleGetDescription, and a missing key or a call to release resets it to "1".
     */
    public static String smsSwitch = "1";

    /**
     * Marks an SMS-token login whose statistics record is still open. The token and authentication
     * handlers finish the record, save the report and clear this flag.
     */
    public static boolean smsTokenPending = false;

    /**
     * Set by cancelAuthenticate2. handleGetAuthenticate then drops the next reply and resets the
     * flag, and each login request method clears it when it starts.
     */
    public boolean cancelled;
    
    /**
     * Set just before SmsLoginReporter.upload is called with authHandler, and cleared again by
     * handleSmsAckResult.
     */
    public static boolean pendingLoginRedirect = false;

    /**
     * Stage tag for the token request: requestToken stores 4 and handleSmsStep stores 8 before the
     * token request runs.
     */
    int requestStep;

    /**
     * Allows one automatic recovery on the SMS path. startLogin sets it, and the 9002–9004 branch
     * of handleGetAuthenticate uses it up before it resends the request or fetches a new token.
     */
    boolean smsDirectRequested;

    /**
     * The includeResponse value from the last startLogin call, reused by sendAuthRequest and by
     * the SMS charge dialog.
     */
    private boolean includeResponse;

    /**
     * Static user id. It holds the saved id or the value set by setUserId2 before a login, and
     * onAuthenticateSuccess replaces it with the id the server returns.
     */
    private static String userId;

    private String loginName;

    /**
     * Alias found for loginName in onAuthenticateSuccess. If no alias matches, it keeps its
     * previous value, which starts out empty.
     */
    private String userAlias = "";

    /**
     * URL and id of the login-page image from the last authentication. A changed id starts a
     * download, and renameLoginImage moves the cached file to a fixed name.
     */
    String loginImageUrl = "";

    String loginImageId = "";
    
    /**
     * Decrypted copy of the last token that handleGetToken accepted.
     */
    String decryptedToken = "";

    /**
     * Current login path: 1 is cmwapLogin2, 2 is SMS direct, 3 is user name and password, 4 is
     * visitor and 5 is the third-party token. A value of -1 or 0 means none has been chosen, so
     * getLoginType detects one.
     */
    int loginType = -1;

    /**
     * Sends the requests built by cmwapLogin2, sendAuthRequest, userPasswordLogin2, tpAuthLogin
     * and visitorLogin2. It is bound to authHandler so that replies come back to this model, and
     * release sets it to null.
     */
    private LoginRequestPresenter loginRequestPresenter;

    /**
     * Snapshot of loggedIn and of AppConfig.needAuthenticate, taken in handleGetAuthenticate
     * before both are reset. syncLoginState writes them back.
     */
    boolean wasLoggedIn;

    boolean previousLoginFlag;

    /**
     * Set when cmwapLogin2 runs on a network other than MOBILE_WAP, so the next smsDirectLogin2
     * goes on to SMS instead of trying cmwapLogin2 again. initialize, smsDirectLogin2 and a
     * successful type-1 login clear it.
     */
    static boolean attemptingCmwapLogin = false;

    /** 标识是否正在进行自动登录 */
    public boolean autoLoggingIn = false;

    /** 标识是否正在登录 */
    public boolean loginInProgress = false;

    /**
     * Marks a visitor login that replaced a failed SMS token request. When it succeeds,
     * handleGetAuthenticate uses this flag to close the SMS statistics record.
     */
    boolean visitorFallback = false;

    TokenPresenter tokenPresenter;

    /**
     * Built again on the main looper by each startTokenRequest call.
     */
    Handler tokenHandler;

    /**
     * Screen handler that receives result codes. Each entry point replaces it only when given a
     * non-null handler, so passing null keeps the handler from before.
     */
    Handler uiHandler;

    /**
     * Set to 0 by handleGetToken on every reply.
     */
    int retryCount = 0;

    CarrierInfo carrierInfo;

    private DescriptionPresenter simCheckPresenter;

    /**
     * Parsed authentication reply. It is set only when the reply file exists, and
     * onAuthenticateSuccess, getAuthName and getAuthPhoto read it.
     */
    AuthResult authResult;

    private BookshelfManager bookshelfManager;

    /**
     * When it holds a number, handleGetAuthenticate copies it into arg2 of the success message. A
     * non-numeric value is caught and ignored.
     */
    String extraCode;

    /**
     * Receives the replies of the login, token, description, profile, download and bookmark
     * presenters. Field initialisers run before the constructor body, so it already exists when
     * the presenter below binds to it.
     */
    Handler authHandler = new LoginResponseHandler(this);

    /**
     * Receives the RecommendMessagePresenter reply, which is requested after an authenticated
     * login.
     */
    Handler mainHandler = new Handler(new RecommendResultCallback(this));

    private LoginModel(Context context)
    {
        if (context == null)
        {
            this.context = CMActivity.getCurrentActivity();
        }
        else
        {
            this.context = context;
        }
        carrierInfo = CarrierInfo.getInstance();
        loginRequestPresenter = new LoginRequestPresenter(authHandler);
        bookshelfManager = BookshelfManager.getInstance(this.context);
        // Loads the static userId from saved settings, so each new instance overwrites the value
        // left by an earlier one.
        userId = AppConfig.getUserId();
    }

    static void setSmsLoginType(LoginModel model)
    {
        // Forces the SMS path (type 2) on the given model, so that getLoginType no longer detects
        // a type.
        model.loginType = 2;
    }

    static void clearVisitorFallback(LoginModel model)
    {
        model.visitorFallback = false;
    }

    public static void setCredentials(final String username, final String password)
    {
        try
        {
            // Only a non-empty user name replaces encodedMsisdn, so null or "" keeps the earlier
            // number. The password on the next line is replaced every time, even with null.
            if (username != null && !"".equals(username))
            {
                encodedMsisdn = URLEncoder.encode(username, "UTF-8");
            }
        }
        catch (final UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        LoginModel.password = password;
    }

    public static String getEncodedMsisdn()
    {
        return encodedMsisdn;
    }

    public static String getPassword()
    {
        return password;
    }

    public static boolean isLoggedIn()
    {
        return loggedIn;
    }

    public final void syncLoginState()
    {
        // Undoes the reset done in handleGetAuthenticate by restoring the earlier loggedIn flag
        // and need-authenticate setting, then reloads loginType from the saved last type.
        loggedIn = wasLoggedIn;
        AppConfig.setNeedAuthenticate(previousLoginFlag);

        loginType = AppConfig.getLastLoginType();
    }

    /**
     * 返回是否当前已登录上
     * 
     * @return 是否登录
     */
    public static boolean isAuthenticated()
    {
        // A visitor session (last type 4), or one with no type yet (-1), counts for isLoggedIn but
        // not here. For example, loggedIn true with last type 2 gives true, and the same with last
        // type 4 gives false.
        return loggedIn && AppConfig.getLastLoginType() != 4 && AppConfig.getLastLoginType() != -1;

    }

    /**
     * 初始化 Login Model
     */
    public static void initialize(final Context context)
    {
        Logger.debug("LoginModel", "initLoginModel");

        if (instance == null)
        {
            instance = new LoginModel(context);
        }

        // Unlike getInstance, this also clears the cmwap attempt, so the next smsDirectLogin2 on
        // carrier type 1 and mobile data tries cmwapLogin2 first again.
        attemptingCmwapLogin = false;
    }

    static void handleSmsAckResult(int result)
    {
        // Result 0 saves the acknowledgement and, if the pending file smsDirectloginAck001.xml
        // exists, renames it to smsDirectloginAck.xml and reloads. -1 deletes the pending file and
        // reloads. Any other result only saves.
        pendingLoginRedirect = false;
        if (result == 0)
        {
            SmsLoginReporter.saveAck();
            File file = new File(String.valueOf(SmsLoginReporter.ackDirectory) + "smsDirectloginAck001.xml");
            if (file.exists())
            {
                file.renameTo(new File(String.valueOf(SmsLoginReporter.ackDirectory) + "smsDirectloginAck.xml"));
                SmsLoginReporter.reloadAck();
            }
        }
        else if (result == -1)
        {
            File file = new File(String.valueOf(SmsLoginReporter.ackDirectory) + "smsDirectloginAck001.xml");
            if (file.exists())
            {
                file.delete();
                SmsLoginReporter.reloadAck();
            }
        }
        else
        {
            SmsLoginReporter.saveAck();
        }
    }

    static void sendRecommendMessageBroadcast(LoginModel model, long requestId)
    {
        // Tells listeners that the recommendation reply has arrived, passing the request id under
        // req_id.
        Intent intent = new Intent("GET_RECOMMENDMSG_SUCCESScom.mirotra.client");
        intent.putExtra("req_id", requestId);
        model.context.sendBroadcast(intent);
    }

    static void handleGetDescription(LoginModel model, String result, DescriptionResult data)
    {
        // Handles the reply to the settings request made by requestToken, which asks for the keys
        // read here. A "0" result with data sets smsSwitch and picks an SMS step for this carrier;
        // a "0" result with null data does nothing. Failures and exceptions either send -2 to an
        // open login screen or fall back to visitorLogin2.
        try
        {
            if (result.equals("0"))
            {
                if (data != null)
                {
                    new DescriptionParser();
                    Map map = DescriptionParser.getDescriptions(data);
                    // A missing switch key is treated as SMS enabled, that is "1".
                    if (map.get("pub_client_sms_switch") != null)
                    {
                        smsSwitch = (String) map.get("pub_client_sms_switch");
                    }
                    else
                    {
                        smsSwitch = "1";
                    }
                    // SMS login is off: an open login screen gets -2, otherwise the user is logged
                    // in as a visitor.
                    if (smsSwitch != null && smsSwitch.equals("0"))
                    {
                        if (LoginActivity.isActive)
                        {
                            Message message = Message.obtain();
                            message.what = -2;
                            model.uiHandler.sendMessage(message);
                        }
                        else
                        {
                            Logger.error("LoginModel", "smsSwitch is null visitorLogin()");
                            model.visitorLogin2(true, null);
                        }
                    }
                    else
                    {
                        // The value holds up to three {step,pageId} groups, in the order of
                        // carrier types 1, 3 and 2. For example "{1,abc}{0,}{2,xyz}" fills
                        // pageSteps with "1,abc", "0," and "2,xyz". A group that is absent keeps
                        // its default, whose step is 0.
                        String pageIds = (String) map.get("pub_reserve_bc_page_id");
                        if (pageIds != null)
                        {
                            // 按顺序取出 {步骤,页面ID} 形式的三段配置
                            String[] pageSteps = {"0,\"\"", "0,\"\"", "0,\"\""};
                            int start = 0;
                            int index = 0;
                            // Each '}' copies the text after the last '{', then the string is cut
                            // just past the '}' and the scan starts again. A fourth group would
                            // overflow the three-slot array and end up in the catch below.
                            for (int i = 0; i < pageIds.length(); i++)
                            {
                                if (pageIds.charAt(i) == '{')
                                {
                                    start = i;
                                }
                                if (pageIds.charAt(i) == '}')
                                {
                                    pageSteps[index] = pageIds.substring(start + 1, i);
                                    index++;
                                    i++;
                                    pageIds = pageIds.substring(i);
                                    i = 0;
                                }
                            }
                            CarrierInfo.getInstance();
                            int carrierType = CarrierInfo.getCarrierType();
                            // The first character is the step and the text from index 2 is the
                            // page id, so "1,abc" gives step 1 and page "abc". A step of 0 skips
                            // that carrier, and an empty group such as "{}" throws and reaches the
                            // catch.
                            if (carrierType == 1 && !pageSteps[0].substring(0, 1).equals("0"))
                            {
                                CarrierInfo.mobileLoginStep = Integer.parseInt(pageSteps[0].substring(0, 1));
                                CarrierInfo.mobilePageId = pageSteps[0].substring(2);
                                model.handleSmsStep(CarrierInfo.mobileLoginStep);
                                return;
                            }
                            if (carrierType == 3 && !pageSteps[1].substring(0, 1).equals("0"))
                            {
                                CarrierInfo.unicomLoginStep = Integer.parseInt(pageSteps[1].substring(0, 1));
                                CarrierInfo.unicomPageId = pageSteps[1].substring(2);
                                model.handleSmsStep(CarrierInfo.unicomLoginStep);
                                return;
                            }
                            if (carrierType == 2 && !pageSteps[2].substring(0, 1).equals("0"))
                            {
                                CarrierInfo.telecomLoginStep = Integer.parseInt(pageSteps[2].substring(0, 1));
                                CarrierInfo.telecomPageId = pageSteps[2].substring(2);
                                model.handleSmsStep(CarrierInfo.telecomLoginStep);
                                return;
                            }
                            // No group for this carrier had a non-zero step: an open login screen
                            // gets -2 with arg1 -1, otherwise the user logs in as a visitor.
                            if (LoginActivity.isActive)
                            {
                                Message message = Message.obtain();
                                message.what = -2;
                                message.arg1 = -1;
                                model.uiHandler.sendMessage(message);
                                return;
                            }
                            Logger.error("LoginModel", "unknow simcard type or sms switch is closed!");
                            model.visitorLogin2(true, null);
                            return;
                        }
                        if (LoginActivity.isActive)
                        {
                            Message message = Message.obtain();
                            message.what = -2;
                            message.arg1 = -1;
                            model.uiHandler.sendMessage(message);
                        }
                        else
                        {
                            Logger.error("LoginModel", "unknow simcard type or sms switch is closed!");
                            model.visitorLogin2(true, null);
                        }
                    }
                }
            }
            else
            {
                if (LoginActivity.isActive)
                {
                    Message message = Message.obtain();
                    message.what = -2;
                    message.arg1 = -1;
                    model.uiHandler.sendMessage(message);
                }
                else
                {
                    Logger.error("LoginModel", "result is null visitorLogin()");
                    model.visitorLogin2(true, null);
                }
                // After the screen message or the first fallback, visitorLogin2 is called again.
                // Because the first call already set loginInProgress, this second call does
                // nothing.
                if (smsTokenPending)
                {
                    smsTokenPending = false;
                }
                model.visitorLogin2(true, null);
            }
        }
        catch (Exception e)
        {
            // Any parse failure, including a malformed page-id string, ends like a failed result,
            // but without clearing smsTokenPending.
            if (LoginActivity.isActive)
            {
                Message message = Message.obtain();
                message.what = -2;
                model.uiHandler.sendMessage(message);
            }
            else
            {
                Logger.error("LoginModel", "handleGetDescription visitorLogin()");
                e.printStackTrace();
                model.visitorLogin2(true, null);
            }
        }
    }

    private void handleSmsStep(int step)
    {
        // Step 0 means a visitor login. Otherwise, carrier types other than 2 and 3 re-initialise
        // carrier info and request a token, with a toast if the login screen is open. For types 2
        // and 3, while tokenRetryCount is still 2 the user first sees an SMS charge dialog;
        // otherwise the token request starts at once.
        if (step == 0)
        {
            visitorLogin2(true, null);
        }
        else
        {
            CarrierInfo.getInstance();
            int carrierType = CarrierInfo.getCarrierType();

            if (carrierType != 2 && carrierType != 3)
            {
                if (LoginActivity.isActive)
                {
                    Toast.makeText(this.context, R.string.wlan_mobile_sms_login_promt, Toast.LENGTH_SHORT).show();
                }

                carrierInfo.init(context);
                requestStep = 8;
                carrierInfo.reset();
                startTokenRequest();
            }
            else if (CarrierInfo.tokenRetryCount == 2)
            {
                CMActivity oActivity = CMActivity.getCurrentActivity();
                // Captures includeResponse now, so the dialog listeners keep this value even if a
                // later startLogin changes the field.
                boolean isIncludeResponse = this.includeResponse;
                Logger.error("morgan", "showSMSChargeAlertDialog()");
                ReaderAlertDialog dialog = new ReaderAlertDialog(oActivity, 2);
                LayoutInflater flater = LayoutInflater.from(this.context);
                View layout_dialog = flater.inflate(R.layout.bookstore_dialog, null);

                ((LinearLayout) layout_dialog.findViewById(R.id.line_layout)).setVisibility(0);

                ((TextView) layout_dialog.findViewById(R.id.TitleText)).setText(R.string.sms_charge_title);
                TextView dialogText = (TextView) layout_dialog.findViewById(R.id.DialogText);
                dialogText.setTextColor(ThemeColors.getColor(R.color.content_text_color));
                dialogText.setText(R.string.sms_charge_message);
                dialogText.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout layout_checkBox = (RelativeLayout) layout_dialog
                        .findViewById(R.id.DialogLinearLayout_checkbox);
                layout_checkBox.setVisibility(View.GONE);
                dialog.setCustomView(layout_dialog);

                // Both button listeners and the cancel listener get this model and the dialog, so
                // they decide how the flow continues.
                dialog.setPositiveButton(R.string.sms_charge_confirm, new SmsChargeConfirmListener(this, dialog));

                dialog.setNegativeButton(R.string.sms_charge_cancel,
                        new SmsChargeCancelListener(this, dialog, isIncludeResponse));

                dialog.setOnCancelListener(new SmsChargeDialogCancelListener(this, isIncludeResponse));
                dialog.show();

                // This branch starts no token request; it only records requestStep.
                requestStep = 8;
            }
            else
            {
                carrierInfo.init(context);
                requestStep = 8;
                carrierInfo.reset();
                startTokenRequest();
            }
        }
    }

    /**
     * 返回 LoginModel的实例
     * 
     * @return LoginModel的实例
     */
    public static LoginModel getInstance(final Context context)
    {
        // Creates the model on first call. The context is used only then, and context arguments on
        // later calls are ignored.
        if (instance == null)
        {
            instance = new LoginModel(context);
        }
        return instance;
    }

    /**
     * 用户Id
     * 
     * @return userId
     */
    public static String getUserId()
    {
        return userId;
    }

    /**
     * 设置User id
     * 
     * @param newUserId
     *            New user id.
     */
    public static void setUserId2(final String newUserId)
    {
        // Reloads settings, then keeps the argument only when a saved user id exists. With no
        // saved id, userId becomes "00000" whatever was passed, so visitorLogin2's "00001" takes
        // effect only once an id is saved.
        AppConfig.init(ErrorMessages.getContext());
        if (AppConfig.getUserId() == null)
        {
            userId = "00000";
        }
        else
        {
            userId = newUserId;
        }
        Logger.debug("LoginModel", "ReaderPreferences.getUserID()=" + AppConfig.getUserId());
    }

    /**
     * 取消登陆
     */
    public final void cancelAuthenticate2()
    {
        // Does not stop the request already in flight. handleGetAuthenticate sees the flag and
        // drops that reply.
        cancelled = true;
        autoLoggingIn = false;
        Logger.debug("LoginModel", "cancelAuthenticate()");
    }

    /**
     * 启动时的自动登录, 根据上次的登录类型选择登录方式
     * 
     * @param uiHandler
     *            Handler to send message to UI
     * @return 是否已进行自动登录
     */
    public final boolean autoLoginForStart2(final Handler uiHandler)
    {
        // Chooses a startup login from the saved last login type. It returns false when offline,
        // after setting the shelf's login state to -1, or when an auto login is already running.
        // For types -1 and 1 to 5 it returns true, even if the chosen method does nothing because
        // a login is in progress.
        boolean loginFlag = false;

        if (NetworkManager.getInstance().isConnected() == false)
        {
            CMActivity.getCurrentActivity();
            BookshelfController.getInstance().setLoginState(-1);
            CMActivity.getCurrentActivity();
            BookshelfController.getInstance().notifyLoginState();
        }
        else if (autoLoggingIn == false)
        {
            // Set before starting so that a second call is ignored. handleGetAuthenticate, token
            // failures and cancelAuthenticate2 clear it.
            autoLoggingIn = true;

            Logger.error("LoginModel", "autoLoginForStart() " + "lastLoginType:" + AppConfig.getLastLoginType()
                    + "loginType:" + getLoginType());
            if (CMActivity.getCurrentActivity() != null)
            {
                String strErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                        + (AppConstants.LOGIN_ERROR_BASE + 1);
                String strDetail = "LoginModel.autoLoginForStart() entered:" + "lastLoginType:"
                        + AppConfig.getLastLoginType() + "loginType:" + getLoginType();
                ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                        new ErrorInfo("Service", strErrorCode), strDetail);
            }

            cancelled = false;

            if (uiHandler != null)
            {
                this.uiHandler = uiHandler;
            }

            int lastLoginType = AppConfig.getLastLoginType();
            int currentLoginType = getLoginType();
            // For example, last type 2 with a saved auto-login password goes through
            // loginByNetwork, and without one it takes the SMS path through doSmsDirectLogin. Type
            // 1 uses cmwapLogin2 only when the detected type is also 1 and the SIM is ready.
            switch (lastLoginType)
            {
                case -1:
                case 4:
                    if (AppConfig.isAutoLogin() && AppConfig.getAutoLoginPassword() != null)
                    {
                        loginByNetwork(uiHandler);
                    }
                    else
                    {
                        autoLogin2(true, uiHandler);
                    }
                    loginFlag = true;
                    break;

                case 1:
                    if (AppConfig.getAutoLoginPassword() != null)
                    {
                        loginByNetwork(uiHandler);
                    }
                    else if (currentLoginType == 1 && CarrierInfo.getInstance().isSimReady())
                    {
                        cmwapLogin2(true, uiHandler);
                    }
                    else
                    {
                        autoLogin2(true, uiHandler);
                    }
                    loginFlag = true;
                    break;

                case 2:
                    if (AppConfig.getAutoLoginPassword() != null)
                    {
                        loginByNetwork(uiHandler);
                    }
                    else
                    {
                        doSmsDirectLogin(true, uiHandler);
                    }
                    loginFlag = true;
                    break;

                case 3:
                    if (AppConfig.getAutoLoginPassword() != null && AppConfig.isAutoLogin() == true)
                    {
                        loginByNetwork(uiHandler);
                    }
                    else
                    {
                        // Logs in with saved credentials: setCredentials URL-encodes the saved
                        // number, and userPasswordLogin2 encrypts the plain password.
                        AppConfig.setUseAutoLoginPassword(false);
                        LoginModel.getInstance(context).setCredentials(AppConfig.getMsisdn(), AppConfig.getPassword());
                        userPasswordLogin2(true, uiHandler, LoginModel.getEncodedMsisdn(),
                                LoginModel.getPassword());
                    }
                    loginFlag = true;
                    break;

                case 5:
                    {
                        CMActivity.getCurrentActivity();
                        // Type 5 always repeats the third-party token login, whatever the
                        // auto-login settings are.
                        tpAuthLogin(true, uiHandler);
                    }
                    loginFlag = true;
                    break;

                default:
                    break;
            }
        }
        return loginFlag;

    }

    private void loginByNetwork(Handler uiHandler)
    {
        // Uses the saved auto-login password only when the SIM is ready and its token is still
        // valid. An invalid token also discards that password, and both fallbacks go through
        // autoLogin2.
        if (CarrierInfo.getInstance().isSimReady())
        {
            if (CarrierInfo.getInstance().isTokenInvalid())
            {
                AppConfig.setAutoLoginPassword(null);
                autoLogin2(true, uiHandler);
            }
            else
            {
                AppConfig.setUseAutoLoginPassword(true);
                final String password = AppConfig.getAutoLoginPassword();

                userPasswordLogin2(true, uiHandler, AppConfig.getAutoLoginMsisdn(), password);
            }
        }
        else
        {
            autoLogin2(true, uiHandler);
        }
    }

    /**
     * Auto login by the current login type.
     * 
     * @param includeResponse
     *            Whether to include response
     * @param uiHandler
     *            Handler to send message to UI
     * @return 是否已进行自动登录
     */
    public final boolean autoLogin2(boolean includeResponse, Handler uiHandler)
    {
        boolean bRet = false;

        // Dispatches on getLoginType, which detects a type when none is set. It does nothing and
        // returns false while loginInProgress is set. An unknown type, such as -1 when offline,
        // clears autoLoggingIn, sends 5 to the screen and returns false.
        if (loginInProgress == false)
        {
            Logger.error("LoginModel", "autoLogin() mIsAutoLoggingIn=" + autoLoggingIn);
            if (uiHandler != null)
            {
                this.uiHandler = uiHandler;
            }

            switch (getLoginType())
            {
                case 1:
                    cmwapLogin2(includeResponse, uiHandler);
                    break;

                case 2:
                    doSmsDirectLogin(includeResponse, uiHandler);
                    break;

                case 3:
                    if (AppConfig.getAutoLoginPassword() != null && AppConfig.isAutoLogin() == true)
                    {
                        // Uses the auto-login password only when auto login is on. Otherwise it
                        // falls through to the saved number and password.
                        AppConfig.setUseAutoLoginPassword(true);
                        final String password = AppConfig.getAutoLoginPassword();
                        userPasswordLogin2(includeResponse, uiHandler, AppConfig.getAutoLoginMsisdn(), password);
                        break;
                    }
                    AppConfig.setUseAutoLoginPassword(false);
                    LoginModel.getInstance(context).setCredentials(AppConfig.getMsisdn(), AppConfig.getPassword());
                    userPasswordLogin2(includeResponse, uiHandler, LoginModel.getEncodedMsisdn(),
                            LoginModel.getPassword());
                    break;

                case 4:
                    visitorLogin2(includeResponse, uiHandler);
                    break;

                case 5:
                    CMActivity.getCurrentActivity();
                    tpAuthLogin(includeResponse, uiHandler);
                    break;

                default:
                    autoLoggingIn = false;
                    if (this.uiHandler != null)
                    {
                        this.uiHandler.sendEmptyMessage(5);
                        Logger.debug("LoginModel", "send message to ui");
                    }
                    return bRet;
            }
            bRet = true;
        }

        return bRet;
    }

    private void doSmsDirectLogin(boolean includeResponse, Handler uiHandler)
    {
        // Carrier types 2 and 3 always go to smsDirectLogin2. Type 1 goes there on mobile data or
        // Wi-Fi and to cmwapLogin2 on MOBILE_WAP. Any other carrier or network gets a visitor
        // login, which ignores the includeResponse and handler passed in.
        Logger.error("LoginModel", "doSmsDerectLogin()" + "includeResponse :" + includeResponse);
        CarrierInfo.getInstance();
        int carrierType = CarrierInfo.getCarrierType();
        NetworkManager.getInstance();
        NetworkType networkType = NetworkManager.getNetworkType();

        if (carrierType != 2 && carrierType != 3)
        {
            if (carrierType == 1 && (networkType == NetworkType.MOBILE_NET || networkType == NetworkType.WIFI))
            {
                smsDirectLogin2(includeResponse, uiHandler);
            }
            else if (carrierType == 1 && networkType == NetworkType.MOBILE_WAP)
            {
                cmwapLogin2(includeResponse, uiHandler);
            }
            else
            {
                visitorLogin2(true, null);
            }
        }
        else
        {
            smsDirectLogin2(includeResponse, uiHandler);
        }

    }

    public final void cmwapLogin2(boolean includeResponse, Handler uiHandler)
    {
        Logger.error("LoginModel", "cmwapLogin()" + "includeResponse :" + includeResponse);
        // Runs only when no login is in progress. It sends a request without credential or token
        // fields, after clearing an invalid token and resetting carrier info.
        if (loginInProgress == false)
        {
            loginInProgress = true;
            if (CarrierInfo.getInstance().isTokenInvalid())
            {
                CarrierInfo.getInstance();
                CarrierInfo.setToken("");
            }
            carrierInfo.reset();

            String strErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                    + (AppConstants.LOGIN_ERROR_BASE + 2);
            ErrorReporter.getInstance().report(context, new ErrorInfo("Service", strErrorCode),
                    "LoginModel.cmwapLogin() entered");
            logEvent("rate_wapL_callWapL", "");
            Logger.error("Taylor", "CMWAP LoginModel "+ "onKVEventStart");
            // Starts the timed event time_wapLogin, which handleGetAuthenticate ends when a type-1
            // login succeeds.
            logNetworkEvent("time_wapLogin", "twl_wapLogin");
            loginType = 1;
            if (uiHandler != null)
            {
                this.uiHandler = uiHandler;
            }

            cancelled = false;

            setUserId2("00000");

            ClientHashProvider.getInstance();
            byte[] bytes = ClientHashProvider.getClientHash();
            String clientHash = new String(bytes);

            Bundle bundle = new Bundle();
            bundle.putString("clientHash", clientHash);
            bundle.putBoolean("cataloglist", true);
            bundle.putBoolean("systembookmark", false);
            bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
            bundle.putBoolean("includeResponse", includeResponse);
            bundle.putString("homeChannelID", "48");

            if (loginRequestPresenter != null)
            {
                loginRequestPresenter.sendRequest(bundle);
            }

            NetworkManager.getInstance();
            // Recorded only off MOBILE_WAP, so a later smsDirectLogin2 knows the attempt was
            // already made over another network.
            if (NetworkManager.getNetworkType() != NetworkType.MOBILE_WAP)
            {
                attemptingCmwapLogin = true;
                Logger.error("LoginModel", "isAttemptingCmwapLogin = true");
            }
        }
    }

    /**
     * @param uiHandler
     *            Handler to send message to UI
     */
    public final void smsDirectLogin2(boolean includeResponse, Handler uiHandler)
    {
        // Checks the SMS preconditions in order. Carrier type 1 on mobile data first tries
        // cmwapLogin2 once. Then the network must be mobile data or Wi-Fi, the SIM must be able to
        // send SMS, and SEND_SMS must be granted. If any check fails, the user logs in as a
        // visitor and the existing screen handler is kept.
        Logger.error("LoginModel", "smsDirectLogin()" + "includeResponse :" + includeResponse);

        final String strErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                + (AppConstants.LOGIN_ERROR_BASE + 3);
        ErrorReporter.getInstance().report(context, new ErrorInfo("Service", strErrorCode),
                "LoginModel.smsDirectLogin() entered");
        logEvent("rate_mesDirL_cMesDL", "");
        Logger.error("Taylor", "SMS Login Model "+ "onKVEventStart");
        logNetworkEvent("time_messgeDirectly", "tmd_messegeDirectly");

        NetworkManager.getInstance();
        CarrierInfo.getInstance();

        /*
         * cmwap优先
         */
        if (CarrierInfo.getCarrierType() == 1 && !attemptingCmwapLogin)
        {
            NetworkManager.getInstance();
            if (NetworkManager.getNetworkType() == NetworkType.MOBILE_NET)
            {
                Logger.error("LoginModel", "attemp cmwapLogin~");
                cmwapLogin2(includeResponse, uiHandler);
                return;
            }
        }
        // Cleared here so that a later call on carrier 1 and mobile data tries cmwapLogin2 again.
        attemptingCmwapLogin = false;
        Logger.error("LoginModel", "smsDirectLogin(): isAttemptingCmwapLogin = false");

        NetworkManager.getInstance();
        if (NetworkManager.getNetworkType() != NetworkType.MOBILE_NET)
        {
            NetworkManager.getInstance();
            if (NetworkManager.getNetworkType() != NetworkType.WIFI)
            {
                visitorLogin2(includeResponse, null);
                return;
            }
        }
        if (!CarrierInfo.getInstance().canSendSms())
        {
            visitorLogin2(includeResponse, null);
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
        {
            // 无发短信权限, 游客登录
            visitorLogin2(includeResponse, null);
            return;
        }
        loginType = 2;
        startLogin(includeResponse, uiHandler);
    }

    public final void startLogin(boolean includeResponse, Handler uiHandler)
    {
        // Fixes type 2 and records includeResponse and the handler for the replies. With a SIM id
        // and a ready SIM, a non-empty valid token goes straight to sendAuthRequest; otherwise a
        // token is requested with the SIM check. Without a SIM, an open login screen gets -2, and
        // otherwise the user logs in as a visitor.
        loginType = 2;

        this.includeResponse = includeResponse;
        if (uiHandler != null)
        {
            this.uiHandler = uiHandler;
        }

        smsDirectRequested = true;
        if (CarrierInfo.getInstance().getSimId() != null && CarrierInfo.getInstance().isSimReady())
        {
            CarrierInfo.getInstance();
            if (!CarrierInfo.getToken().equals("") && !CarrierInfo.getInstance().isTokenInvalid())
            {
                sendAuthRequest();
                Logger.error("LoginModel", "already have token and sms direct connect===");
            }
            else
            {
                requestToken(true);
            }
        }
        else if (LoginActivity.isActive)
        {
            if (this.uiHandler != null)
            {
                this.uiHandler.sendEmptyMessage(-2);
            }
        }
        else
        {
            visitorLogin2(includeResponse, uiHandler);
        }
    }

    /**
     * Send the authenticate request.
     */
    final void sendAuthRequest()
    {
        // Skipped while another login is in progress. It builds the SMS-direct request: the stored
        // encrypted token is decrypted and combined with the current counter into stoken, and the
        // IMSI and the saved random value are sent alongside.
        if (!loginInProgress)
        {
            loginInProgress = true;
            // An SMS-token login that reaches this point writes visitor "1" into the open
            // statistics record and saves it.
            if (smsTokenPending)
            {
                LoginStatistics.getInstance().getLoginRecord().setVisitor("1");
                LoginStatistics.getInstance().getLoginRecord().save();
            }

            // 重置取消状态
            cancelled = false;

            setUserId2("00000");

            ClientHashProvider.getInstance();
            byte[] bytes = ClientHashProvider.getClientHash();
            String clientHash = new String(bytes);

            CarrierInfo.getInstance();
            // This is the counter that handleGetToken resets to 0 for each new token.
            int counter = CarrierInfo.getCounter();

            String token = CryptoUtil.decrypt(AppConfig.getToken());

            Bundle bundle = new Bundle();
            bundle.putString("clientHash", clientHash);
            bundle.putBoolean("cataloglist", true);
            bundle.putBoolean("systembookmark", false);
            bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
            bundle.putBoolean("includeResponse", includeResponse);
            bundle.putString("homeChannelID", "48");
            bundle.putInt("counter", counter);
            bundle.putString("simsi", carrierInfo.getImsi());
            bundle.putString("random", AppConfig.getRandom());
            CarrierInfo.getInstance();
            bundle.putString("stoken", CarrierInfo.buildStoken(token, counter));

            if (loginRequestPresenter != null)
            {
                loginRequestPresenter.sendRequest(bundle);
            }
            Logger.error("LoginModel", "sendAuthenticateRequest get parse Token");

        }
    }

    public final void userPasswordLogin2(boolean includeResponse, Handler uiHandler, String userName, String password)
    {

        Logger.error("LoginModel", "userPasswordLogin()" + "includeResponse :" + includeResponse);
        if (loginInProgress == false)
        {
            // The flag stays set until handleGetAuthenticate clears it.
            loginInProgress = true;

            String strErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                    + (AppConstants.LOGIN_ERROR_BASE + 4);
            ErrorReporter.getInstance().report(context, new ErrorInfo("Service", strErrorCode),
                    "LoginModel.userPasswordLogin() entered");
            Logger.error("Taylor", "USER Login Model "+ "onKVEventStart");
            logNetworkEvent("time_userNameLogin", "tunl_userNameLogin");
            logEvent("rate_usLog_callUsLo", "");

            if (uiHandler != null)
            {
                this.uiHandler = uiHandler;
            }

            loginType = 3;
            cancelled = false;
            setUserId2("00000");

            ClientHashProvider.getInstance();
            byte[] bytes = ClientHashProvider.getClientHash();
            String clientHash = new String(bytes);

            // encryptPassword falls back to the stored password when the argument is null, and
            // returns null if encryption throws, in which case the request carries a null
            // password. userName goes into the header as given, and it is already URL-encoded when
            // it comes from getEncodedMsisdn.
            password = encryptPassword(password);

            Bundle bundle = new Bundle();
            bundle.putString("clientHash", clientHash);
            bundle.putBoolean("cataloglist", true);
            bundle.putBoolean("systembookmark", false);
            bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
            bundle.putBoolean("includeResponse", includeResponse);
            bundle.putString("password", password);
            bundle.putString("homeChannelID", "48");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-obletec-msisdn", userName);
            bundle.putSerializable("hesders", headers);

            if (loginRequestPresenter != null)
            {
                loginRequestPresenter.sendRequest(bundle);
            }

            Logger.debug("m", "showReAuthenticateDialog LOGIN_TYPE_USER_PASSWORD");
        }

    }

    /**
     * TP认证登陆
     * 
     * @param includeResponse
     *            Whether to include response
     * @param uiHandler
     *            Handler to send message to UI
     */
    public final void tpAuthLogin(boolean includeResponse, Handler uiHandler)
    {
        Logger.error("LoginModel", "TpAuthLogin()" + "includeResponse :" + includeResponse);

        // Sends the saved third-party token twice: once encrypted by CarrierInfo in the body, and
        // once unchanged in a header next to the encoded number. Account type 1 or 2 selects which
        // statistics event is counted.
        if (loginInProgress == false)
        {
            loginInProgress = true;

            final String strErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                    + (AppConstants.LOGIN_ERROR_BASE + 5);
            ErrorReporter.getInstance().report(context, new ErrorInfo("Service", strErrorCode),
                    "LoginModel.TpAuthLogin() entered");

            int accountType = AppConfig.getTpAccountType();
            if (accountType == 1)
            {
                logEvent("rate_qqLog_callQQLo", "");
            }
            else if (accountType == 2)
            {
                logEvent("rate_sinaL_calSinaL", "");
            }

            if (uiHandler != null)
            {
                this.uiHandler = uiHandler;
            }
            this.loginType = 5;
            cancelled = false;
            setUserId2("00000");

            ClientHashProvider.getInstance();
            byte[] bytes = ClientHashProvider.getClientHash();
            String clientHash = new String(bytes);
            CarrierInfo.getInstance();
            int counter = CarrierInfo.getCounter();

            Bundle bundle = new Bundle();
            bundle.putString("clientHash", clientHash);
            bundle.putBoolean("cataloglist", true);
            bundle.putBoolean("systembookmark", false);
            bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
            bundle.putBoolean("includeResponse", includeResponse);
            bundle.putInt("counter", counter);
            bundle.putString("homeChannelID", "48");
            CarrierInfo.getInstance();
            bundle.putString("tpAuthToken", CarrierInfo.encryptTpToken(AppConfig.getTpToken()));
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-obletec-msisdn", encodedMsisdn);
            headers.put("tpToken", AppConfig.getTpToken());
            bundle.putSerializable("hesders", headers);

            if (loginRequestPresenter != null)
            {
                loginRequestPresenter.sendRequest(bundle);
            }
        }
    }

    /** 游客登陆 */
    public final void visitorLogin2(boolean includeResponse, Handler uiHandler)
    {
        // The request carries no identity fields, only the client hash and catalog options. It is
        // skipped while another login is in progress, so repeated fallback calls collapse into
        // one.
        if (loginInProgress == false)
        {
            loginInProgress = true;

            final String strErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                    + (AppConstants.LOGIN_ERROR_BASE + 6);
            ErrorReporter.getInstance().report(context, new ErrorInfo("Service", strErrorCode),
                    "LoginModel.visitorLogin() entered");

            if (uiHandler != null)
            {
                this.uiHandler = uiHandler;
            }

            loginType = 4;
            cancelled = false;
            setUserId2("00001");

            ClientHashProvider.getInstance();
            byte[] bytes = ClientHashProvider.getClientHash();
            String clientHash = new String(bytes);

            Bundle bundle = new Bundle();
            bundle.putString("clientHash", clientHash);
            bundle.putBoolean("cataloglist", true);
            bundle.putBoolean("systembookmark", false);
            bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
            bundle.putBoolean("includeResponse", includeResponse);
            bundle.putString("homeChannelID", "48");

            if (loginRequestPresenter != null)
            {
                loginRequestPresenter.sendRequest(bundle);
            }
        }

    }

    private static boolean hasStoredCredentials()
    {
        // Returns true only when both the saved number and the saved password are non-empty. As a
        // side effect it loads them into encodedMsisdn and password, ready for a type-3 login.
        boolean stored = false;
        final String savedPassword = AppConfig.getPassword();
        final String savedMsisdn = AppConfig.getMsisdn();

        if (!StringUtils.isEmpty(savedMsisdn) && !StringUtils.isEmpty(savedPassword))
        {
            try
            {
                encodedMsisdn = URLEncoder.encode(savedMsisdn, "UTF-8");
                password = savedPassword;

                stored = true;
            }
            catch (final UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return stored;
    }

    /**
     * @param pass
     *            登录密码
     * @return 服务器密码
     */
    public static String encryptPassword(String pass)
    {
        // A null argument uses the stored password.
        if (pass == null)
        {
            pass = LoginModel.password;
        }

        // The key is the 16-byte MD5 digest of the client version followed by the session key,
        // taken in the platform default charset, so the result changes whenever the session key
        // does. Returns null if any step throws.
        String encryptKey = String.valueOf(ErrorMessages.getClientVersion()) + ErrorMessages.getSessionKey();
        String password = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] derivedkey = digest.digest(encryptKey.getBytes());

            password = CryptoUtil.encrypt(pass, derivedkey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return password;
    }

    /**
     * @param pass
     *            登录密码
     * @return 服务器密码
     */
    public static String encryptWithAppKey(String pass)
    {
        if (pass == null)
        {
            pass = LoginModel.password;
        }

        // Same scheme as encryptPassword, but a fixed prefix takes the place of the client
        // version.
        String encryptKey = "YOUR_APP_KEY" + ErrorMessages.getSessionKey();
        String password = null;
        try
        {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] derivedkey = digest.digest(encryptKey.getBytes());

            password = CryptoUtil.encrypt(pass, derivedkey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return password;
    }

    /**
     * 返回当前用户登录类型
     * 
     * @return 当前用户登录类型
     */
    public final int getLoginType()
    {
        // Detects a type only when none is set (0 or below), so once chosen the type stays until a
        // login method or release changes it. Type 4 clears the stored phone number on every call.
        if (loginType <= 0)
        {
            loginType = detectLoginType();
        }

        if (loginType == 4)
        {
            ErrorMessages.setPhoneNumber("");
        }

        Logger.error("LoginModel", "getLoginType:" + loginType);
        return loginType;
    }

    /**
     * 检查当前用户的登录类型
     * 
     * @return 当前用户的登录类型
     */
    private int detectLoginType()
    {
        // When offline, returns -1 without storing it, so the next getLoginType detects again.
        // Saved credentials with remember-password give 3. Otherwise, by carrier: type 1 gives 1
        // on MOBILE_WAP, 2 on mobile data or Wi-Fi, and 4 elsewhere. Types 2 and 3 give 2 when the
        // SIM is ready and SEND_SMS is granted, else 4. Type 0 and unknown types give 4.
        int loginType = 3;
        if (NetworkManager.getInstance().isConnected() == false)
        {
            Logger.error("Morgan", "getCurrentLoginType Network did not connect-1");
            loginType = -1;
        }
        else
        {
            if (AppConfig.isRememberPassword() && hasStoredCredentials())
            {
                this.loginType = 3;
                Logger.error("Morgan", "getCurrentLoginType record user name/password 3");
            }
            else
            {
                CarrierInfo.getInstance();
                int carrierType = CarrierInfo.getCarrierType();

                switch (carrierType)
                {
                    case 0:
                        loginType = 4;
                        break;
                    case 1:
                        NetworkManager.getInstance();
                        if (NetworkManager.getNetworkType() == NetworkType.MOBILE_WAP)
                        {
                            loginType = 1;
                            break;
                        }
                        NetworkManager.getInstance();
                        if (NetworkManager.getNetworkType() != NetworkType.MOBILE_NET)
                        {
                            NetworkManager.getInstance();
                            if (NetworkManager.getNetworkType() != NetworkType.WIFI)
                            {
                                loginType = 4;
                                break;
                            }
                        }
                        loginType = 2;
                        break;
                    case 2:
                    case 3:
                        if (CarrierInfo.getInstance().isSimReady()
                                && context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
                        {
                            loginType = 2;
                            break;
                        }
                        loginType = 4;
                        break;
                    default:
                        loginType = 4;
                        break;
                }
            }

            Logger.error("LoginModel", "getCurrentLoginType " + loginType);
            this.loginType = loginType;
        }

        return loginType;
    }

    static void requestTokenWithoutSimCheck(LoginModel model)
    {
        // Goes straight to the token request and skips the settings fetch.
        model.requestToken(false);
    }

    private void requestToken(boolean checkSimState)
    {
        Logger.debug("LoginModel", "requestToken checkSimState");
        // When the check is asked for and the SIM has not been checked yet, this first fetches
        // three server settings; the reply goes to authHandler, and handleGetDescription reads the
        // same keys. Otherwise it sets requestStep to 4 and starts the token request.
        if (!(carrierInfo.isSimChecked()) && checkSimState)
        {
            Bundle bundle = new Bundle();
            simCheckPresenter = new DescriptionPresenter(authHandler);
            ArrayList<String> keys = new ArrayList<String>();
            keys.add("pub_client_smstoken_switch");
            keys.add("pub_client_sms_switch");
            keys.add("pub_reserve_bc_page_id");
            bundle.putStringArrayList("keys", keys);
            HashMap<String, String> headers = new HashMap<String, String>();
            // The settings request carries the login-type header "4", the same value the model
            // uses for a visitor login.
            headers.put("x-obletec-login-type", "4");
            bundle.putSerializable("headers", headers);
            simCheckPresenter.sendRequest(bundle);
        }
        else
        {
            requestStep = 4;
            startTokenRequest();
            Logger.debug("LoginModel", " send get Token request");
        }

    }

    /**
     * Begin the token request.
     */
    public final void startTokenRequest()
    {
        // Reuses one TokenPresenter bound to authHandler, but builds a new TokenRequestHandler on
        // the main looper each time and posts message 0 to it. The request therefore starts on the
        // main thread, whichever thread called this.
        if (tokenPresenter == null)
        {
            tokenPresenter = new TokenPresenter(authHandler);
        }
        final Looper looper = Looper.getMainLooper();
        tokenHandler = new TokenRequestHandler(this, looper);
        tokenHandler.sendEmptyMessage(0);
    }

    static void handleGetToken(LoginModel model, String result, DescriptionResult data)
    {
        // Result "0" stores the new token, resets the counter and the retry budget, saves the
        // encrypted token and, on the SMS path, sends the login request. "-1" and "-2" stop at
        // once and send -2 to the screen. Any other code retries while the decremented
        // tokenRetryCount is still zero or more.
        String strErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                + (AppConstants.LOGIN_ERROR_BASE + 10);
        String strDetail = "LoginModel.handleGetToken() resResult:" + result;
        ErrorReporter.getInstance().reportInfo(model.context, new ErrorInfo("Service", strErrorCode), strDetail);
        model.carrierInfo.cancelTimeout();
        new TokenParser();
        if (result.equals("0"))
        {
            LoginStatistics.getInstance().getTokenRecord().setResult("0");
            LoginStatistics.getInstance().getTokenRecord().setResultCode("0");
            model.retryCount = 0;
            CarrierInfo.tokenRetryCount = 2;
            String token = TokenParser.parse(data);
            CarrierInfo.getInstance();
            CarrierInfo.setToken(token);
            CarrierInfo.getInstance();
            CarrierInfo.setCounter(0);
            AppConfig.setToken(CarrierInfo.getInstance().getEncryptedToken());
            Logger.error("LoginModel", "save token");
            model.decryptedToken = CryptoUtil.decrypt(token);
            Logger.error("LoginModel", "decrypt Token");
            if (model.getLoginType() == 2)
            {
                model.sendAuthRequest();
                Logger.error("LoginModel", " get token sucess,sms login.");
            }
            model.logEvent("rate_messDL_getTokS", "");
        }
        else if (!result.equals("-1") && !result.equals("-2"))
        {
            // Cleared so that later login methods, which check this flag, are not blocked.
            model.loginInProgress = false;
            // Starting from 2, the count goes to 1 and then 0, which allows two retries. A third
            // failure makes it -1 and ends the retries.
            if (--CarrierInfo.tokenRetryCount >= 0)
            {
                Logger.error("LoginModel", "Get token failure try again.");
                model.requestToken(false);
            }
            else if (model.getLoginType() == 2)
            {
                model.retryCount = 0;
                LoginStatistics.getInstance().getTokenRecord().setResult("1");
                LoginStatistics.getInstance().getTokenRecord().setResultCode(result);
                model.retryCount = 0;
                CarrierInfo.tokenRetryCount = 2;
                smsTokenPending = false;
                model.autoLoggingIn = false;
                // When uiHandler is null, neither the failure report nor the visitor fallback
                // below runs.
                if (model.uiHandler != null)
                {
                    if (LoginActivity.isActive)
                    {
                        smsTokenPending = false;
                        model.visitorFallback = false;
                        LoginStatistics.getInstance().getLoginRecord().setVisitor("0");
                        LoginStatistics.getInstance().getLoginRecord().setResult("1");
                        LoginStatistics.getInstance().getLoginRecord().setResultCode(result);
                        LoginStatistics.getInstance().getLoginRecord().save();
                        SmsLoginReporter.saveReport();
                        pendingLoginRedirect = true;
                        SmsLoginReporter.upload(model.authHandler);
                        model.uiHandler.sendEmptyMessage(-2);
                        Logger.debug("LoginModel", "send message to ui");
                    }
                    else
                    {
                        // Away from the login screen, the screen still gets -2. visitorFallback
                        // then marks the visitor login started here, so that its success closes
                        // the SMS record.
                        model.uiHandler.sendEmptyMessage(-2);
                        Logger.debug("LoginModel", "send message to ui");
                        model.visitorFallback = true;
                        LoginStatistics.getInstance().getLoginRecord().setVisitor("1");
                        LoginStatistics.getInstance().getLoginRecord().save();
                        Logger.debug("LoginModel", "Get token failed ------Vistitor");
                        model.visitorLogin2(true, model.uiHandler);
                    }
                }
            }
        }
        else
        {
            model.retryCount = 0;
            if (smsTokenPending)
            {
                smsTokenPending = false;
                LoginStatistics.getInstance().getTokenRecord().setResult("1");
                LoginStatistics.getInstance().getTokenRecord().setResultCode(result);
                LoginStatistics.getInstance().getLoginRecord().setVisitor("0");
                LoginStatistics.getInstance().getLoginRecord().save();
                smsTokenPending = false;
                model.visitorFallback = false;
                LoginStatistics.getInstance().getLoginRecord().setResult("1");
                LoginStatistics.getInstance().getLoginRecord().setResultCode(result);
                SmsLoginReporter.saveReport();
            }
            if (model.uiHandler != null)
            {
                model.retryCount = 0;
                Message message = Message.obtain();
                message.what = -2;
                // arg1 carries the numeric code, -1 or -2.
                message.arg1 = Integer.valueOf(result);
                model.uiHandler.sendMessage(message);
            }
            model.loginInProgress = false;
            model.autoLoggingIn = false;
        }
    }

    static void handleGetAuthenticate(LoginModel model, String result, String filePath)
    {
        // Processes a login reply. A cancelled reply only resets the flags. Otherwise the login
        // state is saved for syncLoginState and reset. Result "0" then handles the reply file and
        // sends 1 (or 2 or 3 for an update) to the screen. Other codes retry, fall back or report,
        // and the reply file is deleted at the end.
        model.autoLoggingIn = false;
        model.loginInProgress = false;
        if (model.cancelled)
        {
            model.cancelled = false;
        }
        else
        {
            model.wasLoggedIn = loggedIn;
            loggedIn = false;
            model.previousLoginFlag = AppConfig.needAuthenticate();
            AppConfig.setNeedAuthenticate(true);
            if (result.equals("0"))
            {
                Logger.info("LoginModel", "Authenticate success");
                String strErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                        + (AppConstants.LOGIN_ERROR_BASE + 11);
                String strDetail = "LoginModel.doAuthSucess(),mLoginType:" + model.loginType;
                ErrorReporter.getInstance().report(model.context, new ErrorInfo("Service", strErrorCode), strDetail);
                // Saved before loggedIn becomes true, so that isAuthenticated, called below and
                // inside onAuthenticateSuccess, sees the new type.
                AppConfig.setLastLoginType(model.loginType);
                loggedIn = true;
                SessionParser.getInstance().needRelogin = false;
                // Types 1 and 2 turn off password login in settings, and type 1 also ends the
                // cmwap attempt.
                if (model.loginType == 2 || model.loginType == 1)
                {
                    AppConfig.setPasswordLogin(false);
                    AppConfig.save();
                    if (model.loginType == 1)
                    {
                        attemptingCmwapLogin = false;
                        Logger.error("LoginModel", "doAuthSucess(): isAttemptingCmwapLogin = false");
                    }
                }
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = Integer.valueOf(result);
                // Work that needs the reply body runs only if the file exists. Without it the
                // login still counts as a success, but no user data, shelf refresh or statistics
                // follow.
                if (filePath != null && new File(filePath).exists())
                {
                    model.authResult = new AuthResult(model.context, filePath);
                    String clientVersion = ErrorMessages.getClientVersion();
                    boolean hasUpdate = model.authResult.hasUpdate();
                    String latestVersion = AppConfig.getLatestVersion();
                    String ignoredVersion = AppConfig.getIgnoredVersion();
                    // 1: 无需升级, 2: 强制升级, 3: 可选升级
                    int updateState;
                    // Example: an update is flagged but not mandatory, the client is "1.0", latest
                    // is "1.2" and ignored is "1.1". Ignored becomes "1.2" with the ignore flag
                    // cleared, so state 3 is sent. A mandatory update (state 2) undoes loggedIn.
                    if (hasUpdate)
                    {
                        if (AppConfig.isMandatoryUpdate())
                        {
                            loggedIn = false;
                            AppConfig.setNeedAuthenticate(true);
                            String updateErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                                    + (AppConstants.LOGIN_ERROR_BASE + 16);
                            ErrorReporter.getInstance().report(model.context,
                                    new ErrorInfo("Service", updateErrorCode),
                                    "LoginModel.handleGetAuthenticate() ok----MANDATORY_UPDATE");
                            updateState = 2;
                        }
                        else if (!clientVersion.equals(latestVersion))
                        {
                            if (!ignoredVersion.equals(latestVersion))
                            {
                                AppConfig.setIgnoredVersion(latestVersion);
                                AppConfig.setUpdateIgnored(false);
                                AppConfig.save();
                            }
                            if (!AppConfig.isUpdateIgnored())
                            {
                                String updateErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                                        + (AppConstants.LOGIN_ERROR_BASE + 15);
                                ErrorReporter.getInstance().report(model.context,
                                        new ErrorInfo("Service", updateErrorCode),
                                        "LoginModel.handleGetAuthenticate() ok----NON_MANDATORY_UPDATE");
                                updateState = 3;
                            }
                            else
                            {
                                updateState = 1;
                            }
                        }
                        else
                        {
                            updateState = 1;
                        }
                    }
                    else
                    {
                        updateState = 1;
                    }
                    // State 1 keeps what=1, while 2 or 3 replace it.
                    if (updateState != 1)
                    {
                        message.what = updateState;
                    }
                    // Must run after loggedIn and the last login type are set, because its
                    // bookmark sync checks isAuthenticated.
                    model.onAuthenticateSuccess();
                    if (!isAuthenticated())
                    {
                        StatisticsUtil.getInstance().clearUserId();
                        ErrorReporter.getInstance().clearUser();
                    }
                    else
                    {
                        String currentUserId = AppConfig.getUserId();
                        String msisdn = AppConfig.getMsisdn();
                        StatisticsUtil.getInstance().setUserId(currentUserId);
                        ErrorReporter.getInstance().setMsisdn(msisdn);
                        ErrorReporter.getInstance().setUserId(currentUserId);
                    }
                    model.logEvent("login_sucess", "ls_login_sucess");
                    if (!isAuthenticated())
                    {
                        model.logEvent("login_visitorLogin", "");
                    }
                    if (StatisticsUtil.enabled)
                    {
                        // Each branch ends the timed event that its login method started:
                        // time_wapLogin, time_messgeDirectly or time_userNameLogin.
                        if (getInstance(model.context).getLoginType() == 1)
                        {
                            model.logEvent("rate_wapL_wapLogSu", "");
                            model.logEventSimple("time_wapLogin", "twl_wapLogin");
                        }
                        else if (getInstance(model.context).getLoginType() == 2)
                        {
                            model.logEvent("rate_mesDirL_mesDSu", "");
                            model.logEventSimple("time_messgeDirectly", "tmd_messegeDirectly");
                        }
                        else if (getInstance(model.context).getLoginType() == 3)
                        {
                            model.logEvent("rate_usLog_usLoSuc", "");
                            model.logEventSimple("time_userNameLogin", "tunl_userNameLogin");
                        }
                        else if (getInstance(model.context).getLoginType() == 5)
                        {
                            int accountType = AppConfig.getTpAccountType();
                            if (accountType == 1)
                            {
                                model.logEvent("rate_qqLog_qqLogSuc", "");
                            }
                            else if (accountType == 2)
                            {
                                model.logEvent("rate_sinaL_sinaLogS", "");
                            }
                        }
                        else
                        {
                            Logger.info("LoginModel", "login sucess type");
                        }
                    }
                    CMActivity.getCurrentActivity();
                    BookshelfController.getInstance().onLoginSuccess();
                    // Skipped on a mandatory update: there is then no profile request, shelf
                    // reload, image download, bookmark sync or recommendation request.
                    if (updateState != 2)
                    {
                        // A visitor login (type 4) does not fetch the user profile.
                        if (model.loginType != 4)
                        {
                            Bundle bundle = new Bundle();
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("x-obletec-msisdn", encodedMsisdn);
                            bundle.putSerializable("hesders", headers);
                            new UserProfilePresenter(model.authHandler).sendRequest(bundle);
                        }
                        CMActivity.getCurrentActivity();
                        BookshelfController.getInstance().refreshBookshelf();
                        CMActivity.getCurrentActivity();
                        BookshelfController.getInstance();
                        BookshelfController.loadBookshelf();
                        model.loginImageUrl = model.authResult.loginImageUrl;
                        model.loginImageId = model.authResult.loginImageId;
                        String savedImageId = AppConfig.getLoginImageId();
                        // Downloads the login image only when its id differs from the saved one
                        // and the URL is non-empty. The download reply goes to authHandler.
                        if (model.loginImageId != null && !model.loginImageId.equals(savedImageId)
                                && !"".equals(model.loginImageUrl))
                        {
                            DownloadPresenter downloadPresenter = new DownloadPresenter(model.authHandler,
                                    HttpRequestType.DOWNLOAD_IMAGE_HTTP);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", model.loginImageUrl);
                            downloadPresenter.sendRequest(bundle);
                        }
                        BookshelfManager.getInstance(model.context);
                        if (isAuthenticated())
                        {
                            new BookMarkSyncManager(model.context).startSync(3);
                        }
                        if (isAuthenticated())
                        {
                            LocalMainActivity.resetRecommendState();
                            new RecommendMessagePresenter(model.mainHandler).sendRequest((Bundle) null);
                        }
                        try
                        {
                            if (model.extraCode != null)
                            {
                                message.arg2 = Integer.parseInt(model.extraCode);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // Written on every success, even with a mandatory update or no reply file.
                AppConfig.saveLoginTime();
                AppConfig.setNeedAuthenticate(false);
                AppConfig.setReauthRequired(false);
                CMActivity.getCurrentActivity();
                BookshelfController.getInstance().setLoginState(1);
                CMActivity.getCurrentActivity();
                BookshelfController.getInstance().notifyLoginState();
                if (model.uiHandler != null)
                {
                    model.uiHandler.sendMessage(message);
                    Logger.debug("LoginModel", "send message to ui");
                }
                // Java precedence reads this as (type 2 and smsTokenPending) or visitorFallback. A
                // visitor login started after a failed token therefore also closes the SMS record
                // as a success, recording type 4.
                if (model.loginType == 2 && smsTokenPending || model.visitorFallback)
                {
                    smsTokenPending = false;
                    model.visitorFallback = false;
                    LoginStatistics.getInstance().getLoginRecord().setLoginType(Integer.toString(model.loginType));
                    LoginStatistics.getInstance().getLoginRecord().setEndTime();
                    LoginStatistics.getInstance().getLoginRecord().setResult("0");
                    LoginStatistics.getInstance().getLoginRecord().setResultCode("0");
                    SmsLoginReporter.saveReport();
                    pendingLoginRedirect = true;
                    SmsLoginReporter.upload(model.authHandler);
                }
            }
            else
            {
                String strErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                        + (AppConstants.LOGIN_ERROR_BASE + 17);
                String strDetail = "LoginModel.doAuthFailed() ok.mLoginType:" + model.loginType;
                ErrorReporter.getInstance().report(model.context, new ErrorInfo("Service", strErrorCode), strDetail);
                // 9002, 9003 and 9004 take the retry branch further down, and 9011 handles an
                // expired third-party token. Other codes are reported: 7070 sends 4, a type-1
                // "6000" switches to the SMS path through startLogin, and the rest send 5 with the
                // code.
                if (!result.equals("9002") && !result.equals("9003") && !result.equals("9004"))
                {
                    if (result.equals("9011"))
                    {
                        CMActivity.getCurrentActivity();
                        BookshelfController.getInstance().onTokenExpired();
                        CMActivity.getCurrentActivity();
                        BookshelfController.getInstance().setLoginState(-1);
                        // On the login screen the code is passed to it. Elsewhere the login screen
                        // is opened in a new task with tpTokenExpired set.
                        if (CMActivity.getCurrentActivity() instanceof LoginActivity)
                        {
                            if (model.uiHandler != null)
                            {
                                Message message = Message.obtain();
                                message.what = 5;
                                message.arg1 = Integer.valueOf(result);
                                model.uiHandler.sendMessage(message);
                                Logger.debug("LoginModel", "send message to ui");
                            }
                        }
                        else
                        {
                            CMActivity currentActivity = CMActivity.getCurrentActivity();
                            Intent intent = new Intent(currentActivity, LoginActivity.class);
                            intent.putExtra("tpTokenExpired", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            CMActivity.getCurrentActivity().startActivity(intent);
                        }
                    }
                    else
                    {
                        model.reportLoginResult("login_failed", "lg_login_failed", result);
                        if (result.equals("7070"))
                        {
                            if (model.uiHandler != null)
                            {
                                model.uiHandler.sendEmptyMessage(4);
                                Logger.debug("LoginModel", "send message to ui");
                            }
                        }
                        else if (model.loginType == 1 && result.equals("6000"))
                        {
                            Logger.error("LoginModel", "dealError(): wap login failed,try sms direct login");
                            model.startLogin(true, model.uiHandler);
                        }
                        else if (model.uiHandler != null)
                        {
                            Message message = Message.obtain();
                            message.what = 5;
                            message.arg1 = Integer.valueOf(result);
                            model.uiHandler.sendMessage(message);
                            Logger.debug("LoginModel", "send message to ui");
                        }
                    }
                }
                else
                {
                    model.reportLoginResult("login_failed", "lg_login_failed", result);
                    // Type 5 repeats the third-party login if a token is saved, and otherwise logs
                    // in as a visitor. Both pass authHandler as the screen handler, so uiHandler
                    // becomes authHandler from then on.
                    if (model.loginType == 5)
                    {
                        if (AppConfig.getTpToken() != null)
                        {
                            CMActivity.getCurrentActivity();
                            model.tpAuthLogin(false, model.authHandler);
                        }
                        else
                        {
                            model.visitorLogin2(true, model.authHandler);
                        }
                    }
                    else if (model.getLoginType() == 2 && model.smsDirectRequested)
                    {
                        if (result.equals("9004"))
                        {
                            model.smsDirectRequested = false;
                            model.sendAuthRequest();
                        }
                        else if (result.equals("9002") || result.equals("9003"))
                        {
                            model.smsDirectRequested = false;
                            CarrierInfo.getInstance();
                            CarrierInfo.setToken("");
                            model.requestToken(true);
                        }
                    }
                }
                // An open SMS-token record is closed as failed. The report is uploaded unless the
                // code is "-1".
                if (model.loginType == 2 && smsTokenPending)
                {
                    smsTokenPending = false;
                    LoginStatistics.getInstance().getLoginRecord().setResult("1");
                    LoginStatistics.getInstance().getLoginRecord().setResultCode(result);
                    SmsLoginReporter.saveReport();
                    if (!result.equals("-1"))
                    {
                        pendingLoginRedirect = true;
                        SmsLoginReporter.upload(model.authHandler);
                    }
                }
            }
            // Runs for every reply that was not cancelled, after the success or failure handling.
            AppContext.deleteFile(filePath);
        }
    }

    public final void bindLoginHandler()
    {
        // Uploads pending SMS login reports, with replies sent to authHandler.
        SmsLoginReporter.upload(authHandler);
    }

    final void onAuthenticateSuccess()
    {
        // Stores the login name and its alias, then compares the server's user id with the saved
        // one. A changed id broadcasts the change, syncs bookmarks, clears the user's books and
        // flags recommendations for reload. Either way the id is saved and a UserDataTask runs,
        // and the success broadcast is always sent.
        loginName = authResult.getLoginName();
        if (loginName != null && !loginName.equalsIgnoreCase(""))
        {
            ArrayList loginAliasList = new ArrayList<AliasItem>();
            loginAliasList = authResult.getAliasList();
            if (loginAliasList != null && loginAliasList.size() > 0)
            {
                for (int i = 0; i < loginAliasList.size(); i++)
                {
                    // The match ignores case and stops at the first hit.
                    if (((AliasItem) loginAliasList.get(i)).loginName.equalsIgnoreCase(loginName))
                    {
                        userAlias = ((AliasItem) loginAliasList.get(i)).alias;
                        break;
                    }

                }
            }
        }

        AppConfig.setLoginName(loginName);
        AppConfig.setLoginAlias(userAlias);

        Intent broadCastIntent = new Intent("AUTHENTICATE_SUCCESScom.mirotra.client");
        String newUserId = authResult.getUserId();
        if (newUserId != null)
        {
            boolean changeUserFlag;

            // While the login screen is open, cookies and the session key are cleared whenever a
            // user id arrives, whether or not it changed.
            if (LoginActivity.isActive)
            {
                CookieManager.getInstance().removeAllCookie();

                ErrorMessages.setSessionKey("");
            }

            // Must compare before setUserId below overwrites the saved id.
            if (!newUserId.equals(AppConfig.getUserId()))
            {
                broadCastIntent.putExtra("isChangeUser", true);
                Intent intent = new Intent("action_identity_changecom.mirotra.client");
                intent.putExtra("user-id", newUserId);
                this.context.sendBroadcast(intent);

                ObleTecManager.getInstance(this.context).setUserId(AuthResult.current.getUserId());

                if (getLoginType() == 5 || getLoginType() == 3)
                {
                    AppConfig.setOneKeyLogin(false);
                }
                Logger.info("kb", "[LoginModel] change user!!!");
                // Bookmarks are read and sent before clearUserBooks empties the shelf.
                syncBookmarksToServer();
                bookshelfManager.clearUserBooks();
                AppConfig.setRecommendRefresh(true);
                Logger.info("kb", "[LoginModel] parseDate sendGetRecMsgRequest");
                AppConfig.setRecommendLoaded(false);

                AppConfig.setUserChanged(true);
                changeUserFlag = true;
            }
            else
            {
                Logger.info("kb", "[LoginModel] manual Login!!!");
                AppConfig.setUserChanged(false);
                changeUserFlag = false;
            }

            AppConfig.setLoggedOut(false);

            userId = newUserId;
            AppConfig.setUserId(newUserId);

            AccountState.userId = userId;
            // The flag tells the task whether the account has changed.
            new UserDataTask().execute(new Boolean[] {Boolean.valueOf(changeUserFlag)});
        }

        context.sendBroadcast(broadCastIntent);

    }

    static String getTimestamp()
    {
        // Current local time as 14 digits, from year to second, in the default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    static void renameLoginImage(LoginModel model)
    {
        // The cached file is named from loginImageUrl and renamed to LoginPage.png in the same
        // images folder.
        File file = new File(String.valueOf(StorageUtils.getImagesDir())
                + StorageUtils.getCacheFileName(model.loginImageUrl));
        if (file.exists())
        {
            file.renameTo(new File(String.valueOf(StorageUtils.getImagesDir()) + "LoginPage.png"));
        }
    }

    /**
     * 网络变化后进行重登陆
     */
    @Override
    public final void handleMessage(final Message msg)
    {
        // Acts only when connected. A type-1 login now on Wi-Fi, or a type-2 login now on
        // MOBILE_WAP, logs in again: with the saved auto-login password if there is one, otherwise
        // through autoLogin2. Any other change notifies the shelf, but only when not logged in and
        // no auto login is running.
        Logger.error("mNetworkChangeReLoginHandler", "Netstate change");

        NetworkManager.getInstance();
        NetworkType mNetState = NetworkManager.getNetworkType();

        String strErrorCode = String.valueOf(AppConstants.SERVICE_ERROR_PREFIX)
                + (AppConstants.LOGIN_ERROR_BASE + 12);
        String strDetail = "LoginModel.handleMessage() network change. CM_ProxyType:" + mNetState + "mLoginType:"
                + loginType;
        ErrorReporter.getInstance().reportInfo(context, new ErrorInfo("Service", strErrorCode), strDetail);
        if (NetworkManager.getInstance().isConnected())
        {
            if (loginType == 1 && mNetState == NetworkType.WIFI)
            {
                if (AppConfig.getAutoLoginPassword() != null)
                {
                    final String password = AppConfig.getAutoLoginPassword();
                    AppConfig.setUseAutoLoginPassword(true);

                    userPasswordLogin2(true, null, AppConfig.getAutoLoginMsisdn(), password);
                }
                else
                {
                    Logger.debug("mNetworkChangeReLoginHandler", "Netstate call login");

                    // Detects and stores the type again, so that autoLogin2 dispatches on the new
                    // network instead of the old type.
                    detectLoginType();
                    autoLogin2(true, null);
                }
            }
            else if (loginType == 2 && mNetState == NetworkType.MOBILE_WAP)
            {
                if (AppConfig.getAutoLoginPassword() != null)
                {
                    final String password = AppConfig.getAutoLoginPassword();
                    AppConfig.setUseAutoLoginPassword(true);

                    userPasswordLogin2(true, null, AppConfig.getAutoLoginMsisdn(), password);
                }
                else
                {
                    detectLoginType();
                    autoLogin2(true, null);
                }
            }
            else
            {
                if (!loggedIn && !autoLoggingIn)
                {
                    CMActivity.getCurrentActivity();
                    BookshelfController.getInstance().onNetworkChanged();
                }
            }
        }

    }

    /**
     * 释放实例
     */
    public final void release()
    {
        // Resets the shared login state and marks authentication as needed, releases the three
        // presenters and drops the shared instance. The next getInstance builds a new model with a
        // new authHandler.
        instance.loginType = -1;
        loggedIn = false;
        smsSwitch = "1";
        AppConfig.setNeedAuthenticate(true);
        if (simCheckPresenter != null)
        {
            simCheckPresenter.release();
            simCheckPresenter = null;
        }
        if (tokenPresenter != null)
        {
            tokenPresenter.release();
            tokenPresenter = null;
        }
        if (loginRequestPresenter != null)
        {
            loginRequestPresenter.release();
            loginRequestPresenter = null;
        }
        if (instance != null)
        {
            instance.uiHandler = null;
            instance.authHandler = null;
            instance = null;
        }
    }

    static void addBookToShelf(LoginModel model, BookRecord book)
    {
        String contentId = book.contentId;
        String authorName = book.authorName;
        String contentName = book.contentName;
        String bigLogo = book.coverUrl;
        String description = book.description;
        String lastChapterId = book.lastChapterId;
        String lastChapterName = book.lastChapterName;
        // Content type "2" is stored as 1 and anything else as 0; the two numeric arguments before
        // it are both 0.
        int contentType = book.contentType.equals("2") ? 1 : 0;
        BookMarkDbManager.getInstance().addBook(contentId, contentName, authorName, bigLogo, lastChapterName,
                lastChapterId, bigLogo, description, Integer.valueOf(0), Integer.valueOf(0),
                Integer.valueOf(contentType));
        Intent intent = new Intent();
        // Listeners receive result true on the local bookmark update action.
        intent.setAction("action_localbookmark_update_datacom.mirotra.client");
        intent.putExtra("result", true);
        model.context.sendBroadcast(intent);
    }
    
    private void syncBookmarksToServer() 
    {
        // 鉴权成功后，将数据库中的书签同步到服务器
        if (isAuthenticated()) 
        {
            // Runs only for an authenticated session with a non-empty shelf. It builds one
            // bookmark per book in reverse list order and sends the list through authHandler.
            List booksList = bookshelfManager.getBooks();
            if (booksList != null && booksList.size() > 0) 
            {
                List<BookMarkItem> mBookmarksList = new ArrayList<BookMarkItem>();
                BookMarkItem mBookmark;
                for (int i = booksList.size() - 1; i >= 0; i --) 
                {
                    mBookmark = new BookMarkItem();
                    mBookmark.contentId = ((BookRecord) booksList.get(i)).contentId;
                    mBookmark.chapterInfo.chapterId = ((BookRecord) booksList.get(i)).chapterId;
                    mBookmark.chapterInfo.position = ((BookRecord) booksList.get(i)).page;
                    mBookmarksList.add(mBookmark);
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("bookmarkList", (Serializable) mBookmarksList);
                BookMarkSyncPresenter bookmarkPresenter = new BookMarkSyncPresenter(authHandler);
                bookmarkPresenter.sendRequest(bundle);
                // Clears the local bookmark table as soon as the request is handed off, without
                // waiting for the reply.
                BookMarkDbManager.getInstance().clearBookmarks();
                return;
            }
        }
    }
    
    public final String getAuthName()
    {
        // Returns "" until an authentication reply with a file has been parsed; getAuthPhoto below
        // does the same.
        return authResult != null ? authResult.authName : "";
    }
    
    public final String getAuthPhoto()
    {
        return authResult != null ? authResult.authPhoto : "";
    }
    
    public static LoginModel getInstanceWithActivity()
    {
        // Same lazy creation as getInstance, using the current activity as the context.
        if (instance == null)
        {
            instance = new LoginModel(CMActivity.getCurrentActivity());
        }
        return instance;
    }
    
    private void logEvent(String eventID, String label)
    {
        StatisticsUtil.getInstance();
        StatisticsUtil.onEvent(this.context, eventID, label);
    }

    final void reportLoginResult(String eventId, String eventLabel, String resultCode) 
    {  
        // Sends an event with the result code, device model, IMSI, IMEI and network type. The
        // telephony calls need the phone-state permission at run time.
        NetworkManager.getInstance();
        NetworkType networkType = NetworkManager.getNetworkType();
        TelephonyManager telephoneyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephoneyManager.getSubscriberId();
        String IMEI = telephoneyManager.getDeviceId();
        String phoneType = Build.MODEL;

        Map<String, String> paramsMap = new HashMap<String, String>();    
        paramsMap.put("resultcode", resultCode);
        paramsMap.put("phone_type", phoneType);
        paramsMap.put("imsi", IMSI);
        paramsMap.put("imei", IMEI);
        paramsMap.put("network_type", String.valueOf(networkType));

        StatisticsUtil.getInstance();
        StatisticsUtil.onEventWithParams(this.context, eventId, eventLabel, paramsMap);
    }

    private void logNetworkEvent(String eventId, String eventLabel)
    {
        // Starts a timed statistics event tagged with the current network type. logEventSimple
        // ends it with the same id and label.
        NetworkManager.getInstance();
        NetworkType networkType = NetworkManager.getNetworkType();
        Logger.error("Taylor", String.valueOf(networkType));
        String netState = String.valueOf(networkType);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("netStateLogin", netState);    
        StatisticsUtil.getInstance();
        StatisticsUtil.onEventStart(this.context, eventId, eventLabel, paramsMap);
    }

    private void logEventSimple(String eventId, String eventLabel)
    {
        StatisticsUtil.getInstance();
        StatisticsUtil.onEventEnd(this.context, eventId, eventLabel);
    }

    // Send broadcast after get detail information of bookshelf book successfully.
    protected final void sendLocalBookmarkUpdate()
    {
        // Same action as the broadcast in addBookToShelf, plus type 1.
        Intent intent = new Intent("action_localbookmark_update_datacom.mirotra.client");
        intent.putExtra("result", true);
        intent.putExtra("type", 1);
        this.context.sendBroadcast(intent);

    }

}
