package com.mirotra.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * The magazine reader's requests: getMagazineInfo (2), getMagazinePage (8), getMagazineLayout (10),
 * getMagazineChapter (11), addBookmark (4) and buyStatus (15, the month ticket). A magazine is a
 * folder data/magazine/&lt;contentId&gt;: info.properties (name, author, chargeType, description, and
 * ticketCode and priceDesc of its month ticket), chapters.txt (id|name|fee a line; fee 0 is free, 2053
 * a chargeable chapter, 7107 a chapter of the monthly package: those answer unpaid unless a test
 * marked the magazine bought, StubServer.markBought) and a folder per chapter with its pages n.txt (the title on the first line, the text below)
 * and their pictures n.png. Bookmarks are kept per token while the server runs; without a token
 * bookmarks and tickets answer 7071. addBookmark and buyStatus for content that is no magazine here
 * are left to the other requests (-1000).
 */
final class MagazineRequests
{
    /** No such magazine, chapter or page: the code the app knows for content that doesn't exist. */
    private static final int NOT_FOUND = 2045;

    private static final Map<String, Set<Integer>> bookmarks = new HashMap<String, Set<Integer>>();

    private MagazineRequests()
    {
    }

    /**
     * Does a magazine request; appends the reply's elements to body and returns the result code, or
     * -1000 when action is not a magazine request.
     */
    static int handle(String action, Map<String, List<String>> params, StringBuilder body, File data)
    {
        String contentId = first(params, "contentId") != null ? first(params, "contentId") : first(params, "contentID");
        File dir = new File(data, "magazine/" + (contentId == null ? "" : contentId.replaceAll("[^\\w-]", "")));
        Properties info = properties(new File(dir, "info.properties"));
        String token = first(params, "token") == null || first(params, "token").isEmpty() ? null : first(params, "token");
        switch (action)
        {
            case "getMagazineInfo":
                if (info == null)
                {
                    return NOT_FOUND;
                }
                body.append("<magazine id=\"").append(StubServer.xml(contentId)).append("\" name=\"")
                        .append(StubServer.xml(info.getProperty("name", ""))).append("\" author=\"")
                        .append(StubServer.xml(info.getProperty("author", ""))).append("\" chargeType=\"")
                        .append(StubServer.xml(info.getProperty("chargeType", ""))).append("\" description=\"")
                        .append(StubServer.xml(info.getProperty("description", ""))).append("\"/>");
                if (token != null)
                {
                    for (Integer page : marks(token, contentId))
                    {
                        body.append("<bookmark page=\"").append(page).append("\"/>");
                    }
                }
                return 0;
            case "getMagazineLayout":
                if (info == null)
                {
                    return NOT_FOUND;
                }
                for (String[] chapter : chapters(dir))
                {
                    appendChapter(body, dir, chapter);
                    body.append("/>");
                }
                return 0;
            case "getMagazineChapter":
                for (String[] chapter : chapters(dir))
                {
                    if (chapter[0].equals(first(params, "chapterId")))
                    {
                        appendChapter(body, dir, chapter);
                        body.append(" fee=\"").append(chapter[2]).append("\"/>");
                        return ReaderRequests.BOUGHT.contains(contentId) ? 0 : Integer.parseInt(chapter[2]);
                    }
                }
                return NOT_FOUND;
            case "getMagazinePage":
                return page(params, body, dir, ReaderRequests.BOUGHT.contains(contentId));
            case "addBookmark":
                if (info == null)
                {
                    return -1000;
                }
                if (token == null)
                {
                    return 7071;
                }
                marks(token, contentId).add(Integer.valueOf(first(params, "position")));
                return 0;
            case "buyStatus":
                if (info == null)
                {
                    return -1000;
                }
                if (token == null)
                {
                    return 7071;
                }
                if (ReaderRequests.BOUGHT.contains(contentId))
                {
                    body.append("<ticket bookId=\"").append(StubServer.xml(contentId)).append("\"/>");
                    return 0;
                }
                body.append("<ticket bookId=\"").append(StubServer.xml(contentId)).append("\" ticketCode=\"")
                        .append(StubServer.xml(info.getProperty("ticketCode", ""))).append("\" priceDesc=\"")
                        .append(StubServer.xml(info.getProperty("priceDesc", ""))).append("\"/>");
                return 7107;
            default:
                return -1000;
        }
    }

    /**
     * A page, found by its chapter and its number in the whole magazine; an unpaid chapter's page
     * carries its title only and answers the chapter's fee code; a bought magazine's pages are all free.
     */
    private static int page(Map<String, List<String>> params, StringBuilder body, File dir, boolean bought)
    {
        int index = Integer.parseInt(first(params, "page"));
        int firstPage = 0;
        for (String[] chapter : chapters(dir))
        {
            int count = pageCount(dir, chapter[0]);
            if (chapter[0].equals(first(params, "chapterId")) && index >= firstPage && index < firstPage + count)
            {
                File file = new File(dir, chapter[0] + "/" + (index - firstPage + 1) + ".txt");
                String text = read(file);
                if (text == null)
                {
                    return NOT_FOUND;
                }
                int newline = text.indexOf('\n');
                String title = newline < 0 ? text.trim() : text.substring(0, newline).trim();
                body.append("<page index=\"").append(index).append("\" chapterId=\"").append(StubServer.xml(chapter[0]))
                        .append("\" title=\"").append(StubServer.xml(title)).append("\">");
                int fee = bought ? 0 : Integer.parseInt(chapter[2]);
                if (fee == 0)
                {
                    body.append("<text>").append(StubServer.xml(newline < 0 ? "" : text.substring(newline + 1).trim()))
                            .append("</text>");
                    File picture = new File(dir, chapter[0] + "/" + (index - firstPage + 1) + ".png");
                    if (picture.isFile())
                    {
                        try
                        {
                            body.append("<image name=\"").append(picture.getName()).append("\">")
                                    .append(Base64.getEncoder().encodeToString(Files.readAllBytes(picture.toPath())))
                                    .append("</image>");
                        }
                        catch (IOException e)
                        {
                            return NOT_FOUND;
                        }
                    }
                }
                body.append("</page>");
                return fee;
            }
            firstPage += count;
        }
        return NOT_FOUND;
    }

    private static void appendChapter(StringBuilder body, File dir, String[] chapter)
    {
        body.append("<chapter id=\"").append(StubServer.xml(chapter[0])).append("\" name=\"").append(StubServer.xml(chapter[1]))
                .append("\" pages=\"").append(pageCount(dir, chapter[0])).append("\"");
    }

    private static synchronized Set<Integer> marks(String token, String contentId)
    {
        return bookmarks.computeIfAbsent(token + "/" + contentId, k -> new TreeSet<Integer>());
    }

    /** The chapters in order, each {id, name, fee}. */
    private static List<String[]> chapters(File dir)
    {
        List<String[]> list = new ArrayList<String[]>();
        String text = read(new File(dir, "chapters.txt"));
        if (text != null)
        {
            for (String line : text.split("\n"))
            {
                if (!line.trim().isEmpty() && !line.startsWith("#"))
                {
                    list.add(line.trim().split("\\|"));
                }
            }
        }
        return list;
    }

    private static int pageCount(File dir, String chapterId)
    {
        int count = 0;
        while (new File(dir, chapterId + "/" + (count + 1) + ".txt").isFile())
        {
            count++;
        }
        return count;
    }

    private static String first(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String read(File file)
    {
        try
        {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private static Properties properties(File file)
    {
        if (!file.isFile())
        {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return p;
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
