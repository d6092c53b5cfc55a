package com.obletec.bplusc.reader.book;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the full name (name id 4) from the name table of a TrueType font file; a collection (ttcf)
 * gives its first font's. Windows names (UTF-16BE) are preferred, Chinese ones first.
 */
final class FontFileDigester {
    private String fontName;

    void digestFile(String path) throws IOException {
        fontName = null;
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            long base = 0;
            if (file.readInt() == 0x74746366) { // "ttcf"
                file.seek(12);
                base = file.readInt() & 0xffffffffL;
                file.seek(base + 4);
            }
            int tables = file.readUnsignedShort();
            long nameTable = -1;
            for (int i = 0; i < tables && nameTable < 0; i++) {
                file.seek(base + 12 + 16 * i);
                if (file.readInt() == 0x6e616d65) { // "name"
                    file.skipBytes(4);
                    nameTable = file.readInt() & 0xffffffffL;
                }
            }
            if (nameTable < 0) {
                throw new IOException("no name table: " + path);
            }
            file.seek(nameTable + 2);
            int count = file.readUnsignedShort();
            long strings = nameTable + file.readUnsignedShort();
            int best = -1;
            for (int i = 0; i < count; i++) {
                file.seek(nameTable + 6 + 12 * i);
                int platform = file.readUnsignedShort();
                file.skipBytes(2);
                int language = file.readUnsignedShort();
                int nameId = file.readUnsignedShort();
                int length = file.readUnsignedShort();
                int offset = file.readUnsignedShort();
                int rank = platform == 3 ? (language == 0x0804 ? 3 : 2) : platform == 1 ? 1 : 0;
                if (nameId == 4 && rank > best) {
                    byte[] bytes = new byte[length];
                    file.seek(strings + offset);
                    file.readFully(bytes);
                    fontName = new String(bytes, platform == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE).trim();
                    best = rank;
                }
            }
        } finally {
            file.close();
        }
        if (fontName == null || fontName.length() == 0) {
            throw new IOException("no font name: " + path);
        }
    }

    /** The name of the file digested last. */
    String nextFontName() {
        return fontName;
    }

    void release() {
        fontName = null;
    }
}
