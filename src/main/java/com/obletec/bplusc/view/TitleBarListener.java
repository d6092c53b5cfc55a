/*
 * Callbacks for the ten title-bar buttons, one argument-free method per button, which the title
 * bar's host implements to react to taps.
 */
package com.obletec.bplusc.view;

/**
 * 描述：标题栏各按钮的回调，由CMTitleBar的宿主实现
 */
public interface TitleBarListener {
    void onBackClickListener();

    void onBookStoreClickListener();

    void onCancleClickListener();

    void onCatalogClickListener();

    void onListeningClickListener();

    void onMenuClickListener();

    void onSearchClickListener();

    void onSettingClickListener();

    void onWeatherClickListener();

    void onWlanRegistClickListener();
}
