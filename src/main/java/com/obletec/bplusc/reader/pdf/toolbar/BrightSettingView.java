/*
 * Brightness panel with a label that toggles auto brightness and a seekbar for manual brightness.
 * Seekbar progress is brightness minus 30, so its 0 to 225 range maps to brightness 30 to 255, and
 * setBrightProgress and onProgressChanged convert in opposite directions. Every mode change goes
 * through applyBrightMode, which stores the mode, repositions the seekbar from AppConfig, restyles
 * it and broadcasts the new mode, while user drags report brightness to the BarListener.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.widget.BarListener;
import com.obletec.bplusc.settings.BrightSettings;
import com.obletec.bplusc.view.SeekbarPlus;
import com.mirotra.client.R;

public class BrightSettingView extends RelativeLayout {
	private SeekBar lightSeekBar;

	private TextView lightLabel;
	
	BarListener listener;
	
    private Context context;
    
    
  
	public BrightSettingView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public BrightSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

	/**
	 * The context must be an Activity, because applyBrightMode casts it; lightLabel and
	 * lightSeekBar are looked up before applyBrightMode runs, since it uses both.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.reader_bright_settiing_layout, this);
		
		lightLabel = (TextView) findViewById(R.id.bookreader_light);
		lightSeekBar = (SeekBar) findViewById(R.id.light_control_seekbar);
		
		lightLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle the stored auto brightness mode
				applyBrightMode(!AppConfig.isAutoBrightness());
			}
		});
		
		if (Build.VERSION.SDK_INT == 7) {
			//android 2.1 (API 7)
			lightSeekBar.setPadding(21, 0, 21, 0);
		}

		boolean isAutoBrightMode = AppConfig.isAutoBrightness();
		applyBrightMode(isAutoBrightMode);

		// With the offset of 30, a maximum of 225 gives a top brightness of 255.
		lightSeekBar.setMax(225);
		
		lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// dragging the seekbar leaves auto brightness mode
				applyBrightMode(false);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Skips programmatic changes, such as setBrightProgress inside applyBrightMode, so
				// repositioning the bar never reports back to the listener.
				if (!fromUser) {
					return;
				}

				if (listener != null) {
					// For example, progress 100 sends brightness 130.
					progress = progress + 30;
					listener.onBrightnessInput(progress);
				}
			}
		});
	}

	private void applyBrightMode(boolean isAutoMode) {
		BrightSettings.setBright(isAutoMode);
		BrightSettings.setBright((Activity)context, isAutoMode);
		/* 设置亮度轴的位置 */
		setBrightProgress(AppConfig.getBrightness());
		/** 状态 **/
		lightLabel.setSelected(isAutoMode);
		/** 设置轴图片的状态 **/
		if (isAutoMode) {
			SeekbarPlus.setStyle(lightSeekBar, R.drawable.paper_reader_toolbarsystem_seekbar);
		} else {
			SeekbarPlus.setStyle(lightSeekBar, R.drawable.paper_reader_toolbar_seekbar);
		}
		// Receivers registered for this action get the mode in the ISAUTOBRIGHT boolean extra.
		Intent intent = new Intent("office_bright_broadcast_receiver");
		intent.putExtra("ISAUTOBRIGHT", isAutoMode);
		context.sendBroadcast(intent);
	}

	public final void setListener(BarListener l) {
		listener = l;
	}
	
	/**
	 * Inverse of the +30 in onProgressChanged: brightness 130 gives progress 100.
	 */
	public final void setBrightProgress(int progress) {
		lightSeekBar.setProgress(progress - 30);
	}
	
	/**
	 * Nulls the views and the listener, so no method that uses the seekbar or label may be called
	 * afterwards.
	 */
	public final void release() {
		lightSeekBar = null;
		lightLabel = null;
		listener = null;
	}
}
