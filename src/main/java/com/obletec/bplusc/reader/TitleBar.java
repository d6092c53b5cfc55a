/*
 * Builds a reader title bar by inflating a layout into this RelativeLayout and wiring four
 * controls: back, bookmark, book info and download. Each control is a layout holding an inner
 * button or icon; both views of a pair share one click listener and the same ToolbarButton tag,
 * while only the inner views get the touch listener. Callers show or hide the pairs by
 * ToolbarButton, switch the bookmark icon, and track one selected button, of which only the
 * download icon shows a selected state. The stored context decides bookmark handling, and release
 * is the last call, after which the view fields are null.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;

/**
 * 标题栏
 * */

public class TitleBar extends RelativeLayout
{
    /**
     * 书签状态，true:已添加 false:未添加
     * */
    private boolean bookmarked = false;    
    
    private boolean hidden = false;
    
    /**
     * 按钮选中状态
     */
    private ToolbarButton selectedAction = null;
    
    /**
     * 点击事件监听器
     */
    private OnClickListener clickListener = new TitleBarClickListener(this);
    
    /**
     * Created during field initialisation, before any constructor body runs, so it and
     * clickListener already exist when initViews attaches them; this one goes only on the four
     * inner controls, not on their layouts.
     */
    private OnTouchListener touchListener = new TitleBarTouchListener(this);
    
    View titleView;
    
    RelativeLayout backLayout;
    
    Button backButton;//返回按钮
    
    RelativeLayout bookmarkLayout;
    
    ImageView bookmarkIcon;//添加书签按钮
    
    RelativeLayout bookinfoLayout;
    
    ImageView bookinfoIcon;//书籍详情按钮
    
    RelativeLayout downloadLayout;
    
    ImageView downloadIcon;
    
    ToolbarListener listener;
    
    /**
     * Kept for the bookmark checks, which test whether it is a BookReader or LocalBookReader;
     * release sets it to null.
     */
    Context context;
    
    public TitleBar(Context context)
    {
        super(context);
        // Stored before initViews because initViews ends in refreshBookmark, which reads the
        // context type.
        this.context = context;
        initViews(this.context);
    }
    
    public TitleBar(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.context = context;
        initViews(this.context);
    }
    
    private void initViews(Context context)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own layout attributes are not used as
        // layout params; addView below gives it this RelativeLayout's default ones.
        titleView = inflater.inflate(R.layout.title_bar, null);
        
        backLayout = (RelativeLayout)titleView.findViewById(R.id.back_layout);
        backButton = (Button)titleView.findViewById(R.id.list_go_back);
        
        bookmarkLayout = (RelativeLayout)titleView.findViewById(R.id.bookmark_layout);
        bookmarkIcon = (ImageView)titleView.findViewById(R.id.bookmark);
        
        bookinfoLayout = (RelativeLayout)titleView.findViewById(R.id.bookinfo_layout);
        bookinfoIcon = (ImageView)titleView.findViewById(R.id.bookinfo);
        downloadLayout = (RelativeLayout)titleView.findViewById(R.id.download_layout);
        downloadIcon = (ImageView)titleView.findViewById(R.id.download_imageView);
        
        // Until this call the inflated views are detached; after it they are the single child of
        // this bar.
        addView(titleView);
        
        // Layout and inner control of each pair get the same listener, so a tap on the area around
        // an icon and a tap on the icon itself reach one handler.
        backLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        bookmarkLayout.setOnClickListener(clickListener);
        bookmarkIcon.setOnClickListener(clickListener);
        
        bookinfoLayout.setOnClickListener(clickListener);
        bookinfoIcon.setOnClickListener(clickListener);
        
        downloadLayout.setOnClickListener(clickListener);
        downloadIcon.setOnClickListener(clickListener);

        backButton.setOnTouchListener(touchListener);
        bookmarkIcon.setOnTouchListener(touchListener);
        bookinfoIcon.setOnTouchListener(touchListener);
        downloadIcon.setOnTouchListener(touchListener);

        // Tags repeat per pair so either view of a pair that reaches a listener carries the same
        // ToolbarButton.
        backLayout.setTag(ToolbarButton.LEAVEREADERPAGE);
        backButton.setTag(ToolbarButton.LEAVEREADERPAGE);
        
        bookmarkLayout.setTag(ToolbarButton.BOOKMARKBUTTON);
        bookmarkIcon.setTag(ToolbarButton.BOOKMARKBUTTON);
        
        bookinfoLayout.setTag(ToolbarButton.BOOKINFOBUTTON);
        bookinfoIcon.setTag(ToolbarButton.BOOKINFOBUTTON);

        downloadLayout.setTag(ToolbarButton.TOPBAR_DOWNLOAD);
        downloadIcon.setTag(ToolbarButton.TOPBAR_DOWNLOAD);
        
