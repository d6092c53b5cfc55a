package com.mirotra.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The bookshelf's requests. Each signed-in account (a session token without one: the token itself) has user bookmarks
 * (its cloud shelf, one per content) and system bookmarks (the last read position of a content, shown as recent
 * reads), kept across its sessions. They start from data/shelf/&lt;account or token&gt;.txt when there is one
 * (tab-separated lines: kind (user or sys), bookmarkId, contentId, contentType, chapterId, chapterName, position,
 * updateTime (yyyyMMddHHmmss), contentName) and are kept in memory
 * after that. A bookmark placed in a new chapter takes that chapter's name from the book's text (as ReaderRequests
 * reads it; "" for a book not known here). Names and authors come from data/books.properties (&lt;id&gt;.name, &lt;id&gt;.author); a cover is the plain
 * file data/files/covers/&lt;contentId&gt;.png, given by its address relative to the server. Without a session token
 * every request answers 7071.
 * <ul>
 * <li>syncBookmarks (contentId, chapterId, position, repeated alike, may be absent): stores each position in the
 * content's user bookmark (a new one when there is none), then answers every bookmark as &lt;bookmark kind bookmarkId
 * contentId contentType contentName authorName chapterId chapterName position updateTime coverUrl/&gt;.</li>
 * <li>addShelfBook (contentId, chapterId, position, syncPosition): the content's user bookmark; one already there
 * keeps its position unless syncPosition is 1. Answers &lt;bookmark bookmarkId/&gt;.</li>
 * <li>addSystemBookmark (contentId, chapterId, position): the content's system bookmark. Answers &lt;bookmark
 * bookmarkId/&gt;.</li>
 * <li>deleteShelfBooks (contentId, repeated): removes the user bookmarks of these contents.</li>
 * <li>deleteBookmark (bookmarkId): removes that bookmark; 4004 when there is none.</li>
 * </ul>
 */
final class ShelfRequests
{
    /** One bookmark. */
    private static final class Mark
    {
        String kind;

        String id;

        String contentId;

        String contentType = "1";

        String chapterId = "";

        String chapterName = "";

        int position;

        String time;

        String name = "";
    }

    private static final Map<String, List<Mark>> MARKS = new HashMap<String, List<Mark>>();

    private static long lastId = System.currentTimeMillis();

    private ShelfRequests()
    {
    }

