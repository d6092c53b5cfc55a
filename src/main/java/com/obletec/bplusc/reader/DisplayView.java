/*
 * Inflates the reader's bottom-bar display-settings layout into this RelativeLayout and wires two
 * sets of radio buttons, each button tagged with a ToolbarButton value. A check change in the
 * format group only raises formatChanged. A tap on a page-mode button raises pageModeChanged and
 * passes the button's tag to setPageMode, which checks that one button. The public changed flags
 * are only ever set to true here, so whoever reads them decides when to reset them.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.mirotra.client.R;

/**
 * @brief 屏显设置控件
 * 
 */
public class DisplayView extends RelativeLayout {

    /**
     * @brief 排版模式选项组
     */
    private RadioGroup formatGroup;

    /**
     * Package-private, so other classes in the reader package can reach the three format buttons
     * directly; initViews tags them mixMode, bigPictureMode and morePictureMode in this order.
     */
    RadioButton formatStandardButton;

    RadioButton formatCompactButton;

    RadioButton formatLooseButton;
    
    /**
     * Public so callers can reach these containers; here they are only looked up, and no listener
     * is attached to either layout or to this group.
     */
    public RadioGroup pageModeGroup;
    public LinearLayout playModeLayout;
    public LinearLayout autoPlayLayout;
    /**
     * The page-mode buttons are driven by click listeners rather than a group check listener, and
     * setPageMode sets all three checked states itself.
     */
    private RadioButton pageModeSmoothButton;
    private RadioButton pageModeSimulateButton;
    private RadioButton pageModeTranslateButton;

    /**
     * 排版模式是否可用
     */
    private final boolean formatVisible = true;

    /**
     * 翻页模式是否可用
     */
    private final boolean pageModeVisible = false;

    /**
     * Set by FormatCheckListener on any check change in formatGroup, whether from a tap or from
     * code; nothing in this class resets it.
     */
    public boolean formatChanged = false;

    /**
     * Set on every page-mode tap, even a tap on the button already checked. playModeChanged and
     * autoPlayChanged are not written in this class.
     */
    public boolean pageModeChanged = false;
    public boolean playModeChanged = false;
    public boolean autoPlayChanged = false;
    SettingsHelper settingsHelper;

    /**
     * The class has only these two constructors, both needing attributes, and each builds the
     * child views before returning.
     */
    public DisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflating with this as root attaches the layout's views as children, so the lookups below
     * search that tree; a missing button or group ID gives null and the later setTag or listener
     * call throws NullPointerException.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.bottombar_display_layout, this);
        playModeLayout = (LinearLayout)findViewById(R.id.playmode_layout);
        formatGroup = (RadioGroup) findViewById(R.id.reader_display_setting_format_group);

        formatStandardButton = (RadioButton) findViewById(R.id.reader_display_setting_format_standard);
        formatCompactButton = (RadioButton) findViewById(R.id.reader_display_setting_format_compact);
        formatLooseButton = (RadioButton) findViewById(R.id.reader_display_setting_format_loose);
        autoPlayLayout = (LinearLayout)findViewById(R.id.autoplay_layout);
        pageModeGroup = (RadioGroup)findViewById(R.id.reader_display_setting_pagemode_group);
        pageModeSmoothButton = (RadioButton)findViewById(R.id.reader_display_setting_pagemode_smooth);
        pageModeSimulateButton = (RadioButton)findViewById(R.id.reader_display_setting_pagemode_simulate);
        pageModeTranslateButton = (RadioButton)findViewById(R.id.reader_display_setting_pagemode_translate);
        formatStandardButton.setTag(ToolbarButton.mixMode);
        formatCompactButton.setTag(ToolbarButton.bigPictureMode);
        formatLooseButton.setTag(ToolbarButton.morePictureMode);
        
        // Registered after inflation, so checked states declared in the layout XML do not raise
        // formatChanged during construction.
        formatGroup.setOnCheckedChangeListener(formatCheckListener);

        // PageModeClickListener casts the tag to ToolbarButton. Any button given that listener must
        // carry a ToolbarButton tag, or a tap throws ClassCastException.
        pageModeSmoothButton.setTag(ToolbarButton.comfort);
        pageModeSimulateButton.setTag(ToolbarButton.slow);
        pageModeTranslateButton.setTag(ToolbarButton.close);
        
        // One shared listener instance serves all three buttons and tells them apart only by tag.
        pageModeSmoothButton.setOnClickListener(pageModeClickListener);
        pageModeSimulateButton.setOnClickListener(pageModeClickListener);
        pageModeTranslateButton.setOnClickListener(pageModeClickListener);
       
    }
    
    /**
     * @brief 排版模式设置监听
     */
    private RadioGroup.OnCheckedChangeListener formatCheckListener = new FormatCheckListener(this);
        
    /**
     * Static nested class holding an explicit DisplayView reference rather than an implicit outer
     * one.
     */
    static class FormatCheckListener implements RadioGroup.OnCheckedChangeListener {
        private DisplayView displayView;
        
        FormatCheckListener(DisplayView displayView) {
            this.displayView = displayView;
        }

        /**
         * Ignores which button was picked and only records that the format choice changed.
         */
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            displayView.formatChanged = true;
        }
    }

    /**
     * Field initializers run before the constructor body, so both listener fields are non-null by
     * the time initViews attaches them.
     */
    private OnClickListener pageModeClickListener = new PageModeClickListener(this); 
    
    static class PageModeClickListener implements OnClickListener {
        private DisplayView displayView;
        
        PageModeClickListener(DisplayView displayView) {
            this.displayView = displayView;
        }

        /**
         * The flag is set before setPageMode, so it is true even for a tag outside the three
         * handled cases.
         */
        public void onClick(View v) {
            displayView.pageModeChanged = true;
            displayView.setPageMode((ToolbarButton) v.getTag());
        }
    }

    /**
     * @brief 根据屏显参数，设置控件状态
     * 
     * @param command
     *            屏显参数
     */
    public final void setPageMode(ToolbarButton command) {

        // Checks the button for the command and unchecks the other two by hand. Any other
        // ToolbarButton leaves all three buttons as they are.
        switch (command) {
            // A null command never reaches a case, because switching on a null enum throws
            // NullPointerException.
            case comfort:
                pageModeSmoothButton.setChecked(true);
                pageModeSimulateButton.setChecked(false);
                pageModeTranslateButton.setChecked(false);
                break;
            // Example: a tap on the simulate button passes slow, which lands here, checks simulate
            // and unchecks smooth and translate.
            case slow:
                pageModeSimulateButton.setChecked(true);
                pageModeSmoothButton.setChecked(false);
                pageModeTranslateButton.setChecked(false);
                break;
            case close:
                pageModeTranslateButton.setChecked(true);
                pageModeSmoothButton.setChecked(false);
                pageModeSimulateButton.setChecked(false);
                break;
            default:
                break;
        }
    }

}
