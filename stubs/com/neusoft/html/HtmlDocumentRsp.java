// Stand-in for the outside reading engine's parsed chapter document; not the vendor's code.
package com.neusoft.html;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.neusoft.html.elements.presentation.HtmlImg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tags give no text; block tags end a line, each picture is one object character. Every character
 * of the text keeps the chapter offset of the source character it came from (each source text
 * character, an entity counting as one, is one offset from the start offset given).
 */
public class HtmlDocumentRsp {
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final List<String> BLOCKS = Arrays.asList("p", "div", "br", "h1", "h2", "h3", "h4", "h5", "h6", "li", "tr", "blockquote");
    private static final List<String> HIDDEN = Arrays.asList("head", "script", "style");
    public final List<HtmlImg> mImageList = new ArrayList<>();
    public final SpannableStringBuilder mText = new SpannableStringBuilder();
    private int[] offsets = new int[256];

    HtmlDocumentRsp(String html, boolean collapseSpace, int offset, int maxWidth, int maxHeight) {
        int n = html.length();
        for (int i = 0; i < n;) {
            char c = html.charAt(i);
            if (c == '<' && html.indexOf('>', i) > 0) {
                int close = html.indexOf('>', i);
                String tag = html.substring(i + 1, close);
                int from = tag.startsWith("/") ? 1 : 0;
                int to = from;
                while (to < tag.length() && Character.isLetterOrDigit(tag.charAt(to))) {
                    to++;
                }
                String name = tag.substring(from, to).toLowerCase(Locale.ROOT);
                i = close + 1;
                if (from == 0 && HIDDEN.contains(name)) {
                    int end = html.toLowerCase(Locale.ROOT).indexOf("</" + name, i);
                    i = end < 0 ? n : end;
                } else if (name.equals("img")) {
                    Map<String, String> attrs = new HashMap<>();
                    for (Matcher m = ATTR.matcher(tag); m.find();) {
                        String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
                        attrs.put(m.group(1).toLowerCase(Locale.ROOT), value);
                    }
                    HtmlImg img = new HtmlImg(attrs, maxWidth, maxHeight);
                    mImageList.add(img);
                    append('\uFFFC', offset);
                    mText.setSpan(img, mText.length() - 1, mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (BLOCKS.contains(name) && (name.equals("br") || mText.length() > 0 && last() != '\n')) {
                    append('\n', offset);
                }
                continue;
            }
            int next = i + 1;
            int semi = c == '&' ? html.indexOf(';', i) : -1;
            if (semi > i && semi - i < 10 && entity(html.substring(i + 1, semi)) >= 0) {
                c = (char) entity(html.substring(i + 1, semi));
                next = semi + 1;
            }
            if (!collapseSpace || !Character.isWhitespace(c)) {
                append(c, offset);
            } else if (mText.length() > 0 && !Character.isWhitespace(last())) {
                append(' ', offset);
            }
            offset++;
            i = next;
        }
        offsets[mText.length()] = offset;
    }

    /** A text offset as a chapter offset (true) or a chapter offset as a text offset (false). */
    public int transformOffset(int offset, boolean toChapter) {
        int length = mText.length();
        if (toChapter) {
            return offsets[Math.max(0, Math.min(length, offset))];
        }
        int low = 0;
        int high = length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (offsets[mid] < offset) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private char last() {
        return mText.charAt(mText.length() - 1);
    }

    private void append(char c, int offset) {
        if (mText.length() + 2 > offsets.length) {
            offsets = Arrays.copyOf(offsets, offsets.length * 2);
        }
        offsets[mText.length()] = offset;
        mText.append(c);
    }

    private static int entity(String name) {
        switch (name) {
        case "amp":
            return '&';
        case "lt":
            return '<';
        case "gt":
            return '>';
        case "quot":
            return '"';
        case "apos":
            return '\'';
        case "nbsp":
            return '\u00A0';
        default:
            try {
                return name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16)
                        : name.startsWith("#") ? Integer.parseInt(name.substring(1)) : -1;
            } catch (NumberFormatException ex) {
                return -1;
            }
        }
    }
}
