/*
 * Drives each account presenter against the test server and checks the reply its handler gets:
 * what carries the presenter's request type, and arg1 the server's result code, 0 on success.
 * reply() is the one path for every request: it sends the Bundle, then runs the main looper until
 * the handler has copied a message into replies. Passwords go out encrypted by encrypt(). A
 * successful login leaves its session token in ErrorMessages, and the bind and password-change
 * steps of the last test answer 0 only after that login.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirotra.client.TestServer;
import com.mirotra.server.AccountRequests;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.common.CryptoUtil;
import com.obletec.bplusc.presenter.parser.UserInfoParser;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.SmsCodeParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The account requests against the server replacement: login, SMS code and password reset, the
 * security question, and the changes that need a session. Passwords are encrypted as LoginModel
 * does (login: the client version and session key; reset and change: the app key).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPresentersTest
{
    /**
     * Originating address used both for the PDU TestServer builds and as the sender SmsCodeParser
     * is told to read codes from.
     */
    private static final String SMS_SENDER = "10600001";

    /**
     * Copies of the messages the handler received, in arrival order; reply() clears it before each
     * request and returns its first entry.
     */
    private final ArrayList<Message> replies = new ArrayList<Message>();

    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Copied because the looper recycles the original Message once handleMessage returns,
            // which would clear what, arg1 and obj before the test reads them.
            replies.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        TestServer.start();
        // Resets the token before each test, so the check after a wrong login and the bind test's
        // 7071 don't depend on a login in an earlier test.
        ErrorMessages.setToken("");
    }

    private Message reply(AbsPresenter presenter, Bundle params) throws InterruptedException
    {
        replies.clear();
        presenter.sendRequest(params);
        // Up to 250 rounds of 20 ms, about 5 seconds; each round runs the messages queued on the
        // paused main looper, which is how a posted reply reaches handleMessage. If nothing
        // arrives, get(0) throws IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 250 && replies.isEmpty(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.get(0);
    }

    /**
     * Names the account by its number, passed as a serialized HashMap under the key exactly as
     * spelled here.
     */
    private static Bundle account(String msisdn)
    {
        Bundle bundle = new Bundle();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", msisdn);
        bundle.putSerializable("hesders", headers);
        return bundle;
    }

    private static String encrypt(String password, String key) throws Exception
    {
        // The cipher key is the 16-byte MD5 digest of key followed by the current session key, so
        // the result depends on ErrorMessages' session key at the moment of encrypting.
        return CryptoUtil.encrypt(password, MessageDigest.getInstance("MD5").digest((key + ErrorMessages.getSessionKey()).getBytes()));
    }

    private Message login(String msisdn, String password) throws Exception
    {
        Bundle bundle = account(msisdn);
        // Login takes the client version as the first part of the key, where reset() and the
        // password change take the app key string.
        bundle.putString("password", encrypt(password, ErrorMessages.getClientVersion()));
        return reply(new LoginRequestPresenter(handler), bundle);
    }

    private Message reset(String msisdn, String password, String code, String type) throws Exception
    {
        Bundle bundle = account(msisdn);
        // The tests pass verifyCodeType "0" with the code from the SMS and "1" with the answer to
        // the security question; a wrong value for either answers 7110.
        bundle.putString("password", encrypt(password, "YOUR_APP_KEY"));
        bundle.putString("verifyCode", code);
        bundle.putString("verifyCodeType", type);
        return reply(new ResetPasswordPresenter(handler), bundle);
    }

    @Test
    public void loginKeepsTheUserAndItsSessionOrRefusesAWrongPassword() throws Exception
    {
        // A wrong password answers 7076 with no payload and leaves the token as setUp set it.
        Message wrong = login("13800138000", "guess1");
        assertEquals(7076, wrong.arg1);
        assertNull(wrong.obj);
        assertEquals("", ErrorMessages.getToken());

        Message ok = login("13800138000", "reader123");
        assertEquals(LoginRequestPresenter.REQUEST_TYPE, ok.what);
        assertEquals(0, ok.arg1);
        // On success obj is the path of a file holding the serialized DescriptionResult, not the
        // result itself; its session token must match the one ErrorMessages now holds.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream((String) ok.obj));
        DescriptionResult kept = (DescriptionResult) in.readObject();
        in.close();
        assertEquals("10001", kept.getChild("user").getAttribute("userId"));
        assertEquals(kept.getChild("session").getAttribute("token"), ErrorMessages.getToken());
    }

    @Test
    public void theCodeFromTheSmsResetsThePassword() throws Exception
    {
        Bundle request = account("13900139000");
        request.putString("payMsisdn", "13900139000");
        // Type 8 asks the server to send a code to payMsisdn; AccountRequests.sentCode then reads
        // back the code it made for that number.
        request.putString("verifyCodeType", "8");
        Message sent = reply(new VerifyCodePresenter(handler), request);
        assertEquals(VerifyCodePresenter.REQUEST_TYPE, sent.what);
        assertEquals(0, sent.arg1);

        Bundle sms = new Bundle();
        // The text arrives as a single PDU under "pdus", so SmsCodeParser reads it the way it
        // reads a received SMS broadcast.
        sms.putSerializable("pdus", new byte[][] { TestServer.deliverPdu(SMS_SENDER, "您的验证码：" + AccountRequests.sentCode("13900139000")) });
        String code = SmsCodeParser.extractVerificationCode(sms, SMS_SENDER, null);

        // A code prefixed with x is refused with 7110; the unchanged code then resets the
        // password.
        assertEquals(7110, reset("13900139000", "newpass77", "x" + code, "0").arg1);
        Message done = reset("13900139000", "newpass77", code, "0");
        assertEquals(ResetPasswordPresenter.REQUEST_TYPE, done.what);
        assertEquals(0, done.arg1);
        // After the reset the old password answers 7076 and the new one logs in.
        assertEquals(7076, login("13900139000", "oldpass99").arg1);
        assertEquals(0, login("13900139000", "newpass77").arg1);
    }

    @Test
    public void theSecurityAnswerResetsThePassword() throws Exception
    {
        Bundle request = new Bundle();
        ArrayList<String> list = new ArrayList<String>();
        list.add("13900139000");
        request.putStringArrayList("msisdnList", list);
        // UserInfoPresenter takes the numbers as a string list and puts the DescriptionResult
        // itself in obj; the parser's first entry belongs to this number.
        Message info = reply(new UserInfoPresenter(handler), request);
        assertEquals("First school?", new UserInfoParser().parseUserInfos((DescriptionResult) info.obj).get(0).getSecurityQuestion());

        // Type 1 checks the answer to that question: a wrong answer gives 7110, the right one
        // resets.
        assertEquals(7110, reset("13900139000", "answered1", "south", "1").arg1);
        assertEquals(0, reset("13900139000", "answered1", "north", "1").arg1);
        assertEquals(0, login("13900139000", "answered1").arg1);
    }

    @Test
    public void wlanPasswordChangeAndUnbindNeedTheSession() throws Exception
    {
        // Sent with no parameters: before the login it answers 7071, after it 0.
        assertEquals(7071, reply(new BindPresenter(handler), null).arg1);
        assertEquals(0, login("13600136000", "wlanpass1").arg1);
        assertEquals(0, reply(new BindPresenter(handler), null).arg1);

        Bundle change = new Bundle();
        change.putString("oldPassword", encrypt("wrongold", "YOUR_APP_KEY"));
        change.putString("newPassword", encrypt("wlanpass2", "YOUR_APP_KEY"));
        // Both passwords use the app key; a wrong old password answers 7074, then the same Bundle
        // with the right one succeeds and the new password logs in.
        assertEquals(7074, reply(new ModifyPasswordPresenter(handler), change).arg1);
        change.putString("oldPassword", encrypt("wlanpass1", "YOUR_APP_KEY"));
        assertEquals(0, reply(new ModifyPasswordPresenter(handler), change).arg1);
        assertEquals(0, login("13600136000", "wlanpass2").arg1);
    }
}
