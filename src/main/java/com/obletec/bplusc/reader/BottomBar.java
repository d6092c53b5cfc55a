/*
 * A reader's bottom toolbar that inflates its buttons from a layout, tags each button and its
 * surrounding layout with a ToolbarButton value, and sends every click and touch to one shared
 * listener of each kind. Highlighting works through two maps from ToolbarButton to drawable ids:
 * resetIcons puts normal icons back, and toggleSelection or setSelection then gives the chosen
 * button its pressed icon. The day/night button keeps its own icon state through nightMode and
 * updateDayButtonIcon. release drops every view, map and the context, so it must be the last call
 * on an instance.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.mirotra.client.R;

import java.util.HashMap;
import java.util.Map;

public class BottomBar extends RelativeLayout {
    /**
     * Stored only while the day button has been shown (see setNightMode); updateDayButtonIcon
     * reads it to choose between the two day-mode icons.
     */
    private boolean nightMode;

    /**
     * Set by showDayButton and never cleared; until then, setNightMode ignores its argument.
     */
    private boolean dayButtonShown = false;

    /**
     * Set by setCallback and cleared by release; nothing else in this class reads it.
     */
    BottomBarCallback callback;

    /**
     * 阅读器关键按钮
     */
    Button progressButton;
    Button dayButton;
    Button fontSizeButton;
    Button playButton;
    Button orientationButton;
    Button shareButton;
    Button commentButton;
    Button lightButton;

    /**
     * These four layouts are public, so code outside the class can change their visibility
     * directly.
     */
    public RelativeLayout progressLayout;
    public RelativeLayout fontSizeLayout;
    public RelativeLayout playLayout;
    public RelativeLayout orientationLayout;
    RelativeLayout dayLayout;
    RelativeLayout shareLayout;
    RelativeLayout commentLayout;

    RelativeLayout lightLayout;

    Context context;
    private RelativeLayout backgroundLayout;
    private ImageView      lineImage;
    private LinearLayout   linearLayout;

    /**
     * Maps a ToolbarButton to the drawable id it shows when not selected; values are Integer and
     * get unboxed by setButtonBackground.
     */
    private Map normalIcons = new HashMap();

    /**
     * Maps a ToolbarButton to its selected icon; for DAYMODEBUTTON and ORIENTATIONBUTTON it holds
     * the other state's icon (night, vertical) rather than a pressed look.
     */
    private Map pressedIcons = new HashMap();

    /**
     * The button now showing its pressed icon, or null when none is; toggleSelection and
     * setSelection compare against it.
     */
    private ToolbarButton selectedAction;

    private View.OnClickListener clickListener;

    private View.OnTouchListener touchListener;

    /**
     * Each constructor builds both listeners before initView, because initView attaches them to
     * every button and layout.
     */
    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.touchListener = new BottomBarTouchListener(this);
        this.clickListener = new BottomBarClickListener(this);
        this.context = context;
        initView();
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchListener = new BottomBarTouchListener(this);
        this.clickListener = new BottomBarClickListener(this);
        this.context = context;
        initView();
    }

    public BottomBar(Context context) {
        super(context);
        this.touchListener = new BottomBarTouchListener(this);
        this.clickListener = new BottomBarClickListener(this);

        this.context = context;
        initView();
    }

    /**
     * Needs context to be an Activity, since it is cast to one to read the display metrics; any
     * other Context throws ClassCastException.
     */
    private void initView() {
        // 从布局文件中Inflate
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated views directly to the bar, which lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.bottom_bar, this);

        /**
         * 底部工具栏UI初始化
         */
        // 上部分割线
        backgroundLayout = (RelativeLayout)findViewById(R.id.background_layout);
        lineImage = (ImageView) findViewById(R.id.bottombar_line);

        linearLayout = (LinearLayout) findViewById(R.id.linear_layout);
        lightLayout = (RelativeLayout)findViewById(R.id.buttom_light_layout);
        fontSizeLayout = (RelativeLayout)findViewById(R.id.buttom_fontsize_layout);
        progressLayout = (RelativeLayout)findViewById(R.id.buttom_progerss_layout);
        playLayout = (RelativeLayout)findViewById(R.id.buttom_play_layout);
        orientationLayout = (RelativeLayout)findViewById(R.id.buttom_orientation_layout);
        dayLayout = (RelativeLayout)findViewById(R.id.buttom_day_layout);
        shareLayout = (RelativeLayout)findViewById(R.id.buttom_share_layout);
        commentLayout = (RelativeLayout)findViewById(R.id.buttom_comment_layout);

        this.progressButton = (Button) findViewById(R.id.button_progerss);
        this.fontSizeButton = (Button) findViewById(R.id.button_fontsize);
        this.lightButton = (Button) findViewById(R.id.button_light);
        this.playButton = (Button) findViewById(R.id.button_play);
        this.orientationButton = (Button) findViewById(R.id.button_orientation);
        this.dayButton = (Button) findViewById(R.id.button_day);
        this.commentButton = (Button) findViewById(R.id.button_comment);
        this.shareButton = (Button) findViewById(R.id.button_share);

        // Each button and its surrounding layout share one click listener and one touch listener,
        // so a tap on either area reaches the same handler.
        this.progressButton.setOnClickListener(this.clickListener);
        this.fontSizeButton.setOnClickListener(this.clickListener);
        this.lightButton.setOnClickListener(this.clickListener);

        this.playButton.setOnClickListener(this.clickListener);
        this.orientationButton.setOnClickListener(this.clickListener);
        this.dayButton.setOnClickListener(this.clickListener);
        this.commentButton.setOnClickListener(this.clickListener);
        this.shareButton.setOnClickListener(this.clickListener);

        progressLayout.setOnClickListener(this.clickListener);
        fontSizeLayout.setOnClickListener(this.clickListener);
        lightLayout.setOnClickListener(this.clickListener);

        playLayout.setOnClickListener(this.clickListener);
        orientationLayout.setOnClickListener(this.clickListener);
        dayLayout.setOnClickListener(this.clickListener);
        commentLayout.setOnClickListener(this.clickListener);
        shareLayout.setOnClickListener(this.clickListener);

        progressLayout.setOnTouchListener(this.touchListener);
        fontSizeLayout.setOnTouchListener(this.touchListener);
        playLayout.setOnTouchListener(this.touchListener);
        orientationLayout.setOnTouchListener(this.touchListener);
        dayLayout.setOnTouchListener(this.touchListener);
        commentLayout.setOnTouchListener(this.touchListener);
        shareLayout.setOnTouchListener(this.touchListener);
        lightLayout.setOnTouchListener(this.touchListener);

        progressButton.setOnTouchListener(touchListener);
        fontSizeButton.setOnTouchListener(touchListener);

        playButton.setOnTouchListener(touchListener);
        orientationButton.setOnTouchListener(touchListener);
        dayButton.setOnTouchListener(touchListener);
        commentButton.setOnTouchListener(touchListener);
        shareButton.setOnTouchListener(touchListener);
        lightButton.setOnTouchListener(touchListener);

        // The tags let the shared listeners tell which control fired; a button and its layout
        // carry the same value so both map to one action.
        this.progressLayout.setTag(ToolbarButton.PROGRESSBUTTON);
        this.fontSizeLayout.setTag(ToolbarButton.FONTSIZE);
        this.lightLayout.setTag(ToolbarButton.BRIGHTBUTTON);
        this.playLayout.setTag(ToolbarButton.PLAYBUTTON);
        this.orientationLayout.setTag(ToolbarButton.ORIENTATIONBUTTON);
        this.dayLayout.setTag(ToolbarButton.DAYMODEBUTTON);
        this.commentLayout.setTag(ToolbarButton.COMMENTBUTTON);
        this.shareLayout.setTag(ToolbarButton.SHAREBUTTON);

        this.progressButton.setTag(ToolbarButton.PROGRESSBUTTON);
        this.fontSizeButton.setTag(ToolbarButton.FONTSIZE);
        this.lightButton.setTag(ToolbarButton.BRIGHTBUTTON);
        this.playButton.setTag(ToolbarButton.PLAYBUTTON);
        this.orientationButton.setTag(ToolbarButton.ORIENTATIONBUTTON);
        this.dayButton.setTag(ToolbarButton.DAYMODEBUTTON);
        this.commentButton.setTag(ToolbarButton.COMMENTBUTTON);
        this.shareButton.setTag(ToolbarButton.SHAREBUTTON);

        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        options.outWidth = metrics.widthPixels;
        options.outHeight = metrics.heightPixels;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // FONTSIZE and DISPLAYBUTTON share the setting icons; SHAREBUTTON and COMMENTBUTTON get no
        // entries, so a lookup for them returns null.
        normalIcons.put(ToolbarButton.PROGRESSBUTTON, R.drawable.bottom_bar_progress);
        normalIcons.put(ToolbarButton.DISPLAYBUTTON, R.drawable.bottom_bar_setting);
        normalIcons.put(ToolbarButton.FONTSIZE, R.drawable.bottom_bar_setting);
        normalIcons.put(ToolbarButton.PLAYBUTTON, R.drawable.bottom_bar_play);
        normalIcons.put(ToolbarButton.DAYMODEBUTTON, R.drawable.bottom_bar_day);
        normalIcons.put(ToolbarButton.BRIGHTBUTTON, R.drawable.bottom_bar_light);
        normalIcons.put(ToolbarButton.ORIENTATIONBUTTON, R.drawable.bottom_bar_horizontal);

        pressedIcons.put(ToolbarButton.PROGRESSBUTTON, R.drawable.bottom_bar_progress_click);
        pressedIcons.put(ToolbarButton.DISPLAYBUTTON, R.drawable.bottom_bar_setting_click);
        pressedIcons.put(ToolbarButton.FONTSIZE, R.drawable.bottom_bar_setting_click);
        pressedIcons.put(ToolbarButton.PLAYBUTTON, R.drawable.bottom_bar_play_click);
        pressedIcons.put(ToolbarButton.DAYMODEBUTTON, R.drawable.bottom_bar_night);
        pressedIcons.put(ToolbarButton.BRIGHTBUTTON, R.drawable.bottom_bar_light_click);
        pressedIcons.put(ToolbarButton.ORIENTATIONBUTTON, R.drawable.bottom_bar_vertical);

        // With nightMode still false here, the day button starts with its entry from pressedIcons,
        // the night drawable.
        updateDayButtonIcon();
    }

    /**
     * Marks the day button as shown, which is what lets setNightMode store later values; it sets
     * the day drawable directly instead of going through updateDayButtonIcon.
     */
    public final void showDayButton() {
        this.dayButtonShown = true;
        this.dayButton.setBackgroundResource(R.drawable.bottom_bar_day);
        this.dayButton.setVisibility(VISIBLE);
        this.dayLayout.setVisibility(VISIBLE);
    }

    public final void hideCommentButtons() {
        this.commentButton.setVisibility(GONE);
        this.commentLayout.setVisibility(GONE);
    }

    public final void hideShareButtons() {
        this.shareButton.setVisibility(GONE);
        this.shareLayout.setVisibility(GONE);
    }

    /**
     * Only stores the value and does not redraw; call updateDayButtonIcon afterwards. Before
     * showDayButton has run, the call has no effect.
     */
    public final void setNightMode(boolean nightMode) {
        if (this.dayButtonShown) {
            this.nightMode = nightMode;
        }
    }

    /**
     * Nulls the context, views, callback and icon maps, so later calls to the show, hide or
     * selection methods here throw NullPointerException.
     */
    public final void release() {
        context = null;
        if (progressButton != null) {
            progressButton.setBackgroundDrawable(null);
            progressButton = null;
        }
        if (dayButton != null) {
            dayButton.setBackgroundDrawable(null);
            dayButton = null;
        }

        if (fontSizeButton != null) {
            fontSizeButton.setBackgroundDrawable(null);
            fontSizeButton = null;
        }
        if (playButton != null) {
            playButton.setBackgroundDrawable(null);
            playButton = null;
        }
        if (orientationButton != null) {
            orientationButton.setBackgroundDrawable(null);
            orientationButton = null;
        }
        if (shareButton != null) {
            shareButton.setBackgroundDrawable(null);
            shareButton = null;
        }
        if (commentButton != null) {
            commentButton.setBackgroundDrawable(null);
            commentButton = null;
        }
        if (progressLayout != null) {
            progressLayout.removeAllViews();
            progressLayout.setBackgroundDrawable(null);
            progressLayout = null;
        }

        if (dayLayout != null) {
            dayLayout.removeAllViews();
            dayLayout.setBackgroundDrawable(null);
            dayLayout = null;
        }
        if (fontSizeLayout != null) {
            fontSizeLayout.removeAllViews();
            fontSizeLayout.setBackgroundDrawable(null);
            fontSizeLayout = null;
        }
        if (lightLayout != null) {
            lightLayout.removeAllViews();
            lightLayout.setBackgroundDrawable(null);
            lightLayout = null;
        }
        if (playLayout != null) {
            playLayout.removeAllViews();
            playLayout.setBackgroundDrawable(null);
            playLayout = null;
        }
        if (orientationLayout != null) {
            orientationLayout.removeAllViews();
            orientationLayout.setBackgroundDrawable(null);
            orientationLayout = null;
        }
        if (shareLayout != null) {
            shareLayout.removeAllViews();
            shareLayout.setBackgroundDrawable(null);
            shareLayout = null;
        }
        if (commentLayout != null) {
            commentLayout.removeAllViews();
            commentLayout.setBackgroundDrawable(null);
            commentLayout = null;
        }
        if (lineImage != null) {
            lineImage.setBackgroundDrawable(null);
            lineImage = null;
        }
        callback = null;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            linearLayout.setBackgroundDrawable(null);
            linearLayout = null;
        }
        if (backgroundLayout != null) {
            backgroundLayout.removeAllViews();
            backgroundLayout.setBackgroundDrawable(null);
            backgroundLayout = null;
        }
        selectedAction = null;
        // Clearing before nulling also empties the map for anything else still holding a reference
        // to it.
        if (normalIcons != null) {
            normalIcons.clear();
            normalIcons = null;
        }
        if (pressedIcons != null) {
            pressedIcons.clear();
            pressedIcons = null;
        }
        // After removing the inner views, this removes the inflated children from the bar itself
        // and drops its background.
        removeAllViews();
        this.setBackgroundDrawable(null);
    }

    /**
     * 显示字体大小按钮及布局
     */
    public final void showFontSizeButtons() {
        this.fontSizeLayout.setVisibility(VISIBLE);
        this.fontSizeButton.setVisibility(VISIBLE);
    }

    /**
     * 隐藏播放按钮及布局
     */
    public final void hidePlayButtons() {
        this.playLayout.setVisibility(GONE);
        this.playButton.setVisibility(GONE);
    }

    /**
     * 显示进度按钮及布局
     */
    public final void showProgressButtons() {
        progressLayout.setVisibility(VISIBLE);
        progressButton.setVisibility(VISIBLE);
    }
    public static void reservedAction() {
    }
    public static void reservedHook() {
    }
    public static void reservedHandler() {
    }
    /**
     * 隐藏亮度
     */
    public final void hideLightButton() {
        lightLayout.setVisibility(GONE);
        lightButton.setVisibility(GONE);
    }

    public final void setCallback(BottomBarCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears every highlight, then either deselects or selects. A second toggle of the selected
     * action deselects it, except for FONTSIZE while ReaderDisplaySettingView.enabled is true:
     * then it stays selected and the flag turns false, so the next FONTSIZE toggle deselects it.
     * Example: with PROGRESSBUTTON selected, toggleSelection(PROGRESSBUTTON) leaves nothing
     * selected and all icons normal.
     */
    public final void toggleSelection(ToolbarButton action) {
        resetIcons();
        // A null action with nothing selected takes this branch; a null action with something
        // selected takes the else branch, which stores null and sets no icon.
        if (this.selectedAction == action && (action != ToolbarButton.FONTSIZE || !ReaderDisplaySettingView.enabled)) {
            this.selectedAction = null;
        } else {
            this.selectedAction = action;
            // Every selection, including one of null, turns the shared display-setting flag off,
            // and that flag belongs to ReaderDisplaySettingView.
            ReaderDisplaySettingView.enabled = false;
            if (action != null) {
                switch (action) {
                case PROGRESSBUTTON:
                    setButtonBackground(this.progressButton, (Integer) this.pressedIcons.get(action));
                    break;
                case FONTSIZE:
                    setButtonBackground(this.fontSizeButton, (Integer) this.pressedIcons.get(action));
                    break;
                case DAYMODEBUTTON:
                    setButtonBackground(this.dayButton, (Integer) this.pressedIcons.get(action));
                    break;
                case PLAYBUTTON:
                    setButtonBackground(this.playButton, (Integer) this.pressedIcons.get(action));
                    break;
                case BRIGHTBUTTON:
                    setButtonBackground(this.lightButton, (Integer) this.pressedIcons.get(action));
                    break;
                case ORIENTATIONBUTTON:
                    setButtonBackground(this.orientationButton, (Integer) this.pressedIcons.get(action));
                    break;
                // SHAREBUTTON, COMMENTBUTTON and DISPLAYBUTTON land here and only get their
                // selection recorded; they have no pressedIcons entry to unbox.
                default:
                }

            }
        }
    }

    /**
     * Unlike toggleSelection, it never deselects on a repeat and never touches
     * ReaderDisplaySettingView.enabled; passing the current selection does nothing, and passing
     * null clears the highlights.
     */
    public final void setSelection(ToolbarButton action) {
        if (this.selectedAction != action) {
            resetIcons();

            this.selectedAction = action;
            if (action != null) {
                switch (action) {
                case PROGRESSBUTTON:
                    setButtonBackground(this.progressButton, (Integer) this.pressedIcons.get(action));
                    break;
                case FONTSIZE:
                    setButtonBackground(this.fontSizeButton, (Integer) this.pressedIcons.get(action));
                    break;
                case DAYMODEBUTTON:
                    setButtonBackground(this.dayButton, (Integer) this.pressedIcons.get(action));
                    break;

                case PLAYBUTTON:
                    setButtonBackground(this.playButton, (Integer) this.pressedIcons.get(action));
                    break;
                case BRIGHTBUTTON:
                    setButtonBackground(this.lightButton, (Integer) this.pressedIcons.get(action));
                    break;
                case ORIENTATIONBUTTON:
                    setButtonBackground(this.orientationButton, (Integer) this.pressedIcons.get(action));
                    break;
                default:
                }
            }
        }
    }

    /**
     * Because selectedAction and the argument are both null, toggleSelection takes its deselect
     * branch, so the effect is resetIcons with nothing selected and
     * ReaderDisplaySettingView.enabled left unchanged.
     */
    public final void clearSelection() {
        this.selectedAction = null;
        toggleSelection(this.selectedAction);
    }

    /**
     * Picks the normal day icon when nightMode is true and the night icon otherwise, so the icon
     * shows the mode a tap would switch to.
     */
    public final void updateDayButtonIcon() {
        if (this.nightMode) {
            setButtonBackground(this.dayButton, (Integer) this.normalIcons.get(ToolbarButton.DAYMODEBUTTON));
        } else {
            setButtonBackground(this.dayButton, (Integer) this.pressedIcons.get(ToolbarButton.DAYMODEBUTTON));
        }
    }

    /**
     * 恢复底部工具栏
     */
    private void resetIcons() {
        setButtonBackground(this.progressButton, (Integer) this.normalIcons.get(ToolbarButton.PROGRESSBUTTON));
        setButtonBackground(this.fontSizeButton, (Integer) this.normalIcons.get(ToolbarButton.FONTSIZE));
        setButtonBackground(this.playButton, (Integer) this.normalIcons.get(ToolbarButton.PLAYBUTTON));
        setButtonBackground(this.orientationButton, (Integer) this.normalIcons.get(ToolbarButton.ORIENTATIONBUTTON));
        setButtonBackground(this.lightButton, (Integer) this.normalIcons.get(ToolbarButton.BRIGHTBUTTON));
    }

    /**
     * The int parameter unboxes the Integer from the icon maps, so a missing key throws
     * NullPointerException here; the drawable is loaded through context, which release sets to
     * null.
     */
    private void setButtonBackground(View view, int redId) {
        view.setBackgroundDrawable(this.context.getResources().getDrawable(redId));
    }
}
