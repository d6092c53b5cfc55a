/*
 * Builds the reader's "more" panel by inflating a fixed layout into this RelativeLayout and
 * finding eight buttons and three divider lines in it. Each button is tagged with its
 * ToolbarButton value and gets one shared click listener and one shared touch listener, and
 * applyTheme then colours all of them. Callers can afterwards replace the detail, ticket or score
 * click handler, show or hide buttons together with their dividers, or reapply the theme, which
 * reads the current night mode setting. release ends the view's use: it removes the children and
 * sets the stored context to null.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.book.BookReader;
import com.mirotra.client.R;

/**
 * 阅读器“更多”浮窗control
 * 
 */
public class MoreView extends RelativeLayout {

    /**
     * 持有的父actiity上下文对象
     */
    Context context;
    
    /**
     * 阅读辅助类
     */
    ReaderHelper helper;
    
    private final boolean ready = false;
    
    public MoreView(Context context) {
        super(context);
        // The context must be stored before initViews, because applyTheme, called at its end,
        // reads colours and strings through this field.
        this.context = context;
        initViews(context);
    }

    /**
     * All three constructors do the same two steps, so a view built from XML or from code ends up
     * with the same children and listeners.
     */
    public MoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    public MoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    /**
     * 显隐标识
     */
    public boolean visible = false;
    
    /**
     * 是否可用
     */
    public boolean enabled = false;
    
    /**
     * 初始化控件
     */
    private void initViews(Context context) {
        // Passing this view as the root attaches the layout's children directly to MoreView, so
        // the findViewById calls below search inside it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottombar_more_layout, this);
        
        // Each id must exist in bottombar_more_layout; a missing button id leaves a null field and
        // the setTag calls below throw a NullPointerException.
        presentBookButton = (Button) findViewById(R.id.presentbook_button);
        presentLine = (TextView) findViewById(R.id.line);
        detailButton = (Button) findViewById(R.id.detail_button);
        detailLine = (TextView) findViewById(R.id.line_detail);
        ticketButton = (Button) findViewById(R.id.submitmonthlyticket_button);
        downloadButton = (Button)findViewById(R.id.download);
        downloadLine = (TextView)findViewById(R.id.download_line);
        scoreButton = (Button) findViewById(R.id.score_button);
        commentButton = (Button) findViewById(R.id.comment_button);
        recommendButton = (Button) findViewById(R.id.recommend_button);
        favoriteButton = (Button) findViewById(R.id.favorite_button);
        
        // The tags identify the ToolbarButton of each button for the shared click and touch
        // listeners.
        detailButton.setTag(ToolbarButton.DETAILBUTTON);
        presentBookButton.setTag(ToolbarButton.PRESENTBUTTON);
        ticketButton.setTag(ToolbarButton.TICKETBUTTON);
        downloadButton.setTag(ToolbarButton.DOWNLOAD);
        scoreButton.setTag(ToolbarButton.SCOREBUTTON);
        commentButton.setTag(ToolbarButton.COMMENTBUTTON);
        recommendButton.setTag(ToolbarButton.RECOMMENDBUTTON);
        favoriteButton.setTag(ToolbarButton.COLLECTBUTTON);

        // clickListener and touchListener are field initializers, which Java runs after the super
        // constructor and before the constructor body calls initViews, so they are already set
        // here even though they are declared further down.
        detailButton.setOnClickListener(clickListener);
        presentBookButton.setOnClickListener(clickListener);
        ticketButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        scoreButton.setOnClickListener(clickListener);
        commentButton.setOnClickListener(clickListener);
        recommendButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);

        detailButton.setOnTouchListener(touchListener);
        presentBookButton.setOnTouchListener(touchListener);
        ticketButton.setOnTouchListener(touchListener);
        downloadButton.setOnTouchListener(touchListener);
        scoreButton.setOnTouchListener(touchListener);
        commentButton.setOnTouchListener(touchListener);
        recommendButton.setOnTouchListener(touchListener);
        favoriteButton.setOnTouchListener(touchListener);
        
