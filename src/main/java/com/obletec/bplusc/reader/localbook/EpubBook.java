/*
 * Opens an epub zip and builds its chapter list in the constructor, then keeps the zip open for
 * text and cover reads until close. Parsing uses regular expressions, not an XML parser: tag finds
 * start tags, attr reads one attribute, resolve turns hrefs into zip paths, and toText strips
 * XHTML to lines. read decodes every entry as UTF-8 and gives null for a missing entry, which text
 * and cover turn into "" and null.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * epub 书：META-INF/container.xml names the package document, whose spine gives the chapters in
 * reading order; their titles come from the NCX table of contents. A chapter's XHTML is read as
 * plain text, one paragraph a line.
 */
final class EpubBook {
    /**
     * Group 1 is a navPoint's label text and group 2 the src of the content tag right after it;
     * any namespace prefix is accepted.
     */
    private static final Pattern NAV_POINT = Pattern.compile("<(?:\\w+:)?navLabel\\b[^>]*>\\s*"
            + "<(?:\\w+:)?text\\b[^>]*>(.*?)</(?:\\w+:)?text>\\s*</(?:\\w+:)?navLabel>\\s*"
            + "<(?:\\w+:)?content\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']*)", Pattern.DOTALL);
    private static final Pattern ENTITY = Pattern.compile("&(#[xX]?)?(\\w+);");
    private static final String[] ENTITY_NAMES = { "amp", "lt", "gt", "quot", "apos", "nbsp" };
    private static final String ENTITY_CHARS = "&<>\"'\u00a0";

    /** Spine items: href and chapterId are the file's path inside the zip. */
    final List<ChapterItem> chapters = new ArrayList<ChapterItem>();
    private final ZipFile zip;
    private String coverPath;

    /**
     * An epub whose XHTML is encrypted, or that has no package document or spine, can not be read.
     */
    EpubBook(File file) throws IOException {
        zip = new ZipFile(file);
        boolean opened = false;
        try {
            String encryption = read("META-INF/encryption.xml");
            // Any encrypted resource whose URI ends in htm or html rejects the book; encrypted
            // images alone do not.
            if (encryption != null && Pattern.compile("URI\\s*=\\s*[\"'][^\"']*html?[\"']", Pattern.CASE_INSENSITIVE)
                    .matcher(encryption).find()) {
                throw new IOException("encrypted epub");
            }
            String container = read("META-INF/container.xml");
            Matcher rootfile = tag("rootfile").matcher(container == null ? "" : container);
            String opfPath = rootfile.find() ? attr(rootfile.group(), "full-path") : null;
            String opf = opfPath == null ? null : read(opfPath);
            if (opf == null) {
                throw new IOException("no package document");
            }
            // The package document's folder including its slash, such as "OEBPS/" for
            // "OEBPS/content.opf" or "" for a root-level file, is the base for manifest hrefs.
            String dir = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
            Map<String, String> items = new HashMap<String, String>();
            for (Matcher m = tag("item").matcher(opf); m.find(); ) {
                String path = resolve(dir, attr(m.group(), "href"));
                items.put(attr(m.group(), "id"), path);
                // String.valueOf turns a missing attribute into "null", so no null check is
                // needed; a later cover-image item replaces an earlier one.
                if (String.valueOf(attr(m.group(), "properties")).contains("cover-image")) {
                    coverPath = path;
                }
            }
            for (Matcher m = tag("meta").matcher(opf); m.find(); ) {
                if (coverPath == null && "cover".equals(attr(m.group(), "name"))) {
                    coverPath = items.get(attr(m.group(), "content"));
                }
            }
            Matcher spine = tag("spine").matcher(opf);
            String ncxPath = spine.find() ? items.get(attr(spine.group(), "toc")) : null;
            String ncx = ncxPath == null ? null : read(ncxPath);
            Map<String, String> titles = new HashMap<String, String>();
            for (Matcher m = NAV_POINT.matcher(ncx == null ? "" : ncx); m.find(); ) {
                String path = resolve(ncxPath.substring(0, ncxPath.lastIndexOf('/') + 1), m.group(2));
                // When several navPoints point into one file, the first title is kept; resolve has
                // already dropped fragments, so "ch1.xhtml#s2" counts as "ch1.xhtml".
                if (!titles.containsKey(path)) {
                    titles.put(path, toText(m.group(1)));
                }
            }
            for (Matcher m = tag("itemref").matcher(opf); m.find(); ) {
                String path = items.get(attr(m.group(), "idref"));
                if (path != null) {
                    ChapterItem c = new ChapterItem(titles.containsKey(path) ? titles.get(path) : "", path);
                    c.chapterId = path;
                    chapters.add(c);
                }
            }
            if (chapters.isEmpty()) {
                throw new IOException("empty spine");
            }
            opened = true;
        }
        finally {
            // On failure the zip is closed before the exception leaves; on success it stays open.
            if (!opened) {
                zip.close();
            }
        }
    }

