/*
 * The settings panel on the base indicator bar, with font size buttons and a brightness bar.
 * onModeChanged wires an IndicatorSeekListener to the bar and starts it at the stored brightness
 * percent. During a drag, previewProgress sets the window brightness directly. handleClick
 * switches to system brightness and sets needsReset; commitProgress then clears it and stores
 * progressValue as a manual level.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.obletec.bplusc.settings.BrightSettings;
import com.obletec.bplusc.util.StatisticsUtil;

/**
 * 设置模式的面板(字号按钮和亮度条). 亮度条拖动时预览亮度, 松开时交给listener; 点亮度标题改为跟随系统亮度,
 * 之后再拖亮度条时回到手动亮度并保存.
 */
public final class BookScrollableIndicatorBar extends AbsScrollableIndicatorBar {
    /** 亮度条的值(百分比) */
    int progressValue;

    /** 拖动时显示值的提示 */
    TextView progressLabel;

    /** 跟随系统亮度后, 下次松开亮度条时要保存为手动亮度 */
    boolean needsReset;

    public BookScrollableIndicatorBar(Context context) {
        super(context, true);
    }

    /** isSettingMode为false时是进度条: 拖动时不预览亮度 */
    public BookScrollableIndicatorBar(Context context, boolean isSettingMode) {
        super(context, isSettingMode);
    }

    /** 在父类的构造中调用 */
    @Override
    protected void onModeChanged(boolean isSettingMode) {
        // This runs before this class's constructor body, so these fields must keep having no
        // initializers; an initializer would overwrite the values set here.
        progressLabel = seekBarTipsText;
        activeSeekBar.setOnSeekBarChangeListener(new IndicatorSeekListener(this, true));
        activeSeekBar.setProgress(AppConfig.getBrightnessPercent());
        if (lightLabel != null) {
            lightLabel.setOnClickListener(new IndicatorClickListener(this));
        }
    }

    /** 拖动中的亮度预览 */
    final void previewProgress(int progress) {
        if (!isSettingMode) {
            return;
        }
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // Floored at 5 percent so the screen never goes fully dark: progress 2 gives 0.05 and
        // progress 60 gives 0.6.
        lp.screenBrightness = Math.max(progress, 5) / 100f;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    final void setProgressText(String text) {
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    static void trackEvent(BookScrollableIndicatorBar bar, String eventId, String label) {
        StatisticsUtil.getInstance();
        StatisticsUtil.onEvent(bar.context, eventId, label);
    }

    /** 点亮度标题: 改为跟随系统亮度 */
    static void handleClick(BookScrollableIndicatorBar bar) {
        BrightSettings.setBright(true);
        BrightSettings.setBright((Activity) bar.context, true);
        bar.needsReset = true;
        BrightSettings.setNeedsReset(true);
    }

    /** 跟随系统后第一次拖动亮度条: 回到手动亮度, 保存所拖的值 */
    static void commitProgress(BookScrollableIndicatorBar bar) {
        bar.needsReset = false;
        // Percent to the 0 to 255 scale in integer math: 50 gives 127 and 100 gives 255.
        AppConfig.setBrightness(bar.progressValue * 255 / 100);
        BrightSettings.setBright(false);
    }
}
