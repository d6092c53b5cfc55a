/*
 * Builds a book's detail page address: server address, fixed page path, and the id as bid.
 */
package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.config.AppConfig;

/**
 * 书城中一本书的详情页地址
 */
public final class BookUrlBuilder {
    private BookUrlBuilder() {
    }

    public static String buildBookUrl(String contentId) {
        return AppConfig.getServerUrl() + "files/web/rbc/l/v.jsp?vt=3&bid=" + contentId;
    }
}
