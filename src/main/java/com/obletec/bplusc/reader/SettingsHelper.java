package com.obletec.bplusc.reader;

/**
 * 描述：屏显设置的辅助对象，DisplayView持有它的引用
 */
final class SettingsHelper {
}
