/*
 * Immutable record built by MagazineReader from the layout answer; firstPage is the sum of
 * pageCount over all earlier chapters.
 */
package com.obletec.bplusc.reader.mag;

/**
 * 描述：杂志的一章（一篇文章）：版面（请求10）给出它的编号、名称和页数，firstPage是它第一页在全刊中的页号
 */
final class MagazineChapter {
    final String id;

    final String name;

    final int firstPage;

    final int pageCount;

    MagazineChapter(String id, String name, int firstPage, int pageCount) {
        this.id = id;
        this.name = name;
        this.firstPage = firstPage;
        this.pageCount = pageCount;
    }
}
