/*
 * Builds a reader bottom bar in one of two shapes, chosen once during construction: a
 * display-settings panel (text format, page-turn mode, theme, eye protection and a light seek bar)
 * when hosted by a book reader in setting mode, or an indicator bar (progress seek bar with a
 * floating tip, chapter buttons, titles, or light and font controls) otherwise. Both constructors
 * run initViews, which inflates the layout, looks up views, picks which seek bar is active,
 * attaches the shared listeners, and then calls the subclass hook onModeChanged and
 * applyTextColors. Views missing from the inflated layout stay null, so the public methods check
 * the same host-and-mode conditions before touching them. Host code is expected to call setBarSize
 * before updateThumbPosition, and the theme, format and page-mode listeners call back into the
 * bar, for example through selectThemeButton.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.mirotra.client.R;

/**
 * Abstract because subclasses must implement onModeChanged, which initViews calls at the end of
 * construction.
 */
public abstract class AbsScrollableIndicatorBar extends RelativeLayout {
    /**
     * Host context. Its runtime class (BookReader, LocalBookReader or MnPaperReader) decides which
     * layout is inflated and which fields get assigned.
     */
    public Context context;

    protected int progress;

    protected final String tag = "ScrollableIndicatorBar";

    protected TextView listeningPageText;

    /**
     * Copied from the active seek bar's getMax() only in the indicator-bar branch. In the
     * settings-panel branch it stays 0.
     */
    protected int maxProgress;

    protected int barWidth;

    protected float barScale;

    /**
     * Must be set before initViews runs. The XML constructor never sets it, so a bar inflated from
     * XML always takes the non-setting indicator-bar path.
     */
    protected boolean isSettingMode;

    protected SeekBar paperLightSeekBar;

    protected TextView lightLabel;

    protected RelativeLayout floatMenuLayout;

    protected RelativeLayout backgroundLayout;

    protected RelativeLayout seekBarLayout;

    protected RelativeLayout lightSeekBarLayout;

    protected RelativeLayout fontSizeLayout;

    protected LinearLayout localTitleLayout;

    /**
     * The listening title layout is looked up in the indicator-bar branch, but initViews only ever
     * hides it. Making it visible is left to other code.
     */
    protected RelativeLayout listeningTitleLayout;

    protected RelativeLayout comicTitleLayout;

    protected SeekBar controlPanelSeekBar;

    protected SeekBar lightSeekBar;

    /**
     * Points at the seek bar the inflated layout shows: paperLightSeekBar in the settings panel,
     * controlPanelSeekBar in the progress bar, and lightSeekBar in the light/font bar.
     * updateThumbPosition measures its padding, width and max.
     */
    protected SeekBar activeSeekBar;

    protected Button preChapterButton;

    protected Button nextChapterButton;

    protected TextView comicPageText;

    protected TextView comicTitleText;

    protected Button comicPreChapterButton;

    protected Button comicNextChapterButton;

    public TextView titleText;

    public TextView listeningTitleText;

    protected ImageView bottomLineView;

    protected BarCallback callback;

    public BarListener listener;

    protected TextView fontSizeText;

    public TextView seekBarTipsText;

    protected TextView currentTimeText;

    protected TextView totalTimeText;

    protected ImageView decreaseLightIcon;
    protected ImageView increaseLightIcon;

    protected TextView lightTitleText;

    protected ImageButton decreaseFontButton;
    protected ImageButton increaseFontButton;

    private RadioGroup formatGroup;
    RadioButton formatStandardButton;
    RadioButton formatCompactButton;
    RadioButton formatLooseButton;

    private RadioGroup pageModeGroup;
    RadioButton pageModeSmoothButton;
    RadioButton pageModeSimulateButton;
    RadioButton pageModeTranslateButton;
    RadioButton pageModeNoneButton;

    RadioButton themeWhiteButton;
    RadioButton themeGreenButton;
    RadioButton themeSheepskinButton;
    RadioButton themePinkButton;
    RadioButton themeDarkButton;

    /**
     * These listeners are created by field initializers, which run after super() and before the
     * constructor body, so they already exist when initViews attaches them. Each one holds a
     * reference back to this bar.
     */
    private View.OnClickListener clickListener = new BarClickListener(this);

