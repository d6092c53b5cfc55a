/*
 * Signs in once per test against TestServer, then drives two form screens and reads each submit's
 * outcome from the toast it shows. setUp posts an authenticate request with a fixed number, the
 * client version and a password encrypted under a key derived from that version, and stores the
 * returned session token. field and click read the form's fields and wait for a submit's toast.
 * PresentBook with a priced book must show the unpaid message and stay open, while a free book
 * succeeds and finishes. BindPaymentNumber must reject a wrong SMS code and accept the one the
 * server recorded as sent.
 */
package com.obletec.bplusc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.mirotra.server.AccountRequests;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.common.CryptoUtil;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.reader.BindPaymentNumber;
import com.obletec.bplusc.reader.ui.PresentBook;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;

/**
 * Form screens against the server replacement, signed in: presenting a book is a purchase the server
 * decides (a priced book answers unpaid), and a payment number is bound only with the SMS code sent
 * to it.
 */
@RunWith(RobolectricTestRunner.class)
public class FormScreensTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        TestServer.start();
        String version = ErrorMessages.getClientVersion();
        Bundle login = new Bundle();
        login.putString("msisdn", "13800138000");
        login.putString("version", version);
        // The key is the MD5 digest of the version's bytes, the same version string that is sent
        // in the "version" field.
        login.putString("password", CryptoUtil.encrypt("reader123", MessageDigest.getInstance("MD5").digest(version.getBytes())));
        ErrorMessages.setToken("");
        // The session token is taken from the token attribute of the response's "session" child;
        // any token from an earlier test was dropped just before the post.
        ErrorMessages.setToken(AbsPresenter.post("authenticate", login).getChild("session").getAttribute("token"));
    }

    /**
     * The index counts every child of the fields layout, buttons included, so on the bind screen
     * child 1 is the get-code button and the code field is child 2.
     */
    private static EditText field(Activity activity, int index)
    {
        return (EditText) ((LinearLayout) activity.findViewById(R.id.screens_form_fields)).getChildAt(index);
    }

    private static String click(View button) throws InterruptedException
    {
        // Resetting the toasts first makes the returned text belong to this click only.
        ShadowToast.reset();
        button.performClick();
        // Polls up to 250 times at 20 ms, about 5 seconds: the sleep gives the background request
        // time to finish, and idling runs its posted result. The method returns null if no toast
        // ever appears.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static PresentBook present(String bookId)
    {
        Intent intent = new Intent().putExtra("book_id", bookId).putExtra("book_name", "book");
        PresentBook activity = Robolectric.buildActivity(PresentBook.class, intent).setup().get();
        // The first field holds the recipient's number; the book's id and name come from the
        // intent.
        field(activity, 0).setText("13900139000");
        return activity;
    }

    @Test
    public void presentingAPricedBookIsUnpaidAndAFreeOneIsSent() throws Exception
    {
        PresentBook priced = present("1002");
        // The priced book must be refused with the message mapped to code "2053", and the screen
        // must stay open.
        assertEquals(ErrorMessages.getMessage("2053"), click(priced.findViewById(R.id.screens_form_submit)));
        assertFalse(priced.isFinishing());

        PresentBook free = present("1001");
        assertEquals(app.getString(R.string.screens_present_success), click(free.findViewById(R.id.screens_form_submit)));
        assertTrue(free.isFinishing());
    }

    @Test
    public void aPaymentNumberIsBoundOnlyWithTheCodeSentToIt() throws Exception
    {
        BindPaymentNumber activity = Robolectric.buildActivity(BindPaymentNumber.class).setup().get();
        field(activity, 0).setText("13900139000");
        View getCode = ((LinearLayout) activity.findViewById(R.id.screens_form_fields)).getChildAt(1);
        assertEquals(app.getString(R.string.screens_verify_code_sent), click(getCode));
        // Reads the code that the server replacement recorded as sent to this number.
        String code = AccountRequests.sentCode("13900139000");

        // The wrong code is chosen to differ from the real one: if the real one is 000000, 000001
        // is used, otherwise 000000.
        field(activity, 2).setText(code.equals("000000") ? "000001" : "000000");
        assertEquals(app.getString(R.string.screens_error_code), click(activity.findViewById(R.id.screens_form_submit)));
        field(activity, 2).setText(code);
        assertEquals(app.getString(R.string.screens_bind_success), click(activity.findViewById(R.id.screens_form_submit)));
        // A successful bind must set RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
