/*
 * Tests both password retrieval paths through their screens against the test server. On the SMS
 * path the typed account passes from the login screen to the retrieval screen. The code that
 * AccountRequests issued is then delivered as a broadcast SMS, filled into its field, and used to
 * set a new password. On the security question path the account is looked up, a wrong answer is
 * refused with a toast, and the right answer finishes both screens. Each path ends by checking
 * with session that the new password now logs in.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.mirotra.server.AccountRequests;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.settings.PersonalLayoutTest;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.SmsCodeParserTest;
import com.obletec.bplusc.web.RechargeWebPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * L3: from the login screen, a password is retrieved with the code that the SMS brings (phone number,
 * code filled in from the message, new password); a user without a phone answers the security
 * question, and a wrong answer is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        TestServer.start();
    }

    private static void type(android.app.Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The server's session token for this account and password, null when it refuses them. */
    public static String session(String msisdn, String password) throws Exception
    {
        // Builds the same parameters a login sends: the account, the client version and the
        // password encrypted by LoginModel.
        android.os.Bundle login = new android.os.Bundle();
        login.putString("msisdn", msisdn);
        login.putString("version", ErrorMessages.getClientVersion());
        login.putString("password", LoginModel.encryptPassword(password));
        DescriptionResult reply = AbsPresenter.post("authenticate", login);
        // A code of 0 means the server accepted the login, and the token is then read from the
        // session child.
        return "0".equals(reply.getAttribute("code")) ? reply.getChild("session").getAttribute("token") : null;
    }

    @Test
    public void theCodeFromTheSmsSetsTheNewPassword() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_user_name, "13900139000");
        // The account typed on the login screen is carried to the retrieval screen, which shows it
        // as its number.
        login.findViewById(R.id.login_find_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        final SMSCodeRetrievePassword sms = Robolectric.buildActivity(SMSCodeRetrievePassword.class, next).setup().get();
        assertEquals("13900139000", ((TextView) sms.findViewById(R.id.find_password_number)).getText().toString());
        sms.findViewById(R.id.find_password_button).performClick();
        // The verification view exists only after the request for a code is sent, so this waits
        // for it.
        PersonalLayoutTest.await(() -> sms.findViewById(R.id.verify_number) != null);
        // The number is shown with the country prefix +86 and a space.
        assertEquals("+86 13900139000", ((TextView) sms.findViewById(R.id.verify_number)).getText().toString());

        // Reads the code the server replacement issued for this number, so the SMS built below
        // carries the code the server expects.
        String code = AccountRequests.sentCode("13900139000");
        // Broadcasts an SMS_RECEIVED intent holding one PDU, sent from RechargeWebPage.MOBILE_NUM,
        // whose body ends with the code.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                new Object[] { SmsCodeParserTest.deliverPdu(RechargeWebPage.MOBILE_NUM, "您的验证码：" + code) }));
        // Idling the main looper lets the registered receiver handle the broadcast before the
        // field is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The code parsed from the message fills the field that has the id register_phonenumber.
        assertEquals(code, ((TextView) sms.findViewById(R.id.register_phonenumber)).getText().toString());
        sms.findViewById(R.id.finish_register_button).performClick();
        type(sms, R.id.reset_password, "smsnew11");
        type(sms, R.id.confirm_new_password, "smsnew11");
        sms.findViewById(R.id.reset_password_button).performClick();
        // A successful reset finishes the screen, and its toast is checked next.
        PersonalLayoutTest.await(() -> sms.isFinishing());
        assertEquals(app.getString(R.string.toast_password_modify_success), ShadowToast.getTextOfLatestToast());
        // The new password now gets a session from the server.
        assertNotNull(session("13900139000", "smsnew11"));
    }

    @Test
    public void aUserWithoutPhoneAnswersTheSecurityQuestion() throws Exception
    {
        // The retrieval screen is built without an intent, so no account is passed in.
        SMSCodeRetrievePassword sms = Robolectric.buildActivity(SMSCodeRetrievePassword.class).setup().get();
        sms.findViewById(R.id.find_password_by_protected).performClick();
        final NonMobileUserRetrievePassword account = Robolectric
                .buildActivity(NonMobileUserRetrievePassword.class, shadowOf(sms).getNextStartedActivity()).setup().get();
        type(account, R.id.retrieve_account_input, "13900139000");
        account.findViewById(R.id.retrieve_next_button).performClick();
        // The account lookup goes to the server, so this waits until the next screen has been
        // started.
        PersonalLayoutTest.await(() -> shadowOf(account).peekNextStartedActivity() != null);
        final PasswordSecurityQuestionValidate question = Robolectric
                .buildActivity(PasswordSecurityQuestionValidate.class, shadowOf(account).getNextStartedActivity()).setup().get();
        // The question text comes from the server's record for this account.
        assertEquals("First school?", ((TextView) question.findViewById(R.id.security_question_text)).getText().toString());

        type(question, R.id.security_answer_input, "south");
        type(question, R.id.security_new_password, "asked123");
        type(question, R.id.security_confirm_password, "asked123");
        // Clears earlier toasts so the wait below sees only the reply to this click.
        ShadowToast.reset();
        question.findViewById(R.id.security_reset_button).performClick();
        PersonalLayoutTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.security_answer_wrong), ShadowToast.getTextOfLatestToast());

        // Only the answer changes; the new password fields keep what was typed before.
        type(question, R.id.security_answer_input, "north");
        question.findViewById(R.id.security_reset_button).performClick();
        PersonalLayoutTest.await(() -> question.isFinishing());
        // Success finishes the question screen and also the account screen that opened it.
        assertTrue(account.isFinishing());
        assertNotNull(session("13900139000", "asked123"));
    }
}
