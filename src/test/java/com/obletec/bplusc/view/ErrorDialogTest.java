/*
 * Checks which message and buttons ErrorDialog shows for a given error code, and what it reports
 * to a ResendCallback when a button is pressed. Each answer is appended to a list, so one button
 * press must produce exactly one answer. Dialog texts are read from Robolectric's latest dialog,
 * and ErrorDialog.isShowing reports, per activity, whether a dialog is up.
 */
package com.obletec.bplusc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.mirotra.client.R;
import com.obletec.bplusc.login.ResendCallback;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest
{
    private Activity activity;

    private final List<Boolean> answers = new ArrayList<Boolean>();

    private final ResendCallback callback = new ResendCallback()
    {
        @Override
        public void resendRequest(boolean resend)
        {
            answers.add(resend);
        }
    };

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ErrorMessages is given the activity before any dialog looks up a message.
        ErrorMessages.init(activity);
    }

    private static String text(int id)
    {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void expiredLoginOffersReloginAndResends()
    {
        new ErrorDialog(activity).show("7071", callback);
        assertTrue(ErrorDialog.isShowing(activity));
        // The code "7071" is expected to show the session-expired text with a relogin button.
        assertEquals(activity.getString(R.string.error_dialog_session_expired), text(R.id.alert_message));
        assertEquals(activity.getString(R.string.error_dialog_relogin), text(R.id.alert_positive));

        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        // Relogin answers true, asking for the request to be resent, and closes the dialog.
        assertEquals(List.of(true), answers);
        assertFalse(ErrorDialog.isShowing(activity));
    }

    @Test
    public void noNetworkOpensTheNetworkSettingsAndGivesUp()
    {
        new ErrorDialog(activity).show("-2", callback);
        // This code's message is expected to match ErrorMessages.getMessage rather than a fixed
        // string resource.
        assertEquals(ErrorMessages.getMessage("-2"), text(R.id.alert_message));

        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        // The positive button opens the system wireless settings and still answers false.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(List.of(false), answers);
    }

    @Test
    public void otherCodesOfferRetryAndCancelGivesUp()
    {
        // showError is used here, not show; this code is expected to get the request-failed text
        // with a retry button.
        new ErrorDialog(activity).showError("9002", callback);
        assertEquals(activity.getString(R.string.error_dialog_request_failed), text(R.id.alert_message));
        assertEquals(activity.getString(R.string.error_dialog_retry), text(R.id.alert_positive));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(R.id.alert_negative)).performClick();
        // The main looper is idled before the checks, so posted work from the click has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), answers);
        assertFalse(dialog.isShowing());
    }
}
