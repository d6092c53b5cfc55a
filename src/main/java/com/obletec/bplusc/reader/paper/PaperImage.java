/*
 * Holds the address of one cached newspaper picture, fixed at construction.
 */
package com.obletec.bplusc.reader.paper;

/**
 * 缓存中的一张报纸图片
 */
final class PaperImage {
    private final String url;

    PaperImage(String url) {
        this.url = url;
    }

    final String getUrl() {
        return url;
    }
}
