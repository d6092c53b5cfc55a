package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.page.PageData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地书的页数据：reads a txt, epub or umd file into chapters of plain text and cuts pages out of
 * them. txt page offsets count from the start of the file; epub and umd offsets count inside the
 * chapter's own text.
 */
final class PageDataProvider {
    /** Characters of text that fill one page, taken from its start (forward) or from its end. */
    interface PageFitter {
        int fit(String text, boolean forward);
    }

    /** A page never holds more than this many characters. */
    private static final int WINDOW = 4096;

    /** A line that starts a txt chapter, e.g. "第十二章 归来" or "Chapter 12". */
    private static final Pattern HEADING = Pattern.compile("^[ \\t\\u3000]*"
            + "(第[0-9０-９零〇一二三四五六七八九十百千两]+[章节回卷集部篇][^\\n]{0,40}"
            + "|(?i:chapter)[ \\t]+[0-9IVXLC]+\\b[^\\n]{0,40})$", Pattern.MULTILINE);

    final LocalBookLoader owner;
    PageFitter fitter;
    /** The chapters in reading order; for txt they are known once getFirstChapter has run. */
    volatile List<ChapterItem> chapters = new ArrayList<ChapterItem>();
    /** txt: the file's text */
    private String text;
    /** epub, umd: each chapter's text, in the order of chapters */
    private final List<String> texts = new ArrayList<String>();

    PageDataProvider(LocalBookLoader owner, File file, String type) throws IOException {
        this.owner = owner;
        if ("txt".equalsIgnoreCase(type)) {
            text = decode(readFile(file));
        }
        else if ("epub".equalsIgnoreCase(type)) {
            EpubBook epub = new EpubBook(file);
            try {
                for (ChapterItem c : epub.chapters) {
                    addChapter(c, epub.text(c.href));
                }
            }
            finally {
                epub.close();
            }
        }
        else if ("umd".equalsIgnoreCase(type)) {
            UmdBook umd = new UmdBook(readFile(file));
            for (int i = 0; i < umd.starts.size(); i++) {
                int end = i + 1 < umd.starts.size() ? umd.starts.get(i + 1) : umd.text.length();
                ChapterItem c = new ChapterItem(umd.titles.get(i), null);
                c.chapterId = String.valueOf(umd.starts.get(i));
                addChapter(c, umd.text.substring(umd.starts.get(i), end));
            }
        }
        else {
            throw new IOException("unknown book type " + type);
        }
    }

    /** chapterOffset: where the chapter starts in the book's whole text */
    private void addChapter(ChapterItem c, String chapterText) {
        c.chapterOffset = (int) length();
        c.length = chapterText.length();
        chapters.add(c);
        texts.add(chapterText);
    }

    /** Characters in the whole book. */
    final long length() {
        if (text != null) {
            return text.length();
        }
        ChapterItem last = chapters.isEmpty() ? null : chapters.get(chapters.size() - 1);
        return last == null ? 0 : last.chapterOffset + last.length;
    }

    /**
     * The chapter list. A txt book is scanned for its chapter headings here, which can take a
     * while; text before the first heading is an untitled chapter of its own.
     */
    final ChapterItem getFirstChapter() {
        if (text != null) {
            chapters = scanChapters(text);
        }
        return chapters.isEmpty() ? null : chapters.get(0);
    }

    static List<ChapterItem> scanChapters(String text) {
        List<ChapterItem> list = new ArrayList<ChapterItem>();
        Matcher m = HEADING.matcher(text);
        while (m.find()) {
            // The first chapter starts at 0, so text before the first heading is never lost.
            if (list.isEmpty() && text.substring(0, m.start()).trim().length() > 0) {
                list.add(new ChapterItem("", null));
            }
            ChapterItem c = new ChapterItem(m.group(1).trim(), null);
            c.chapterOffset = list.isEmpty() ? 0 : m.start();
            list.add(c);
        }
        if (list.isEmpty()) {
            list.add(new ChapterItem("", null));
        }
        for (int i = 0; i < list.size(); i++) {
            ChapterItem c = list.get(i);
            c.baseOffset = c.chapterOffset;
            c.length = (i + 1 < list.size() ? list.get(i + 1).chapterOffset : text.length()) - c.chapterOffset;
            c.chapterId = String.valueOf(c.chapterOffset);
        }
        return list;
    }

    /**
     * The page that starts at offset (forward) or ends at offset, inside the current chapter, or
     * null when there is no text on that side of offset.
     */
    final PageData getPageData(int offset, boolean forward) {
        ChapterItem c = owner.mCurrentChapter;
        String t = text != null ? text : texts.get(chapters.indexOf(c));
        int lo = 0;
        int hi = t.length();
        // Until the txt chapters are known, pages run over the whole file.
        if (text != null && owner.mChaptersListed) {
            lo = (int) c.baseOffset;
            hi = (int) Math.min(hi, c.baseOffset + c.length);
        }
        if (forward ? offset < lo || offset >= hi : offset <= lo || offset > hi) {
            return null;
        }
        if (forward) {
            String window = t.substring(offset, Math.min(hi, offset + WINDOW));
            int n = fit(window, true);
            return new PageData(offset, n, window.substring(0, n));
        }
        String window = t.substring(Math.max(lo, offset - WINDOW), offset);
        int n = fit(window, false);
        return new PageData(offset - n, n, window.substring(window.length() - n));
    }

    private int fit(String window, boolean forward) {
        return Math.max(1, Math.min(window.length(), fitter.fit(window, forward)));
    }

    /** The chapter holding the book position, counted in characters from the book's start. */
    final ChapterItem chapterAt(long position) {
        ChapterItem found = null;
        for (ChapterItem c : chapters) {
            if (c.chapterOffset > position) {
                break;
            }
            found = c;
        }
        return found;
    }

    /** The chapter a table of contents entry points at: by href for epub, by offset otherwise. */
    final ChapterItem find(ChapterItem entry) {
        for (ChapterItem c : chapters) {
            if (entry.href != null && entry.href.length() > 0 ? entry.href.equals(c.href)
                    : entry.chapterOffset == c.chapterOffset) {
                return c;
            }
        }
        return null;
    }

    /** The chapter after (step 1) or before (step -1) c, or null. */
    final ChapterItem step(ChapterItem c, int step) {
        int i = chapters.indexOf(c) + step;
        return chapters.indexOf(c) < 0 || i < 0 || i >= chapters.size() ? null : chapters.get(i);
    }

    static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        }
        finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * txt text: a UTF-8 or UTF-16 byte order mark decides; without one the bytes are UTF-8 when
     * they decode as such, GBK otherwise. Line ends become "\n".
     */
    static String decode(byte[] b) {
        String s;
        if (b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF) {
            s = new String(b, 3, b.length - 3, Charset.forName("UTF-8"));
        }
        else if (b.length >= 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xFE) {
            s = new String(b, 2, b.length - 2, Charset.forName("UTF-16LE"));
        }
        else if (b.length >= 2 && (b[0] & 0xff) == 0xFE && (b[1] & 0xff) == 0xFF) {
            s = new String(b, 2, b.length - 2, Charset.forName("UTF-16BE"));
        }
        else {
            try {
                s = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(b)).toString();
            }
            catch (CharacterCodingException e) {
                s = new String(b, Charset.forName("GBK"));
            }
        }
        return s.replace("\r\n", "\n").replace('\r', '\n');
    }
}
