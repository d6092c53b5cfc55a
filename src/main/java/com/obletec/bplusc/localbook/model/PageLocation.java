/*
 * Immutable value naming a file path plus the start offset and length of one span of chapter text,
 * all fixed at construction.
 */
package com.obletec.bplusc.localbook.model;

/**
 * 描述：本地图书一章中的一段正文所在：文件路径，在章节正文中的起始位置和长度。
 */
public class PageLocation {
    public final String path;

    public final int startOffset;

    public final int length;

    public PageLocation(String path, int startOffset, int length) {
        this.path = path;
        this.startOffset = startOffset;
        this.length = length;
    }
}