    private RadioGroup.OnCheckedChangeListener formatChangeListener = new FormatChangeListener(this);

    private View.OnClickListener themeClickListener = new ThemeClickListener(this);

    private RadioGroup.OnCheckedChangeListener pageModeChangeListener = new PageModeChangeListener(this);

    /**
     * XML inflation path. isSettingMode is still false here, so initViews always builds the
     * indicator bar in progress mode.
     */
    public AbsScrollableIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Programmatic path. The mode is stored before initViews because initViews branches on it.
     * FrameLayout params (full width, wrap height, centred horizontally) are set on the bar, so
     * the bar is meant to sit in a FrameLayout.
     */
    public AbsScrollableIndicatorBar(Context context, boolean isSettingMode) {
        super(context);
        this.context = context;

        this.isSettingMode = isSettingMode;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        setLayoutParams(params);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The settings panel is used only when both conditions hold. A paper reader or any other
        // host in setting mode falls through to the indicator layout with its light and font
        // controls.
        if (((context instanceof BookReader) || (context instanceof LocalBookReader)) && isSettingMode) {
            inflater.inflate(R.layout.reader_display_setting_layout, this);

            formatGroup = (RadioGroup) findViewById(R.id.reader_display_setting_format_group);
            formatStandardButton = (RadioButton) findViewById(R.id.reader_display_setting_format_standard);
            formatCompactButton = (RadioButton) findViewById(R.id.reader_display_setting_format_compact);
            formatLooseButton = (RadioButton) findViewById(R.id.reader_display_setting_format_loose);

            pageModeGroup = (RadioGroup) findViewById(R.id.reader_display_setting_pagemode_group);
            pageModeSmoothButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_smooth);
            pageModeSimulateButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_simulate);
            pageModeTranslateButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_translate);
            pageModeNoneButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_none);

            themeWhiteButton = (RadioButton) findViewById(R.id.reader_display_setting_theme_white);
            themeGreenButton = (RadioButton) findViewById(R.id.reader_display_setting_theme_green);
            themeSheepskinButton = (RadioButton) findViewById(R.id.reader_display_setting_theme_sheepskin);
            themePinkButton = (RadioButton) findViewById(R.id.reader_display_setting_theme_pink);
            themeDarkButton = (RadioButton) findViewById(R.id.reader_display_setting_theme_dark);

            this.lightSeekBarLayout = (RelativeLayout) this
            .findViewById(R.id.reader_light_seekbar_layout);
            this.lightTitleText = (TextView) this.findViewById(R.id.bookreader_light);
            this.decreaseLightIcon = (ImageView) this.findViewById(R.id.decrease_light);
            this.increaseLightIcon = (ImageView) this.findViewById(R.id.increase_light);
            this.paperLightSeekBar = (SeekBar) this.findViewById(R.id.light_control_seekbar);
            // The settings panel has no progress seek bar, so the light seek bar becomes the
            // active one. maxProgress is not updated on this path.
            this.activeSeekBar = this.paperLightSeekBar;

            // Only on API level 7 does the active seek bar get left and right padding from
            // dimension resources. Top and bottom padding are reset to 0. The same adjustment is
            // repeated in both indicator-bar sub-branches.
            if (android.os.Build.VERSION.SDK_INT == 7)
                this.activeSeekBar.setPadding(
                        (int)getResources().getDimension(R.dimen.seek_bar_padding_left),
                        0,
                        (int)getResources().getDimension(R.dimen.seek_bar_padding_right), 0);

            // The ToolbarButton tags let the shared format, page-mode and theme listeners work out
            // which option was picked from the view alone.
            formatStandardButton.setTag(ToolbarButton.FORMATSTANDARD);
            formatCompactButton.setTag(ToolbarButton.FORMATCOMPACT);
            formatLooseButton.setTag(ToolbarButton.FORMATLOOSE);
            pageModeSimulateButton.setTag(ToolbarButton.FLIPSIMULATE);
            pageModeSmoothButton.setTag(ToolbarButton.FLIPSMOOTH);
            pageModeTranslateButton.setTag(ToolbarButton.FLIPTRANSLATE);
            pageModeNoneButton.setTag(ToolbarButton.FLIPNONE);
            themeWhiteButton.setTag(ToolbarButton.THEMEWHITE);
            themeGreenButton.setTag(ToolbarButton.THEMEGREEN);
            themeSheepskinButton.setTag(ToolbarButton.THEMESHEEPSKIN);
            themePinkButton.setTag(ToolbarButton.THEMEPINK);
            themeDarkButton.setTag(ToolbarButton.THEMEDARK);

            // Format and page mode are reported through RadioGroup checked-change events. Theme
            // buttons use click listeners instead, and selectThemeButton sets their checked state
            // by hand.
            formatGroup.setOnCheckedChangeListener(formatChangeListener);
            pageModeGroup.setOnCheckedChangeListener(pageModeChangeListener);

            themeWhiteButton.setOnClickListener(themeClickListener);
            themeGreenButton.setOnClickListener(themeClickListener);
            themeSheepskinButton.setOnClickListener(themeClickListener);
            themePinkButton.setOnClickListener(themeClickListener);
            themeDarkButton.setOnClickListener(themeClickListener);

            LinearLayout eyeProtectionLayout = (LinearLayout)this.findViewById(R.id.reader_display_setting_eye_protection_layout);
            ImageView eyeProtectionView = (ImageView)this.findViewById(R.id.reader_display_setting_eye_protection);
            // The eye-protection icon shows the AppConfig state only at the time of inflation. The
            // click listener is given the icon view so it can swap the drawable afterwards.
            if (AppConfig.isEyeProtectionOn())
                eyeProtectionView.setBackgroundResource(R.drawable.eye_protection_open);
            else
                eyeProtectionView.setBackgroundResource(R.drawable.eye_protection_close);
            eyeProtectionLayout.setOnClickListener(new EyeProtectionClickListener(this, eyeProtectionView));
            eyeProtectionLayout.setOnLongClickListener(new EyeProtectionLongClickListener(this));
        } else {
            // The paper reader has its own layout. That layout has no background layout and no
            // comic views, so those lookups are skipped below when isPaperReader() is true and the
            // fields stay null.
            if (isPaperReader())
                inflater.inflate(R.layout.paper_scrollable_indicatorbar, this);
            else
                inflater.inflate(R.layout.scrollable_indicatorbar, this);

            this.floatMenuLayout = (RelativeLayout) this.findViewById(R.id.floatmenulayout);

            if (!isPaperReader())
                this.backgroundLayout = (RelativeLayout) this.findViewById(R.id.background_layout);
            this.seekBarLayout = (RelativeLayout) this.findViewById(R.id.seekbar_layout);
            this.currentTimeText = (TextView) this.findViewById(R.id.currenttime);
            this.totalTimeText = (TextView) this.findViewById(R.id.totaltime);
            this.controlPanelSeekBar = (SeekBar) this.findViewById(R.id.seek_control_panel_seekbar);
            this.lightSeekBarLayout = (RelativeLayout) this
            .findViewById(R.id.reader_light_seekbar_layout);
            this.lightTitleText = (TextView) this.findViewById(R.id.bookreader_light);
            this.decreaseLightIcon = (ImageView) this.findViewById(R.id.decrease_light);
            this.increaseLightIcon = (ImageView) this.findViewById(R.id.increase_light);
            this.lightSeekBar = (SeekBar) this.findViewById(R.id.light_control_seekbar);
            this.localTitleLayout = (LinearLayout) this.findViewById(R.id.localbook_indicatorbar_title);
            this.preChapterButton = (Button)this.findViewById(R.id.prechapter_button);
            this.nextChapterButton = (Button)this.findViewById(R.id.nextchapter_button);
            this.titleText = (TextView)this.findViewById(R.id.title_text);
            this.bottomLineView = (ImageView) this.findViewById(R.id.bottombar_line_h);

            this.listeningTitleLayout = (RelativeLayout) this.findViewById(R.id.listening_indicatorbar_title);
            this.listeningTitleText = (TextView) this.findViewById(R.id.title_text_listening);
            this.listeningPageText = (TextView) this.findViewById(R.id.page_text_listening);

            if (!isPaperReader()) {
                this.comicTitleLayout = (RelativeLayout) this.findViewById(R.id.comic_indicatorbar_title);
                this.comicPageText = (TextView)this.findViewById(R.id.comic_page_text);
                this.comicTitleText = (TextView)this.findViewById(R.id.comic_title_text);
                this.comicPreChapterButton = (Button)this.findViewById(R.id.pre_chapter_button);
                this.comicNextChapterButton = (Button)this.findViewById(R.id.next_chapter_button);
            }

            this.fontSizeLayout = (RelativeLayout) this.findViewById(R.id.reader_display_font_layout);
            this.fontSizeText = (TextView) this.findViewById(R.id.bookreader_font_size);
            // Uses the same id as lightTitleText, so in this branch both fields refer to the same
            // TextView.
            this.lightLabel = (TextView) this.findViewById(R.id.bookreader_light);
            this.decreaseFontButton = (ImageButton) this.findViewById(R.id.reader_decrease_font);
            this.increaseFontButton = (ImageButton) this.findViewById(R.id.reader_increase_font);
            this.seekBarTipsText = (TextView)this.findViewById(R.id.seekbar_tips_text);

            if (!isSettingMode) {
                if (!isPaperReader()){
                    // 背景高度减去按钮高度的一半
                    ViewGroup.LayoutParams params2 = backgroundLayout.getLayoutParams();
                    float diff = getResources().getDimension(R.dimen.reader_scrollbar_button_height);
                    params2.height = (int) (getResources().getDimension(R.dimen.comic_reader_scrollbar_height) - (diff/2));
                    backgroundLayout.setLayoutParams(params2);
                }

                this.seekBarLayout.setVisibility(View.VISIBLE);
                this.localTitleLayout.setVisibility(View.VISIBLE);
                this.bottomLineView.setVisibility(View.VISIBLE);

                this.lightSeekBarLayout.setVisibility(View.GONE);
                this.fontSizeLayout.setVisibility(View.GONE);
                this.listeningTitleLayout.setVisibility(View.GONE);

                // In progress mode the chapter-navigation seek bar drives the tip position, and
                // its max is cached in maxProgress.
                this.activeSeekBar = this.controlPanelSeekBar;
                this.maxProgress = this.activeSeekBar.getMax();

                if (android.os.Build.VERSION.SDK_INT == 7)
                    this.activeSeekBar.setPadding((int)getResources().getDimension(R.dimen.seek_bar_padding_left), 0,
                            (int)getResources().getDimension(R.dimen.seek_bar_padding_right), 0);

                // The chapter buttons are tagged and wired only in this branch. showNavButton and
                // applyTextColors depend on them, and setActionEnabled does too for the PREBUTTON
                // and NEXTBUTTON cases.
                this.preChapterButton.setTag(ToolbarButton.PREBUTTON);
                this.nextChapterButton.setTag(ToolbarButton.NEXTBUTTON);
                nextChapterButton.setOnClickListener(clickListener);
                preChapterButton.setOnClickListener(clickListener);
            }
            else {
                // floatMenuLayout is null-checked here but not on the other path. The paper layout
                // keeps its own height.
                if (floatMenuLayout != null && !isPaperReader()){
                    ViewGroup.LayoutParams params3 = floatMenuLayout.getLayoutParams();
                    params3.height = (int) getResources().getDimension(R.dimen.comic_reader_scrollbar_height_lighting);
                    floatMenuLayout.setLayoutParams(params3);
                }

                this.seekBarLayout.setVisibility(View.GONE);
                this.localTitleLayout.setVisibility(View.GONE);
                this.bottomLineView.setVisibility(View.GONE);

                this.lightSeekBarLayout.setVisibility(View.VISIBLE);
                this.fontSizeLayout.setVisibility(View.VISIBLE);
                this.listeningTitleLayout.setVisibility(View.GONE);

                // In light/font mode the light seek bar becomes the active one, and the font
                // buttons are wired in place of the chapter buttons.
                this.activeSeekBar = this.lightSeekBar;
                this.maxProgress = this.activeSeekBar.getMax();

                if (android.os.Build.VERSION.SDK_INT == 7)
                    this.activeSeekBar.setPadding((int)getResources().getDimension(R.dimen.seek_bar_padding_left), 0,
                            (int)getResources().getDimension(R.dimen.seek_bar_padding_right), 0);

                this.decreaseFontButton.setTag(ToolbarButton.DECREASEBUTTON);
                this.increaseFontButton.setTag(ToolbarButton.INCREASEBUTTON);
                decreaseFontButton.setOnClickListener(clickListener);
                increaseFontButton.setOnClickListener(clickListener);
            }
        }

        // Runs after every view lookup and visibility change, so subclasses can adjust the
        // finished layout. Because this is called from the superclass constructor, a subclass's
        // own field initializers have not run yet when its override executes.
        onModeChanged(this.isSettingMode);

        applyTextColors() ;
    }

    protected abstract void onModeChanged(boolean isSettingMode);

    private boolean isPaperReader() {
        // The cast means context is expected to be an Activity.
        return (Activity) context instanceof MnPaperReader;
    }
    /**
     * Only stores the value. It does not move the seek bar or the tip text.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void setListener(BarListener listener) {
        this.listener = listener;
    }

    /**
     * barWidth bounds the tip position in updateThumbPosition, so set it before that method is
     * called. The density argument is stored unchanged in barScale.
     */
    public final void setBarSize(int viewWidth, float density) {
        barWidth = viewWidth;
        barScale = density;
    }

    /**
     * The guard is the same condition under which initViews inflated the settings panel. In that
     * layout seekBarTipsText and the progress seek bar are never looked up.
     */
    public final void updateThumbPosition(int progress) {
        // 阅读器设置栏不需要滑块
        if (isSettingMode && ((context instanceof BookReader) || (context instanceof LocalBookReader)))
            return;

        int offsetPaddingLeft = this.activeSeekBar.getPaddingLeft();
        int offsetWidth = this.activeSeekBar.getWidth();
        // Treats the left padding as equal to the right padding. The track is the seek bar's width
        // minus twice the left padding.
        int trackWidth = offsetWidth - offsetPaddingLeft * 2;
        int textWidth = this.seekBarTipsText.getWidth();

        // The tip text is centred over the thumb. The multiplication happens before the integer
        // division, and a seek bar max of 0 would throw ArithmeticException. For example, with
        // padding 20, width 440, progress 25 of max 100 and text width 60: 20 + 400*25/100 - 30 =
        // 90.
        int pos = offsetPaddingLeft + trackWidth * progress / this.activeSeekBar.getMax() - textWidth / 2;

        // Keeps the whole tip inside the bar. With barWidth 480 and text width 60 the limit is
        // 420, and progress 0 gives 20 - 30 = -10, which is clamped to 0. If barWidth was never
        // set, maxValue is negative and the tip gets a negative margin.
        int maxValue = this.barWidth - textWidth;
        if (pos < 0)
            pos = 0;
        if (pos > maxValue)
            pos = maxValue;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.seekBarTipsText.getLayoutParams();
        // Only the left margin changes. The other margins are passed back as they are.
        params.setMargins(pos, params.topMargin, params.rightMargin, params.bottomMargin);
        this.seekBarTipsText.setLayoutParams(params);

        // 在布局完成后再次应用布局参数
        // Sets the same params object again once the queued layout pass has run, as the note above
        // says.
        post(new Runnable() {
            @Override
            public void run() {
                seekBarTipsText.setLayoutParams(params);
            }
        });
    }

    /**
     * Can only show a button and never hides one. It does nothing in setting mode, where the
     * chapter buttons are not wired, and it ignores every value except PREBUTTON and NEXTBUTTON.
     */
    public final void showNavButton(ToolbarButton button) {
        if (this.isSettingMode)  {
            return;
        }

        switch (button) {
            case NEXTBUTTON:
                nextChapterButton.setVisibility(View.VISIBLE);
                break;
            case PREBUTTON:
                preChapterButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public final void applyTextColors() {
        // The paper reader gets only its font-size text recoloured. Every other view keeps its
        // layout-defined colour.
        if ( isPaperReader() ) {
            fontSizeText.setTextColor(context.getResources().getColor(R.color.paper_bottom_bar_speed_textview_color));
        }
        else {
            // Skips the settings panel, where titleText, the tip text and the chapter buttons were
            // never looked up and would be null.
            if (!isSettingMode || !((context instanceof BookReader) || (context instanceof LocalBookReader))) {

                titleText.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
                seekBarTipsText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tip));

                preChapterButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
                nextChapterButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));

                fontSizeText.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
            }
        }
    }

    /**
     * In this class RESETBUTTON reaches the default case of setActionEnabled and changes nothing.
     * Because setActionEnabled is not final, a subclass override can handle it.
     */
    public final void setResetButtonEnabled(boolean enabled) {
        setActionEnabled(ToolbarButton.RESETBUTTON, enabled);
    }

    /**
     * Chapter buttons show their disabled state through text colour, and font buttons through the
     * alpha of their image drawable. Calling it with a button that is null in the current layout
     * throws NullPointerException.
     */
    public void setActionEnabled(ToolbarButton action, boolean enabled) {
        switch(action)  {
            case NEXTBUTTON:
                this.nextChapterButton.setEnabled(enabled);
                if(enabled)  {

                    this.nextChapterButton.setTextColor(this.context.getResources().getColor(R.color.bookreader_title_color));
                }  else  {

                    // A disabled chapter button gets white text at alpha 50 of 255. Re-enabling it
                    // restores the title colour resource.
                    this.nextChapterButton.setTextColor(Color.argb(50, 255, 255, 255));
                }

                break;
            case PREBUTTON:
                this.preChapterButton.setEnabled(enabled);
                if(enabled)  {
                    this.preChapterButton.setTextColor(this.context.getResources().getColor(R.color.bookreader_title_color));
                }  else  {
                    this.preChapterButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            case DECREASEBUTTON:
                this.decreaseFontButton.setEnabled(enabled);
                if(enabled)  {
                    this.decreaseFontButton.getDrawable().setAlpha(255);
                }  else  {
                    // A disabled font button's drawable is dimmed to alpha 62 of 255, and enabling
                    // it restores full opacity 255.
                    this.decreaseFontButton.getDrawable().setAlpha(62);
                }
                break;
            case INCREASEBUTTON:
                this.increaseFontButton.setEnabled(enabled);
                if(enabled)  {
                    this.increaseFontButton.getDrawable().setAlpha(255);
                }  else  {
                    this.increaseFontButton.getDrawable().setAlpha(62);
                }
                break;
            default:
                break;
        }
    }

    // 只勾选与所选主题对应的按钮
    static void selectThemeButton(AbsScrollableIndicatorBar bar, ToolbarButton theme) {
        // Only valid for a bar built with the settings panel, because the theme fields are null in
        // the indicator layouts. Each case sets all five buttons, so at most one stays checked,
        // and an unlisted value leaves all five unchanged.
        switch (theme) {
            case THEMEWHITE:
                bar.themeWhiteButton.setChecked(true);
                bar.themeGreenButton.setChecked(false);
                bar.themeSheepskinButton.setChecked(false);
                bar.themePinkButton.setChecked(false);
                bar.themeDarkButton.setChecked(false);
                break;
            case THEMEGREEN:
                bar.themeWhiteButton.setChecked(false);
                bar.themeGreenButton.setChecked(true);
                bar.themeSheepskinButton.setChecked(false);
                bar.themePinkButton.setChecked(false);
                bar.themeDarkButton.setChecked(false);
                break;
            case THEMESHEEPSKIN:
                bar.themeWhiteButton.setChecked(false);
                bar.themeGreenButton.setChecked(false);
                bar.themeSheepskinButton.setChecked(true);
                bar.themePinkButton.setChecked(false);
                bar.themeDarkButton.setChecked(false);
                break;
            case THEMEPINK:
                bar.themeWhiteButton.setChecked(false);
                bar.themeGreenButton.setChecked(false);
                bar.themeSheepskinButton.setChecked(false);
                bar.themePinkButton.setChecked(true);
                bar.themeDarkButton.setChecked(false);
                break;
            case THEMEDARK:
                bar.themeWhiteButton.setChecked(false);
                bar.themeGreenButton.setChecked(false);
                bar.themeSheepskinButton.setChecked(false);
                bar.themePinkButton.setChecked(false);
                bar.themeDarkButton.setChecked(true);
                break;
            default:
                break;
        }
    }
}
