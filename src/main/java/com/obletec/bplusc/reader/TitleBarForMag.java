/*
 * Builds the reader's top toolbar from an inflated layout with four tappable areas: leave,
 * bookmark, book info and download. Each area's layout and its inner icon or button carry the same
 * ToolbarButton tag, so one shared click listener can report the tag to the ToolbarListener set
 * through setCallback. Until that listener is set, clicks do nothing. A touch listener dims the
 * icons while they are pressed. The bar also keeps a bookmark flag and swaps the bookmark icon to
 * match it, but only when the hosting context is neither a BookReader nor a LocalBookReader.
 * release() clears the views, and methods that touch views must not be called after it.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;

/**
 * This class is the widget of top tool bar for magazine and book.
 */
public class TitleBarForMag extends RelativeLayout
{
    
    /**
     * When null, the click listener skips everything, including the bookmark update that follows a
     * bookmark click.
     */
    ToolbarListener callback;
    
    Button goBackButton;
    
    RelativeLayout bookmarkLayout;
    
    ImageView bookmarkIcon;
    
    RelativeLayout backLayout;
    
    RelativeLayout bookInfoLayout;
    
    ImageView bookInfoIcon;
    
    RelativeLayout downloadLayout;
    
    ImageView downloadIcon;
    
    /**
     * Changed only through setBookmarked, which leaves it untouched inside a BookReader or
     * LocalBookReader host.
     */
    private boolean bookmarked = false;
    
    /**
     * This class only stores and returns this flag and never reads it itself.
     */
    private boolean stateFlag = false;
	
	/**
	 * Selected toolbar {@link ToolbarButton}
	 */
	private ToolbarButton selectedButton = null;
	
	/**
	 * Shared by all eight tagged views; the view's tag, not its identity, decides which button is
	 * reported.
	 */
	private View.OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 根据点击的控件获取该控件的标签
			Object tag = v.getTag();
			
