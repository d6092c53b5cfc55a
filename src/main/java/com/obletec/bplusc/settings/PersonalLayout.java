/*
 * Personal page of the main screen, built as a RelativeLayout. The constructor inflates
 * personal_layout and titles eight rows from PersonalItemStore by index. It wires the rows and the
 * login button to ItemClickListener and the header to LoginClickListener, then registers
 * PersonalReceiver for app broadcasts. onResume starts UpdateThread, which posts RefreshTask
 * through handler to redraw the header on the thread that built the page. A MENU key-down opens a
 * CenterMenuPanel window whose items go to PersonalClickListener. onDestroy must follow
 * construction to unregister the receiver, close the popup and release the views.
 */
package com.obletec.bplusc.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.PersonalItem;
import com.obletec.bplusc.database.PersonalItemStore;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.PersonInfoManager;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenListener;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenPage;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.DisplayUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class PersonalLayout extends RelativeLayout implements MainScreenPage, MainScreenListener {

    /**
     * One listener shared by all eight item rows and the login button.
     */
    private ItemClickListener clickListener = null;
    private RelativeLayout rankLayout = null;
    private RelativeLayout codeLayout = null;
    private RelativeLayout bookshelfLayout = null;
    private RelativeLayout recentlyReadLayout = null;
    private RelativeLayout bookmarkLayout = null;
    private RelativeLayout favoritesLayout = null;
    private RelativeLayout bplusLayout = null;
    private RelativeLayout settingLayout = null;
    private TextView rankTxt = null;
    private TextView codeTxt = null;
    private TextView bookshelfTxt = null;
    private TextView recentlyReadTxt = null;
    private TextView bookmarkTxt = null;
    private TextView favoritesTxt = null;
    private TextView bplusTxt = null;
    private TextView settingTxt = null;
    /**
     * These views and avatarLoader are package-private so that RefreshTask, PersonalReceiver and
     * UpdateThread can update them.
     */
    TextView userNameTxt = null;
    TextView userIdTxt = null;
    ImageView rightArrow = null;
    ImageView faceImg = null;
    Button loginBtn = null;
    PersonInfoManager avatarLoader = null;
    /**
     * The popup fields are rebuilt on every MENU press in dispatchKeyEvent; PersonalClickListener
     * also reads popupView to dismiss the menu.
     */
    private WindowManager.LayoutParams popupParams;
    private WindowManager windowManager;
    CenterMenuPanel popupView;
    private ToolbarMenuConfig popupConfig;
    private boolean initialized = false;
    /**
     * Created along with the page so the constructor can register it and onDestroy can unregister
     * the same instance.
     */
    private BroadcastReceiver receiver = new PersonalReceiver(this);
    /**
     * new Handler() binds to the looper of the thread that constructs the page. RefreshTask,
     * posted here from UpdateThread, therefore runs on that thread and can touch the views.
     */
    final Handler handler = new Handler();
    /**
     * A single shared RefreshTask instance; each onResume causes it to be posted again.
     */
    final Runnable refreshTask = new RefreshTask(this);

    /**
     * This must be an Activity. The constructor and dispatchKeyEvent cast it to reach the window,
     * and a ClassCastException is not caught by the reflection handlers.
     */
    Context context;
    /**
     * Raw list of PersonalItem. Its indices 0 to 7 match the row tags; releaseViews clears it and
     * sets it to null.
     */
    ArrayList personalItems;

    public PersonalLayout(Context context) {
        super(context);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new PersonalLayerView(this, context);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // FLAG_NEEDS_MENU_KEY 通过反射获取，需要兼容处理
        try {
            ((Activity) context).getWindow()
                    .addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch(NoSuchFieldException nsf) {
            // 不支持该标志时忽略
        } catch(IllegalAccessException ae) {
            // 不支持该标志时忽略
        }

        personalItems = PersonalItemStore.getItems();

        // AppConfig is initialised before the receiver is registered and before any click can
        // query it.
        AppConfig.init(context);

        // Each action is a base name with the package suffix appended, and PersonalReceiver
        // compares against the same strings. An action must be listed here to reach the receiver,
        // and only AUTHENTICATE_SUCCESS and UPDATE_HEADER lead to work there.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.mirotra.client");
        mFilter.addAction("MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCHcom.mirotra.client");
        mFilter.addAction("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAYcom.mirotra.client");
        mFilter.addAction("WEB_VIEW_REFRESH_ACTIONcom.mirotra.client");
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGEcom.mirotra.client");
        mFilter.addAction("AUTHENTICATE_SUCCESScom.mirotra.client");
        mFilter.addAction("UPDATE_HEADERcom.mirotra.client");
        mFilter.addAction("UPDATE_HEADERcom.mirotra.client");
        // Registered on the given context; onDestroy must unregister it on the same context or the
        // receiver leaks.
        context.registerReceiver(receiver, mFilter);
        personalItems = PersonalItemStore.getItems();
        clickListener = new ItemClickListener(this);
        // The inflation must come before the findViewById calls below, which all search inside
        // this layout.
        LayoutInflater.from(context).inflate(R.layout.personal_layout, this);
        rankLayout = (RelativeLayout) this.findViewById(R.id.rank_layout);
        codeLayout = (RelativeLayout) this.findViewById(R.id.code_layout);
        bookshelfLayout = (RelativeLayout) this.findViewById(R.id.bookshelf_layout);
        recentlyReadLayout = (RelativeLayout) this.findViewById(R.id.recently_read_layout);
        bookmarkLayout = (RelativeLayout) this.findViewById(R.id.bookmark_layout);
        favoritesLayout = (RelativeLayout) this.findViewById(R.id.favorities_layout);
        bplusLayout = (RelativeLayout) this.findViewById(R.id.bplusc_layout);
        settingLayout = (RelativeLayout) this.findViewById(R.id.setting_layout);
        rankTxt = (TextView) this.findViewById(R.id.rank_txt);
        codeTxt = (TextView) this.findViewById(R.id.code_txt);
        bookshelfTxt = (TextView) this.findViewById(R.id.bookshelf_txt);
        recentlyReadTxt = (TextView) this.findViewById(R.id.recently_read_txt);
        bookmarkTxt = (TextView) this.findViewById(R.id.bookmark_txt);
        favoritesTxt = (TextView) this.findViewById(R.id.favorities_txt);
        bplusTxt = (TextView) this.findViewById(R.id.bplusc_text);
        settingTxt = (TextView) this.findViewById(R.id.setting_txt);
        userNameTxt = (TextView) this.findViewById(R.id.user_name_txt);
        userIdTxt = (TextView) this.findViewById(R.id.user_id_txt);
        rightArrow = (ImageView) this.findViewById(R.id.right_arrow);
        faceImg = (ImageView) this.findViewById(R.id.personal_face_img);
        loginBtn = (Button) this.findViewById(R.id.user_login_btn);

        // 标签即条目在列表中的位置
        rankLayout.setTag(Integer.valueOf(0));
        codeLayout.setTag(Integer.valueOf(1));
        recentlyReadLayout.setTag(Integer.valueOf(2));
        bookshelfLayout.setTag(Integer.valueOf(3));
        bookmarkLayout.setTag(Integer.valueOf(4));
        favoritesLayout.setTag(Integer.valueOf(5));
        bplusLayout.setTag(Integer.valueOf(6));
        settingLayout.setTag(Integer.valueOf(7));

        // bindItem uses the same indices as the tags, so each row's title and its click target
        // come from one PersonalItem.
        bindItem(rankTxt, 0);
        bindItem(codeTxt, 1);
        bindItem(recentlyReadTxt, 2);
        bindItem(bookshelfTxt, 3);
        bindItem(bookmarkTxt, 4);
        bindItem(favoritesTxt, 5);
        bindItem(bplusTxt, 6);
        bindItem(settingTxt, 7);

        rankLayout.setOnClickListener(clickListener);
        codeLayout.setOnClickListener(clickListener);
        bookshelfLayout.setOnClickListener(clickListener);
        recentlyReadLayout.setOnClickListener(clickListener);
        bookmarkLayout.setOnClickListener(clickListener);
        favoritesLayout.setOnClickListener(clickListener);
        bplusLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        loginBtn.setOnClickListener(clickListener);

        View.OnClickListener loginClickListener = new LoginClickListener(this);
        // A tap anywhere on the header block goes to LoginClickListener instead of
        // ItemClickListener.
        this.findViewById(R.id.person_info_layout).setOnClickListener(loginClickListener);
        avatarLoader = new PersonInfoManager();


    }

    private void bindItem(TextView textView, int position) {
        // personalItems must hold at least position+1 entries, or get throws
        // IndexOutOfBoundsException. A null entry leaves the inflated text unchanged.
        PersonalItem item = (PersonalItem) personalItems.get(position);
        if (item != null) {
            textView.setText(((PersonalItem) personalItems.get(position)).title);
        }
    }

    /**
     * 有子mainscreenview destory方法调度过来
     */
    public void onDestroy() {
        // Unregistering first stops PersonalReceiver from reaching the views that releaseViews
        // nulls below.
        context.unregisterReceiver(receiver);
        if (popupView != null) {
            popupView.dismiss();
        }
        // UpdateThread and PersonalReceiver call avatarLoader, so neither may run after this
        // point.
        avatarLoader = null;
        releaseViews();
    }

    /**
     * Sets the header to its signed-out look: the unlanding_tip text replaces the name, the user
     * id and arrow are hidden, and the login button is shown. RefreshTask and PersonalReceiver
     * call it for login type 4 and whenever the network is unavailable.
     */
    void showUnlandedState() {
        String defaultUserName = this.getResources().getString(R.string.unlanding_tip);
        userNameTxt.setText(defaultUserName);
        userIdTxt.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
        loginBtn.setVisibility(View.VISIBLE);
    }

    public void onResume() {
        // Each resume starts a new UpdateThread, which fetches profile data off the UI thread and
        // then posts refreshTask through handler to redraw the header.
        new UpdateThread(this).start();
    }

    /**
     * The remaining page callbacks are no-ops: onContextItemSelected reports the item as unhandled
     * and getFocusTab returns null.
     */
    public void onPause() {
    }

    public void onStop() {
    }

    public void sendRequest() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onContextItemSelected(MenuItem s) {
        return false;
    }

    public void onCreateContextMenu(ContextMenu c, View v, ContextMenu.ContextMenuInfo cmi) {
    }

    public void setResumed(boolean isResumed) {
    }


    public void updatePageVariables(HashMap object) {
    }

    public void savePageVariables() {
    }


    /**
     * Empties and drops personalItems, removes each row layout's children and nulls the cached
     * views. RefreshTask and PersonalReceiver dereference these fields, so they must not run
     * afterwards.
     */
    public void releaseViews() {
        if (personalItems != null) {
            personalItems.clear();
            personalItems = null;
        }
        removeChildren(bookshelfLayout);
        removeChildren(recentlyReadLayout);
        removeChildren(bookmarkLayout);
        removeChildren(favoritesLayout);
        removeChildren(bplusLayout);
        removeChildren(settingLayout);
        removeChildren(rankLayout);
        removeChildren(codeLayout);
        rankTxt = null;
        codeTxt = null;
        bookshelfTxt = null;
        recentlyReadTxt = null;
        bookmarkTxt = null;
        favoritesTxt = null;
        settingTxt = null;
        userNameTxt = null;
        loginBtn = null;
        userIdTxt = null;
        rightArrow = null;
        faceImg = null;
    }

    /**
     * Null-tolerant, so releaseViews still works for a layout that was never found.
     */
    private static void removeChildren(ViewGroup group) {
        if (group != null) {
            group.removeAllViews();
        }
    }

    public String getFocusTab() {
        return null;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    // Menu事件处理
    @Override
    public boolean dispatchKeyEvent(KeyEvent p1) {
        // Only a MENU key-down is consumed and returns true; a MENU key-up and every other key go
        // to the default dispatch.
        boolean result = true;
        if ((p1.getKeyCode() == KeyEvent.KEYCODE_MENU) && (p1.getAction() == KeyEvent.ACTION_DOWN)) {
            // Any open popup is dismissed and dropped here. The null check below therefore always
            // passes, and a fresh menu is built on each press.
            if (popupView != null) {
                popupView.dismiss();
                popupView = null;
            }
            if (popupView == null) {
                // The menu id depends on the login option and night mode. OPTION_LOGIN gives 182
                // by day and 195 at night, OPTION_LOGOUT gives 194 and 196, and any other option
                // keeps 182. Example: OPTION_LOGIN with night mode on loads 195.
                int menuId = 182;

                // 获取当前设置中应有菜单
                switch (LoginHelper.getLoginOption()) {
                    case OPTION_LOGIN:

                        if (!AppConfig.isNightMode()) {
                            menuId = 182;
                        } else {
                            menuId = 195;
                        }
                        break;
                    case OPTION_LOGOUT:

                        if (!AppConfig.isNightMode()) {
                            menuId = 194;
                        } else {
                            menuId = 196;
                        }
                        break;
                    default:
                        break;
                }


                // 新建菜单配置对象
                popupConfig = new ToolbarMenuConfig();
                // The loaded config supplies the icon ids, title ids and action codes from which
                // the panel is built.
                popupConfig.loadMenu(menuId); // 加载菜单配置

                popupView = new CenterMenuPanel(context, popupConfig.getIconIds(), popupConfig.getTitleIds(), popupConfig.getActionCodes());

                popupView.setVisibility(View.VISIBLE);

                // Both known options set item state 1; any other option leaves the panel's default
                // state.
                switch (LoginHelper.getLoginOption()) {
                    case OPTION_LOGIN:
                        popupView.setItemState(1);
                        break;
                    case OPTION_LOGOUT:
                        popupView.setItemState(1);

                        break;
                    default:
                        break;
                }

                // The popup is added as a separate window through the Activity's WindowManager,
                // not as a child of this layout.
                windowManager = ((Activity) context).getWindow().getWindowManager();
                popupView.setWindowManager(windowManager);

                // The window spans the full screen width with a height that wraps the menu. It is
                // an application panel with transparent pixels, pinned to the bottom centre by the
                // gravity below.
                popupParams = new WindowManager.LayoutParams(DisplayUtil.getScreenWidth(context),
                        WindowManager.LayoutParams.WRAP_CONTENT
                        , 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER
                        , PixelFormat.TRANSPARENT);


                popupParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                // Item clicks go to itemClickListener, a PersonalClickListener set by the field
                // initialiser below during construction, so it exists before any MENU press.
                popupView.setOnItemClickListener(itemClickListener);
            }
            // Adding only when the panel has no parent keeps the same view from being added to a
            // window twice.
            if (!(popupView.getParent() != null)) {
                windowManager.addView(popupView, popupParams);
            }
        } else {
            result = super.dispatchKeyEvent(p1);
        }
        return result;
    }

    /**
     * 弹出菜单的按钮监听器。点击菜单上的按钮时，隐藏弹出框并处理对应操作
     **/

    protected View.OnClickListener itemClickListener = new PersonalClickListener(this);


}
