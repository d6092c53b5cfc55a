/*
 * Built by MagazineReader.handleResult from a page answer and cached in magazine.pages under
 * index; unpaid is true when that answer came with code 2053 or 7107.
 */
package com.obletec.bplusc.reader.mag;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：取到的一页（请求8）：标题、正文和图片。图片存在存储上时是File，存不下时留在内存里（byte[]）。
 * unpaid为收费章未订购，这时没有正文。
 */
final class MagazinePage {
    final int index;

    final String title;

    final String text;

    final boolean unpaid;

    final List<Object> images = new ArrayList<Object>();

    MagazinePage(int index, String title, String text, boolean unpaid) {
        this.index = index;
        this.title = title;
        this.text = text;
        this.unpaid = unpaid;
    }
}
