/*
 * Decides whether a content type names a local file format by comparing it, ignoring case, with
 * the book and office extensions.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 本地文件的格式。本地文件的内容类型（content_type）就是其扩展名。
 */
final class FileExtensions {
    /** 成对读取：0、1为word，2、3为ppt，4、5为excel */
    static final String[] officeExtensions = { "doc", "docx", "ppt", "pptx", "xls", "xlsx" };

    private static final String[] bookExtensions = { "txt", "epub", "umd", "pdf" };

    private FileExtensions() {
    }

    /** 内容类型是否为本地文件的格式（不分大小写） */
    static boolean isLocalFormat(String contentType) {
        // A null contentType matches nothing, because equalsIgnoreCase returns false for null. For
        // example, "EPUB" matches and "epub2" does not.
        for (String extension : bookExtensions) {
            if (extension.equalsIgnoreCase(contentType)) {
                return true;
            }
        }
        for (String extension : officeExtensions) {
            if (extension.equalsIgnoreCase(contentType)) {
                return true;
            }
        }
        return false;
    }
}
