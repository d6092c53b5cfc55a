/*
 * Assembles the reader's chrome: it inflates a top TitleBarForMag, a BottomBar, a holder for
 * embedded pop views and a page-flip animation layer. One PopupWindow is created on first use and
 * reused after that. showPopup places content either under the title bar, for a MoreView, or above
 * the bottom bar, and asking again for the button that is already open closes it instead. An
 * outside touch, a touch on this view, any received broadcast and dismissPopup all follow the same
 * steps: close the popup, drop the embedded activeView and clear both bars' selections.
 * setCallback passes one listener to both bars. showPopup needs the context to be an Activity.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.mirotra.client.R;

/**
 * This class is the widget of top tool bar and bottom tool bar for magazine
 * and book.
 */
public class ToolsBar extends RelativeLayout
{
    /**
     * showPopup casts this to Activity to read the visible display frame.
     */
    private Context context = null;
	
	public PopupWindow popupWindow = null;
	
	/**
	 * The top title bar.
	 */
	public TitleBarForMag titleBar = null;
	
	/**
	 * The bottom tool bar.
	 */
	public BottomBar bottomBar = null;
	
	/**
	 * the layout containing the BottomBar
	 */
	public LinearLayout bottomBarLayout = null;
	
	/**
	 * the layout containing the pop-up view
	 */
	public RelativeLayout popViewLayout = null;
	
	/**
	 * the child of popViewLayout
	 */
	public View activeView = null;
	
	/** The type of activeView, it's a {@link ToolbarButton} . */
	public ToolbarButton activeButton = null;
	
	/** callback for activity. */
	private ToolbarListener callback;
	
	public BookFlipAnimationLayout animLayout = null;
	
