/*
 * Drives the login screen into three failures and follows each failure dialog. The refused helper
 * builds a new LoginActivity, types the account and password, clicks login and waits for the
 * dialog. It then checks the dialog's text and that the user is not authenticated, clicks the
 * message's first link and returns the activity that link started. A wrong password leads back to
 * a cleared login screen, and an account without a password leads to SMS retrieval. Pointing the
 * server URL at port 1 produces a connection failure whose dialog shows a positive button.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.settings.PersonalLayoutTest;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * L2: the server's refusals (wrong password, an account without password) and a failed connection
 * each show their login failure dialog, whose link leads on: a new login without the typed account,
 * or the SMS password retrieval.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        ThemeColors.init(app);
        TestServer.start();
        // LoginHelper.reset runs in both set-up and tear-down, around each test.
        LoginHelper.reset();
    }

    @After
    public void tearDown() throws Exception
    {
        // Runs the server start and login reset again after each test; the last case has pointed
        // the server URL at port 1.
        TestServer.start();
        LoginHelper.reset();
    }

    /** Logs in on a new login screen; the failure dialog's text, the link followed. */
    private Intent refused(String account, String password, int text) throws Exception
    {
        // Every call builds a new login screen, so earlier typing or dialogs do not carry over.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // Clears the recorded dialogs so the wait below sees only the dialog this click opens.
        ShadowDialog.reset();
        login.findViewById(R.id.login_button).performClick();
        // The dialog appears only after the login request returns, so this polls until the latest
        // dialog has its message view.
        PersonalLayoutTest.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_offline_text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(R.id.alert_offline_text);
        assertEquals(app.getString(text), message.getText().toString());
        assertFalse(LoginModel.isAuthenticated());
        // Collects the message's clickable spans; if there are none the dialog has no link and the
        // helper returns null.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        if (links.length == 0)
        {
            return null;
        }
        // Clicking the first link must close the dialog; the activity it started is what the
        // helper returns.
        links[0].onClick(message);
        assertFalse(dialog.isShowing());
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void eachRefusalShowsItsDialogAndLinkAndAFailedConnectionOffersRetry() throws Exception
    {
        Intent again = refused("13800138000", "guess12", R.string.accountnumber_password_wrong);
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        // The clearEditText extra tells the new login screen to start with the account field
        // empty, which the next lines confirm.
        assertTrue(again.getBooleanExtra("clearEditText", false));
        LoginActivity cleared = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        assertEquals("", ((EditText) cleared.findViewById(R.id.login_user_name)).getText().toString());

        Intent retrieval = refused("13700137000", "anything1", R.string.not_set_password);
        assertEquals(SMSCodeRetrievePassword.class.getName(), retrieval.getComponent().getClassName());

        // Nothing normally listens on port 1 of the loopback address, so this login fails to
        // connect instead of being refused by the server.
        AppConfig.setServerUrl("http://127.0.0.1:1/");
        refused("13800138000", "reader123", R.string.login_fail_text1);
        // For the failed connection, the dialog's positive button is visible.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).isShown());
    }
}