    /** The chapter file's text, or "" when the file is missing. */
    final String text(String path) throws IOException {
        String html = read(path);
        return html == null ? "" : toText(html);
    }

    /** The cover image's bytes, or null. */
    final byte[] cover() throws IOException {
        ZipEntry entry = coverPath == null ? null : zip.getEntry(coverPath);
        return entry == null ? null : bytes(entry);
    }

    final void close() throws IOException {
        zip.close();
    }

    private String read(String path) throws IOException {
        ZipEntry entry = zip.getEntry(path);
        return entry == null ? null : new String(bytes(entry), "UTF-8");
    }

    private byte[] bytes(ZipEntry entry) throws IOException {
        InputStream in = zip.getInputStream(entry);
        try {
            return PageDataProvider.readAll(in);
        }
        finally {
            in.close();
        }
    }

    private static Pattern tag(String name) {
        return Pattern.compile("<(?:\\w+:)?" + name + "\\b[^>]*>");
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s(?:\\w+:)?" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')").matcher(tag);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** A zip path from an href relative to dir; the fragment is dropped and "../" resolved. */
    static String resolve(String dir, String href) throws IOException {
        if (href == null) {
            return null;
        }
        // Plus signs become %2B so that URLDecoder keeps them rather than turning them into
        // spaces; dir "OEBPS/" with href "../Text/a%20b.xhtml#p3" gives "OEBPS/../Text/a b.xhtml".
        String path = dir + URLDecoder.decode(href.replaceAll("#.*", "").replace("+", "%2B"), "UTF-8");
        // Removes one "name/../" pair per pass until nothing changes, so the example becomes
        // "Text/a b.xhtml".
        for (String last = null; !path.equals(last); ) {
            last = path;
            path = path.replaceFirst("[^/]+/\\.\\./", "");
        }
        return path.replace("/./", "/").replaceFirst("^\\./", "");
    }

    /** XHTML as plain text: block elements and br end a line, tags go, entities are decoded. */
    static String toText(String html) {
        // Comments are removed first, and head, script and style are removed with their content;
        // br and the listed block tags then become line breaks before all remaining tags are
        // stripped.
        String s = html.replaceAll("(?s)<!--.*?-->", "")
                .replaceAll("(?is)<(head|script|style)\\b.*?</\\1\\s*>", "")
                .replaceAll("(?i)<br\\b[^>]*>|</?(p|div|h[1-6]|li|tr|blockquote|section|pre)\\b[^>]*>", "\n")
                .replaceAll("<[^>]*>", "");
        StringBuffer out = new StringBuffer();
        Matcher m = ENTITY.matcher(s);
        while (m.find()) {
            String c = m.group();
            if (m.group(1) != null) {
                try {
                    // "&#65;" is read in base 10 and "&#x41;" in base 16, both giving "A"; a
                    // reference that is not a number or not a code point stays as written.
                    c = new String(Character.toChars(Integer.parseInt(m.group(2), m.group(1).length() > 1 ? 16 : 10)));
                }
                catch (IllegalArgumentException e) {
                    // not a character: the reference stays as it is
                }
            }
            else {
                // Only the six listed names map, by index, to ENTITY_CHARS; any other named entity
                // stays as written.
                for (int i = 0; i < ENTITY_NAMES.length; i++) {
                    if (ENTITY_NAMES[i].equals(m.group(2))) {
                        c = ENTITY_CHARS.substring(i, i + 1);
                    }
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(c));
        }
        m.appendTail(out);
        // Runs of spaces, tabs and no-break spaces become one space, and a space before a line
        // break plus any blank lines after it fold into one break, so "a \n \n b" gives "a\nb".
        return out.toString().replaceAll("[ \\t\\r\\f\\u00a0]+", " ").replaceAll(" ?\n[ \n]*", "\n").trim();
    }
}
