/*
 * Android settings screen for the book reader, covering page flip mode, reading font, backlight
 * timeout, volume-key paging and eye protection (blue-filter and brightness percentages). onCreate
 * binds the views, gives each control a listener object built around this activity, takes a
 * snapshot of the eye-protection values from AppConfig, fills the two seek bars, sizes the radio
 * buttons to the screen and registers a font-plugin broadcast receiver. onResume copies the stored
 * settings from AppConfig back into the check states each time the screen returns. The
 * package-visible handlers below write a choice to AppConfig and save it. onDestroy calls clear,
 * which unregisters the receiver and drops every view reference.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.settings.BacklightSettings;
import com.mirotra.client.R;

/**
 * Each listener field is built with this activity, so the listener classes reach the views and
 * handler methods through package-visible members rather than through this class's code.
 */
public class ReaderSettingMoreActivity extends CMActivity {

    /**
     * Set to this in onCreate and used by the font, backlight and font-directory code; clear sets
     * it back to null.
     */
    Context                      context;
    /**
     * 1. back layout
     */
    View backLayout;
    Button               backButton;

    /**
     * 2. setting layout
     */
    /**
     * 2.1 Page Mode Layout
     */
    private View              flipLayout;
    private RadioGroup          pageModeGroup;
    RadioButton          pageModeSmoothButton, pageModeSimulateButton, pageModeTranslateButton, pageModeNoneButton;

    /**
     * 2.3 Bright group
     */
    private RadioGroup          brightGroup;
    private RadioButton         brightButton1, brightButton2, brightButton3, brightButton4, brightButton5;
    
    /**
     * 2.4 Change the page with a volume key
     */
    CheckBox              volumeFlipCheckBox;

    //护眼模式开关
    CheckBox eyeProtectCheckBox;
    // 蓝光过滤比例与亮度调整值
    SeekBar blueFilterSeekBar, brightnessSeekBar;
    TextView blueFilterPercentText, brightnessPercentText;
    
    /**
     * Touch listening event
     */
    private OnTouchListener   touchListener        = new ButtonTouchListener(
            ReaderSettingMoreActivity.this);

    private OnClickListener   clickListener        = new BackClickListener(
            ReaderSettingMoreActivity.this);

    public OnClickListener   volumeFlipListener        = new VolumeFlipClickListener(
            ReaderSettingMoreActivity.this);

    private OnCheckedChangeListener pageModeListener = new PageModeCheckedListener(
            ReaderSettingMoreActivity.this);

    /**
     * Bright group listener
     */
    private OnCheckedChangeListener brightnessListener = new BrightnessCheckedListener(
            ReaderSettingMoreActivity.this);


    //护眼模式开关的点击监听
    public OnClickListener   eyeProtectListener     = new EyeProtectClickListener(
    		ReaderSettingMoreActivity.this);
    
    // 字体插件解压完成广播
    private BroadcastReceiver fontReceiver         = new FontChangeReceiver(
            ReaderSettingMoreActivity.this);;

    OnClickListener defaultSettingListener = new DefaultSettingResetListener(ReaderSettingMoreActivity.this);

    private OnClickListener fontListener = new FontClickListener(ReaderSettingMoreActivity.this);

    /**
     * Eye protection settings read when the page is created
     */
    private boolean eyeProtectEnabled;

    /**
     * The saved* fields and the original* fields below are both filled once in onCreate from
     * AppConfig, before any listener can change the configuration.
     */
    private int savedColorTemp;

    private int savedTint;

    private int savedBlueFilterPercent;

    private int savedBrightnessPercent;
    
    /**
     * Is it open
     */
    boolean originalEyeProtectEnabled;
     

    /**
     * Color temperature
     */
    int originalColorTemp;
     

    /**
     * Tint
     */
    int originalTint;
     

    /**
     * Blue light filtering percent
     */
    int originalBlueFilterPercent;
     

    
    /**
     * Brightness percent
     */
    int originalBrightnessPercent;
     

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws,
        // so this line has to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.reader_setting_more_layout);

