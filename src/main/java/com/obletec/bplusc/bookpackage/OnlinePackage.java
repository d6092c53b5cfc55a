/*
 * Reads one named entry of a zip file into memory, reopening the archive on every call.
 */
package com.obletec.bplusc.bookpackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 描述：打包下载的图书（zip文件），按条目名读出其中的文件，如页面引用的图片。
 */
public class OnlinePackage {
    private final String path;

    public OnlinePackage(String path) {
        this.path = path;
    }

    /**
     * @return 条目name的内容；没有该条目或文件读不出时为null
     */
    public byte[] readBytes(String name) {
        // The archive is closed when the call returns; any I/O failure, including a missing file,
        // yields null just like an absent entry.
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1.
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }
        catch (IOException e) {
            return null;
        }
    }
}
