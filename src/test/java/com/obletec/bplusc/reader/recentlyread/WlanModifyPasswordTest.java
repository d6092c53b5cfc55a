/*
 * Drives the WLAN password screen and the web view's unbind action against the local TestServer,
 * with a session token taken from RetrievePasswordTest.session for a given number and password.
 * The change helper fills the three password fields, clicks the button and waits for a toast,
 * returning its text as the screen's verdict. Server-side effects are checked by calling session
 * again: a password that no longer signs in yields null. The token is cleared after each test so
 * the next one starts signed out.
 */
package com.obletec.bplusc.reader.recentlyread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.layout.RetrievePasswordTest;
import com.obletec.bplusc.settings.PersonalLayoutTest;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.JSWebView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * L4, signed in: the WLAN password changes only with the right old password (a wrong one clears the
 * fields); the web page's unbind action removes the payment number.
 */
@RunWith(RobolectricTestRunner.class)
public class WlanModifyPasswordTest
{
    /**
     * Set in setUp before each test and used for string lookups and broadcast checks.
     */
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        TestServer.start();
    }

    @After
    public void tearDown()
    {
        ErrorMessages.setToken("");
    }

    private static String change(final WlanModifyPassword activity, String old, String password) throws Exception
    {
        ((EditText) activity.findViewById(R.id.wlan_old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.wlan_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.wlan_confirm_password)).setText(password);
        // Clearing earlier toasts makes the wait below end only on the toast this click produces,
        // not on one left by a previous call.
        ShadowToast.reset();
        activity.findViewById(R.id.wlan_modify_button).performClick();
        // await gives up silently after its time limit; this then returns null and the caller's
        // assertion fails.
        PersonalLayoutTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theWlanPasswordChangesOnlyWithTheRightOldPassword() throws Exception
    {
        ErrorMessages.setToken(RetrievePasswordTest.session("13500135000", "change01"));
        // Remembering the password is on for this run; the later check expects AppConfig to hold
        // the new password.
        AppConfig.setRememberPassword(true);
        WlanModifyPassword activity = Robolectric.buildActivity(WlanModifyPassword.class).setup().get();
        assertEquals(app.getString(R.string.wlan_error_message_7074_wrong_old_password), change(activity, "wrong99", "change02"));
        // A rejected old password also leaves the new password field empty.
        assertEquals("", ((EditText) activity.findViewById(R.id.wlan_new_password)).getText().toString());

        assertEquals(app.getString(R.string.personal_modify_password_success), change(activity, "change01", "change02"));
        assertTrue(activity.isFinishing());
        assertEquals("change02", AppConfig.getPassword());
        // After the change, the old password no longer opens a session and the new one does.
        assertNull(RetrievePasswordTest.session("13500135000", "change01"));
        assertNotNull(RetrievePasswordTest.session("13500135000", "change02"));
    }

    /** Each symbol typed at the front is taken out with one change of the text, not with a pass per earlier change. */
    @Test
    public void symbolsTypedIntoTheNewPasswordAreTakenOut()
    {
        WlanModifyPassword activity = Robolectric.buildActivity(WlanModifyPassword.class).setup().get();
        EditText password = activity.findViewById(R.id.wlan_new_password);
        // A one-slot array lets the anonymous watcher count changes, since it cannot assign to a
        // plain local int.
        final int[] changes = new int[1];
        password.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                changes[0]++;
            }

            public void afterTextChanged(Editable s)
            {
            }
        });
        // Twelve leading dashes plus "ab" arrive in a single setText.
        password.setText("------------ab");
        assertEquals("ab", password.getText().toString());
        // Thirteen is one change for the setText plus one for each of the twelve dashes removed (1
        // + 12).
        assertEquals(13, changes[0]);
    }

    @Test
    public void theUnbindActionRemovesThePaymentNumber() throws Exception
    {
        ErrorMessages.setToken(RetrievePasswordTest.session("13400134000", "unbind01"));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        JSWebView view = new JSWebView(page);
        ShadowToast.reset();
        // The action is called with an empty argument map.
        view.onCallBack(BPlusCWebView.Actions.startUnbindPaymentNumber, new HashMap());
        PersonalLayoutTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
        Intent result = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
        {
            result = sent.hasExtra("UNBIND_SUCCESS") ? sent : result;
        }
        assertTrue(result.getBooleanExtra("UNBIND_SUCCESS", false));
    }
}
