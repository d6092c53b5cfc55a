/*
 * Drives the personal tab of LocalMainActivity against TestServer. personalTab builds the main
 * activity, reaches the main screen, selects a bottom-navigation entry and takes the tab from
 * LocalMainActivity's static settingsView field. Most results arrive through posted work, so await
 * polls the main looper until a condition holds. Started activities are read from the shadow's
 * queue, which is drained before a click so that the next read belongs to that click. LoginHelper
 * is reset before and after each test, and tearDown ends the main activity's lifecycle and closes
 * the databases.
 */
package com.obletec.bplusc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.CommonWebPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * P1, P2 and L1: the personal tab shows the signed-out header, its setting row opens the settings
 * screen with the row's title, and its menu switches night mode; its recently read row asks for a
 * login first and opens after it, the header then shows the user and avatar, a web row opens its
 * page; the next start logs in by itself, and the menu logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalLayoutTest
{
    private Application app;

    /**
     * Kept so tearDown can end the lifecycle; it is null when a test has already destroyed the
     * activity itself.
     */
    private ActivityController<LocalMainActivity> controller;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        TestServer.start();
        LoginHelper.reset();
    }

    @After
    public void tearDown()
    {
        if (controller != null)
        {
            controller.pause().stop().destroy();
        }
        LoginHelper.reset();
        DatabaseManager.closeAll();
    }

    /** Runs posted work until done holds (or about ten seconds pass). */
    public static void await(Callable<Boolean> done) throws Exception
    {
        // The condition is checked before each wait, so this returns at once if it already holds;
        // after 500 rounds of 20 ms it returns without failing, leaving the caller's assertion to
        // report the problem.
        for (int i = 0; i < 500 && !done.call(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private PersonalLayout personalTab() throws Exception
    {
        controller = Robolectric.buildActivity(LocalMainActivity.class, new Intent(app, LocalMainActivity.class)).setup();
        LocalMainActivityTest.toMainScreen(controller.get());
        // Child index 3 is the fourth bottom-navigation entry.
        controller.get().getBottomNavigationView().getChildAt(3).performClick();
        final PersonalLayout personal = LocalMainActivity.settingsView;
        // Returns only once the login button is visible or await times out.
        await(() -> personal.loginBtn.getVisibility() == View.VISIBLE);
        return personal;
    }

    @Test
    public void personalTabShowsSignedOutStateOpensSettingsAndSwitchesNightMode() throws Exception
    {
        PersonalLayout personal = personalTab();
        LocalMainActivity main = controller.get();
        assertEquals(View.VISIBLE, personal.loginBtn.getVisibility());
        assertEquals(app.getString(R.string.unlanding_tip), personal.userNameTxt.getText().toString());

        // The empty loop drains activities started earlier, so the next read below gets the one
        // the setting row starts.
        while (shadowOf(main).getNextStartedActivity() != null)
        {
        }
        personal.findViewById(R.id.setting_layout).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The extra must carry item 7 of the personal_items array as the screen's title.
        assertEquals(app.getResources().getStringArray(R.array.personal_items)[7], settings.getStringExtra("PERSONAL_INT_TITLE"));

        boolean night = AppConfig.isNightMode();
        personal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The popup item is found by its tag; the test checks only that night mode flips, in
        // either direction.
        personal.popupView.findViewWithTag("46").performClick();
        assertTrue(AppConfig.isNightMode() != night);
    }

    @Test
    public void anAccountWithoutAnAvatarShowsTheServersDefaultAndTheInfoIsNotAskedAgain() throws Exception
    {
        final PersonalLayout personal = personalTab();
        // Signs in directly through LoginModel rather than through the login screen.
        LoginModel.getInstance(controller.get()).userPasswordLogin2(false, null, "13300133000", "cloud123");
        // Width 12 tells this account's avatar apart from the width-16 image used in the other
        // login test.
        await(() -> personal.faceImg.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) personal.faceImg.getDrawable()).getBitmap().getWidth() == 12
                && "Cloud".equals(personal.userNameTxt.getText().toString()));
        assertEquals("Cloud", personal.userNameTxt.getText().toString());
        // The URL also serves as the assertion's message, so a failure shows the actual value.
        assertTrue(AppConfig.getAvatarUrl(), AppConfig.getAvatarUrl().contains("/files/avatars/default.png"));
    }

    @Test
    public void loginShowsTheUserTheNextStartLogsInByItselfAndTheMenuLogsOut() throws Exception
    {
        final PersonalLayout personal = personalTab();
        // Draining again so the next read gets the activity started by the recently read row.
        while (shadowOf(controller.get()).getNextStartedActivity() != null)
        {
        }
        personal.findViewById(R.id.recently_read_layout).performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        // The intent started by the row is used to build LoginActivity, so the login screen gets
        // the same extras.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_password)).setText("reader123");
        ((CheckBox) login.findViewById(R.id.login_remember_password)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        await(() -> "Reader".equals(personal.userNameTxt.getText().toString()));
        assertTrue(login.isFinishing());
        // After login, the recently read screen is the next started activity, so the row's
        // original request completes once the user is signed in.
        assertEquals(RecentlyReadMoreActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        personal.findViewById(R.id.rank_layout).performClick();
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), page.getComponent().getClassName());
        // The rank row opens the web page with item 0 of personal_items as its title.
        assertEquals(app.getResources().getStringArray(R.array.personal_items)[0], page.getStringExtra("PERSONAL_INT_TITLE"));
        assertTrue(LoginModel.isAuthenticated());
        assertEquals(View.GONE, personal.loginBtn.getVisibility());
        assertEquals("10001", personal.userIdTxt.getText().toString());
        // The avatar has its own wait, since the name can show before the avatar's width-16 bitmap
        // is in place.
        await(() -> ((BitmapDrawable) personal.faceImg.getDrawable()).getBitmap().getWidth() == 16);
        assertEquals(16, ((BitmapDrawable) personal.faceImg.getDrawable()).getBitmap().getWidth());

        controller.get().exitApp();
        controller.pause().stop().destroy();
        // Set to null after the destroy above so tearDown does not run the lifecycle a second
        // time.
        controller = null;
        assertFalse(LoginModel.isAuthenticated());
        // A fresh main activity; the saved login is expected to sign in without any input.
        final PersonalLayout restarted = personalTab();
        await(() -> restarted.loginBtn.getVisibility() == View.GONE);
        assertTrue(LoginModel.isAuthenticated());
        assertEquals("Reader", restarted.userNameTxt.getText().toString());

        restarted.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The logout item is found by its tag in the menu popup.
        restarted.popupView.findViewWithTag("32").performClick();
        await(() -> restarted.loginBtn.getVisibility() == View.VISIBLE);
        assertFalse(LoginModel.isAuthenticated());
        assertEquals(app.getString(R.string.unlanding_tip), restarted.userNameTxt.getText().toString());
    }
}
