package com.obletec.bplusc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * P1 and P2: the personal tab shows the signed-out header, its setting row opens the settings
 * screen with the row's title, and its menu switches night mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalLayoutTest
{
    private ActivityController<LocalMainActivity> controller;

    @After
    public void tearDown()
    {
        if (controller != null)
        {
            controller.pause().stop().destroy();
        }
        DatabaseManager.closeAll();
    }

    @Test
    public void personalTabShowsSignedOutStateOpensSettingsAndSwitchesNightMode() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        TestServer.start();
        controller = Robolectric.buildActivity(LocalMainActivity.class, new Intent(app, LocalMainActivity.class)).setup();
        LocalMainActivity main = controller.get();
        LocalMainActivityTest.toMainScreen(main);

        main.getBottomNavigationView().getChildAt(3).performClick();
        PersonalLayout personal = LocalMainActivity.settingsView;
        for (int i = 0; i < 100 && personal.loginBtn.getVisibility() != View.VISIBLE; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, personal.loginBtn.getVisibility());
        assertEquals(app.getString(R.string.unlanding_tip), personal.userNameTxt.getText().toString());

        while (shadowOf(main).getNextStartedActivity() != null)
        {
        }
        personal.findViewById(R.id.setting_layout).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(app.getResources().getStringArray(R.array.personal_items)[7], settings.getStringExtra("PERSONAL_INT_TITLE"));

        boolean night = AppConfig.isNightMode();
        personal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        personal.popupView.findViewWithTag("46").performClick();
        assertTrue(AppConfig.isNightMode() != night);
    }
}