        // The bookmark pair starts GONE and this class does not show it again by itself, so it
        // appears only after showActionView(BOOKMARKBUTTON); refreshBookmark then draws the icon
        // for bookmarked, still false here, giving the unmarked drawable unless the context is a
        // reader type.
        hideActionView(ToolbarButton.BOOKMARKBUTTON);
        refreshBookmark();
    }
    
    /**
     * 
     * @return void
     * @Desc: 设置监听器
     */
    public final void setListener(ToolbarListener toolbarListener)
    {
        listener = toolbarListener;
    }
        
    /**
     * 
     * @param acton 要隐藏的按钮
     * @return void
     * @Desc: 隐藏标题栏中对应的按钮布局
     */
    public final void hideActionView(ToolbarButton acton)
    {
        // A null acton throws NullPointerException at the switch. Bookmark uses GONE, which frees
        // its space in the bar; book info and download use INVISIBLE, which keeps their space so
        // the other controls do not shift.
        switch(acton)
        {
            case COMMENT:
                break;
            case BOOKMARKBUTTON:
                bookmarkLayout.setVisibility(GONE);
                break;
            case BOOKINFOBUTTON:
                bookinfoLayout.setVisibility(INVISIBLE);
                break;
            case TOPBAR_COMMENT:
                break;
            case ABSTRACTPAGE:
                break;
            case ADDTOBOOKSHELF:
                break;
            case TOPBAR_DOWNLOAD:
                //隐藏下载按钮
                downloadLayout.setVisibility(INVISIBLE);
                break;
            case DOWNLOAD:
                break;
            // Values not named above, for example LEAVEREADERPAGE, land here and hide both book
            // info and download at once.
            default:
                bookinfoLayout.setVisibility(INVISIBLE);
                downloadLayout.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * 
     * @param acton 要显示的按钮
     * @return void
     * @Desc: 显示标题栏中对应的按钮布局
     */
    public final void showActionView(ToolbarButton acton)
    {
        // Only the three pairs are handled; any other value, including LEAVEREADERPAGE, does
        // nothing, and a null value throws at the switch.
        switch(acton)
        {
            case BOOKMARKBUTTON:
                bookmarkLayout.setVisibility(VISIBLE);
                break;
            case BOOKINFOBUTTON:
                bookinfoLayout.setVisibility(VISIBLE);
                break;
            case TOPBAR_DOWNLOAD:
                downloadLayout.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }
    
    /**
     * 
     * @return void
     * @Desc: 释放所有资源
     */
    public final void release()
    {
        // Drawables are cleared and each field nulled so the bar keeps no references; calls that
        // touch a view, such as setBookmarked or the show and hide methods, need the fields set
        // and so must come before this.
        context = null;
        if (titleView != null)
        {
            titleView.setBackgroundDrawable(null);
            titleView = null;
        }

        listener = null;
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
        if (bookinfoLayout != null)
        {
            bookinfoLayout.removeAllViews();
            bookinfoLayout.setBackgroundDrawable(null);
            bookinfoLayout = null;
        }
        if (downloadLayout != null)
        {
            downloadLayout.removeAllViews();
            downloadLayout.setBackgroundDrawable(null);
            downloadLayout = null;
        }
        if (backButton != null)
        {
            backButton.setBackgroundDrawable(null);
            backButton = null;
        }
        if (bookmarkIcon != null)
        {
            bookmarkIcon.setBackgroundDrawable(null);
            bookmarkIcon.setImageDrawable(null);       
            bookmarkIcon = null;
        }       
        if (bookinfoIcon != null)
        {
            bookinfoIcon.setBackgroundDrawable(null);
            bookinfoIcon.setImageDrawable(null); 
            bookinfoIcon = null;
        }      
        
        if (downloadIcon != null) {
            downloadIcon.setBackgroundDrawable(null);
            downloadIcon.setImageDrawable(null);
            downloadIcon = null;
        }
        
        selectedAction = null;
        
        // Detaches the inflated title view from this bar once its parts have been cleared.
        removeAllViews();
        setBackgroundDrawable(null);
    }

    public static void resetStatic()
    {
    }

    public static void releaseStatic()
    {
    }
    
    public final void setBookmarked(boolean b)
    {
        // In a BookReader or LocalBookReader context the call is ignored entirely: bookmarked
        // keeps its old value and the icon is left as it was.
        if(context instanceof BookReader || context instanceof LocalBookReader)
        {
            return ;
        }
        this.bookmarked = b;
        
        if (bookmarked)
        {
            bookmarkIcon.setImageDrawable(ThemeColors.getDrawable(R.drawable.topbar_bookmark_icon_click));
        }
        else
        {
            bookmarkIcon.setImageDrawable(ThemeColors.getDrawable(R.drawable.topbar_bookmark_icon));
        }
    }
    
    public final void refreshBookmark()
    {
        // Only BookReader hides the bookmark pair; a LocalBookReader context keeps whatever
        // visibility it has, though setBookmarked still ignores it.
        if(context instanceof BookReader)
        {
            bookmarkLayout.setVisibility(GONE);
            
        }
        // Passing the stored flag redraws the icon without changing state; with bookmarked true it
        // sets topbar_bookmark_icon_click again.
        setBookmarked(bookmarked);
    }
    
    /**
     * 
     * @param action 要设置成选中状态的按钮
     * @return void
     * @Desc: 设置某个按钮的选中状态
     */
    public final void setSelectedAction(ToolbarButton action)
    {
        // Acts as a toggle. Passing the current selection again clears it. Passing null while
        // something else is selected also clears it. Only TOPBAR_DOWNLOAD changes an icon, and
        // passing it again while selected calls setSelected(false).
        if(selectedAction == action)
        {
            selectedAction = null;
            if (action == ToolbarButton.TOPBAR_DOWNLOAD)
            {
                downloadIcon.setSelected(false);
            }
        }
        else
        {
            selectedAction = action;
            if (null == action)
            {
                return;
            }
            // Example: with nothing selected, passing TOPBAR_DOWNLOAD marks the download icon
            // selected; passing it again takes the equal branch and unselects it. BOOKMARKBUTTON
            // or BOOKINFOBUTTON is only recorded in selectedAction.
            switch (action)
            {
                case TOPBAR_DOWNLOAD:
                    downloadIcon.setSelected(true);
                    break;
                 default:
                      break;
                }
            }
    }
    
    /**
     * 
     * @return void
     * @Desc: 清除按钮选中状态
     */
    public final void clearSelection()
    {
        // Passing the current selection takes the equal branch, which clears it and its icon.
        setSelectedAction(selectedAction);
        // Selection is null after this whatever it was before, including when nothing was
        // selected.
        selectedAction = null;
    }    

}
