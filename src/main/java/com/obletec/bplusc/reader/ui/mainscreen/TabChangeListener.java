package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 描述：底部导航栏的页签被点选
 */
public interface TabChangeListener {
    /** index为页签的位置：0书架，1书城，2资讯，3我的 */
    void onTabChanged(int index);
}
