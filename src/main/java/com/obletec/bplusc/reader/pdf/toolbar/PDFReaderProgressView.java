package com.obletec.bplusc.reader.pdf.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.widget.BarListener;
import com.obletec.bplusc.util.StatisticsUtil;
import com.mirotra.client.R;

/**
 * Display PDF reading progress.
 */
public class PDFReaderProgressView extends RelativeLayout {

	protected LinearLayout titleBar;
	private TextView titleText;
	protected Button nextButton;
	protected Button prevButton;

	SeekBar seekBar;
	int totalPages = 0;
	BarListener listener;
	Context context;
	protected int screenWidth;
	protected float density;
	private boolean initialized = false;
	
	private LayoutInflater inflater;
	private TextView popupPageText;
	private View popupView;
	private PopupWindow popupWindow;
	
	int lastProgress = 0;

    /**
     * PDFReaderProgressView constructor.
     * 
     * @param c
     *      Activity context.
     * @param pageCount
     *      The document's page count.
     */
	public PDFReaderProgressView(Context c, int pageCount) {
		super(c);
		context = c;
		// Field initializers run before this body, so clickListener is already set when initViews
		// attaches it to the buttons. totalPages is assigned only afterwards, and initViews does
		// not read it.
		initViews();
		totalPages = pageCount;
	}

    /**
     * Use inflater layout to initialize the reading progress view.
     * 
     * @param c
     *      Activity context.
     * @param set
     *      Use to parse layout datas.
     */
	public PDFReaderProgressView(Context c, AttributeSet set) {
		super(c, set);
		context = c;
		initViews();
	}
	
	int currentPage = 0;
	private View.OnClickListener clickListener = new ButtonClickListener(this);

