/*
 * Builds the text-to-speech bottom bar by inflating a layout into this view. It creates one voice
 * item per entry of a string array and wires the play, more, timer and voice controls to three
 * shared click listeners, each built with a reference to this view. Setters let outside code show
 * playback state, the selected voice, the speech speed and the highlighted sleep timer. The field
 * voiceType holds the current voice and is written by both setVoiceType and selectVoiceByIndex.
 * release nulls the child views and the context, so no other method may be called after it.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.TTSTextSwitcher;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.reader.ui.DialogUtil;
import com.mirotra.client.R;

/**
 * Bottom bar for text-to-speech playback. It holds the play button, a speed seek bar, a row of
 * voice choices and four sleep timer buttons. Each clickable view is tagged with a ToolbarButton
 * that the shared listeners read.
 */
public class PaperTTSMoreView extends RelativeLayout {

	private RelativeLayout playLayout;

	private ImageButton playButton;

	private TextView statusText;

	/** 语音语调显示 */
	private TTSTextSwitcher textSwitcher;

	protected SeekBar seekBar;

	private ImageView moreButton;

	private LinearLayout moreLayout;

	private TextView timerText;

	private RadioButton timer10Button;

	private RadioButton timer30Button;

	private RadioButton timer60Button;

	private RadioButton timer120Button;

	/** 语音列表 **/
	public String[] voiceNames;

	private LinearLayout voiceTypeLayout;

	/**
	 * Set in init and cleared in release; showMessage reads it to open dialogs.
	 */
	Context context;
	
	ReaderActionListener voiceChangeListener;
	

	protected PlayerCallback playerCallback;

	private HorizontalScrollView voiceScrollView;

	/**
	 * The current voice; it starts as VOICE_MALE until a setter replaces it.
	 */
	ToolbarButton voiceType = ToolbarButton.VOICE_MALE;

	/**
	 * The listeners are created during field initialisation, so they exist before any constructor
	 * calls init to attach them.
	 */
	private OnClickListener timerClickListener  = new TimerClickListener(this);

	private OnClickListener voiceClickListener = new VoiceClickListener(this);

	private OnClickListener playClickListener = new PlayClickListener(this);
	