    /**
     * Appends the reply's elements to body and returns its result code, or -1000 when action is not a shelf request.
     */
    static synchronized int handle(String action, Map<String, List<String>> params, StringBuilder body, File data)
            throws IOException
    {
        switch (action)
        {
            case "syncBookmarks":
            case "addShelfBook":
            case "addSystemBookmark":
            case "deleteShelfBooks":
            case "deleteBookmark":
                break;
            default:
                return -1000;
        }
        String token = first(params, "token");
        if (token.isEmpty())
        {
            return 7071;
        }
        String account = AccountRequests.account(params);
        List<Mark> marks = marks(account != null ? account : token, data);
        List<String> contentIds = all(params, "contentId");
        switch (action)
        {
            case "syncBookmarks":
                List<String> chapterIds = all(params, "chapterId");
                List<String> positions = all(params, "position");
                for (int i = 0; i < contentIds.size(); i++)
                {
                    put(marks, "user", contentIds.get(i), i < chapterIds.size() ? chapterIds.get(i) : "",
                            i < positions.size() ? positions.get(i) : "0", true, data);
                }
                Properties books = properties(new File(data, "books.properties"));
                for (Mark m : marks)
                {
                    String cover = "files/covers/" + m.contentId + ".png";
                    body.append("<bookmark kind=\"").append(m.kind).append("\" bookmarkId=\"").append(StubServer.xml(m.id))
                            .append("\" contentId=\"").append(StubServer.xml(m.contentId)).append("\" contentType=\"")
                            .append(StubServer.xml(m.contentType)).append("\" contentName=\"")
                            .append(StubServer.xml(m.name.isEmpty() ? books.getProperty(m.contentId + ".name", "") : m.name))
                            .append("\" authorName=\"").append(StubServer.xml(books.getProperty(m.contentId + ".author", "")))
                            .append("\" chapterId=\"").append(StubServer.xml(m.chapterId)).append("\" chapterName=\"")
                            .append(StubServer.xml(m.chapterName)).append("\" position=\"").append(m.position)
                            .append("\" updateTime=\"").append(m.time).append("\" coverUrl=\"")
                            .append(new File(data, cover).isFile() ? cover : "").append("\"/>");
                }
                return 0;
            case "addShelfBook":
            case "addSystemBookmark":
                boolean user = action.equals("addShelfBook");
                Mark added = put(marks, user ? "user" : "sys", first(params, "contentId"), first(params, "chapterId"),
                        first(params, "position"), !user || "1".equals(first(params, "syncPosition")), data);
                body.append("<bookmark bookmarkId=\"").append(StubServer.xml(added.id)).append("\"/>");
                return 0;
            case "deleteShelfBooks":
                for (Iterator<Mark> it = marks.iterator(); it.hasNext();)
                {
                    Mark m = it.next();
                    if (m.kind.equals("user") && contentIds.contains(m.contentId))
                    {
                        it.remove();
                    }
                }
                return 0;
            default:
                for (Iterator<Mark> it = marks.iterator(); it.hasNext();)
                {
                    if (it.next().id.equals(first(params, "bookmarkId")))
                    {
                        it.remove();
                        return 0;
                    }
                }
                return 4004;
        }
    }

    /**
     * The content's bookmark of this kind, added when there is none; its position and time change when it is new or
     * move is true.
     */
    private static Mark put(List<Mark> marks, String kind, String contentId, String chapterId, String position,
            boolean move, File data) throws IOException
    {
        for (Mark m : marks)
        {
            if (m.kind.equals(kind) && m.contentId.equals(contentId))
            {
                if (move)
                {
                    place(m, chapterId, position, data);
                }
                return m;
            }
        }
        Mark m = new Mark();
        m.kind = kind;
        m.id = String.valueOf(++lastId);
        m.contentId = contentId;
        place(m, chapterId, position, data);
        marks.add(m);
        return m;
    }

    /** A new chapter's name is the book's own name of that chapter (the app uploads only its id). */
    private static void place(Mark m, String chapterId, String position, File data) throws IOException
    {
        if (!chapterId.equals(m.chapterId))
        {
            m.chapterName = ReaderRequests.chapterName(m.contentId, chapterId, data);
        }
        m.chapterId = chapterId;
        m.position = position.matches("\\d+") ? Integer.parseInt(position) : 0;
        m.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** The owner's (account's or token's) bookmarks, read from data/shelf/&lt;owner&gt;.txt the first time. */
    private static List<Mark> marks(String owner, File data) throws IOException
    {
        List<Mark> marks = MARKS.get(owner);
        if (marks == null)
        {
            marks = new ArrayList<Mark>();
            File file = new File(data, "shelf/" + owner.replaceAll("[^\\w-]", "_") + ".txt");
            if (file.isFile())
            {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                {
                    String[] f = line.split("\t", -1);
                    if (f.length == 9 && !line.startsWith("#"))
                    {
                        Mark m = new Mark();
                        m.kind = f[0];
                        m.id = f[1];
                        m.contentId = f[2];
                        m.contentType = f[3];
                        m.chapterId = f[4];
                        m.chapterName = f[5];
                        m.position = Integer.parseInt(f[6]);
                        m.time = f[7];
                        m.name = f[8];
                        marks.add(m);
                    }
                }
            }
            MARKS.put(owner, marks);
        }
        return marks;
    }

    private static Properties properties(File file) throws IOException
    {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
        {
            p.load(in);
        }
        return p;
    }

    private static String first(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null ? new ArrayList<String>() : values;
    }
}