        // Applied last because it sets text on every button found above.
        applyTheme();
    }

    /**
     * 赠送按钮
     */
    public Button presentBookButton;
    
    /**
     * 显示隐藏用横线
     */
    private TextView presentLine;

    /**
     * 详情按钮
     */    
    public Button detailButton;
    
    private TextView detailLine;

    /**
     * 购买月票按钮
     */
    public Button ticketButton;
    
    /**
     * 下载按钮
     */
    public Button downloadButton;
    
    /**
     * Divider that setButtonVisibility shows or hides together with the download button.
     */
    public TextView downloadLine;
    
    public Button scoreButton;
    
    public Button commentButton;

    /** 推荐、收藏按钮 */
    public Button recommendButton;

    public Button favoriteButton;

    /**
     * 设置书籍详情监听器
     */
    public final void setDetailClickListener(View.OnClickListener clickListener) {
        // Replaces the shared clickListener set in initViews for this button only; the shared
        // touch listener stays attached.
        detailButton.setOnClickListener(clickListener);
    }

    /**
     * 设置购买月票监听器
     */
    public final void setTicketClickListener(View.OnClickListener cl) {
        // As with the detail button, only the click handler is replaced; the ticket button keeps
        // the shared touch listener.
        ticketButton.setOnClickListener(cl);
    }
    
    /**
     * 设置评分监听器
     */
    public final void setScoreClickListener(View.OnClickListener cl) {
        // As with the detail button, only the click handler is replaced; the score button keeps
        // the shared touch listener.
        scoreButton.setOnClickListener(cl);
        
    }
    
    /**
     * 设置指定ReaderAction的按钮可见性
     * @param action
     * @param visibility
     */
    public final void setButtonVisibility(ToolbarButton action, int visibility) {
        // Only these six actions change visibility. Any other action, including the ticket and
        // score buttons, is ignored. Each divider line is shown or hidden together with its
        // button.
        switch (action) {
        case PRESENTBUTTON:
            presentBookButton.setVisibility(visibility);
            presentLine.setVisibility(visibility);
            break;
            
        case DETAILBUTTON:
            detailButton.setVisibility(visibility);
            detailLine.setVisibility(visibility);
            break;
            
        case DOWNLOAD:
            downloadButton.setVisibility(visibility); 
            downloadLine.setVisibility(visibility);
            break;
            
        case COMMENTBUTTON:
            commentButton.setVisibility(visibility);
            break;

        case RECOMMENDBUTTON:
            recommendButton.setVisibility(visibility);
            break;

        case COLLECTBUTTON:
            favoriteButton.setVisibility(visibility);
            break;
            
        default:
            break;    
        }
    }

    /**
     * Each MoreView gets its own pair of listeners, both created with this view as their argument.
     */
    private OnClickListener clickListener = new MoreClickListener(this);
    private OnTouchListener touchListener = new MoreTouchListener(this);
    
    /**
     * 应用皮肤主题
     */
    public final void applyTheme() {
        // The colour is chosen anew on each call from the current night mode setting, so calling
        // applyTheme again after that setting changes recolours all eight buttons.
        int textColorId;
        if (AppConfig.isNightMode()) {
            textColorId = R.color.readerpage_night_text_color;
        }
        else {
            textColorId = R.color.bookreader_title_color;
        }
        presentBookButton.setTextColor(context.getResources().getColor(textColorId));
        detailButton.setTextColor(context.getResources().getColor(textColorId));
        ticketButton.setTextColor(context.getResources().getColor(textColorId));
        downloadButton.setTextColor(context.getResources().getColor(textColorId));
        scoreButton.setTextColor(context.getResources().getColor(textColorId));
        commentButton.setTextColor(context.getResources().getColor(textColorId));
        recommendButton.setTextColor(context.getResources().getColor(textColorId));
        favoriteButton.setTextColor(context.getResources().getColor(textColorId));
        // The detail label is replaced only when the hosting context is BookReader; in any other
        // context the button keeps the text from the layout.
        if (context instanceof BookReader) {
            detailButton.setText(context.getResources().getString(R.string.bottombar_display_book_abstract));
        }
    }
    
    /**
     * 资源释放
     * 
     */
    public final void release() {
        // After this, applyTheme and the setter methods would dereference the null context or the
        // cleared button fields, so none of them may be called once release has run.
        context = null;
        if (presentBookButton != null){
            // Clearing the background drops the button's reference to its drawable before the
            // field itself is set to null.
            presentBookButton.setBackgroundDrawable(null);
            presentBookButton = null;
        }
        presentLine = null;
        if (detailButton != null) {
            detailButton.setBackgroundDrawable(null);
            detailButton = null;
        }
        detailLine = null;
        if (ticketButton != null) {
            ticketButton.setBackgroundDrawable(null);
            ticketButton = null;
        }
        if (scoreButton != null) {
            scoreButton.setBackgroundDrawable(null);
            scoreButton = null;
        }
        if (commentButton != null) {
            commentButton.setBackgroundDrawable(null);
            commentButton = null;
        }
        // Detaches all inflated children from this layout, which includes the buttons and dividers
        // whose fields are not cleared above.
        removeAllViews();
        this.setBackgroundDrawable(null);
    }
}
