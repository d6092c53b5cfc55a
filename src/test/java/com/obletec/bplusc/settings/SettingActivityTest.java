/*
 * Checks that SettingActivity shows the title from its PERSONAL_INT_TITLE extra, registers itself
 * with SettingCustomer, and keeps brightness in step between AppConfig and its own window. The
 * seek bar listener is called directly as if the user moved it, and then the auto-brightness view
 * is clicked.
 */
package com.obletec.bplusc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.mirotra.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * P4: the settings screen saves a manual brightness and applies it to its window; following the
 * system clears the window's own brightness.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest
{
    @Test
    public void brightnessIsSavedAndApplied()
    {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        Intent intent = new Intent(app, SettingActivity.class).putExtra("PERSONAL_INT_TITLE", "设置");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("设置", ((TextView) activity.findViewById(R.id.title_bar_text)).getText().toString());
        // Identity, not equality: SettingCustomer must hold this very activity.
        assertTrue(SettingCustomer.getInstance().getContext() == activity);

        SeekBar bar = (SeekBar) activity.findViewById(R.id.light_control_seekbar);
        // fromUser is true, as for a drag by the user.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 51, true);
        assertEquals(51, AppConfig.getBrightness());
        assertFalse(AppConfig.isAutoBrightness());
        // Progress 51 is expected to give a window brightness of 0.2, which matches 51/255.
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        activity.findViewById(R.id.bookreader_light).performClick();
        assertTrue(AppConfig.isAutoBrightness());
        // BRIGHTNESS_OVERRIDE_NONE clears the window's own value, so the system setting applies
        // again.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
