/*
 * A general web page activity whose launch extras configure the title bar: a fixed title that
 * blocks page titles, plus optional book-store and search buttons. The newest instance and the
 * BACK_TO_MM flag live in static fields so other code can reach them without a reference.
 * onDestroy clears the instance only while it still points at this page.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.websearch.WebSearchResultPage;

/**
 * 描述：通用页面（书籍详情、个人中心各项等）。额外参数：right_icon为TOP_TITLE_ID_BOOKSTORE时标题栏显示书城按钮，
 * display_search_button显示搜索按钮，PERSONAL_INT_TITLE为固定标题；BACK_TO_MM表示由应用商店客户端打开，
 * 页面的第一个动作之后不再是此状态。
 */
public class CommonWebPage extends WebPageActivity {
    /** right_icon：标题栏右侧为书城按钮 */
    public static final int TOP_TITLE_ID_BOOKSTORE = 1;

    /**
     * Holds the most recently created page; a newer page replaces it, and destroying an older page
     * leaves it alone.
     */
    private static CommonWebPage instance;

    private static boolean backToMM;

    private String mFixedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        // Set before super.onCreate, which already starts loading the page, so getBackToMMStatus
        // reports this launch's value from the start of loading.
        backToMM = getIntent().getBooleanExtra("BACK_TO_MM", false);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mFixedTitle = intent.getStringExtra("PERSONAL_INT_TITLE");
        if (mFixedTitle != null) {
            setTitleBarText(mFixedTitle);
        }
        if (intent.getIntExtra("right_icon", 0) == TOP_TITLE_ID_BOOKSTORE) {
            setTitleBarBookStoreVisibility(View.VISIBLE);
        }
        if (intent.getBooleanExtra("display_search_button", false)) {
            setTitleBarSearchVisibility(View.VISIBLE);
        }
    }

    public static CommonWebPage getInstance() {
        return instance;
    }

    public static boolean getBackToMMStatus() {
        return backToMM;
    }

    public void hideBackToMMBar() {
        backToMM = false;
    }

    @Override
    void onTitleReceived(String title) {
        // With a fixed title, titles reported when a page finishes are ignored, so the title set
        // in onCreate stays.
        if (mFixedTitle == null) {
            super.onTitleReceived(title);
        }
    }

    /** 书城按钮：回到主界面的书城页 */
    @Override
    public void onBookStoreClickListener() {
        // Dereferences LocalMainActivity.getInstance(), so the main activity must exist. It
        // switches to the book store first, then CLEAR_TOP brings it forward and finish closes
        // this page.
        LocalMainActivity.getInstance().showBookstore();
        startActivity(new Intent(this, LocalMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    public void onSearchClickListener() {
        Intent intent = new Intent(this, WebSearchResultPage.class);
        intent.putExtra("Keyword", "");
        // The empty keyword makes WebSearchResultPage open this URL as is, without a kw parameter.
        intent.putExtra("URL", AppConfig.getServerUrl() + "files/web/hybc/p/search_android.jsp?vt=3");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
