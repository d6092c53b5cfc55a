/*
 * Builds the reader's display-settings panel by inflating a layout and binding four format radio
 * buttons, five theme swatches and two font-size buttons to click listeners that are each
 * constructed with this view. Stored settings enter through applySettings, which turns integer
 * format and theme codes, or a bare line spacing, into a checked button and a selected swatch. The
 * static selectFormat and selectTheme let package code move the selection later. setButtonEnabled
 * dims a font button, and release drops every reference, after which the methods that touch
 * buttons must not be called.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import java.util.Map;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;
import com.mirotra.client.R;

public class ReaderDisplaySettingView extends RelativeLayout {
    /**
     * Set through setListener and nulled by release; it is protected, so subclasses and
     * same-package classes can reach it.
     */
    protected DisplaySettingListener listener;

    private ImageButton decreaseFontButton, increaseFontButton;

    /**
     * Package-private so that the static selectFormat and same-package classes can read the
     * buttons directly.
     */
    RadioButton formatStandardButton, formatCompactButton, formatLooseButton, formatUserDefinedButton;

    private ThemeItem themeWhite;

    private ThemeItem themeGreen;

    private ThemeItem themeSheepskin;

    private ThemeItem themePink;

    private ThemeItem themeDark;

    /**
     * These field initializers run before the constructor body, so the listeners already exist
     * when initViews attaches them; each receives this view.
     */
    private OnClickListener fontClickListener = new FontButtonClickListener(this);

    private OnClickListener themeClickListener = new ThemeClickListener(this);

    private OnClickListener formatClickListener = new FormatClickListener(this);

    View moreLayout;

    /**
     * Kept so that initViews can fetch the inflater; release sets it to null.
     */
    Context context;

    public ReaderDisplaySettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be stored before initViews, which reads context to get the LayoutInflater service.
        this.context = context;
        initViews();
    }

    public ReaderDisplaySettingView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this RelativeLayout, so
        // the findViewById calls below search them.
        inflater.inflate(R.layout.reader_display_setting_layout, this);

        moreLayout = findViewById(R.id.reader_display_setting_more_layout);

        formatStandardButton = (RadioButton) findViewById(R.id.reader_display_setting_format_standard);
        formatCompactButton = (RadioButton) findViewById(R.id.reader_display_setting_format_compact);
        formatLooseButton = (RadioButton) findViewById(R.id.reader_display_setting_format_loose);
        formatUserDefinedButton = (RadioButton) findViewById(R.id.reader_display_setting_format_user_defined);

        themeWhite = (ThemeItem) findViewById(R.id.reader_display_setting_theme_white);
        // Indices 0 to 4 follow the same order as the theme codes handled in applySettings.
        themeWhite.setThemeIndex(0);

        themeGreen = (ThemeItem) findViewById(R.id.reader_display_setting_theme_green);
        themeGreen.setThemeIndex(1);

        themeSheepskin = (ThemeItem) findViewById(R.id.reader_display_setting_theme_sheepskin);
        themeSheepskin.setThemeIndex(2);

        themePink = (ThemeItem) findViewById(R.id.reader_display_setting_theme_pink);
        themePink.setThemeIndex(3);

        themeDark = (ThemeItem) findViewById(R.id.reader_display_setting_theme_dark);
        themeDark.setThemeIndex(4);

        // One format listener is shared by all four buttons, so the ToolbarButton tag is what sets
        // each button apart.
        formatStandardButton.setTag(ToolbarButton.FORMATSTANDARD);
        formatCompactButton.setTag(ToolbarButton.FORMATCOMPACT);
        formatLooseButton.setTag(ToolbarButton.FORMATLOOSE);
        formatUserDefinedButton.setTag(ToolbarButton.FORMATUSERDEFINED);

        formatStandardButton.setOnClickListener(formatClickListener);
        formatCompactButton.setOnClickListener(formatClickListener);
        formatLooseButton.setOnClickListener(formatClickListener);
        formatUserDefinedButton.setOnClickListener(formatClickListener);

        themeWhite.setTag(ToolbarButton.THEMEWHITE);
        themeGreen.setTag(ToolbarButton.THEMEGREEN);
        themeSheepskin.setTag(ToolbarButton.THEMESHEEPSKIN);
        themePink.setTag(ToolbarButton.THEMEPINK);
        themeDark.setTag(ToolbarButton.THEMEDARK);

        themeWhite.setOnClickListener(themeClickListener);
        themeGreen.setOnClickListener(themeClickListener);
        themeSheepskin.setOnClickListener(themeClickListener);
        themePink.setOnClickListener(themeClickListener);
        themeDark.setOnClickListener(themeClickListener);

        // moreLayout gets both a click and a touch listener, each constructed with this view.
        moreLayout.setOnClickListener(new MoreLayoutClickListener(this));
        moreLayout.setOnTouchListener(new MoreLayoutTouchListener(this));

        decreaseFontButton = (ImageButton) findViewById(R.id.reader_decrease_font);
        increaseFontButton = (ImageButton) findViewById(R.id.reader_increase_font);
        // As with the format and theme buttons, the tag carries the ToolbarButton value for the
        // shared fontClickListener.
        decreaseFontButton.setTag(ToolbarButton.DECREASEBUTTON);
        increaseFontButton.setTag(ToolbarButton.INCREASEBUTTON);
        decreaseFontButton.setOnClickListener(fontClickListener);
        increaseFontButton.setOnClickListener(fontClickListener);
    }

    // Unchecks all format buttons and checks the one matching the given format.
    static void selectFormat(ReaderDisplaySettingView view, ToolbarButton format) {
        view.formatStandardButton.setChecked(false);
        view.formatCompactButton.setChecked(false);
        view.formatLooseButton.setChecked(false);
        view.formatUserDefinedButton.setChecked(false);

        // A value that is not a format constant, such as THEMEDARK, leaves all four buttons
        // unchecked after the loop above.
        switch(format) {
            case FORMATSTANDARD:
                view.formatStandardButton.setChecked(true);
                break;
            case FORMATCOMPACT:
                view.formatCompactButton.setChecked(true);
                break;
            case FORMATLOOSE:
                view.formatLooseButton.setChecked(true);
                break;
            case FORMATUSERDEFINED:
                view.formatUserDefinedButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Static wrapper that gives package code access to the private applyTheme on a given view.
     */
    static void selectTheme(ReaderDisplaySettingView view, ToolbarButton theme) {
        view.applyTheme(theme);
    }

    public static void onStart() {}

    public static void onFinish() {}

    private void applyTheme(ToolbarButton theme) {
        // Clearing all five swatches first keeps at most one selected; a non-theme value leaves
        // none selected.
        themeWhite.setThemeSelected(false);
        themeGreen.setThemeSelected(false);
        themeSheepskin.setThemeSelected(false);
        themePink.setThemeSelected(false);
        themeDark.setThemeSelected(false);

        switch(theme) {
            case THEMEWHITE:
                themeWhite.setThemeSelected(true);
                break;
            case THEMEGREEN:
                themeGreen.setThemeSelected(true);
                break;
            case THEMESHEEPSKIN:
                themeSheepskin.setThemeSelected(true);
                break;
            case THEMEPINK:
                themePink.setThemeSelected(true);
                break;
            case THEMEDARK:
                themeDark.setThemeSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike selectFormat, this only checks the chosen format button and does not clear the other
     * three itself.
     */
    public final void applySettings(int format, float lineSpace, int theme) {
        switch(format) {
            case -1:
                // Pick the preset whose line spacing matches, otherwise user defined
                if (Math.abs(lineSpace - 1.34F) < 1e-06) {
                    formatStandardButton.setChecked(true);
                    break;
                }
                if (Math.abs(lineSpace - 1.14F) < 1e-06) {
                    formatCompactButton.setChecked(true);
                    break;
                }
                if (Math.abs(lineSpace - 1.54F) < 1e-06) {
                    formatLooseButton.setChecked(true);
                    break;
                }
                formatUserDefinedButton.setChecked(true);
                break;
            // Explicit codes are 1 compact, 2 standard, 3 loose and 4 user defined; 0 and any
            // other value reach default and check user defined.
            case 1:
                formatCompactButton.setChecked(true);
                break;
            case 2:
                formatStandardButton.setChecked(true);
                break;
            case 3:
                formatLooseButton.setChecked(true);
                break;
            case 4:
                formatUserDefinedButton.setChecked(true);
                break;
            default:
                formatUserDefinedButton.setChecked(true);
                break;
        }
        // Theme codes 0 to 4 map to the swatches in their setThemeIndex order; any other code
        // skips applyTheme, so the current swatch selection stays as it is.
        switch(theme) {
            case 0:
                applyTheme(ToolbarButton.THEMEWHITE);
                break;
            case 1:
                applyTheme(ToolbarButton.THEMEGREEN);
                break;
            case 2:
                applyTheme(ToolbarButton.THEMESHEEPSKIN);
                break;
            case 3:
                applyTheme(ToolbarButton.THEMEPINK);
                break;
            case 4:
                applyTheme(ToolbarButton.THEMEDARK);
                break;
            default:
                break;
        }
    }

    public static boolean enabled = false;

    /** 已装的字体（FontManager.getFontMap）；字体选项在ReaderSettingMoreActivity中 */
    Map fonts;

    /**
     * Only stores the map reference here; no other shown method of this view reads it.
     */
    public final void setFonts(Map fonts) {
        this.fonts = fonts;
    }

    /** 所选字体已不在时回到系统字体 */
    public final void resetFontSelection() {
        // The name is set before save so that the saved configuration holds "normal".
        AppConfig.setFontName("normal");
        AppConfig.save();
    }

    public final void setListener(DisplaySettingListener listener) {
        this.listener = listener;
    }

    /**
     * Only the two font buttons are handled; any other ToolbarButton value is ignored.
     */
    public final void setButtonEnabled(ToolbarButton button, boolean enable) {
        switch (button) {
            case DECREASEBUTTON:
                decreaseFontButton.setEnabled(enable);
                if (enable) {
                    // Drawable alpha runs from 0 to 255: 255 draws the icon fully opaque, while
                    // the disabled value 62 draws it at about a quarter opacity.
                    decreaseFontButton.getDrawable().setAlpha(255);
                } else {
                    decreaseFontButton.getDrawable().setAlpha(62);
                }
                break;
            case INCREASEBUTTON:
                increaseFontButton.setEnabled(enable);
                if (enable) {
                    increaseFontButton.getDrawable().setAlpha(255);
                } else {
                    increaseFontButton.getDrawable().setAlpha(62);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Nulls every field it clears, so applySettings, applyTheme, selectFormat and setButtonEnabled
     * would throw NullPointerException afterwards; the null checks let a second call pass without
     * error.
     */
    public final void release() {
        listener = null;
        context = null;

        if (decreaseFontButton != null) {
            // Both the background and the image are cleared on the font buttons, while the radio
            // buttons and swatches below only drop their backgrounds.
            decreaseFontButton.setBackgroundDrawable(null);
            decreaseFontButton.setImageDrawable(null);
            decreaseFontButton = null;
        }

        if (increaseFontButton != null) {
            increaseFontButton.setBackgroundDrawable(null);
            increaseFontButton.setImageDrawable(null);
            increaseFontButton = null;
        }

        if (formatStandardButton != null) {
            formatStandardButton.setBackgroundDrawable(null);
            formatStandardButton = null;
        }

        if (formatCompactButton != null) {
            formatCompactButton.setBackgroundDrawable(null);
            formatCompactButton = null;
        }

        if (formatLooseButton != null) {
            formatLooseButton.setBackgroundDrawable(null);
            formatLooseButton = null;
        }

        if (formatUserDefinedButton != null) {
            formatUserDefinedButton.setBackgroundDrawable(null);
            formatUserDefinedButton = null;
        }

        if (themeWhite != null) {
            themeWhite.setBackgroundDrawable(null);
            themeWhite = null;
        }

        if (themeGreen != null) {
            themeGreen.setBackgroundDrawable(null);
            themeGreen = null;
        }

        if (themeSheepskin != null) {
            themeSheepskin.setBackgroundDrawable(null);
            themeSheepskin = null;
        }

        if (themePink != null) {
            themePink.setBackgroundDrawable(null);
            themePink = null;
        }

        if (themeDark != null) {
            themeDark.setBackgroundDrawable(null);
            themeDark = null;
        }

        // Detaches the inflated children from this view, then clears this view's own background.
        removeAllViews();
        setBackgroundDrawable(null);
    }
}
