/*
 * Parses a umd file held fully in memory into one text plus chapter starts and titles. The
 * constructor walks the chunk and block records in a single pass. It remembers the last announcing
 * chunk's type and check, so the next matching block is read as offsets, titles or cover, while
 * every other block is inflated and appended to the text. After the walk, starts and titles are
 * trimmed and padded so each chapter start has a title.
 */
package com.obletec.bplusc.reader.localbook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * umd 书：after the magic number 0xDE9A9B89 come chunks ('#', type, flag, length, data) and data
 * blocks ('$', check, length, data), all little-endian. Chunks 0x81 to 0x87 hand their data on in
 * the next block with the same check: 0x83 the chapter offsets (bytes into the text), 0x84 the
 * chapter titles, 0x82 the cover. The other blocks are the text, zlib-compressed UTF-16LE.
 */
final class UmdBook {
    final String text;
    /** Where each chapter starts, in characters */
    final List<Integer> starts = new ArrayList<Integer>();
    final List<String> titles = new ArrayList<String>();
    byte[] cover;

    /** Only text books (type 1) can be read. */
    UmdBook(byte[] d) throws IOException {
        if (d.length < 4 || int32(d, 0) != 0xDE9A9B89) {
            throw new IOException("not an umd file");
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            int pending = 0;
            int check = 0;
            // len is set by each record and moves p to the next one; it counts the 5-byte chunk
            // header or the 9-byte block header, so the loop advances or throws.
            for (int p = 4, len; p < d.length; p += len) {
                if (d[p] == '#') {
                    int type = (d[p + 1] & 0xff) | (d[p + 2] & 0xff) << 8;
                    len = d[p + 4] & 0xff;
                    // A chunk shorter than its own header is refused, which keeps len at least 5,
                    // and a type 1 chunk must carry 1 as its first data byte.
                    if (len < 5 || type == 1 && d[p + 5] != 1) {
                        throw new IOException("not a text umd");
                    }
                    if (type >= 0x81 && type <= 0x87) {
                        pending = type;
                        // The chunk's last four bytes are the check that the following block must
                        // repeat at its offset 1.
                        check = int32(d, p + len - 4);
                    }
                }
                else if (d[p] == '$') {
                    len = int32(d, p + 5);
                    byte[] block = Arrays.copyOfRange(d, p + 9, p + len);
                    // Unannounced blocks, or blocks whose check differs, are text; announced
                    // blocks of type 0x81 or 0x85 to 0x87 are read and dropped.
                    if (pending == 0 || int32(d, p + 1) != check) {
                        content.write(inflate(block));
                    }
                    else if (pending == 0x83) {
                        for (int i = 0; i + 4 <= block.length; i += 4) {
                            // Byte offsets into UTF-16LE text halve into characters: 200 becomes
                            // 100.
                            starts.add(int32(block, i) / 2);
                        }
                    }
                    else if (pending == 0x84) {
                        // Each title is one length byte followed by that many UTF-16LE bytes, e.g.
                        // 4 and then four bytes holding two characters; i steps past both.
                        for (int i = 0; i < block.length; i += 1 + (block[i] & 0xff)) {
                            titles.add(new String(block, i + 1, block[i] & 0xff, "UTF-16LE"));
                        }
                    }
                    else if (pending == 0x82) {
                        cover = block;
                    }
                    // Any block clears the announcement, so only the first block after an
                    // announcing chunk is checked against it.
                    pending = 0;
                }
                else {
                    throw new IOException("broken umd file");
                }
            }
        }
        catch (RuntimeException e) {
            throw new IOException("broken umd file");
        }
        // U+2029, the Unicode paragraph separator, becomes a line end.
        text = new String(content.toByteArray(), "UTF-16LE").replace('\u2029', '\n');
        // Chapter starts beyond the text are removed from the end, and a book left with none gets
        // one chapter at 0.
        while (!starts.isEmpty() && starts.get(starts.size() - 1) > text.length()) {
            starts.remove(starts.size() - 1);
        }
        if (starts.isEmpty()) {
            starts.add(0);
        }
        // Missing titles become empty strings, so titles.get(i) is valid for every start.
        while (titles.size() < starts.size()) {
            titles.add("");
        }
    }

    private static int int32(byte[] b, int p) {
        // Little-endian: bytes 01 02 03 04 give 0x04030201.
        return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | (b[p + 3] & 0xff) << 24;
    }

    private static byte[] inflate(byte[] block) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(block);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[0x8000];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // No output while the inflater wants input or a dictionary means the block is cut
                // short; throwing ends what would be an endless loop.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("broken umd block");
                }
                out.write(buffer, 0, n);
            }
        }
        catch (DataFormatException e) {
            throw new IOException("broken umd block");
        }
        finally {
            // end releases the inflater's native memory on every path.
            inflater.end();
        }
        return out.toByteArray();
    }
}
