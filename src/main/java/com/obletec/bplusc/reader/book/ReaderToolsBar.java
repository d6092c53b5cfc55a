/*
 * Overlays the reader page with a title bar on top and a menu bar at the bottom, and shows or
 * hides them together. Each toggle runs a fade-and-slide animation on both bars, switches the
 * window's fullscreen flags and reports the new state to the ToolbarListener; pendingHide decides
 * whether the next toggle shows or hides, and two finished animations settle visibility. Panels
 * opened from bottom-bar buttons are cached per ToolbarButton, inserted above the menu and tracked
 * as currentTarget and currentView, with at most one visible. Taps between the bars while shown
 * toggle the toolbar; updateContentRects must run before such taps, and nothing should be called
 * after release.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.mirotra.client.R;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 阅读器工具条，包括顶部的标题栏和底部的菜单栏。
 */
public class ReaderToolsBar extends RelativeLayout {
    private BottomBar             bottomBar;
    private LinearLayout          bottomLayout;
    private ImageView             catalogButton;
    public TitleBar               titleBar;                       // 顶部标题栏

    private Animation             titleShowAnim;
    private Animation             titleHideAnim;
    Animation                     bottomShowAnim;
    private Animation             bottomHideAnim;

    private Rect                  contentRect;
    private Rect                  touchRect;
    private PopupWindow popupWindow;

    private View                  currentView;
    private ToolbarButton         currentTarget;
    /**
     * Number of finished animations in the current toggle; reaching animSteps (2, title plus
     * bottom) settles the state and resets it to 0.
     */
    int           animCount;
    /**
     * True from the start of an animated toggle until both animations finish; toggles requested
     * meanwhile are dropped.
     */
    boolean            animating;
    /**
     * Direction of the next toggle: false shows the bars, true hides them; it flips each time a
     * toggle settles.
     */
    boolean            pendingHide;
    ToolbarListener               toolsListener;
    Context                 context;

    private float                 titleHeight;
    private float                 bottomNavHeight;
    private int                   statusBarHeight         = 0;

    private final int             animSteps               = 2;
    private final int             animDuration            = 200;

    private final float           alphaFrom               = 0.3f;
    private final float           alphaTo                 = 1.0f;
    /**
     * Reused buffer for the current panel's global visible rect.
     */
    private Rect                  visibleRect             = new Rect();

    /**
     * Maps each ToolbarButton to the panel view already added to bottomLayout for it, so each
     * panel is added only once.
     */
    private HashMap               viewCache               = new HashMap();

    private OnClickListener       catalogClickListener    = new CatalogClickListener(this);
    private ToolbarButton         popupTarget;

    private Animation.AnimationListener animListener = new ToolsAnimationListener(this);

    public ReaderToolsBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ReaderToolsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public static void prepareStatic() {
    }

    public static void releaseStatic() {
    }

