/*
 * Reads SIM and phone state through TelephonyManager and keeps a login token with its counter in
 * static fields. The carrier type is computed from the SIM operator code on first request or on
 * load, then cached. The token is stored with the IMSI current when it was set, so isTokenInvalid
 * notices a changed SIM. buildStoken hashes the token text followed by the counter with MD5. A
 * timeout helper posts TIMEOUT to a handler after 30 seconds; reset cancels it and zeroes the
 * counter.
 */
package com.obletec.bplusc.httpservice.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.httpservice.common.CryptoUtil;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * 描述：SIM卡和短信登录令牌的信息。SIM卡的状态、运营商（1移动，2电信，3联通，0未知）、IMSI等取自
 * TelephonyManager；短信经SmsManager发出。令牌为服务端发来的加密形式，stoken为令牌和计数的MD5。
 * 各运营商的短信登录步骤和页面编号来自服务端的描述项pub_reserve_bc_page_id。
 */
public final class CarrierInfo {
    private static final String TAG = "CarrierInfo";

    /** 取令牌超时的消息 */
    public static final int TIMEOUT = 1;

    private static final long TIMEOUT_MILLIS = 30000;

    private static CarrierInfo instance;

    public static int mobileLoginStep;

    public static String mobilePageId;

    public static int unicomLoginStep;

    public static String unicomPageId;

    public static int telecomLoginStep;

    public static String telecomPageId;

    /** 取令牌失败后还可重试的次数 */
    public static int tokenRetryCount = 2;

    /**
     * -1 means not yet loaded; getCarrierType triggers load on first use.
     */
    private static int carrierType = -1;

    /**
     * The empty string means no token; setToken turns null into "".
     */
    private static String token = "";

    /**
     * IMSI read at setToken time and compared by isTokenInvalid.
     */
    private static String tokenImsi;

    private static int counter;

    private Context context;

    private boolean simChecked;

    private Handler timeoutHandler;

    private CarrierInfo(Context context) {
        this.context = context;
    }

    public static synchronized CarrierInfo getInstance() {
        if (instance == null) {
            // Built with the ErrorMessages context; init may later replace it with the application
            // context.
            instance = new CarrierInfo(ErrorMessages.getContext());
        }
        return instance;
    }

    /**
     * 读取SIM卡的状态
     */
    public void init(Context ctx) {
        // The application context is preferred when there is one.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        load();
        simChecked = true;
    }

    /**
     * 重新读取SIM卡所属的运营商
     */
    public static void load() {
        // Even when called statically, load reads through the singleton's context.
        String operator = getInstance().telephony().getSimOperator();
        // Tracing the patterns: "46000" gives 1, "46011" gives 2, "46001" gives 3, and "31026" or
        // a code shorter than five characters gives 0.
        if (operator == null || operator.length() < 5) {
            carrierType = 0;
        }
        else if (operator.matches("4600[02478]")) {
            carrierType = 1;
        }
        else if (operator.matches("460(03|05|11)")) {
            carrierType = 2;
        }
        else if (operator.matches("4600[169]")) {
            carrierType = 3;
        }
        else {
            carrierType = 0;
        }
    }

    /** 1移动，2电信，3联通，0未知或无卡 */
    public static int getCarrierType() {
        if (carrierType < 0) {
            load();
        }
        return carrierType;
    }

    /** 是否已读取过SIM卡的状态 */
    public boolean isSimChecked() {
        return simChecked;
    }

    public boolean isSimReady() {
        return telephony().getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** SIM卡序列号，不可读时为null */
    public String getSimId() {
        try {
            // A SecurityException from the platform yields null.
            return telephony().getSimSerialNumber();
        }
        catch (SecurityException e) {
            return null;
        }
    }

    /** IMSI，不可读时为null */
    public String getImsi() {
        try {
            return telephony().getSubscriberId();
        }
        catch (SecurityException e) {
            return null;
        }
    }

    /** 设备标识 */
    public String getTerminalUniqueId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 重新取令牌前的复位：撤销超时，计数归零
     */
    public void reset() {
        cancelTimeout();
        counter = 0;
    }

    /** 令牌请求的超时：到时handler收到TIMEOUT */
    public void startTimeout(Handler handler) {
        // Any earlier handler's pending TIMEOUT is removed first, so only one timeout is armed at
        // a time.
        cancelTimeout();
        timeoutHandler = handler;
        handler.sendEmptyMessageDelayed(TIMEOUT, TIMEOUT_MILLIS);
    }

    public void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(TIMEOUT);
            timeoutHandler = null;
        }
    }

    public static String getToken() {
        return token;
    }

    /** 记下令牌（服务端发来的加密形式）及取得令牌时的SIM卡 */
    public static void setToken(String value) {
        token = value == null ? "" : value;
        // The IMSI goes through getImsi, so it is null when it cannot be read.
        tokenImsi = getInstance().getImsi();
    }

    /** 没有令牌，或令牌不是当前SIM卡取得的 */
    public boolean isTokenInvalid() {
        // For example, a token set under IMSI A becomes invalid after a swap to IMSI B. When both
        // IMSIs read as null they compare equal, and a non-empty token stays valid.
        return token.length() == 0 || !Objects.equals(tokenImsi, getImsi());
    }

    /** 保存用的令牌：即服务端发来的加密形式 */
    public String getEncryptedToken() {
        return token;
    }

    public static int getCounter() {
        return counter;
    }

    public static void setCounter(int value) {
        counter = value;
    }

    /** 请求用的令牌：令牌和计数的MD5（十六进制） */
    public static String buildStoken(String plainToken, int count) {
        try {
            StringBuilder hex = new StringBuilder();
            // For token "abc" and count 3 the digest covers the UTF-8 bytes of "abc3"; each byte
            // becomes two lowercase hex digits, 32 in all.
            for (byte b : MessageDigest.getInstance("MD5").digest((plainToken + count).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (GeneralSecurityException e) {
            // A missing MD5 provider becomes an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** 第三方帐号的令牌，以本客户端的密钥加密；没有时为null */
    public static String encryptTpToken(String tpToken) {
        // Null passes through unchanged; an encryption failure becomes an IllegalStateException.
        if (tpToken == null) {
            return null;
        }
        try {
            return CryptoUtil.encrypt(tpToken, CryptoUtil.clientKey());
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 能否发短信：有电话功能且SIM卡可用 */
    public boolean canSendSms() {
        // Both the telephony feature and a READY SIM are required.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && isSimReady();
    }

    /** 发出短信，过长时分条 */
    public void sendSms(String receiver, String content, Context ctx) {
        SmsManager sms = ctx.getSystemService(SmsManager.class);
        // divideMessage splits long text into parts. No sent or delivery intents are passed, so no
        // result comes back.
        sms.sendMultipartTextMessage(receiver, null, sms.divideMessage(content), null, null);
        Logger.info(TAG, "sms sent to " + receiver);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