	/**
	 * Any intent delivered to this receiver closes open pop content; the intent itself is not
	 * inspected.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			dismissPopup();
		}
	};
	
	/**
	 * Consuming ACTION_DOWN makes this view the target for the rest of the gesture, so no touches,
	 * drags or double taps reach the views beneath during a flip.
	 */
	private OnTouchListener ignoreTouchEventListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{
				// 本方法执行后，事件将不再继续向下传递，即本方法忽略了事件
				return true;
			}
			default:
			{
				break;
			}
			}
			
			return false;
		}
	};
	
	/**
	 * Constructor of ToolsBar class.
	 * 
	 * @param context
	 *            The context.
	 */
	public ToolsBar(Context context)
	{
		super(context);
		this.context = context;
		initViews();
	}
	
	public ToolsBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public ToolsBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	private void initViews()
	{
		// fill the toolbars.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this view as the root attaches the layout's children directly to it.
		layoutInflater.inflate(R.layout.toolsbar, this);
		
		// TitleBar for top
		titleBar = (TitleBarForMag) findViewById(R.id.booktitle_bar);
		// BottomBar for bottom
		bottomBar = (BottomBar) findViewById(R.id.bottombar);
		bottomBarLayout = (LinearLayout) findViewById(R.id.bottombar_layout);
		popViewLayout = (RelativeLayout) findViewById(R.id.bottombar_popview_layout);
		
		// 初始化翻页自定义动画容器
		animLayout = (BookFlipAnimationLayout) findViewById(R.id.readonline_anim_layout);
		
		/*
		 * 为翻页动画View添加一个空触摸事件监听器，拦截这些事件不再传递给它的下层View，保证（包括双击的）各种触摸、拖动事件都不会传递给上一层的View（
		 * View容器是无法再截取事件）；导致在翻页动画过程中再次触发翻页等问题。
		 */
		animLayout.setOnTouchListener(ignoreTouchEventListener);
	}
	
	/**
	 * Must run after construction; both bars receive the same listener that this view stores.
	 */
	public final void setCallback(ToolbarListener callback)
	{
		this.callback = callback;
		this.bottomBar.setCallback(this.callback);
		this.titleBar.setCallback(this.callback);
	}
	
	/**
	 * When a popup exists, only its state counts and activeView is not checked. For example, a
	 * hidden popup plus a visible activeView gives false.
	 */
	public final boolean isPopupShowing()
	{
		boolean showing = false;
		
		if (null != popupWindow)
		{
			showing = popupWindow.isShowing();
		}
		else if (null != activeView && activeView.getVisibility() == VISIBLE)
		{
			showing = true;
		}
		
		return showing;
	}
	
	/**
	 * Any touch reaching this view first closes open pop content and clears both selections, then
	 * falls back to default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if ((null != popupWindow && popupWindow.isShowing()) || (null != activeView && activeView.getVisibility() == VISIBLE))
		{
			if (null != popupWindow && popupWindow.isShowing())
			{
				popupWindow.dismiss();
			}
			
			if (null != activeView && activeView.getVisibility() == VISIBLE)
			{
				popViewLayout.removeAllViews();
				activeView.setVisibility(GONE);
				activeView = null;
			}
			
			titleBar.clearSelection();
			bottomBar.clearSelection();
		}
		
		return super.onTouchEvent(event);
	}

	public final void showView(View v, ToolbarButton button)
	{
		showPopup(v, button, false);
	}
	
	/**
	 * If something is already open, it is closed first. The method then returns if the same button
	 * was asked for, so a second tap closes. activeButton is not reset on dismissal, but reopening
	 * still works because nothing is showing then.
	 */
	public final void showPopup(View v, ToolbarButton button, boolean isBookShelfFlag)
	{
		if ((null != popupWindow && popupWindow.isShowing())
				|| (null != activeView && activeView.getVisibility() == VISIBLE))
		{
			if (null != popupWindow && popupWindow.isShowing())
			{
				popupWindow.dismiss();
			}
			
			if (null != activeView && activeView.getVisibility() == VISIBLE)
			{
				popViewLayout.removeAllViews();
				activeView.setVisibility(GONE);
				activeView = null;
			}
			
			// A MoreView belongs to the title bar side, yet the bottom bar's selection is cleared
			// for it; other views clear the title bar's selection.
			if (v instanceof MoreView)
			{
				bottomBar.clearSelection();
			}
			else
			{
				titleBar.clearSelection();
			}
			if (activeButton == button)
			{
				return;
			}
		}
		
		activeButton = button;
		
		if (null == popupWindow)
		{
			// A PopupWindow handles outside touches only when it has a background, so an empty
			// BitmapDrawable is set.
			popupWindow = new PopupWindow(context);
			popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchInterceptor(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
					// There is no break here, so control falls into default. The interceptor
					// therefore always returns false, and the touch is still handled normally
					// after the cleanup.
					case MotionEvent.ACTION_DOWN:
					{
						if (null != popupWindow && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
						
						if (null != activeView && activeView.getVisibility() == VISIBLE)
						{
							popViewLayout.removeAllViews();
							activeView.setVisibility(GONE);
							activeView = null;
						}
						titleBar.clearSelection();
						bottomBar.clearSelection();
					}
					default:
					{
						return false;
					}
					}
				}
			});
		}
		
		// A MoreView wraps its width; other content spans the full width.
		if (v instanceof MoreView)
		{
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		else
		{
			popupWindow.setWidth(LayoutParams.FILL_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}

		popupWindow.setContentView(v);
		
		int location[] = new int[2];
        Rect screenRect = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(screenRect);
        // screenWidth and screenHeight are the right and bottom edges of the visible display
        // frame.
        int screenWidth = screenRect.right;
        Rect screenRect1 = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(screenRect1);
        int screenHeight = screenRect1.bottom;
		bottomBar.getLocationInWindow(location);

		if (v instanceof MoreView)
		{
			// The popup sits flush right under the status bar and title bar. For example, a screen
			// width of 1080 and a view width of 400 place it at x 680.
			popupWindow.showAtLocation(titleBar, Gravity.TOP, screenWidth - v.getWidth(), AppConfig.getStatusBarHeight() + titleBar.getHeight() + 0);
		}
		else if(isBookShelfFlag)
		{
			// For bookshelf content, a popup appears only inside a MagazineReader; any other host
			// shows nothing, although activeButton and the content view are already updated.
			if(context instanceof MagazineReader)
			{
				try
				{
					popupWindow.showAtLocation(((MagazineReader)context).contentLayout, Gravity.BOTTOM, 0, (int) context.getResources()
					        .getDimension(R.dimen.readerpage_bottom_navigation_height));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// The y offset is measured up from the bottom edge. For example, screenHeight 1920 and
			// a bottom bar top at 1776 give 144, so the popup's bottom sits on the bar's top edge.
			popupWindow.showAtLocation(bottomBar, Gravity.BOTTOM, 0, screenHeight - location[1]);
		}
	}
	
	/**
	 * Uses the same closing steps as a touch; activeButton keeps its last value.
	 */
	public final void dismissPopup()
	{
		if ((null != popupWindow && popupWindow.isShowing()) || (null != activeView && activeView.getVisibility() == VISIBLE))
		{
			if (null != popupWindow && popupWindow.isShowing())
			{
				popupWindow.dismiss();
			}
			
			if (null != activeView && activeView.getVisibility() == VISIBLE)
			{
				popViewLayout.removeAllViews();
				activeView.setVisibility(GONE);
				activeView = null;
			}
			titleBar.clearSelection();
			bottomBar.clearSelection();
		}
	}
	
	public final void setBookmarked(boolean bookmarked)
	{
		titleBar.setBookmarked(bookmarked);
	}
	
	public final void setTitleFlag(boolean flag)
	{
		titleBar.setStateFlag(flag);
	}
	
	/**
	 * The flag set by setTitleFlag: MagazineReader sets it once its content is shown.
	 */
	public final boolean isLoaded()
	{
		return titleBar.getStateFlag();
	}
	
	/**
	 * Releases the views held by this tool bar.
	 */
	public final void release()
	{
		// The popup is dismissed before the bars are released, because its content may belong to
		// them.
		if (null != popupWindow && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		if (null != titleBar)
		{
			titleBar.release();
		}
		titleBar = null;
		if (null != bottomBar)
		{
			bottomBar.release();
		}
		activeView = null;
		if (null != popViewLayout)
		{
			popViewLayout.removeAllViews();
			popViewLayout = null;
		}
		if (null != bottomBarLayout)
		{
			bottomBarLayout.removeAllViews();
			bottomBarLayout = null;
		}
		bottomBar = null;
		if (null != animLayout)
		{
			// 将动画容器隐藏，并释放视图
			animLayout.setVisibility(GONE);
			animLayout.stopAnimation();
			animLayout.releaseViews();
			animLayout = null;
		}
		callback = null;
		context = null;
	}
	
	/**
	 * Re-applies the bookmark visibility and icon, and the bottom bar's day button icon; each bar
	 * is skipped once released.
	 */
	public final void refresh()
	{
		if (null != titleBar)
		{
			titleBar.refreshBookmarkState();
		}
		
		if (null != bottomBar)
		{
			bottomBar.updateDayButtonIcon();
		}
	}
	
	public final ToolbarButton getActiveButton()
	{
		return activeButton;
	}
	
	public final boolean isTitleBookmarked()
	{
		return titleBar.isBookmarked();
	}
}
