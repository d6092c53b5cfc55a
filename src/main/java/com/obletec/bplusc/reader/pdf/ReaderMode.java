/*
 * Reading mode; CROPING counts as page-by-page for the mode buttons.
 */
package com.obletec.bplusc.reader.pdf;

/**
 * 描述：PDF阅读方式：上下滚动、左右翻页，以及裁边时的裁剪状态
 */
enum ReaderMode {
    SCROLL, GALLERY, CROPING
}
