/*
 * Builds the PDF reader's bottom toolbar by inflating pdf_bottom_bar into this layout and binding
 * its six buttons and their container layouts. Every button shares one click listener, only the
 * progress, bright and zoom buttons also get the touch listener, and each button is tagged with
 * its ToolbarButton value so the listeners can tell which one fired. Three flags, set by
 * setNightMode, showZoomButton and showOrientationButton, gate the matching update methods, so
 * those calls must come first or the updates do nothing. The listener and context are held until
 * release clears them.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.mirotra.client.R;

public class BottomBar extends RelativeLayout {
	 public RelativeLayout brightLayout;
     public RelativeLayout zoomLayout;
	 private RelativeLayout dayLayout;
     private RelativeLayout cuttingLayout;
	 
	 public RelativeLayout orientationLayout;
	 
	 /**
	  * Both listeners are built with this bar, and one instance of each is shared by all buttons
	  * wired in initView; field initializers run before the constructor body calls initView, so
	  * they are already non-null there.
	  */
	 private View.OnTouchListener touchListener = new BottomBarTouchListener(this);
	 private View.OnClickListener clickListener = new BottomBarClickListener(this);
	 
	 ImageButton progressButton;
	 public ImageButton brightButton;
	 public ImageButton cuttingButton;
	 public ImageButton dayButton;
	 ImageButton zoomButton;
	 private ImageButton orientationButton;
	 
	 /**
	  * Each flag is set true only by its setNightMode, showZoomButton or showOrientationButton
	  * method and is never reset in this class.
	  */
	 private boolean nightMode = false;
	 private boolean zoomVisible = false;
	 private boolean orientationVisible = false;
	 
	 /**
	  * Package-visible; null until setListener is called and again after release.
	  */
	 ToolbarListener listener;
	
    private Context context;
    
	public BottomBar(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
	
	public BottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Inflating with this bar as root attaches the layout's views as children, which is what lets
	 * the findViewById calls below find them; every lookup assumes the layout defines that id,
	 * otherwise the listener wiring throws NullPointerException.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pdf_bottom_bar, this);
		brightLayout = (RelativeLayout) findViewById(R.id.buttom_bright_layout);
		zoomLayout = (RelativeLayout) findViewById(R.id.buttom_zoom_layout);
		orientationLayout = (RelativeLayout) findViewById(R.id.button_orientation_layout);

		dayLayout = (RelativeLayout) findViewById(R.id.buttom_day_layout);
		cuttingLayout = (RelativeLayout) findViewById(R.id.buttom_cutting_layout);
	
		progressButton = (ImageButton) findViewById(R.id.button_progress);
		brightButton = (ImageButton) findViewById(R.id.button_bright);
		cuttingButton = (ImageButton) findViewById(R.id.button_cutting);
		dayButton = (ImageButton) findViewById(R.id.button_day);
		zoomButton = (ImageButton) findViewById(R.id.button_zoom);
		orientationButton = (ImageButton) findViewById(R.id.button_orientation);
		
		progressButton.setOnClickListener(clickListener);
		brightButton.setOnClickListener(clickListener);
		cuttingButton.setOnClickListener(clickListener);
		dayButton.setOnClickListener(clickListener);
		zoomButton.setOnClickListener(clickListener);
		orientationButton.setOnClickListener(clickListener);
		
		progressButton.setOnTouchListener(touchListener);
		brightButton.setOnTouchListener(touchListener);
		zoomButton.setOnTouchListener(touchListener);
		
		// The tags identify buttons by ToolbarButton value rather than by view id.
		progressButton.setTag(ToolbarButton.PROGRESSBUTTON);
		brightButton.setTag(ToolbarButton.BRIGHTBUTTON);
		cuttingButton.setTag(ToolbarButton.CUTTINGBUTTON);
		dayButton.setTag(ToolbarButton.DAYMODEBUTTON);
		zoomButton.setTag(ToolbarButton.ZOOMBUTTON);
		orientationButton.setTag(ToolbarButton.ORIENTATIONBUTTON);
	}

	public final void setNightMode() {
		nightMode = true;
		dayButton.setImageResource(R.drawable.bottom_bar_night);
		dayButton.setVisibility(View.GONE);
		dayLayout.setVisibility(View.GONE);
	}
	

	/**
	 * Only has an effect after setNightMode: true shows the night icon, false the day icon.
	 */
	public final void updateDayButton(boolean state) {
		if (nightMode ) {
			if(state){
				dayButton.setImageResource(R.drawable.bottom_bar_night);
			}else{
				dayButton.setImageResource(R.drawable.bottom_bar_day);
			}
		}
	}

	public final void showZoomButton() {
		zoomVisible = true;
		zoomButton.setImageResource(R.drawable.bottom_bar_zoomup);
		zoomButton.setVisibility(View.VISIBLE);
		zoomLayout.setVisibility(View.VISIBLE);
	}
	
	public final void showOrientationButton() {
		orientationVisible = true;
		orientationButton.setImageResource(R.drawable.bottom_bar_horizontal);
		orientationButton.setVisibility(View.VISIBLE);
		orientationLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Has no effect until showZoomButton has set zoomVisible.
	 */
	public final void updateZoomButton(boolean state) {
		if (zoomVisible) {
			if (state) {
				// zoom down
				zoomButton.setImageResource(R.drawable.bottom_bar_zoomdown);
			} else {
				// zoom up
				zoomButton.setImageResource(R.drawable.bottom_bar_zoomup);
			}
		}
	}
	/**
	 * Reads the current orientation from AppConfig rather than taking a parameter: landscape shows
	 * the vertical icon, otherwise the horizontal one.
	 */
	public final void updateOrientationButton() {
		if(orientationVisible){
			if(AppConfig.isLandscape()){
				orientationButton.setImageResource(R.drawable.bottom_bar_vertical);
			}else{
				orientationButton.setImageResource(R.drawable.bottom_bar_horizontal);
			}
		}
	}

	/**
	 * Clears the context and toolbar listener; setListener is the only way to restore a listener
	 * afterwards.
	 */
	public final void release() {
		context = null;
		listener = null;
	}
	
	public final void setListener(ToolbarListener l) {
		listener = l;
	}

	/**
	 * performClick runs the same click listener as a real tap; only the progress and bright
	 * buttons are handled, and any other action is ignored.
	 */
	public final void performAction(final ToolbarButton action) {
		switch (action) {
		case PROGRESSBUTTON:
			progressButton.performClick();
			break;
		case BRIGHTBUTTON:
			brightButton.performClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both selectable buttons are cleared first so at most one stays selected; any other action
	 * leaves both unselected, the same as clearSelection.
	 */
	public final void setSelectedAction(final ToolbarButton action) {
		progressButton.setSelected(false);
		brightButton.setSelected(false);
		
		switch (action) {
		case PROGRESSBUTTON:
			progressButton.setSelected(true);
			break;
		case BRIGHTBUTTON:
			brightButton.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	public final void clearSelection() {
		progressButton.setSelected(false);
		brightButton.setSelected(false);
	}
}
