/*
 * Inflates its button layout into itself, then attaches a click listener to each button by view
 * id. The back button calls titleBarListener directly, and each other button gets its own listener
 * object built with this bar.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mirotra.client.R;

/**
 * 描述：界面顶部的标题栏：返回、标题和各功能按钮（默认只显示返回和标题），按钮点击交给titleBarListener
 */
public class CMTitleBar extends LinearLayout {
    /** 按钮的回调，每次点击时读取；宿主界面实现了TitleBarListener时即为宿主 */
    TitleBarListener titleBarListener;

    public CMTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.title_bar_background);
        // Passing this as root attaches the inflated buttons as children, so the findViewById
        // calls below find them; it must stay before those calls.
        LayoutInflater.from(context).inflate(R.layout.cm_title_bar, this);
        // Otherwise the package-private field stays null until code in this package assigns it.
        if (context instanceof TitleBarListener) {
            titleBarListener = (TitleBarListener) context;
        }
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBarListener.onBackClickListener();
            }
        });
        findViewById(R.id.title_bar_bookstore).setOnClickListener(new BookStoreClickListener(this));
        findViewById(R.id.title_bar_cancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.title_bar_catalog).setOnClickListener(new CatalogClickListener(this));
        findViewById(R.id.title_bar_listening).setOnClickListener(new ListeningClickListener(this));
        findViewById(R.id.title_bar_menu).setOnClickListener(new MenuClickListener(this));
        findViewById(R.id.title_bar_search).setOnClickListener(new SearchClickListener(this));
        findViewById(R.id.title_bar_setting).setOnClickListener(new SettingClickListener(this));
        findViewById(R.id.title_bar_weather).setOnClickListener(new WeatherClickListener(this));
        findViewById(R.id.title_bar_wlan_regist).setOnClickListener(new WlanRegistClickListener(this));
    }
}