        context = this;
        /**
         * 1. back layout
         */
        this.backButton = (Button) findViewById(R.id.back_layout_button);
        this.backLayout = this.findViewById(R.id.back_layout);
        // The layout and the button share one click listener and one touch listener, so a tap on
        // either behaves the same way.
        backLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        this.backButton.setOnTouchListener(touchListener);
        this.backLayout.setOnTouchListener(touchListener);

        /**
         * 2. setting layout
         */
        /**
         * 2.1 Top Flip Layout
         */
        this.flipLayout = this.findViewById(R.id.reader_setting_flip_layout);

        /**
         * 2.2 Page Mode Layout
         */
        this.pageModeGroup = (RadioGroup) this
                .findViewById(R.id.reader_display_setting_pagemode_group);
        this.pageModeSmoothButton = (RadioButton) this
                .findViewById(R.id.reader_display_setting_pagemode_smooth);
        this.pageModeSimulateButton = (RadioButton) this
                .findViewById(R.id.reader_display_setting_pagemode_simulate);
        this.pageModeTranslateButton = (RadioButton) this
                .findViewById(R.id.reader_display_setting_pagemode_translate);
        this.pageModeNoneButton = (RadioButton) this
                .findViewById(R.id.reader_display_setting_pagemode_none);
        
        // Each page-mode button carries its ToolbarButton value as a tag, so one group listener
        // can tell which mode was picked; onFlipModeSelected turns these values into the stored
        // mode number.
        this.pageModeSimulateButton.setTag(ToolbarButton.FLIPSIMULATE);
        this.pageModeSmoothButton.setTag(ToolbarButton.FLIPSMOOTH);
        this.pageModeTranslateButton.setTag(ToolbarButton.FLIPTRANSLATE);
        this.pageModeNoneButton.setTag(ToolbarButton.FLIPNONE);
        
        this.pageModeGroup.setOnCheckedChangeListener(pageModeListener);

        // Font buttons, each tagged with its font
        int[] fontButtons = { R.id.reader_font_system, R.id.reader_font_songdynasty, R.id.reader_font_printed,
                R.id.reader_font_group };
        // The id array and the enum array run in parallel: index i pairs a view id with its font,
        // so both arrays must keep the same length and order.
        ToolbarButton[] fonts = { ToolbarButton.FONTSYSTEM, ToolbarButton.FONTSONGDYNASTY, ToolbarButton.FONTPRINTED,
                ToolbarButton.FONTGROUP };
        for (int i = 0; i < fontButtons.length; i++) {
            View fontButton = findViewById(fontButtons[i]);
            fontButton.setTag(fonts[i]);
            // All four font buttons share fontListener; the tag set just above is what tells the
            // choices apart.
            fontButton.setOnClickListener(fontListener);
        }

        /**
         * 2.3 Bright group
         */
        this.brightGroup = (RadioGroup) this
                .findViewById(R.id.reader_setting_bright_group);
        this.brightButton1 = (RadioButton) this
                .findViewById(R.id.reader_setting_bright1_btn);
        this.brightButton2 = (RadioButton) this
                .findViewById(R.id.reader_setting_bright2_btn);
        this.brightButton3 = (RadioButton) this
                .findViewById(R.id.reader_setting_bright3_btn);
        this.brightButton4 = (RadioButton) this
                .findViewById(R.id.reader_setting_bright4_btn);
        this.brightButton5 = (RadioButton) this
                .findViewById(R.id.reader_setting_bright5_btn);
        this.brightGroup.setOnCheckedChangeListener(brightnessListener);

        /**
         * 2.4 Change the page with a volume key
         */
        this.volumeFlipCheckBox = (CheckBox) this
                .findViewById(R.id.volume_flip_checkbox);
        // A click listener, unlike a checked-change listener, is not fired when onResume calls
        // setChecked, so syncing the box from AppConfig does not count as a user change.
        this.volumeFlipCheckBox.setOnClickListener(volumeFlipListener);

