/*
 * Bottom-bar panel for text-to-speech reading that inflates its layout and wires up four controls:
 * a scrolling row of voice items built from a string array, a speed seek bar, four sleep-timer
 * buttons and a play/status area. Clicks go to three listener objects that are each given this
 * panel. A speed-bar listener is also attached. The listeners call back into selectVoice,
 * highlightTimer, showMoreLayout and similar methods. currentVoice is the shared selection state:
 * selectVoice and getVoiceByIndex write it, and refreshState reads it back into the item
 * highlights. release clears every view reference and the context, so it is meant to be the last
 * call.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.paper.TTSTextSwitcher;
import com.obletec.bplusc.reader.ui.DialogUtil;
import com.mirotra.client.R;

public class TTSMoreView
  extends RelativeLayout
{
  /**
   * Used for resources, dialogs and the host-type checks in pauseReader; release sets it to null.
   */
  Context context;
  /**
   * One entry per voice item; its length decides how many items initView builds.
   */
  public String[] voiceTypeNames;
  ReaderActionListener2 voiceChangeListener;
  /**
   * Defaults to VOICE_MALE until selectVoice or getVoiceByIndex changes it; refreshState compares
   * item tags against it by reference, which works because both are enum constants.
   */
  ToolbarButton currentVoice = ToolbarButton.VOICE_MALE;
  protected PlayerCallback2 callback;
  private TextView playStatusText;
  private RelativeLayout playButtonLayout;
  private LinearLayout ttsLayout;
  private TTSTextSwitcher textSwitcher;
  ImageView moreImage;
  private HorizontalScrollView voiceTypeScroll;
  private LinearLayout voiceTypeLayout;
  private LinearLayout moreLayout;
  private RadioButton timer10Button;
  private RadioButton timer30Button;
  private RadioButton timer60Button;
  private RadioButton timer120Button;
  protected SeekBar seekBar;
  /**
   * These are created during field initialisation, before any constructor body runs, so they exist
   * by the time initView attaches them.
   */
  private View.OnClickListener voiceClickListener = new VoiceClickListener2(this);
  private View.OnClickListener timerClickListener = new TimerClickListener2(this);
  private View.OnClickListener playClickListener = new PlayClickListener2(this);
  
  public TTSMoreView(Context context)
  {
    super(context);
    initView(context);
  }
  
  public TTSMoreView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView(context);
  }
  
  public TTSMoreView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initView(context);
  }
  
  /**
   * All three constructors end here, so every way of inflating the view gets the same wiring.
   */
  private void initView(Context context)
  {
    this.context = context;
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.bottombar_tts_layout, this);
    this.ttsLayout = ((LinearLayout)findViewById(R.id.tts_layout));
    this.playButtonLayout = ((RelativeLayout)findViewById(R.id.tts_item_playbtn));
    this.seekBar = ((SeekBar)findViewById(R.id.seek_control_panel_seekbar));
    this.playStatusText = ((TextView)findViewById(R.id.tts_play_status_text));
    this.textSwitcher = ((TTSTextSwitcher)findViewById(R.id.switch_textview));
    this.voiceTypeNames = this.context.getResources().getStringArray(R.array.TTS_voice_types);
    this.voiceTypeScroll = ((HorizontalScrollView)findViewById(R.id.reader_scroll_voice_type));
    this.voiceTypeLayout = ((LinearLayout)findViewById(R.id.reader_layout_voice_type));
    int j;
    VoiceTypeItem item;
    if (this.voiceTypeLayout != null)
    {
      // Any existing items are released and removed before rebuilding, so a second run does not
      // leave duplicates.
      int i = this.voiceTypeLayout.getChildCount();
      j = 0;
      while (j < i)
      {
        ((VoiceTypeItem)this.voiceTypeLayout.getChildAt(j)).release();
        j += 1;
      }
      this.voiceTypeLayout.removeAllViews();
      // Items are built for every name, and VoiceTypeItem.ICONS is indexed with the same j, so it
      // needs at least as many entries as the names array; only indexes 0 to 11 receive a tag.
      i = this.voiceTypeNames.length;
      j = 0;
      while (j < i)
      {
        item = new VoiceTypeItem(this.context, j == 0, this.voiceTypeNames[j], VoiceTypeItem.ICONS[j]);
        // This tag order is the index order that selectVoice's switch maps back to, e.g.
        // VOICE_FEMALE is tagged at index 3 and selectVoice turns VOICE_FEMALE into 3.
        if (j == 0) {
          item.setTag(ToolbarButton.LOC_VOICE_MALE);
        } else if (j == 1) {
          item.setTag(ToolbarButton.LOC_VOICE_FEMALE);
        } else if (j == 2) {
          item.setTag(ToolbarButton.VOICE_MALE);
        } else if (j == 3) {
          item.setTag(ToolbarButton.VOICE_FEMALE);
        } else if (j == 4) {
          item.setTag(ToolbarButton.VOICE_NET_XIAOLING);
        } else if (j == 5) {
          item.setTag(ToolbarButton.VOICE_NET_XIAOHUI);
        } else if (j == 6) {
          item.setTag(ToolbarButton.VOICE_NET_XIAOYING);
        } else if (j == 7) {
          item.setTag(ToolbarButton.VOICE_NET_XIAOXIN);
        } else if (j == 8) {
          item.setTag(ToolbarButton.VOICE_NET_GUANGDONG);
        } else if (j == 9) {
          item.setTag(ToolbarButton.VOICE_NET_SICHUAN);
        } else if (j == 10) {
          item.setTag(ToolbarButton.VOICE_NET_DONGBEI);
        } else if (j == 11) {
          item.setTag(ToolbarButton.VOICE_NET_HUNAN);
        }
        item.setOnClickListener(this.voiceClickListener);
        this.voiceTypeLayout.addView(item);
        j += 1;
      }
    }
    this.timer10Button = ((RadioButton)findViewById(R.id._10minutes_time));
    this.timer30Button = ((RadioButton)findViewById(R.id._30minutes_time));
    this.timer60Button = ((RadioButton)findViewById(R.id._60minutes_time));
    this.timer120Button = ((RadioButton)findViewById(R.id._120minutes_time));
    resetTimerButtons();
    this.moreImage = ((ImageView)findViewById(R.id.reader_tts_more));
    this.moreLayout = ((LinearLayout)findViewById(R.id.reader_tts_more_linearlayout));
    // Progress runs 0 to 8 and is the saved speed minus one, so speeds 1 to 9 map to positions 0
    // to 8; a saved speed of 5 shows as progress 4.
    this.seekBar.setMax(8);
    j = AppConfig.getTtsSpeed();
    int i = j - 1;
    this.seekBar.setProgress(i);
    this.seekBar.setMax(8);
    this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    // Only on API level 7 does the bar get explicit left and right padding from dimension
    // resources; other levels keep the layout's padding.
    if (Build.VERSION.SDK_INT == 7)
    {
      j = (int)getResources().getDimension(R.dimen.seek_bar_padding_left);
      i = (int)getResources().getDimension(R.dimen.seek_bar_padding_right);
      this.seekBar.setPadding(j, 0, i, 0);
    }
    // The shared listeners tell buttons apart by tag; the play layout and status text both carry
    // TTSPLAYBUTTON, so either one acts as the play button, while the more image goes to the same
    // listener under its own tag.
    this.playButtonLayout.setTag(ToolbarButton.TTSPLAYBUTTON);
    this.playStatusText.setTag(ToolbarButton.TTSPLAYBUTTON);
    this.moreImage.setTag(ToolbarButton.TTSMOREBUTTON);
    this.timer10Button.setTag(ToolbarButton.TIMER10);
    this.timer30Button.setTag(ToolbarButton.TIMER30);
    this.timer60Button.setTag(ToolbarButton.TIMER60);
    this.timer120Button.setTag(ToolbarButton.TIMER120);
    this.playButtonLayout.setOnClickListener(this.playClickListener);
    this.playStatusText.setOnClickListener(this.playClickListener);
    this.moreImage.setOnClickListener(this.playClickListener);
    this.timer10Button.setOnClickListener(this.timerClickListener);
    this.timer30Button.setOnClickListener(this.timerClickListener);
    this.timer60Button.setOnClickListener(this.timerClickListener);
    this.timer120Button.setOnClickListener(this.timerClickListener);
  }
  
  /**
   * loading is looked at only while playing; when not playing the text always reads click-to-play.
   */
  public final void setPlayStatus(boolean playing, boolean loading)
  {
    if (playing)
    {
      if (loading)
      {
        this.playStatusText.setText(R.string.tts_voice_loading);
        return;
      }
      this.playStatusText.setText(R.string.tts_voice_isplaying);
      return;
    }
    this.playStatusText.setText(R.string.tts_voice_clicktoplay);
  }
  
  public final void setVoiceChangeListener(ReaderActionListener2 listener)
  {
    this.voiceChangeListener = listener;
  }
  
  /**
   * Pauses the reader first, even when the voice is then rejected by the plugin check. Otherwise
   * stores the voice, maps it to its item index, marks only that item as selected and scrolls the
   * row. If the layout has no child at that index, currentVoice still changes but the highlight
   * and scroll stay as they were.
   */
  public final void selectVoice(ToolbarButton voice)
  {
    pauseReader();
    // Local voices can only be chosen when their plugin is installed
    if (((voice != ToolbarButton.LOC_VOICE_FEMALE) || PluginUtils.isFemaleTtsInstalled())
        && ((voice != ToolbarButton.LOC_VOICE_MALE) || PluginUtils.isMaleTtsInstalled()))
    {
      this.currentVoice = voice;
      int i;
      switch (voice)
      {
      case LOC_VOICE_FEMALE: 
        i = 1;
        break;
      case LOC_VOICE_MALE: 
        i = 0;
        break;
      case VOICE_FEMALE: 
        i = 3;
        break;
      case VOICE_MALE: 
        i = 2;
        break;
      case VOICE_NET_XIAOLING: 
        i = 4;
        break;
      case VOICE_NET_XIAOHUI: 
        i = 5;
        break;
      case VOICE_NET_XIAOYING: 
        i = 6;
        break;
      case VOICE_NET_XIAOXIN: 
        i = 7;
        break;
      case VOICE_NET_GUANGDONG: 
        i = 8;
        break;
      case VOICE_NET_SICHUAN: 
        i = 9;
        break;
      case VOICE_NET_DONGBEI: 
        i = 10;
        break;
      case VOICE_NET_HUNAN: 
        i = 11;
        break;
      default: 
        i = 0;
        break;
      }
      VoiceTypeItem item = (VoiceTypeItem)this.voiceTypeLayout.getChildAt(i);
      if (item != null)
      {
        int j = this.voiceTypeLayout.getChildCount();
        int k = 0;
        while (k < j)
        {
          ((VoiceTypeItem)this.voiceTypeLayout.getChildAt(k)).setItemSelected(false);
          k += 1;
        }
        item.setItemSelected(true);
        // Scroll so that the selected item sits two places from the left edge
        j = (int)(this.context.getResources().getDimension(R.dimen.tts_voice_type_item_size) + this.context.getResources().getDimension(R.dimen.tts_voice_type_item_margin)) * (i - 2);
        int scrollX = this.voiceTypeScroll.getScrollX();
        // smoothScrollBy takes a delta, so the current position is subtracted to reach the
        // absolute target.
        this.voiceTypeScroll.smoothScrollBy(j - scrollX, 0);
      }
    }
  }
  
  /**
   * Uses its own order, not the item order: network voices sit at 2 to 9, and the two local voices
   * at 10 and 11. Any other index falls back to VOICE_FEMALE. It sets currentVoice without
   * checking plugins or changing the highlight; refreshState can bring the items in line
   * afterwards.
   */
  public final ToolbarButton getVoiceByIndex(int index)
  {
    ToolbarButton voice = ToolbarButton.VOICE_FEMALE;
    switch (index)
    {
    case 0: 
      voice = ToolbarButton.VOICE_MALE;
      break;
    case 1: 
      voice = ToolbarButton.VOICE_FEMALE;
      break;
    case 2: 
      voice = ToolbarButton.VOICE_NET_XIAOLING;
      break;
    case 3: 
      voice = ToolbarButton.VOICE_NET_XIAOHUI;
      break;
    case 4: 
      voice = ToolbarButton.VOICE_NET_XIAOYING;
      break;
    case 5: 
      voice = ToolbarButton.VOICE_NET_XIAOXIN;
      break;
    case 6: 
      voice = ToolbarButton.VOICE_NET_GUANGDONG;
      break;
    case 7: 
      voice = ToolbarButton.VOICE_NET_SICHUAN;
      break;
    case 8: 
      voice = ToolbarButton.VOICE_NET_DONGBEI;
      break;
    case 9: 
      voice = ToolbarButton.VOICE_NET_HUNAN;
      break;
    case 10: 
      voice = ToolbarButton.LOC_VOICE_FEMALE;
      break;
    case 11: 
      voice = ToolbarButton.LOC_VOICE_MALE;
      break;
    default: 
      break;
    }
    this.currentVoice = voice;
    return voice;
  }
  
  /**
   * Resetting first means at most one timer looks selected; a value that is not one of the four
   * timers leaves all four in the default style.
   */
  public final void highlightTimer(ToolbarButton timer)
  {
    resetTimerButtons();
    switch (timer)
    {
    case TIMER10: 
      this.timer10Button.setTextColor(getResources().getColor(R.color.blue));
      this.timer10Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_selected));
      break;
    case TIMER30: 
      this.timer30Button.setTextColor(getResources().getColor(R.color.blue));
      this.timer30Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_selected));
      break;
    case TIMER60: 
      this.timer60Button.setTextColor(getResources().getColor(R.color.blue));
      this.timer60Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_selected));
      break;
    case TIMER120: 
      this.timer120Button.setTextColor(getResources().getColor(R.color.blue));
      this.timer120Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_selected));
      break;
    default: 
      break;
    }
  }
  
  /**
   * Overwrites the layout's labels with fixed text, then puts back the grey colour and the default
   * background; initView calls it once the four buttons are found.
   */
  public final void resetTimerButtons()
  {
    this.timer10Button.setText("10分钟");
    this.timer30Button.setText("30分钟");
    this.timer60Button.setText("60分钟");
    this.timer120Button.setText("120分钟");
    this.timer10Button.setTextColor(getResources().getColor(R.color.gray));
    this.timer30Button.setTextColor(getResources().getColor(R.color.gray));
    this.timer60Button.setTextColor(getResources().getColor(R.color.gray));
    this.timer120Button.setTextColor(getResources().getColor(R.color.gray));
    this.timer10Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_default));
    this.timer30Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_default));
    this.timer60Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_default));
    this.timer120Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_bg_default));
  }
  
  public final void setCallback(PlayerCallback2 callback)
  {
    this.callback = callback;
  }
  
  /**
   * Swaps the more image out for the expanded layout; hideMoreLayout does the reverse swap.
   */
  public final void showMoreLayout()
  {
    // HideMoreRunnable is posted to run 200 ms later.
    this.moreLayout.setVisibility(View.VISIBLE);
    this.moreImage.setVisibility(View.GONE);
    postDelayed(new HideMoreRunnable(this), 200L);
  }
  
  /**
   * Brings the speed bar back to the saved speed and highlights the current voice, without the
   * pause and scrolling of selectVoice().
   */
  public final void refreshState()
  {
    // Same mapping as initView: a saved speed of 3 puts the bar at position 2.
    this.seekBar.setProgress(AppConfig.getTtsSpeed() - 1);
    int count = this.voiceTypeLayout.getChildCount();
    for (int i = 0; i < count; i++)
    {
      // Each item's highlight is set from scratch, so a selection left over from another voice is
      // cleared.
      View item = this.voiceTypeLayout.getChildAt(i);
      ((VoiceTypeItem)item).setItemSelected(item.getTag() == this.currentVoice);
    }
  }
  
  public final void hideMoreLayout()
  {
    this.moreLayout.setVisibility(View.GONE);
    this.moreImage.setVisibility(View.VISIBLE);
  }
  
  /**
   * Static so the listener helpers can show a dialog through the panel's stored context.
   */
  static void showMessage(TTSMoreView view, String title, String message)
  {
    DialogUtil.getInstance();
    DialogUtil.showDialog(view.context, title, message);
  }
  
  /**
   * Each child view is checked for null before its drawables are cleared, so calling this twice is
   * harmless. Voice items get their own release before the layout drops them, and the panel's own
   * children and background are cleared last.
   */
  public final void release()
  {
    if (this.playButtonLayout != null)
    {
      this.playButtonLayout.removeAllViews();
      this.playButtonLayout.setBackgroundDrawable(null);
      this.playButtonLayout = null;
    }
    if (this.ttsLayout != null)
    {
      this.ttsLayout.removeAllViews();
      this.ttsLayout.setBackgroundDrawable(null);
      this.ttsLayout = null;
    }
    this.playStatusText = null;
    if (this.textSwitcher != null)
    {
      this.textSwitcher.release();
      this.textSwitcher = null;
    }
    if (this.moreImage != null)
    {
      this.moreImage.setBackgroundDrawable(null);
      this.moreImage.setImageDrawable(null);
      this.moreImage = null;
    }
    if (this.moreLayout != null)
    {
      this.moreLayout.removeAllViews();
      this.moreLayout.setBackgroundDrawable(null);
      this.moreLayout = null;
    }
    if (this.timer10Button != null)
    {
      this.timer10Button.setBackgroundDrawable(null);
      this.timer10Button = null;
    }
    if (this.timer30Button != null)
    {
      this.timer30Button.setBackgroundDrawable(null);
      this.timer30Button = null;
    }
    if (this.timer60Button != null)
    {
      this.timer60Button.setBackgroundDrawable(null);
      this.timer60Button = null;
    }
    if (this.timer120Button != null)
    {
      this.timer120Button.setBackgroundDrawable(null);
      this.timer120Button = null;
    }
    if (this.voiceTypeLayout != null)
    {
      int j = this.voiceTypeLayout.getChildCount();
      int i = 0;
      while (i < j)
      {
        ((VoiceTypeItem)this.voiceTypeLayout.getChildAt(i)).release();
        i += 1;
      }
      this.voiceTypeLayout.removeAllViews();
      this.voiceTypeLayout.setBackgroundDrawable(null);
      this.voiceTypeLayout = null;
    }
    if (this.seekBar != null)
    {
      this.seekBar.setBackgroundDrawable(null);
      this.seekBar.setProgressDrawable(null);
      this.seekBar = null;
    }
    removeAllViews();
    setBackgroundDrawable(null);
    // With the context gone, pauseReader's null check makes it do nothing from here on.
    this.context = null;
  }
  
  /**
   * The stored context is expected to be the hosting reader screen; one of the two reader types
   * gets its own pause call, and any other context is left alone.
   */
  final void pauseReader()
  {
    if (this.context != null) {
      if ((this.context instanceof BookReader)) {
        ((BookReader)this.context).pauseSpeaking2();
      } else if ((this.context instanceof LocalBookReader)) {
        ((LocalBookReader)this.context).pauseSpeech();
      }
    }
  }
}
