package com.mirotra.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The online book reader's requests. A book of data/books.properties is read by chapters: its text file, or its parts'
 * files in order, split at the lines "第N章" (the heading is the chapter's first paragraph; each paragraph is a p
 * element, and offsets count its characters). Chapter ids are the chapter's number, "&lt;part number&gt;-&lt;number&gt;" in a
 * book in parts. data/books/reader.properties gives pageSize, the free chapters and chapter price of a chargeable book
 * and the month ticket's price. A chapter is paid when free or its book is free or bought; nothing the app sends buys
 * anything (only a test's call to markBought), so chargeable chapters answer unpaid. Bookmarks, favourites and notes
 * are kept per session token while the server runs; without a token they (and unpaid orders) answer 7071.
 * <ul>
 * <li>getChapterInfo2 (contentId, chapterId, pageOrder: -2 the page holding offset, -1 the last; fetchRemaining 1 adds
 * the pages after it): &lt;chapter id name order chargeMode feeFlag productId bookVersion prevId prevName prevChargeMode
 * prevPrice nextId nextName nextChargeMode nextPrice contentLength downloadAttribute subscribe&gt; with a &lt;page index
 * start length&gt; per page, the pages asked for holding &lt;content&gt; (HTML). Unpaid: 2016 + &lt;product id name price
 * chargeMode/&gt;; no such chapter: 2045.</li>
 * <li>getChapterCluster (contentId, chapterId): the chapter with all pages; unpaid 2053 + product.</li>
 * <li>subscribeContent (contentId, chapterId or fascicleId, pageOrder, fetchRemaining): orders and answers the chapter
 * (a part's first chapter for fascicleId); unpaid 2053 + product.</li>
 * <li>getChapterList (contentId, start, count): &lt;chapterList contentName bigLogo&gt; with &lt;chapter id name type/&gt;
 * (type 3 a chapter, 2 a part's title).</li>
 * <li>getNextFascicle (contentId, chapterId): &lt;fascicle id chapterId/&gt; of the next part; 2045 when none.</li>
 * <li>addBookmark (contentID, chapterID, position): &lt;bookmark bookmarkId/&gt;; getContentBookmarks (contentId): &lt;bookmark
 * bookmarkId contentId chapterId chapterName position/&gt;; deleteBookmark (bookmarkId) of these bookmarks.</li>
 * <li>addFavorite (contentID): 2019 when already there; deleteFavorite (contentID).</li>
 * <li>getNotes (contentId), addNote (contentId chapterId startPosition endPosition digest content clientVerType:
 * &lt;note noteId/&gt;), modifyNote (noteId digest content), deleteNote (noteId): a note is &lt;note noteId contentId
 * chapterId startPosition endPosition digest content clientVerType/&gt;; 4004 when there is none.</li>
 * <li>buyStatus (contentId) of a book: 0 when bought, else 7107 + &lt;ticket bookId ticketCode priceDesc/&gt;;
 * getMonthTicket (contentId): that ticket; buyMonthTicket (contentId, ticketCode): 0 when bought, else 2049.</li>
 * </ul>
 */
final class ReaderRequests
{
    private static final Pattern HEADING = Pattern.compile("第[0-9一二三四五六七八九十百千零]+[章回].*");

    /** The books and magazines a test marked bought (StubServer.markBought). */
    static final Set<String> BOUGHT = ConcurrentHashMap.newKeySet();

    /** Per token: bookmarks and notes (each a map of its fields), favourites. */
    private static final Map<String, List<Map<String, String>>> BOOKMARKS = new HashMap<String, List<Map<String, String>>>();

    private static final Map<String, List<Map<String, String>>> NOTES = new HashMap<String, List<Map<String, String>>>();

    private static final Map<String, Set<String>> FAVORITES = new HashMap<String, Set<String>>();

    private static long lastId;

    /** A chapter: id, number in the book, part id and title, paragraphs (the heading first). */
    private static final class Chapter
    {
        String id;

        int number;

        String part;

        String partTitle;

        final List<String> paragraphs = new ArrayList<String>();
    }

    private ReaderRequests()
    {
    }

    /** Marks a book bought, for a test's own use only. */
    static void markBought(String contentId)
    {
        BOUGHT.add(contentId);
    }

    static void forgetBought()
    {
        BOUGHT.clear();
    }

    static synchronized int handle(String action, Map<String, List<String>> params, StringBuilder body, File data)
            throws IOException
    {
        String token = first(params, "token") == null || first(params, "token").isEmpty() ? null : first(params, "token");
        String contentId = first(params, "contentId") != null ? first(params, "contentId") : first(params, "contentID");
        switch (action)
        {
            case "getChapterInfo2":
            case "getChapterCluster":
            case "subscribeContent":
                return chapter(action, params, contentId, token, body, data);
            case "getChapterList":
                return chapterList(params, contentId, body, data);
            case "getNextFascicle":
                return nextFascicle(first(params, "chapterId"), contentId, body, data);
            case "deleteBookmark":
                return token == null || !remove(BOOKMARKS.get(token), "bookmarkId", first(params, "bookmarkId")) ? -1000 : 0;
            case "buyStatus":
                if (properties(new File(data, "books.properties")).getProperty(contentId + ".name") == null)
                {
                    return -1000;
                }
                if (token == null)
                {
                    return 7071;
                }
                ticket(body, contentId, !BOUGHT.contains(contentId), data);
                return BOUGHT.contains(contentId) ? 0 : 7107;
            case "getMonthTicket":
                ticket(body, contentId, true, data);
                return 0;
            case "buyMonthTicket":
                return token == null ? 7071 : BOUGHT.contains(contentId) ? 0 : 2049;
            case "addBookmark":
            case "getContentBookmarks":
            case "addFavorite":
            case "deleteFavorite":
            case "getNotes":
            case "addNote":
            case "modifyNote":
            case "deleteNote":
                return token == null ? 7071 : userData(action, params, contentId, token, body, data);
            default:
                return -1000;
        }
    }

    /** The session's bookmarks, favourites and notes. */
    private static int userData(String action, Map<String, List<String>> params, String contentId, String token,
            StringBuilder body, File data) throws IOException
    {
        List<Map<String, String>> marks = BOOKMARKS.computeIfAbsent(token, k -> new ArrayList<Map<String, String>>());
        List<Map<String, String>> notes = NOTES.computeIfAbsent(token, k -> new ArrayList<Map<String, String>>());
        Set<String> favorites = FAVORITES.computeIfAbsent(token, k -> new LinkedHashSet<String>());
        switch (action)
        {
            case "addBookmark":
                Map<String, String> mark = new HashMap<String, String>();
                mark.put("bookmarkId", "bm" + ++lastId);
                mark.put("contentId", contentId);
                mark.put("chapterId", first(params, "chapterID"));
                List<Chapter> chapters = chapters(contentId, data);
                for (Chapter c : chapters == null ? new ArrayList<Chapter>() : chapters)
                {
                    if (c.id.equals(mark.get("chapterId")))
                    {
                        mark.put("chapterName", c.paragraphs.get(0));
                    }
                }
                mark.put("position", first(params, "position"));
                marks.add(mark);
                body.append("<bookmark bookmarkId=\"").append(mark.get("bookmarkId")).append("\"/>");
                return 0;
            case "getContentBookmarks":
                append(body, "bookmark", marks, contentId, "bookmarkId", "contentId", "chapterId", "chapterName", "position");
                return 0;
            case "addFavorite":
                return favorites.add(contentId) ? 0 : 2019;
            case "deleteFavorite":
                favorites.remove(contentId);
                return 0;
            case "getNotes":
                append(body, "note", notes, contentId, "noteId", "contentId", "chapterId", "startPosition", "endPosition", "digest",
                        "content", "clientVerType");
                return 0;
            case "addNote":
                Map<String, String> note = new HashMap<String, String>();
                for (String key : new String[] { "contentId", "chapterId", "startPosition", "endPosition", "digest", "content", "clientVerType" })
                {
                    note.put(key, first(params, key));
                }
                note.put("noteId", "n" + ++lastId);
                notes.add(note);
                body.append("<note noteId=\"").append(note.get("noteId")).append("\"/>");
                return 0;
            case "modifyNote":
                for (Map<String, String> n : notes)
                {
                    if (n.get("noteId").equals(first(params, "noteId")))
                    {
                        n.put("digest", first(params, "digest"));
                        n.put("content", first(params, "content"));
                        return 0;
                    }
                }
                return 4004;
            default:
                return remove(notes, "noteId", first(params, "noteId")) ? 0 : 4004;
        }
    }

    /** Requests 14, 13 and 9: the chapter, or the product to order when it is unpaid. */
    private static int chapter(String action, Map<String, List<String>> params, String contentId, String token, StringBuilder body,
            File data) throws IOException
    {
        Properties books = properties(new File(data, "books.properties"));
        Properties reader = properties(new File(data, "books/reader.properties"));
        List<Chapter> chapters = chapters(contentId, data);
        String chapterId = first(params, "chapterId");
        String fascicle = first(params, "fascicleId");
        int index = -1;
        for (int i = 0; chapters != null && i < chapters.size() && index < 0; i++)
        {
            if (chapterId != null && !chapterId.isEmpty() ? chapterId.equals(chapters.get(i).id)
                    : fascicle == null || fascicle.equals(chapters.get(i).part))
            {
                index = i;
            }
        }
        if (index < 0)
        {
            return 2045;
        }
        Chapter c = chapters.get(index);
        if (!free(books, reader, contentId, c) && !BOUGHT.contains(contentId))
        {
            body.append("<product id=\"").append(StubServer.xml(contentId)).append("\" name=\"")
                    .append(StubServer.xml(books.getProperty(contentId + ".name"))).append("\" price=\"")
                    .append(reader.getProperty(contentId + ".chapterPrice", "0")).append("\" chargeMode=\"2\"/>");
            return action.equals("getChapterInfo2") ? 2016 : token == null ? 7071 : 2053;
        }
        List<int[]> pages = pages(c, Integer.parseInt(reader.getProperty("pageSize", "500")));
        int page = parse(first(params, "pageOrder"), 0);
        if (page == -2)
        {
            int offset = parse(first(params, "offset"), 0);
            page = 0;
            while (page < pages.size() - 1 && offset >= pages.get(page)[1] + pages.get(page)[2])
            {
                page++;
            }
        }
        page = page < 0 || page >= pages.size() ? pages.size() - 1 : page;
        int last = action.equals("getChapterCluster") || "1".equals(first(params, "fetchRemaining")) ? pages.size() - 1 : page;
        if (action.equals("getChapterCluster"))
        {
            page = 0;
        }
        body.append("<chapter id=\"").append(c.id).append("\" name=\"").append(StubServer.xml(c.paragraphs.get(0)))
                .append("\" order=\"").append(c.number).append("\" productId=\"").append(StubServer.xml(contentId))
                .append("\" downloadAttribute=\"").append(books.getProperty(contentId + ".file") != null
                        || books.getProperty(contentId + ".parts") != null ? "1" : "0")
                .append("\" subscribe=\"").append("0".equals(books.getProperty(contentId + ".price", "0")) ? "0" : "1").append('"');
        attributes(body, "", c, books, reader, contentId);
        if (c.part != null && !c.part.equals(contentId))
        {
            body.append(" bookVersion=\"").append(StubServer.xml(c.part)).append('"');
        }
        if (index > 0)
        {
            attributes(body, "prev", chapters.get(index - 1), books, reader, contentId);
        }
        if (index + 1 < chapters.size())
        {
            attributes(body, "next", chapters.get(index + 1), books, reader, contentId);
        }
        int length = pages.get(pages.size() - 1)[1] + pages.get(pages.size() - 1)[2];
        body.append(" contentLength=\"").append(length).append("\">");
        for (int i = 0; i < pages.size(); i++)
        {
            int[] p = pages.get(i);
            body.append("<page index=\"").append(i).append("\" start=\"").append(p[1]).append("\" length=\"").append(p[2]).append("\">");
            if (i >= page && i <= last)
            {
                StringBuilder html = new StringBuilder();
                for (int k = p[0]; k < (i + 1 < pages.size() ? pages.get(i + 1)[0] : c.paragraphs.size()); k++)
                {
                    html.append("<p>").append(c.paragraphs.get(k).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                            .append("</p>");
                }
                body.append("<content>").append(StubServer.xml(html.toString())).append("</content>");
            }
            body.append("</page>");
        }
        body.append("</chapter>");
        return 0;
    }

    /** A chapter's (prefix "") or a neighbour's (prefix prev, next) id, name, charge mode and price. */
    private static void attributes(StringBuilder body, String prefix, Chapter c, Properties books, Properties reader, String contentId)
    {
        boolean free = free(books, reader, contentId, c);
        if (prefix.isEmpty())
        {
            body.append(" chargeMode=\"").append(free ? "0" : "2").append("\" feeFlag=\"").append(free ? "1" : "0").append('"');
            return;
        }
        body.append(' ').append(prefix).append("Id=\"").append(c.id).append("\" ").append(prefix).append("Name=\"")
                .append(StubServer.xml(c.paragraphs.get(0))).append("\" ").append(prefix).append("ChargeMode=\"")
                .append(free ? "0" : "2").append("\" ").append(prefix).append("Price=\"")
                .append(free ? "0" : reader.getProperty(contentId + ".chapterPrice", "0")).append('"');
    }

    private static boolean free(Properties books, Properties reader, String contentId, Chapter c)
    {
        return "0".equals(books.getProperty(contentId + ".price", "0"))
                || c.number <= Integer.parseInt(reader.getProperty(contentId + ".free", String.valueOf(Integer.MAX_VALUE)));
    }

    /** The pages of a chapter, each {first paragraph, start offset, length}. */
    private static List<int[]> pages(Chapter c, int pageSize)
    {
        List<int[]> pages = new ArrayList<int[]>();
        int offset = 0;
        for (int k = 0; k < c.paragraphs.size(); k++)
        {
            int n = c.paragraphs.get(k).length();
            int[] last = pages.isEmpty() ? null : pages.get(pages.size() - 1);
            if (last == null || last[2] + n > pageSize)
            {
                pages.add(new int[] { k, offset, n });
            }
            else
            {
                last[2] += n;
            }
            offset += n;
        }
        return pages;
    }

    private static int chapterList(Map<String, List<String>> params, String contentId, StringBuilder body, File data)
            throws IOException
    {
        List<Chapter> chapters = chapters(contentId, data);
        if (chapters == null)
        {
            return 2045;
        }
        List<String[]> items = new ArrayList<String[]>();
        String part = null;
        for (Chapter c : chapters)
        {
            if (c.part != null && !c.part.equals(contentId) && !c.part.equals(part))
            {
                part = c.part;
                items.add(new String[] { "", c.partTitle, "2" });
            }
            items.add(new String[] { c.id, c.paragraphs.get(0), "3" });
        }
        String cover = "files/covers/" + contentId + ".png";
        body.append("<chapterList contentName=\"")
                .append(StubServer.xml(properties(new File(data, "books.properties")).getProperty(contentId + ".name")))
                .append("\" bigLogo=\"").append(new File(data, cover).isFile() ? "{server}" + cover : "").append("\">");
        int start = parse(first(params, "start"), 0);
        for (int i = start; i < items.size() && i < start + parse(first(params, "count"), items.size()); i++)
        {
            body.append("<chapter id=\"").append(items.get(i)[0]).append("\" name=\"").append(StubServer.xml(items.get(i)[1]))
                    .append("\" type=\"").append(items.get(i)[2]).append("\"/>");
        }
        body.append("</chapterList>");
        return 0;
    }

    private static int nextFascicle(String chapterId, String contentId, StringBuilder body, File data) throws IOException
    {
        String parts = properties(new File(data, "books.properties")).getProperty(contentId + ".parts");
        int dash = chapterId == null ? -1 : chapterId.indexOf('-');
        int next = dash < 0 ? -1 : parse(chapterId.substring(0, dash), -1);
        if (parts == null || next < 1 || next >= parts.split(",").length)
        {
            return 2045;
        }
        body.append("<fascicle id=\"").append(StubServer.xml(parts.split(",")[next])).append("\" chapterId=\"").append(next + 1)
                .append("-1\"/>");
        return 0;
    }

    /** The month ticket of a book, with its code and price when offered. */
    private static void ticket(StringBuilder body, String contentId, boolean offer, File data) throws IOException
    {
        body.append("<ticket bookId=\"").append(StubServer.xml(contentId)).append('"');
        if (offer)
        {
            body.append(" ticketCode=\"MT-").append(StubServer.xml(contentId)).append("\" priceDesc=\"")
                    .append(StubServer.xml(properties(new File(data, "books/reader.properties")).getProperty("ticket.priceDesc", "")))
                    .append('"');
        }
        body.append("/>");
    }

    /** The name (heading) of a book's chapter, as getChapterInfo2 gives it; "" when the book or chapter is unknown. */
    static String chapterName(String contentId, String chapterId, File data) throws IOException
    {
        List<Chapter> chapters = chapters(contentId, data);
        for (Chapter c : chapters == null ? new ArrayList<Chapter>() : chapters)
        {
            if (c.id.equals(chapterId))
            {
                return c.paragraphs.get(0);
            }
        }
        return "";
    }

    /** A book's chapters, or null when there is no such book. */
    private static List<Chapter> chapters(String contentId, File data) throws IOException
    {
        Properties books = properties(new File(data, "books.properties"));
        if (contentId == null || books.getProperty(contentId + ".name") == null)
        {
            return null;
        }
        String[] parts = books.getProperty(contentId + ".parts", contentId).split(",");
        List<Chapter> chapters = new ArrayList<Chapter>();
        for (int k = 0; k < parts.length; k++)
        {
            String file = books.getProperty(parts[k] + ".file");
            if (file == null)
            {
                continue;
            }
            String title = null;
            Chapter chapter = null;
            int number = 0;
            for (String line : new String(Files.readAllBytes(new File(data, "files/" + file).toPath()), StandardCharsets.UTF_8)
                    .split("\r?\n"))
            {
                if (line.trim().isEmpty())
                {
                    continue;
                }
                if (HEADING.matcher(line.trim()).matches())
                {
                    chapter = new Chapter();
                    chapter.id = (parts.length > 1 ? (k + 1) + "-" : "") + ++number;
                    chapter.number = chapters.size() + 1;
                    chapter.part = parts[k];
                    chapter.partTitle = title;
                    chapters.add(chapter);
                    line = line.trim();
                }
                else if (chapter == null)
                {
                    title = title == null ? line.trim() : title;
                    continue;
                }
                chapter.paragraphs.add(line);
            }
        }
        return chapters;
    }

    /** Appends the items of a content as elements with these attributes. */
    private static void append(StringBuilder body, String element, List<Map<String, String>> items, String contentId, String... keys)
    {
        for (Map<String, String> item : items)
        {
            if (item.get("contentId") != null && item.get("contentId").equals(contentId))
            {
                body.append('<').append(element);
                for (String key : keys)
                {
                    body.append(' ').append(key).append("=\"").append(StubServer.xml(item.get(key) == null ? "" : item.get(key))).append('"');
                }
                body.append("/>");
            }
        }
    }

    private static boolean remove(List<Map<String, String>> items, String key, String id)
    {
        for (Iterator<Map<String, String>> it = items == null ? null : items.iterator(); it != null && it.hasNext();)
        {
            if (it.next().get(key).equals(id))
            {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static int parse(String s, int fallback)
    {
        try
        {
            return s == null ? fallback : Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    private static String first(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Properties properties(File file) throws IOException
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }
}