    // 初始化阅读器工具条
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reader_toolbar, this);
        titleBar = (TitleBar) findViewById(R.id.reader_topbar);
        bottomBar = (BottomBar) findViewById(R.id.reader_bottombar);
        bottomLayout = (LinearLayout) findViewById(R.id.reader_bottombar_layout);

        bottomBar.showDayButton();

        if (context instanceof LocalBookReader) {
            BottomBar.reservedAction();
        }

        if (context instanceof BookReader || context instanceof LocalBookReader) {
            BottomBar.reservedHook();
        } else {
            BottomBar.reservedHook();
        }

        Resources res = getContext().getResources();
        titleHeight = res.getDimension(R.dimen.title_height);
        bottomNavHeight = res.getDimension(R.dimen.readerpage_bottom_navigation_height);
        // The platform resource value is used when readable; 0 means the lookup failed and the
        // AppConfig value is used instead.
        statusBarHeight = getStatusBarHeight();
        if (statusBarHeight == 0) {
            statusBarHeight = AppConfig.getStatusBarHeight();
        }

        // 标题栏下移状态栏的高度
        RelativeLayout.LayoutParams titleBarLayoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // The top margin puts the title bar below the status bar, so the title animations slide by
        // title height plus that margin; e.g. a 48-pixel title and a 25-pixel status bar start the
        // slide 73 pixels above.
        titleBarLayoutParams.setMargins(titleBarLayoutParams.leftMargin, statusBarHeight, titleBarLayoutParams.rightMargin, titleBarLayoutParams.bottomMargin);
        titleBar.setLayoutParams(titleBarLayoutParams);
        titleShowAnim = createFadeAnimation(-titleHeight - statusBarHeight, 0, true);
        titleHideAnim = createFadeAnimation(0, -titleHeight - statusBarHeight, false);

        // These slide only by the navigation height; animateToolbar rebuilds them with the open
        // panel's height added.
        bottomShowAnim = createFadeAnimation(bottomNavHeight, 0, true);
        bottomHideAnim = createFadeAnimation(0, bottomNavHeight, false);

        catalogButton = (ImageView) findViewById(R.id.book_catalog);
        // Catalog and more buttons share one click listener and are told apart by their
        // ToolbarButton tag.
        catalogButton.setOnClickListener(catalogClickListener);
        catalogButton.setTag(ToolbarButton.CHAPTERANDBOOKMARK);
        // The online reader's more menu (MoreView) opens from here.
        View moreButton = findViewById(R.id.book_more);
        moreButton.setOnClickListener(catalogClickListener);
        moreButton.setTag(ToolbarButton.MOREBUTTON);
        moreButton.setVisibility(context instanceof BookReader ? VISIBLE : GONE);
    }

    public final void refreshTitleBar() {
        titleBar.resetStatic();
    }

    /**
     * Starts true; false only between a show toggle and the next hide toggle.
     */
    boolean hidden = true;

    @Override
	public boolean onTouchEvent(MotionEvent e) {
        // Any touch first dismisses an open popup; the event is consumed only while the toolbar is
        // shown, so touches reach the page when it is hidden.
        boolean handled = true;
        // 只要有菜单显示，触摸时先隐藏弹出式菜单
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            titleBar.clearSelection();
        }

        if (!hidden) // 如果菜单已经显示，则点击这个区域就消失
        {
            // On ACTION_UP inside touchRect the toggle runs unless the point lies in the visible
            // panel; touchRect is set only by updateContentRects.
            if (MotionEvent.ACTION_UP == e.getAction()) {
                int x = (int) e.getX();
                int y = (int) e.getY();

                if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
                    currentView.getGlobalVisibleRect(visibleRect);
                    // 如果不在按钮菜单的区域就隐藏该菜单
                    if (touchRect.contains(x, y)) {
                        if (!visibleRect.contains(x, y)) {
                            // 隐藏工具条
                            animateToolbar(true);
                        }
                    }
                } else {
                    if (touchRect.contains((int) e.getX(), (int) e.getY())) {
                        // 隐藏工具条
                        animateToolbar(true);
                    }
                }
            }
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Alpha goes 0.3 to 1 when showing or 1 to 0.3 when hiding, combined with a vertical slide
     * from y1 to y2 over 200 ms; fillAfter keeps the end state, and every set reports to
     * animListener.
     */
    private Animation createFadeAnimation(float y1, float y2, boolean show) {
        AnimationSet set = new AnimationSet(true);
        if (show) {
            set.addAnimation(new AlphaAnimation(alphaFrom, alphaTo));
        } else {
            set.addAnimation(new AlphaAnimation(alphaTo, alphaFrom));
        }
        set.addAnimation(new TranslateAnimation(0, 0, y1, y2));
        set.setDuration(animDuration);
        set.setFillAfter(true);

        set.setAnimationListener(animListener);
        return set;
    }

    // 标题栏和底部栏的动画都结束后更新显示状态
    void onAnimationFinished() {
        // Only the second finished animation, when title and bottom have both ended, settles the
        // state. After a hide the view becomes invisible and the window goes fullscreen; after a
        // show pendingHide is set so the next toggle hides.
        if (animSteps == ++animCount) {
            animating = false;
            animCount = 0;
            if (pendingHide) {
                setVisibility(View.INVISIBLE);
                pendingHide = false;
                if (context != null) {
                    ((Activity) context).getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                pendingHide = true;
            }
        }
    }

    /**
     * leftPadding serves as the right edge and rightPadding as the bottom edge. contentRect trims
     * scrollbar plus toolbar height at both ends and the status bar at the top: 40 + 60 + 25 with
     * 1080 and 1920 gives (0, 125, 1080, 1820). touchRect spans from the title bar's bottom to the
     * bottom bar's top on screen, so both bars must already be laid out.
     */
    public final void updateContentRects(int leftPadding, int rightPadding) {
        int scrollMenuHeight = (int) getResources().getDimension(R.dimen.reader_scrollbar_height);
        int toolMenuHeight = (int) getResources().getDimension(R.dimen.reader_toolbar_height);
        int heightUseless = scrollMenuHeight + toolMenuHeight;
        contentRect = new Rect(0, heightUseless + AppConfig.getStatusBarHeight(), leftPadding, rightPadding - heightUseless);
        int[] array1 = new int[2];
        int[] array2 = new int[2];
        titleBar.getLocationOnScreen(array1);
        bottomBar.getLocationOnScreen(array2);

        // 覆盖的是实际占用的点击区域，而不是整个页面的区域
        touchRect = new Rect(0, array1[1] + titleBar.getHeight(), leftPadding, array2[1]);
    }

    public final Rect getContentRect() {
        return contentRect;
    }

    /**
     * Runs the toggle with animations; the direction comes from pendingHide, not from which of
     * show or hide is called.
     */
    public final void show() {
        animateToolbar(true);
    }

    /**
     * Runs the toggle without animations, settling visibility at once.
     */
    public final void hide() {
        animateToolbar(false);
    }

    /**
     * 顶部和底部的菜单淡出进入，其中注册动画监听
     */
    private void animateToolbar(boolean showChrome) {
        // showChrome selects animated versus immediate; whether the bars show or hide is decided
        // by pendingHide.
        if (animating) // 有动画正在运行中，则该次调用忽略
            return;

        titleBar.clearAnimation();
        bottomLayout.clearAnimation();
        // A visible toolbar toggled without animation goes fullscreen now; a toolbar that is not
        // visible clears fullscreen and inset-decor and sets layout-in-screen before showing.
        if (getVisibility() == View.VISIBLE) {
            if (!showChrome && context != null) {
                ((Activity) context).getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            if (context != null) {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
                ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }
        }

        // Hide direction: the listener hears the new state first, and the open panel's height is
        // taken so the bottom slide also carries it off screen.
        if (pendingHide) {
            hidden = true;
            if (toolsListener != null) {
                toolsListener.onStateChanged(hidden, 1);
            }

            // 计算PopView高度
            int popViewHeight = 0;
            // A panel not yet laid out reports height 0 and is measured instead.
            if (currentTarget != null && currentView != null && currentView.getVisibility() == View.VISIBLE) {
                popViewHeight = currentView.getHeight();
                if (popViewHeight <= 0) {
                    measureView(currentView);
                    popViewHeight = currentView.getMeasuredHeight();
                }

                if (currentView != null && currentView instanceof ReaderProgressView) {
                    ((ReaderProgressView) currentView).updatePosition(bottomBar, 0, false);
                }
            }

            if (popupTarget != null && popupWindow != null && popupWindow.isShowing()) {
                popupTarget = null;
                popupWindow.dismiss();
                titleBar.clearSelection();
            }

            bottomHideAnim = null;
            // Rebuilt each time so the distance includes the panel: a 120-pixel menu with a
            // 300-pixel panel slides down 420 pixels.
            bottomHideAnim = createFadeAnimation(0, bottomNavHeight + popViewHeight, false);
            if (showChrome) {
                titleBar.startAnimation(titleHideAnim);
                bottomLayout.startAnimation(bottomHideAnim);
            }
        } else {

            // Show direction: the view becomes visible before the animations start so the bars can
            // be seen sliding in.
            setVisibility(View.VISIBLE);
            hidden = false;
            if (toolsListener != null) {
                toolsListener.onStateChanged(hidden, 1);
            }

            // 计算PopView高度
            int popViewHeight = 0;
            if (currentTarget != null && currentView != null && currentView.getVisibility() == View.VISIBLE) {
                popViewHeight = currentView.getHeight();
                if (popViewHeight <= 0) {
                    measureView(currentView);
                    popViewHeight = currentView.getMeasuredHeight();
                }
            }

            bottomShowAnim = null;
            bottomShowAnim = createFadeAnimation(bottomNavHeight + popViewHeight, 0, true);
            if (showChrome) {
                titleBar.startAnimation(titleShowAnim);
                bottomLayout.startAnimation(bottomShowAnim);
            }
        }

        if (toolsListener != null) {
            toolsListener.onToolbarToggled(hidden);
        }

        // On the animated path animating stays true until onAnimationFinished runs twice; the
        // immediate path settles visibility and pendingHide here the same way and reports state 2.
        animating = true;
        if (!showChrome) {
            animating = false;
            animCount = 0;
            if (pendingHide) {
                setVisibility(View.INVISIBLE);
                pendingHide = false;
            } else {
                pendingHide = true;
            }

            if (toolsListener != null) {
                toolsListener.onStateChanged(hidden, 2);
            }
        }
    }

    public final void setToolsListener(ToolbarListener listener) {
        toolsListener = listener;
        bottomBar.setCallback(toolsListener);
        titleBar.setListener(listener);
    }

    /**
     * Cancels animations, dismisses the popup and drops view and listener references; the fields
     * used by other methods are null afterwards.
     */
    public final void release() {
        if (titleBar != null) {
            titleBar.release();
            titleBar = null;
        }

        if (bottomBar != null) {
            bottomBar.release();
            bottomBar = null;
        }

        if (catalogButton != null) {
            catalogButton.setBackgroundDrawable(null);
            catalogButton.setImageDrawable(null);
            catalogButton = null;
        }

        if (titleShowAnim != null) {
            titleShowAnim.cancel();
            titleShowAnim = null;
        }

        if (titleHideAnim != null) {
            titleHideAnim.cancel();
            titleHideAnim = null;
        }

        if (bottomShowAnim != null) {
            bottomShowAnim.cancel();
            bottomShowAnim = null;
        }

        if (bottomHideAnim != null) {
            bottomHideAnim.cancel();
            bottomHideAnim = null;
        }

        contentRect = null;
        touchRect = null;
        toolsListener = null;

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (viewCache != null) {
            viewCache.clear();
            viewCache = null;
        }

        if (currentView != null) {
            currentView.destroyDrawingCache();
            currentView = null;
        }

        currentTarget = null;
        removeAllViews();
        setBackgroundDrawable(null);
    }

    /**
     * hidePanel true keeps the bottom-bar selection; the progress panel's position is reset either
     * way.
     */
    private void hideCatalogView(boolean hidePanel) {
        if (currentView != null) {
        	currentView.setVisibility(View.GONE);
        }

        if (bottomBar != null && !hidePanel) {
            bottomBar.clearSelection();
        }

        if (currentView != null && currentView instanceof ReaderProgressView) {
            ((ReaderProgressView) currentView).updatePosition(bottomBar, 0, false);
        }
    }

    /**
     * Measures a view that has not been laid out. Missing params default to fill width and wrap
     * height; a positive fixed height is measured exactly, otherwise the height is unspecified so
     * the view reports its natural height.
     */
    private static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        final int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
        final int lpHeight = p.height;
        final int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public final void showContent(View view, ToolbarButton target) {
        showContentAnimated(view, target, true);
    }

    /**
     * While hidden this only closes the popup and panel and clears the target. While shown it
     * closes the current panel and opens the one for btn; with animated true, calling again for
     * the open button just closes it. v must be non-null on the open path, and the first view
     * given for a button is added at index 0, above the menu, while later calls for that button do
     * not add again.
     */
    public final void showContentAnimated(View v, ToolbarButton btn, boolean animated) {
        /**
         * 1、先隐藏掉popwindow 2、然后隐藏掉当前已经显示的的内容（按钮栏）
         */
        if (hidden) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupTarget = null;
                titleBar.clearSelection();
            }

            if (hasActiveView()) {
                // animated is passed as hidePanel, so an animated switch keeps the bottom-bar
                // selection.
                hideCatalogView(animated);
            }
            bottomBar.clearSelection();
            currentTarget = null;

            if (currentView != null && currentView instanceof ReaderProgressView) {
                ((ReaderProgressView) currentView).updatePosition(bottomBar, 0, false);
            }
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupTarget = null;
                titleBar.clearSelection();
            }

            if (hasActiveView()) {
                hideCatalogView(animated);

                // 如果本次点击的是目前正在显示的list view button，则直接退出显示状态
                if (currentTarget == btn) {
                    if (animated) {
                        currentTarget = null;
                        return;
                    }
                }
            }

            if (null != v && null != viewCache) {
                if (!viewCache.containsKey(btn)) {
                    viewCache.put(btn, v);
                    bottomLayout.addView(v, 0);
                }
            }

            currentTarget = btn;
            currentView = v;
            currentView.setVisibility(View.VISIBLE);

            // Only the non-animated path marks btn selected, after hideCatalogView has cleared the
            // old selection.
            if (!animated) {
                bottomBar.setSelection(btn);
            }
        }
    }

    /**
     * Closes the popup and the current panel and clears the bottom-bar selection.
     */
    public final void refreshProgress() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            titleBar.clearSelection();
        }
        if (currentView instanceof ReaderProgressView) {
            ((ReaderProgressView) currentView).updatePosition(bottomBar, 0, false);
        }
        hideCatalogView(false);
    }

    public final void setTitleTarget(ToolbarButton target) {
        titleBar.hideActionView(target);
    }

    public final void clearTitleTarget(ToolbarButton target) {
        titleBar.showActionView(target);
    }

    /**
     * A panel counts as open only when a target is set and its view is visible.
     */
    public final boolean hasActiveView() {
        return (currentTarget != null && currentView != null && currentView.getVisibility() == View.VISIBLE);
    }

    public final void setBottomBarLocked(boolean locked) {
        bottomBar.setNightMode(locked);
    }

    /**
     * x and y must be in the coordinates getGlobalVisibleRect reports; false when there is no
     * panel or it is not visible.
     */
    public final boolean isPointInCurrentView(int x, int y) {
        if (null == currentView) {
            return false;
        }
        if (currentView.getVisibility() == View.VISIBLE) {
            currentView.getGlobalVisibleRect(visibleRect);
            if (visibleRect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    public final ToolbarButton getCurrentTarget() {
        return currentTarget;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final RelativeLayout.LayoutParams getTitleLayoutParams() {
        return (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
    }

    /**
     * 在标题栏的书名处显示书名
     */
    public final void setBookName(String name) {
        TextView bookNameView = (TextView) titleBar.findViewById(R.id.book_name);
        if (bookNameView != null) {
            bookNameView.setText(name);
        }
    }

    /**
     * Reloads skin-dependent images; each part is skipped once released.
     */
    public final void refreshSkin() {
        if (titleBar != null) {
            titleBar.refreshBookmark();
        }
        if (bottomBar != null) {
            bottomBar.updateDayButtonIcon();
        }
        if (context != null) {
            if (catalogButton != null) {
                catalogButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.go_to_book_catalog));
            }
        }
    }

    /**
     * Reads the platform status bar dimension through reflection on its internal resource class
     * and converts it to pixels; any failure returns 0, which initViews replaces.
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Offsets the progress panel by bottom bar height, its own height and the book-name margin:
     * 120 + 300 + 16 gives 436 pixels.
     */
    public final void updateProgressPosition() {
        if (currentView instanceof ReaderProgressView) {
            int contentHeight = bottomBar.getHeight() + currentView.getHeight();
            int bookNamePadding = getResources().getDimensionPixelSize(R.dimen.book_name_margin);
            ((ReaderProgressView) currentView).updatePosition(bottomBar, contentHeight + bookNamePadding,
                    true);
        }
    }
}
