package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 描述：主界面的页签页（个人页等）的标记
 */
public interface MainScreenListener {
}