        /*
         * 2.5实现护眼模式
         */
        
        this.eyeProtectCheckBox = (CheckBox) this.findViewById(R.id.eyeprotect_checkbox);
        eyeProtectCheckBox.setOnClickListener(eyeProtectListener);
        
        //读取当前的护眼设置并保留一份原值
        eyeProtectEnabled = AppConfig.isEyeProtectionOn();
        savedColorTemp = AppConfig.getColorTemp();
        savedTint = AppConfig.getTint();
        savedBlueFilterPercent = AppConfig.getBlueFilterPercent();
        savedBrightnessPercent = AppConfig.getBrightnessPercent();

        // The original* copies hold the values as they were when the screen opened, separate from
        // the saved* fields.
        originalEyeProtectEnabled = eyeProtectEnabled;
         
        originalColorTemp = savedColorTemp;
         
        originalTint = savedTint;
         
        originalBlueFilterPercent = savedBlueFilterPercent;
        
        originalBrightnessPercent = savedBrightnessPercent;

        //蓝光过滤调整
        blueFilterPercentText = (TextView) this.findViewById(R.id.eye_protection_blue_filter_percent);
        blueFilterSeekBar = (SeekBar) this.findViewById(R.id.eye_protection_setting_seekbar_blue_filter);
        // Reads the percentage straight from AppConfig again (the same value as
        // savedBlueFilterPercent) and shows it both as seek bar progress and as text such as
        // "40%".
        int interval = AppConfig.getBlueFilterPercent();
        blueFilterSeekBar.setProgress(interval);
        blueFilterPercentText.setText(new StringBuilder(String.valueOf(interval)).append("%").toString());
        blueFilterSeekBar.setOnSeekBarChangeListener(new BlueFilterSeekListener(ReaderSettingMoreActivity.this));
  
        
        //亮度调整
        
