/*
 * Builds the settings screen in code: a title bar, the inflated brightness block and a
 * plugin-management row. Tapping the follow-system text toggles the auto flag in AppConfig.
 * Dragging the bar stores the new level and forces manual mode. Both paths go through
 * setAutoBrightness, which saves the mode and then applies it to this window. onResume reloads the
 * bar and the window brightness from AppConfig, and clear releases the SettingCustomer created in
 * onCreate.
 */
package com.obletec.bplusc.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginManagement;
import com.obletec.bplusc.view.CMTitleBar;
import com.mirotra.client.R;

/**
 * 描述：设置界面（个人页的设置项打开，标题为PERSONAL_INT_TITLE）：屏幕亮度跟随系统或手动（0到255），
 * 改动即保存并应用到本界面；插件管理一项打开插件管理。
 */
public class SettingActivity extends CMActivity {
    TextView followSystem;

    SeekBar brightnessBar;

    private SettingCustomer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen as the current SettingCustomer instance until clear releases it.
        customer = new SettingCustomer(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new CMTitleBar(this, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.title_bar_height)));
        RelativeLayout brightness = new RelativeLayout(this);
        LayoutInflater.from(this).inflate(R.layout.reader_bright_settiing_layout, brightness);
        root.addView(brightness, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView plugins = new TextView(this);
        plugins.setText(R.string.plug_in_manage_title);
        int padding = getResources().getDimensionPixelSize(R.dimen.dialog_padding);
        plugins.setPadding(padding, padding, padding, padding);
        plugins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, PluginManagement.class));
            }
        });
        root.addView(plugins);
        setContentView(root);
        ((TextView) root.findViewById(R.id.title_bar_text)).setText(getIntent().getStringExtra("PERSONAL_INT_TITLE"));
        followSystem = (TextView) root.findViewById(R.id.bookreader_light);
        brightnessBar = (SeekBar) root.findViewById(R.id.light_control_seekbar);
        // A bar range of 0 to 255 matches the scale that BrightSettings divides by.
        brightnessBar.setMax(255);
        followSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored mode; for example, auto becomes manual, and the window switches
                // to the saved level.
                setAutoBrightness(!AppConfig.isAutoBrightness());
            }
        });
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count; setProgress in onResume also fires this listener and must
                // not switch the screen to manual mode.
                if (fromUser) {
                    AppConfig.setBrightness(progress);
                    setAutoBrightness(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bar shows whatever level AppConfig holds at that moment.
        brightnessBar.setProgress(AppConfig.getBrightness());
        showBrightness(AppConfig.isAutoBrightness());
    }

    /**
     * 保存亮度模式并应用到本界面
     */
    final void setAutoBrightness(boolean auto) {
        // The mode is stored and saved first; showBrightness then applies it with the level
        // AppConfig already holds, so 200 from the bar gives 200/255, about 0.78.
        BrightSettings.setBright(auto);
        showBrightness(auto);
    }

    private void showBrightness(boolean auto) {
        // The text's selected state marks auto mode.
        followSystem.setSelected(auto);
        BrightSettings.setBright(this, auto);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clear();
    }

    @Override
    public void clear() {
        // Clears the static SettingCustomer instance if it is still this one, so getInstance
        // returns null once the screen is gone.
        customer.release();
        super.clear();
    }
}