			if (tag instanceof ToolbarButton)
			{
				if (null != callback)
				{
					// The listener runs before the icon changes, so during this call
					// isBookmarked() still returns the state from before the click.
					callback.onToolbarClick((ToolbarButton) tag, false);
					
					// A click only ever turns the mark on; clicking an already marked page leaves
					// bookmarked true here, and it returns to false only when a caller invokes
					// setBookmarked(false).
					if (tag == ToolbarButton.BOOKMARKBUTTON && !isBookmarked())
					{
						setBookmarked(true);
					}
				}
			}
		}
	};
    
    Context context;
    
    private View rootView;
    
    /** 点击阅读页工具栏中控件，控件发生透明度变化效果 */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
			// DOWN dims the view to half opacity and MOVE keeps it dimmed; UP, CANCEL and any
			// other action restore full opacity.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{
				v.setAlpha(0.5f);

				break;
			}
            case MotionEvent.ACTION_MOVE:
            {
                break;
            }
			default:
			{
				v.setAlpha(1f);

				break;
			}
			}
       
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // fires; returning true would stop the click listener from running.
            return false;
        }
    };
    
    public TitleBarForMag(Context context)
    {
        super(context);
        // This must be assigned before initViews, because refreshBookmarkState at the end of
        // initViews checks the context type.
        this.context = context;
        initViews(context);
    }
    
    public TitleBarForMag(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }
    
    private void initViews(Context context)
    {
        // fill the top bar.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root element's layout attributes are not applied; addView then
        // attaches it with default parameters.
        rootView = layoutInflater.inflate(R.layout.title_bar_formag, null);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.back_layout);
        goBackButton = (Button) rootView.findViewById(R.id.list_go_back);
        bookmarkLayout = (RelativeLayout) rootView.findViewById(R.id.bookmark_layout);
        bookmarkIcon = (ImageView) rootView.findViewById(R.id.bookmark);
        bookInfoLayout = (RelativeLayout) rootView.findViewById(R.id.bookinfo_layout);
        bookInfoIcon = (ImageView) rootView.findViewById(R.id.bookinfo);
        downloadLayout = (RelativeLayout) rootView.findViewById(R.id.download_layout);
        downloadIcon = (ImageView) rootView.findViewById(R.id.download_imageView);
        addView(rootView);
        
        backLayout.setOnClickListener(clickListener);
        goBackButton.setOnClickListener(clickListener);
        bookmarkLayout.setOnClickListener(clickListener);
        bookmarkIcon.setOnClickListener(clickListener);
        bookInfoLayout.setOnClickListener(clickListener);
        bookInfoIcon.setOnClickListener(clickListener);
        downloadLayout.setOnClickListener(clickListener);
        downloadIcon.setOnClickListener(clickListener);
        
        // Only the inner controls get the dimming effect; their surrounding layouts do not.
        goBackButton.setOnTouchListener(touchListener);
        bookmarkIcon.setOnTouchListener(touchListener);
        bookInfoIcon.setOnTouchListener(touchListener);
        downloadIcon.setOnTouchListener(touchListener);
        
        // Each outer layout and its inner control get the same tag, so a tap on either one reports
        // the same button.
        backLayout.setTag(ToolbarButton.LEAVEREADERPAGE);
        goBackButton.setTag(ToolbarButton.LEAVEREADERPAGE);
        bookmarkLayout.setTag(ToolbarButton.BOOKMARKBUTTON);
        bookmarkIcon.setTag(ToolbarButton.BOOKMARKBUTTON);
        bookInfoLayout.setTag(ToolbarButton.BOOKINFOBUTTON);
        bookInfoIcon.setTag(ToolbarButton.BOOKINFOBUTTON);
        downloadLayout.setTag(ToolbarButton.TOPBAR_DOWNLOAD);
        downloadIcon.setTag(ToolbarButton.TOPBAR_DOWNLOAD);
		
        // This needs bookmarkLayout and bookmarkIcon assigned. It applies the initial false flag,
        // so the unmarked icon is drawn unless the host is a reader type that is excluded.
        refreshBookmarkState();
    }
    
    public static void initStatics()
    {
    }
    
    public final void setCallback(ToolbarListener callback)
    {
        this.callback = callback;
    }

    /**
     * Book info and download become INVISIBLE and keep their space, while bookmark becomes GONE
     * and collapses. The five listed buttons are no-ops. Any other value, for example
     * LEAVEREADERPAGE, hides both book info and download.
     */
    public final void hideButton(ToolbarButton button)
    {
        switch (button)
        {
            case BOOKINFOBUTTON:
            {
                bookInfoLayout.setVisibility(INVISIBLE);
                break;
            }
            case BOOKMARKBUTTON:
            {
                bookmarkLayout.setVisibility(GONE);
                break;
            }
            case DOWNLOAD:
            case ADDTOBOOKSHELF:
            case COMMENT:
            case ABSTRACTPAGE:
            case TOPBAR_COMMENT:
            {
                break;
            }
            case TOPBAR_DOWNLOAD:
            {
                downloadLayout.setVisibility(INVISIBLE);
                break;
            }
            default:
            {
                bookInfoLayout.setVisibility(INVISIBLE);
                downloadLayout.setVisibility(INVISIBLE);
            }
        }
    }
    
    /**
     * Only bookmark, book info and top-bar download can be shown again; any other value is
     * ignored.
     */
    public final void showButton(ToolbarButton button)
    {
        switch (button)
        {
            case BOOKMARKBUTTON:
            {
                bookmarkLayout.setVisibility(VISIBLE);
                break;
            }
            case BOOKINFOBUTTON:
            {
                bookInfoLayout.setVisibility(VISIBLE);
                break;
            }
            case TOPBAR_DOWNLOAD:
            {
                downloadLayout.setVisibility(VISIBLE);
                break;
            }
            default:
            {
            }
        }
    }
    
    public final void release()
    {
        // Once context is null, the instanceof checks in setBookmarked no longer match either
        // reader type.
        context = null;
        
        if (rootView != null)
        {
            rootView.setBackgroundDrawable(null);
            rootView = null;
        }
        callback = null;
        if (backLayout != null)
        {
            backLayout.removeAllViews();
            backLayout.setBackgroundDrawable(null);
            backLayout = null;
        }
        if (bookmarkLayout != null)
        {
            bookmarkLayout.removeAllViews();
            bookmarkLayout.setBackgroundDrawable(null);
            bookmarkLayout = null;
        }
        if (bookInfoLayout != null)
        {
            bookInfoLayout.removeAllViews();
            bookInfoLayout.setBackgroundDrawable(null);
            bookInfoLayout = null;
        }
        if (downloadLayout != null)
        {
            downloadLayout.removeAllViews();
            downloadLayout.setBackgroundDrawable(null);
            downloadLayout = null;
        }
        if (goBackButton != null)
        {
            goBackButton.setBackgroundDrawable(null);
            goBackButton = null;
        }
        if (bookmarkIcon != null)
        {
            bookmarkIcon.setBackgroundDrawable(null);
            bookmarkIcon.setImageDrawable(null);
            bookmarkIcon = null;
        }
        if (bookInfoIcon != null)
        {
            bookInfoIcon.setBackgroundDrawable(null);
            bookInfoIcon.setImageDrawable(null);
            bookInfoIcon = null;
        }
        if (downloadIcon != null)
        {
            downloadIcon.setBackgroundDrawable(null);
            downloadIcon.setImageDrawable(null);
            downloadIcon = null;
        }
        
        selectedButton = null;
        
        // The inflated root is detached last, after its children's drawables and references are
        // dropped.
        removeAllViews();
        this.setBackgroundDrawable(null);
    }

    /**
     * Inside a BookReader or LocalBookReader host, neither the flag nor the icon changes; the
     * value passed in is discarded.
     */
    public final void setBookmarked(boolean flag)
    {
    	//如果是本地阅读（含在线转本地阅读），不显示书签操作的视图和图片
		if (!(context instanceof BookReader) 
				&& !(context instanceof LocalBookReader))
		{	
			bookmarked = flag;
			if (bookmarked)
			{
				bookmarkIcon.setImageDrawable(ThemeColors.getDrawable(R.drawable.topbar_bookmark_icon_click));
			}
			else
			{
				bookmarkIcon.setImageDrawable(ThemeColors.getDrawable(R.drawable.topbar_bookmark_icon));
			}
		}
    }
    
    public final void setStateFlag(boolean flag)
    {
        stateFlag = flag;
    }
    
    public final boolean getStateFlag()
    {
        return stateFlag;
    }
    
    public final void refreshBookmarkState()
    {
        // Only BookReader collapses the bookmark area here; a LocalBookReader host keeps it,
        // although setBookmarked will not change its icon.
        if (context instanceof BookReader)
        {
            bookmarkLayout.setVisibility(GONE);
        }
        
        // Applying the current flag again fetches the drawable from ThemeColors once more, so the
        // icon is redrawn without changing the state.
        setBookmarked(bookmarked);
    }
    
    public final boolean isBookmarked()
    {
        return bookmarked;
    }
    
    public static void clearStatics()
    {
    }

    /**
     * 根据点击过的按钮，设置对应控件的选择状态
     */
    public final void setSelectedButton(ToolbarButton b)
    {
        // The icon is deselected first, so switching to a different button, or toggling off, never
        // leaves it marked.
        downloadIcon.setSelected(false);
        
        if (selectedButton == b)
        {
            selectedButton = null;
        }
        else
        {
            selectedButton = b;
            
            if (null != b)
            {
				switch (selectedButton)
				{
				case TOPBAR_DOWNLOAD:
				{
					downloadIcon.setSelected(true);

					break;
				}
				default:
				{
					break;
				}
				}
            }
        }
    }
    
    /**
     * 清空当前点击过得工具栏中控件的选择状态
     */
    public final void clearSelection()
    {
        selectedButton = null;
        // setSelectedButton first deselects the download icon; with both values null it then takes
        // its equal-value branch, so selectedButton stays null.
        setSelectedButton(selectedButton);
    }
    
}