        brightnessPercentText = (TextView) this.findViewById(R.id.eye_protection_brightness_percent);
        brightnessSeekBar = (SeekBar) this.findViewById(R.id.eye_protection_setting_seekbar_brightness);
        // The interval variable is reused for the brightness value; the seek bar listener is
        // attached only after the initial progress is set.
        interval = AppConfig.getBrightnessPercent();
        brightnessSeekBar.setProgress(interval);
        brightnessPercentText.setText(new StringBuilder(String.valueOf(interval)).append("%").toString());
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(ReaderSettingMoreActivity.this));


        //设置默认值监听控件
        RelativeLayout defaultSetting  = (RelativeLayout) this.findViewById(R.id.default_Setting);
        // The defaults row gets its own listener object; resetEyeProtectDefaults holds the values
        // that row restores.
        defaultSetting.setOnClickListener(new DefaultSettingClickListener(ReaderSettingMoreActivity.this));

        /**
         * Start to get screen width
         */
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Usable row width is the screen width minus the left margin counted on both sides; for
        // example, a 1080 px screen with a 30 px margin gives 1020, so each of the four page-mode
        // buttons gets 255 px and each of the five brightness buttons gets 204 px, with integer
        // division dropping any remainder.
        int itemWidth = (dm.widthPixels - context.getResources()
                .getDimensionPixelSize(R.dimen.mnPaper_light_marginLeft) * 2);
        /**
         * Set the width of each radio button in the page mode and bright groups
         */
        this.pageModeSmoothButton.getLayoutParams().width = itemWidth / 4;
        this.pageModeSimulateButton.getLayoutParams().width = itemWidth / 4;
        this.pageModeTranslateButton.getLayoutParams().width = itemWidth / 4;
        this.pageModeNoneButton.getLayoutParams().width = itemWidth / 4;
        this.brightButton1.getLayoutParams().width = itemWidth / 5;
        this.brightButton2.getLayoutParams().width = itemWidth / 5;
        this.brightButton3.getLayoutParams().width = itemWidth / 5;
        this.brightButton4.getLayoutParams().width = itemWidth / 5;
        this.brightButton5.getLayoutParams().width = itemWidth / 5;

        /**
         * Register the font plugin broadcast receiver
         */
        IntentFilter filter = new IntentFilter();
        // The action is the fixed prefix joined to the package string, and it must match the
        // action used by whatever sends the unzip-completed broadcast, or fontReceiver never
        // fires.
        filter.addAction("PLUGIN_UNZIP_COMPLETED"
                + "com.mirotra.client");
        // Registered here and unregistered in clear, so each creation of the screen pairs with one
        // removal when it is destroyed.
        registerReceiver(fontReceiver, filter);
    }

    /**
     * Local data loading
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        /**
         * 2.4 Change the page with a volume key
         */
        if (AppConfig.isVolumeKeyPaging()) {
            volumeFlipCheckBox.setChecked(true);
        } else {
            volumeFlipCheckBox.setChecked(false);
        }

        //初始化护眼模式的设置值

        if (AppConfig.isEyeProtectionOn()) {
            eyeProtectCheckBox.setChecked(true);
        } else {
            eyeProtectCheckBox.setChecked(false);
        }


        // Stored modes map to buttons as 1 simulate, 2 smooth, 3 translate and 0 none, the same
        // numbers onFlipModeSelected writes; any other value leaves the group's check as it was.
        // Checking a RadioGroup member fires the group's OnCheckedChangeListener, so
        // pageModeListener also runs during this sync.
        switch (AppConfig.getFlipMode()) {
            case 1:
                pageModeSimulateButton.setChecked(true);
                break;
            case 2:
                pageModeSmoothButton.setChecked(true);
                break;
            case 3:
                pageModeTranslateButton.setChecked(true);
                break;
            case 0:
                pageModeNoneButton.setChecked(true);
                break;
            default:
                break;
        }
        
        // Reloads the font directory before the user can pick a font, so fonts unpacked since the
        // last visit count as loaded in onFontSelected.
        initFontDirectory();


        // The five brightness buttons correspond in order to the stored times; both -1 and
        // Integer.MAX_VALUE select the first button, and any value not listed falls back to the
        // second. As with page mode, checking a button here fires brightnessListener.
        switch (AppConfig.getBacklightTime()) {
            case -1:
            case Integer.MAX_VALUE:
                brightButton1.setChecked(true);
                break;
            case 60000:
                brightButton2.setChecked(true);
                break;
            case 180000:
                brightButton3.setChecked(true);
                break;
            case 300000:
                brightButton4.setChecked(true);
                break;
            case 600000:
                brightButton5.setChecked(true);
                break;
            default:
                brightButton2.setChecked(true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All teardown lives in clear, including removing the receiver registered in onCreate.
        clear();
    }

    /**
     * Applies the chosen font, or opens the font management page when it is not installed
     */
    void onFontSelected(ToolbarButton button) {
        // "normal" is both the starting value and the system-font choice, and only that name skips
        // the installed-font check below.
        String fontName = "normal";
        switch (button) {
            case FONTSYSTEM:
                fontName = "normal";
                break;
            case FONTSONGDYNASTY:
                startTrackOnEvent("book_dis_sonFont", "");
                fontName = "\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular";
                break;
            case FONTPRINTED:
                startTrackOnEvent("book_dis_regFont", "");
                fontName = "\u6c49\u4eea\u6977\u4f53K Regular";
                break;
            case FONTGROUP:
                startTrackOnEvent("book_dis_optFont", "");
                fontName = "\u7fbf\u521b\u4f18\u5706K Regular";
                break;
            default:
                break;
        }
        // For any other font, if FontManager has not loaded it, the font management screen opens
        // and nothing is saved, so the stored font stays as it was until the user picks again
        // after installing.
        if (!"normal".equals(fontName) && !FontManager.getInstance().isFontLoaded(fontName)) {
            Intent intent = new Intent(context, FontManagement.class);
            intent.addFlags(131072);
            context.startActivity(intent);
        } else {
            AppConfig.setFontName(fontName);
            AppConfig.save();
        }
    }

    /**
     * Saves and applies the chosen backlight time
     */
    void onBacklightTimeSelected(int time) {
        // The time is first stored and saved, then passed to BacklightSettings so the new timeout
        // takes effect without waiting for a restart.
        AppConfig.setBacklightTime(time);
        AppConfig.save();
        BacklightSettings.apply(context, time);
    }

    /**
     * Saves the chosen page flip mode
     */
    void onFlipModeSelected(ToolbarButton button) {
        // Starts at 3, the translate mode, so FLIPTRANSLATE and any tag not listed both store 3;
        // only the smooth, simulate and none cases change it.
        int mode = 3;
        switch (button) {
            case FLIPSMOOTH:
                mode = 2;
                break;
            case FLIPSIMULATE:
                startTrackOnEvent("book_dis_sumFlip", "");
                mode = 1;
                break;
            case FLIPTRANSLATE:
                startTrackOnEvent("book_dis_traFlip", "");
                break;
            case FLIPNONE:
                startTrackOnEvent("book_dis_noFlip", "");
                mode = 0;
                break;
            default:
                break;
        }
        AppConfig.setFlipMode(mode);
        AppConfig.save();
    }

    /**
     * Restores the default eye protection values
     */
    void resetEyeProtectDefaults() {
        // SeekBar.setProgress notifies the seek bar listeners with fromUser false, so whatever
        // those listeners do runs before the AppConfig setters below. The 40 and 30 here must
        // match the percentages written to AppConfig.
        blueFilterSeekBar.setProgress(40);
        brightnessSeekBar.setProgress(30);
        // The mask and filter colors are written together with the two percentages so that all
        // four stored eye-protection values reset at the same time.
        AppConfig.setMaskColor(1291845632);
        AppConfig.setFilterColor(452931584);
        AppConfig.setBlueFilterPercent(40);
        AppConfig.setBrightnessPercent(30);
    }

    /**
     * Overwrites the snapshot taken in onCreate, so the remembered starting state reads as enabled
     * whatever it was when the screen opened.
     */
    private void markOriginalEyeProtectEnabled() {
        originalEyeProtectEnabled = true;
    }

    /**
     * Initialize the font directory
     */
    public static void initFontDirectory() {
   
        // The font folder is a fixed external-storage path built from the package string;
        // FontManager scans it each time this runs.
        String path = "/sdcard/" + "com.mirotra.client" + "/Fonts/";
       
        FontManager.getInstance().loadFonts(path);
      
        FontManager.getInstance().getFontMap();
    }

    @Override
    public void clear() {
        super.clear();

        /**
         * Unregister the font plugin broadcast receiver
         */
        if(fontReceiver != null){
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped,
            // and setting the field to null makes a second call to clear skip this block.
            try {
                unregisterReceiver(fontReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fontReceiver = null;
        }
        // Dropping the context and every view reference lets them be collected once the activity
        // is gone; the handler methods above rely on these fields and must not run after clear.
        context                    = null;
        backLayout                 = null;
        backButton                 = null;
        flipLayout                 = null;
        pageModeGroup              = null;
        pageModeSmoothButton       = null;
        pageModeSimulateButton     = null;
        pageModeTranslateButton    = null;
        pageModeNoneButton         = null;
        brightGroup                = null;
        brightButton1              = null;
        brightButton2              = null;
        brightButton3              = null;
        brightButton4              = null;
        brightButton5              = null;
        volumeFlipCheckBox         = null;
        eyeProtectCheckBox         = null;
        blueFilterSeekBar          = null;
        brightnessSeekBar          = null;
        blueFilterPercentText      = null;
        brightnessPercentText      = null;
    }

}