	public PaperTTSMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PaperTTSMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PaperTTSMoreView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 加载TTS布局页面
		mInflater.inflate(R.layout.paper_bottombar_tts_layout, this);
		playLayout = (RelativeLayout) findViewById(R.id.tts_item_playbtn);
		seekBar = (SeekBar) findViewById(R.id.seek_control_panel_seekbar); // 滑动条
		playButton = (ImageButton) findViewById(R.id.tts_play); // 播放按钮
		statusText = (TextView) findViewById(R.id.tts_play_status_text); // 播放状态文字
		textSwitcher = (TTSTextSwitcher) findViewById(R.id.switch_textview);
		// The switcher is shown and initialised only inside an MnPaperReader, but setSpeed,
		// setSwitcherText and the other switcher methods call it in any context.
		if (this.context instanceof MnPaperReader) {
			textSwitcher.setVisibility(View.VISIBLE);
			textSwitcher.init(this.context);
		}
		this.voiceNames = context.getResources().getStringArray(
				R.array.TTS_voice_types);
		this.voiceScrollView = (HorizontalScrollView) findViewById(R.id.reader_scroll_voice_type);
		// 加载声音选择的Layout
		voiceTypeLayout = (LinearLayout) findViewById(R.id.reader_layout_voice_type);
		// Any children already in this layout are cast to VoiceTypeItem and released before
		// removal, so the layout must hold only VoiceTypeItem children.
		if (voiceTypeLayout != null) {
			int childCount = voiceTypeLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				((VoiceTypeItem) voiceTypeLayout.getChildAt(i)).release();
			}
			voiceTypeLayout.removeAllViews();
			// 显示用于TTS的声音
			int count = voiceNames.length;
			for (int i = 0; i < count; i++) {
				// Only the first item is created selected. ICONS[i] requires the names array to be
				// no longer than ICONS, and items past index 11 get no tag.
				VoiceTypeItem item = new VoiceTypeItem(this.context, i == 0,
						voiceNames[i], VoiceTypeItem.ICONS[i]);
				if(i==0){
					item.setTag(ToolbarButton.LOC_VOICE_MALE);
				}else if(i==1){
					item.setTag(ToolbarButton.LOC_VOICE_FEMALE);
				}else if(i==2){
					item.setTag(ToolbarButton.VOICE_MALE);
				}else if(i==3){
					item.setTag(ToolbarButton.VOICE_FEMALE);
				}else if(i==4){
					item.setTag(ToolbarButton.VOICE_NET_XIAOLING);
				}else if(i==5){
					item.setTag(ToolbarButton.VOICE_NET_XIAOHUI);
				}else if(i==6){
					item.setTag(ToolbarButton.VOICE_NET_XIAOYING);
				}else if(i==7){
					item.setTag(ToolbarButton.VOICE_NET_XIAOXIN);
				}else if(i==8){
					item.setTag(ToolbarButton.VOICE_NET_GUANGDONG);
				}else if(i==9){
					item.setTag(ToolbarButton.VOICE_NET_SICHUAN);
				}else if(i==10){
					item.setTag(ToolbarButton.VOICE_NET_DONGBEI);
				}else if(i==11){
					item.setTag(ToolbarButton.VOICE_NET_HUNAN);
				}
				item.setOnClickListener(voiceClickListener);
				voiceTypeLayout.addView(item);
			}
		}

		timerText = (TextView) findViewById(R.id.tts_timer);
		timerText.setTextColor(getResources().getColor(R.color.paper_bottom_bar_speed_textview_color));
		timerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		timer10Button = (RadioButton) findViewById(R.id._10minutes_time);
		timer30Button = (RadioButton) findViewById(R.id._30minutes_time);
		timer60Button = (RadioButton) findViewById(R.id._60minutes_time);
		timer120Button = (RadioButton) findViewById(R.id._120minutes_time);
		
		// Must follow the four findViewById calls above, because it dereferences every timer
		// button.
		resetTimerButtons();
		moreButton = (ImageView) findViewById(R.id.reader_tts_more); // 更多按钮
		moreLayout = (LinearLayout) findViewById(R.id.reader_tts_more_linearlayout);

		// The max is set before the progress because setProgress clamps to the current max. With a
		// max of 8, speed levels 1 to 9 map to progress 0 to 8; for example, level 5 gives
		// progress 4.
		seekBar.setMax(8);
		int progress = AppConfig.getSpeedLevel() - 1;
		seekBar.setProgress(progress);
		seekBar.setMax(8);
		seekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
			seekBar.setPadding((int) getResources().getDimension(
					R.dimen.seek_bar_padding_left), 0, (int) getResources()
					.getDimension(R.dimen.seek_bar_padding_right), 0);
		}

		// The play layout, the button and the status text share one tag, so a tap on any of them
		// is read by playClickListener as the same action. The more button also uses this listener
		// but carries a different tag.
		playLayout.setTag(ToolbarButton.TTSPLAYBUTTON);
		playButton.setTag(ToolbarButton.TTSPLAYBUTTON);
		statusText.setTag(ToolbarButton.TTSPLAYBUTTON);
		moreButton.setTag(ToolbarButton.TTSMOREBUTTON);
		timer10Button.setTag(ToolbarButton.TIMER10);
		timer30Button.setTag(ToolbarButton.TIMER30);
		timer60Button.setTag(ToolbarButton.TIMER60);
		timer120Button.setTag(ToolbarButton.TIMER120);
		playLayout.setOnClickListener(playClickListener);
		playButton.setOnClickListener(playClickListener);
		statusText.setOnClickListener(playClickListener);
		moreButton.setOnClickListener(playClickListener);
		timer10Button.setOnClickListener(timerClickListener);
		timer30Button.setOnClickListener(timerClickListener);
		timer60Button.setOnClickListener(timerClickListener);
		timer120Button.setOnClickListener(timerClickListener);
	
	}

	/**
	 * When playing, the pause icon is shown, and forceDraw also puts the loading text in the
	 * switcher; otherwise the play icon is shown.
	 */
	public final void updatePlayButton(boolean playing, boolean forceDraw) {
		if (playing) {
			playButton.setBackgroundDrawable(ThemeColors
					.getDrawable(R.drawable.tts_btn_pause));
			if (forceDraw)
				setSwitcherText(getResources().getString(R.string.tts_voice_loading));
		} else
			playButton.setBackgroundDrawable(ThemeColors
					.getDrawable(R.drawable.tts_btn_play));
	}

	/** 选择声音后的相应方法 */
	public final void setVoiceChangeListener(ReaderActionListener listener) {
		this.voiceChangeListener = listener;
	}

	public final void setVoiceType(ToolbarButton voiceType) {
		// A local voice whose plugin is not installed is refused, and the selection and voiceType
		// stay unchanged.
		if ((voiceType == ToolbarButton.LOC_VOICE_FEMALE)
				&& !PluginUtils.isFemaleTtsInstalled())
			return;

		if ((voiceType == ToolbarButton.LOC_VOICE_MALE)
				&& !PluginUtils.isMaleTtsInstalled())
			return;

		this.voiceType = voiceType;

		// Uses the same index order as the tags in init. A value not listed in the switch leaves
		// index at 0 and so selects the first item.
		int index = 0;
		switch (voiceType) {
		case LOC_VOICE_MALE:
			index = 0;
			break;
		case LOC_VOICE_FEMALE:
			index = 1;
			break;
		case VOICE_MALE:
			index = 2;
			break;
		case VOICE_FEMALE:
			index = 3;
			break;
		case VOICE_NET_XIAOLING:
			index = 4;
			break;
		case VOICE_NET_XIAOHUI:
			index = 5;
			break;
		case VOICE_NET_XIAOYING:
			index = 6;
			break;
		case VOICE_NET_XIAOXIN:
			index = 7;
			break;
		case VOICE_NET_GUANGDONG:
			index = 8;
			break;
		case VOICE_NET_SICHUAN:
			index = 9;
			break;
		case VOICE_NET_DONGBEI:
			index = 10;
			break;
		case VOICE_NET_HUNAN:
			index = 11;
			break;
		}
		VoiceTypeItem voiceItem = (VoiceTypeItem) voiceTypeLayout
				.getChildAt(index);
		// Null when the layout has fewer children than index. In that case nothing is selected or
		// scrolled, though voiceType has already changed.
		if (voiceItem != null) {
			int count = voiceTypeLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				((VoiceTypeItem) voiceTypeLayout.getChildAt(i)).setItemSelected(false);			
			}
			voiceItem.setItemSelected(true);
			
			Resources r = context.getResources();
			// scroll so that the selected item is placed two items from the left edge
			int scrollParam = (index-2)*((int)(r.getDimension(R.dimen.tts_voice_type_item_size) + r.getDimension(R.dimen.tts_voice_type_item_margin)));
			int currentScroll = voiceScrollView.getScrollX();
			// smoothScrollBy takes a relative offset, so the current position is subtracted to
			// reach the absolute target.
			voiceScrollView.smoothScrollBy(scrollParam-currentScroll, 0);
		}
	}
	
	/**
	 * The index order here differs from init and setVoiceType: 0 is VOICE_MALE and 10 and 11 are
	 * the local voices. Any index outside 0 to 11 yields VOICE_FEMALE. Only voiceType changes; no
	 * item is selected or scrolled into view.
	 */
	public final ToolbarButton selectVoiceByIndex(int index){
		ToolbarButton nextAction = ToolbarButton.VOICE_FEMALE;
		switch(index){
		case 0:
			nextAction = ToolbarButton.VOICE_MALE;
			break;
		case 1:
			nextAction = ToolbarButton.VOICE_FEMALE;
			break;
		case 2:
			nextAction = ToolbarButton.VOICE_NET_XIAOLING;
			break;
		case 3:
			nextAction = ToolbarButton.VOICE_NET_XIAOHUI;
			break;
		case 4:
			nextAction = ToolbarButton.VOICE_NET_XIAOYING;
			break;
		case 5:
			nextAction = ToolbarButton.VOICE_NET_XIAOXIN;
			break;
		case 6:
			nextAction = ToolbarButton.VOICE_NET_GUANGDONG;
			break;
		case 7:
			nextAction = ToolbarButton.VOICE_NET_SICHUAN;
			break;
		case 8:
			nextAction = ToolbarButton.VOICE_NET_DONGBEI;
			break;
		case 9:
			nextAction = ToolbarButton.VOICE_NET_HUNAN;
			break;
		case 10:
			nextAction = ToolbarButton.LOC_VOICE_FEMALE;
			break;
		case 11:
			nextAction = ToolbarButton.LOC_VOICE_MALE;
			break;
		}
		this.voiceType = nextAction;
		return nextAction;
	}

	public final void showMoreMenu() {
		moreLayout.setVisibility(View.VISIBLE);
		moreButton.setVisibility(View.GONE);
		// Schedules a MoreMenuHideTask on this view 200 ms after the menu opens.
		postDelayed(new MoreMenuHideTask(this), 200);
	}

	public final void hideMoreMenu() {
		moreLayout.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Static and reads view.context, so it must be called before that view is released.
	 */
	static void showMessage(PaperTTSMoreView view, String title, String message) {
		DialogUtil.getInstance();
		DialogUtil.showDialog(view.context, title, message);
	}

	public final void setSpeed(float speed) {
		this.textSwitcher.setSpeed(speed);
	}

	public final void setSwitcherText(String text) {
		this.textSwitcher.setText(text);
	}

	public final void setSwitcherTextAlt(String altText) {
		this.textSwitcher.setTextAlt(altText);
	}

	/**
	 * Child voice items are released before removeAllViews, because afterwards they can no longer
	 * be reached through the layout. Every field is null-checked, so a second call is harmless.
	 */
	public final void release() {
		if (playLayout != null) {
			playLayout.removeAllViews();
			playLayout.setBackgroundDrawable(null);
			playLayout = null;
		}
		if (playButton != null) {
			playButton.setBackgroundDrawable(null);
			playButton = null;
		}
		statusText = null;
		if (textSwitcher != null) {
			textSwitcher.release();
			textSwitcher = null;
		}
		if (moreButton != null) {
			moreButton.setBackgroundDrawable(null);
			moreButton.setImageDrawable(null);
			moreButton = null;
		}
		if (moreLayout != null) {
			moreLayout.removeAllViews();
			moreLayout.setBackgroundDrawable(null);
			moreLayout = null;
		}

		if (timer10Button != null) {
			timer10Button.setBackgroundDrawable(null);
			timer10Button = null;
		}
		if (timer30Button != null) {
			timer30Button.setBackgroundDrawable(null);
			timer30Button = null;
		}
		if (timer60Button != null) {
			timer60Button.setBackgroundDrawable(null);
			timer60Button = null;
		}

		if (timer120Button != null) {
			timer120Button.setBackgroundDrawable(null);
			timer120Button = null;
		}

		if (voiceTypeLayout != null) {
			int count = voiceTypeLayout.getChildCount();
			for (int i = 0; i < count; i++)
				((VoiceTypeItem) voiceTypeLayout.getChildAt(i)).release();
			voiceTypeLayout.removeAllViews();
			voiceTypeLayout.setBackgroundDrawable(null);
			voiceTypeLayout = null;
		}

		if (this.seekBar != null) {
			this.seekBar.setBackgroundDrawable(null);
			this.seekBar.setProgressDrawable(null);
			this.seekBar = null;
		}

		removeAllViews();
		setBackgroundDrawable(null);
		// After this point every method that uses a view field or the context will throw a
		// NullPointerException.
		context = null;
	
	}

	/**
	 * Hides the speed row and the status text so the switcher takes their place.
	 */
	public final void showTextSwitcher() {
		((RelativeLayout) findViewById(R.id.tts_speed_layout))
				.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
		textSwitcher.setVisibility(View.VISIBLE);
	}
	
		
	public final void highlightTimer(ToolbarButton action){
		// All four buttons are reset first, so at most one stays highlighted. An action other than
		// the four timers leaves all of them in the default look.
		resetTimerButtons();
		switch(action){
		case TIMER10:
			timer10Button.setTextColor(getResources().getColor(R.color.blue));
			timer10Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_selected));
			break;
		case TIMER30:
			timer30Button.setTextColor(getResources().getColor(R.color.blue));
			timer30Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_selected));
			break;
		case TIMER60:
			timer60Button.setTextColor(getResources().getColor(R.color.blue));
			timer60Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_selected));
			break;
		case TIMER120:
			timer120Button.setTextColor(getResources().getColor(R.color.blue));
			timer120Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_selected));
			break;
		}
	}
	
	/**
	 * Restores the labels, the gray text and the default background on all four buttons.
	 * highlightTimer calls it before marking one button.
	 */
	public final void resetTimerButtons(){
		timer10Button.setText("10分钟");
		timer30Button.setText("30分钟");
		timer60Button.setText("60分钟");
		timer120Button.setText("120分钟");
		
		timer10Button.setTextColor(getResources().getColor(R.color.gray));
		timer30Button.setTextColor(getResources().getColor(R.color.gray));
		timer60Button.setTextColor(getResources().getColor(R.color.gray));
		timer120Button.setTextColor(getResources().getColor(R.color.gray));
		
		timer10Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_default));
		timer30Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_default));
		timer60Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_default));
		timer120Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_default));
	}
}
