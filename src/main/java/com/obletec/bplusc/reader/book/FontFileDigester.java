/*
 * digest must run before the getters. It hashes the whole file to an MD5 hex string, then finds
 * the sfnt "name" table and picks name records by rank. Results stay in fields until the next
 * digest, or until release sets them to null.
 */
package com.obletec.bplusc.reader.book;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads a TrueType font file: its MD5 signature (hex) and its name, the family (Chinese where
 * given) and the style (English where given), e.g. "汉仪楷体K Regular".
 */
public final class FontFileDigester {
    /**
     * These are OpenType name IDs 1 (family) and 2 (subfamily), with Windows language IDs for
     * Chinese (PRC) and English (US).
     */
    private static final int FAMILY = 1;
    private static final int STYLE = 2;
    private static final int ZH_CN = 0x804;
    private static final int EN_US = 0x409;
    private String digest;
    private String fontName;

    public void digest(String path) throws IOException {
        digest = md5(path);
        String family = readName(path, FAMILY, ZH_CN);
        String style = readName(path, STYLE, EN_US);
        String file = new File(path).getName();
        // Without a family, the name falls back to the file name minus its extension, so "kai.ttf"
        // gives "kai". Because the dot's index must be above 0, ".ttf" is kept whole.
        fontName = family == null ? (file.lastIndexOf('.') > 0 ? file.substring(0, file.lastIndexOf('.')) : file)
                : style == null ? family : family + " " + style;
    }

    /** The signature of the file digested last */
    public String getDigest() {
        return digest;
    }

    /** The name of the font digested last */
    public String nextFontName() {
        return fontName;
    }

    public void release() {
        digest = null;
        fontName = null;
    }

    private static String md5(String path) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    md.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                // Each byte becomes two lowercase hex digits, giving 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The Windows (else any) name record nameId, in language where there is one; null if none. */
    private static String readName(String path, int nameId, int language) throws IOException {
        RandomAccessFile f = new RandomAccessFile(path, "r");
        try {
            // numTables sits at offset 4. Table records start at 12 and are 16 bytes each: tag,
            // checksum, offset, length.
            f.seek(4);
            int tables = f.readUnsignedShort();
            long table = -1;
            for (int i = 0; i < tables && table < 0; i++) {
                f.seek(12 + 16 * i);
                byte[] tag = new byte[4];
                f.readFully(tag);
                f.skipBytes(4);
                // Skips the checksum and reads the offset as unsigned. A non-negative value ends
                // the loop.
                table = "name".equals(new String(tag, "ISO-8859-1")) ? f.readInt() & 0xFFFFFFFFL : -1;
            }
            if (table < 0) {
                return null;
            }
            // After the format field come the record count and the string storage offset, which is
            // relative to the table start.
            f.seek(table + 2);
            int count = f.readUnsignedShort();
            long strings = table + f.readUnsignedShort();
            String found = null;
            int rank = 0;
            for (int i = 0; i < count; i++) {
                f.seek(table + 6 + 12 * i);
                int platform = f.readUnsignedShort();
                f.skipBytes(2);
                int lang = f.readUnsignedShort();
                int id = f.readUnsignedShort();
                int length = f.readUnsignedShort();
                int offset = f.readUnsignedShort();
                // Ranks are 3 for a Windows record in the wanted language, 2 for another Windows
                // record, and 1 for any other platform. Only a strictly higher rank replaces the
                // current choice. For ID 2, a Mac record and then a Windows 0x409 record give rank
                // 1, then 3.
                int r = id != nameId ? 0 : platform == 3 ? (lang == language ? 3 : 2) : 1;
                if (r > rank) {
                    byte[] bytes = new byte[length];
                    f.seek(strings + offset);
                    f.readFully(bytes);
                    // Platform 1 strings are decoded as Latin-1, all others as UTF-16BE.
                    found = new String(bytes, Charset.forName(platform == 1 ? "ISO-8859-1" : "UTF-16BE")).trim();
                    rank = r;
                }
            }
            // Names that are blank after trimming count as absent.
            return found == null || found.isEmpty() ? null : found;
        } finally {
            f.close();
        }
    }
}