    /**
     * Initialize views in reading progress.
     */
	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.reader_progress_layout, this);
		
		seekBar = (SeekBar) findViewById(R.id.seek_control_panel_seekbar);
		titleBar = (LinearLayout) findViewById(R.id.localbook_indicatorbar_title);
		titleText = (TextView) findViewById(R.id.title_text);

		// This range is the one updateSeekProgress produces.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		
		prevButton = (Button) findViewById(R.id.prechapter_button);
		nextButton = (Button) findViewById(R.id.nextchapter_button);
		prevButton.setTag(ToolbarButton.PREBUTTON);
		nextButton.setTag(ToolbarButton.NEXTBUTTON);
		nextButton.setOnClickListener(this.clickListener);
		prevButton.setOnClickListener(this.clickListener);
		
		prevButton.setText(context.getString(R.string.btn_listchange_prev));
		nextButton.setText(context.getString(R.string.btn_listchange_next));				
		
		ViewTreeObserver vto = seekBar.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new LayoutChangeListener(this));
	}
	
	protected final void setTitleTopMargin(int top) {
		RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		// Only half of the given value is applied. This assumes the title bar's parent lays it out
		// with RelativeLayout params.
		lpTitle.topMargin = top / 2;
		titleBar.setLayoutParams(lpTitle);
		invalidate();
	}
	
	/**
	 * Set toolbar messageHandler.
	 * 
	 * @param barListener
	 *      Reference of the BarListener.
	 */
	public final void setListener (BarListener barListener) {
		listener = barListener;
	}
 	
	/**
	 * Set the screen width and density.
	 * 
	 * @param screenWidth
	 *      Screen width in pixels.
	 * @param density
	 *      Screen density.
	 */
	public final void setScreenMetrics(int screenWidth, float density) {
		this.screenWidth = screenWidth;
		this.density = density;
	}

	/**
	 * Pass an event with two string arguments to the event utility, using the view's context.
	 */
	static void sendEvent(PDFReaderProgressView view, String eventId, String label) {
		StatisticsUtil.getInstance();
		StatisticsUtil.onEvent(view.context, eventId, label);
	}
	
    /**
     * Update seekbar progress.
     * 
     * @param currentPage
     *      Current Page Number
     * @param totalPage
     *      Total Page Number
     */
    private void updateSeekProgress(int currentPage, int totalPage) {
        // Calculate progress ratio.
        int newProgress = (int) Math.round(1.0 * (currentPage - 1) * 100 / (totalPage - 1));
        // Only the upper end is clamped, which keeps the value within the seek bar's max of 100.
        if (newProgress >= 100) {
        	newProgress = 100;
        }

        // Do the progress update.
        seekBar.setProgress(newProgress);
    }
    
    /**
     * Set BookNavigationBar pre/next button status:enable/disable
     * 
     * @param button
     *      TOOLBAR_BUTTON_TAG
     * @param enabled 
     *      Button status:enable/disable
     */
    public final void setButtonEnabled(ToolbarButton button, boolean enabled) {
    	switch(button) {
    	case PREBUTTON:{
    		prevButton.setEnabled(enabled);
    		Drawable[] drawables = prevButton.getCompoundDrawables(); 
			if (enabled == true) {
				// getCompoundDrawables returns left, top, right, bottom. The previous button's
				// icon is the left one, and any slot may be null.
				if (null != drawables[0]) {
					drawables[0].setAlpha(255);
				}
				prevButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
			}else {
				if (null != drawables[0]) {
					// A disabled state dims the icon to about half of full alpha 255, and the text
					// to alpha 0x32.
					drawables[0].setAlpha(126);
				}
				prevButton.setTextColor(Color.argb(0x32, 0xff, 0xff, 0xff));
			} 
			break;
    	}
    	case NEXTBUTTON:{
    		nextButton.setEnabled(enabled);
    		Drawable[] drawables = nextButton.getCompoundDrawables(); 
			if (enabled == true) {
				// The next button's icon is the right-hand drawable, at index 2.
				if (null != drawables[2]) {
					drawables[2].setAlpha(255);
				}
				nextButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
			}else {
				if (null != drawables[2]) {
					drawables[2].setAlpha(126);
				}
				nextButton.setTextColor(Color.argb(0x32, 0xff, 0xff, 0xff));
			} 
			break;
    	}
    	}
    }
	
    /**
     * Set ProgressTitle and ProgressBar displaying status:visible/invisible
     * 
     * @param info
     *      ProgressInfo object
     */
	public final void setChapterInfo(ProgressInfo info) {
		if(info != null) {
			int pageCount = info.getTotalPage();
			titleText.setText(info.getTitle());
			titleText.setVisibility(View.VISIBLE);
			if(pageCount != 0) {
	    		updateSeekProgress(info.getCurrentPage(), pageCount);
			}else {
	    		// With no page total, equal arguments give 100 for any page count above 1 (for
	    		// example, 5 and 5 give 4*100/4), and 0 for page 1.
	    		updateSeekProgress(totalPages, totalPages);
			}
			// This must come before updatePagePopup, which reads currentPage for the popup text.
			currentPage = info.getCurrentPage();
    		updatePagePopup();
		}
	}
	
    /**
     * Set popupWindows displaying status: visible/invisible
     * 
     * @param parent
     *      View of the reading progress
     * @param offset 
     *      Offset of the view
     * @param visible 
     *      Popup window status: visible/invisible
     */
    public final void setPopupVisible(BottomBar parent, int offset, boolean visible) {
		// This is a no-op until updatePagePopup has created the popup, and again after release.
		if (popupWindow == null) return;

        if (visible) {
            // Show the popup window.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, offset);
        }else {
            popupWindow.dismiss();
        }
		
	}
    
    /**
     * Release all resources used by popupWindow.
     */
    public final void release() {
		// This dismisses the popup and drops references; a later updatePagePopup rebuilds
		// everything from the context.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow.setBackgroundDrawable(null);
			popupWindow = null;
		}
		if (popupView != null) {
			popupView.destroyDrawingCache();
			popupView = null;
		}
		if (popupPageText != null) {
			popupPageText.destroyDrawingCache();
			popupPageText = null;
		}
		inflater = null;
    }
    
    
    /**
     * Update the content of page popupWindow.
     */
    public final void updatePagePopup() {
    	// The popup is built lazily on first use, or after release has cleared it. Later calls
    	// only refresh the text.
    	if (popupWindow == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupWindow = new PopupWindow(context);
    		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
	        popupView = inflater.inflate(R.layout.pdf_page_popwindow, null);
	        popupPageText = (TextView) popupView.findViewById(R.id.pop_pdf_page);
	        
	        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
	        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            
            // Associate content with the popup window.
            popupWindow.setContentView(popupView);
    	}
        
    	// Update popup window content.
    	String pageStr = context.getString(R.string.about) + String.valueOf(currentPage) 
    	+ context.getString(R.string.page);
    	popupPageText.setText(pageStr);
    }
}
