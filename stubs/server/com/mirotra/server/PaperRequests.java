package com.mirotra.server;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The newspaper's requests. Editions are data/paper/&lt;id&gt;.txt ("title=", "[page NAME]",
 * "## ARTICLE TITLE", text lines and "@video ID" lines); videos are data/paper/videos.txt (id, network type, address).
 * <ul>
 * <li>getPaperPage (url, page): the edition named by the url's "edition" parameter, or by its last
 * path segment, and its page number page (from 0): &lt;paper id title pages/&gt;&lt;page index
 * title&gt;&lt;article title&gt;text&lt;video id/&gt;?&lt;/article&gt;...&lt;/page&gt;; 4004 when there is no such edition or
 * page.</li>
 * <li>getVideoUrl (videoId): one &lt;video type url/&gt; per address, the address URL-encoded; 7071
 * without a session token, 4004 for an unknown video.</li>
 * </ul>
 */
final class PaperRequests
{
    private PaperRequests()
    {
    }

    /**
     * Appends the reply's elements to body and returns its result code, or -1000 when action is not
     * a newspaper request.
     */
    static int handle(String action, Map<String, List<String>> params, StringBuilder body, File data) throws IOException
    {
        switch (action)
        {
            case "getPaperPage":
                return page(first(params, "url"), first(params, "page"), body, new File(data, "paper"));
            case "getVideoUrl":
                if (first(params, "token").isEmpty())
                {
                    return 7071;
                }
                String id = first(params, "videoId");
                for (String line : lines(new File(data, "paper/videos.txt")))
                {
                    String[] f = line.split(" ", 3);
                    if (f.length == 3 && f[0].equals(id))
                    {
                        body.append("<video type=\"").append(StubServer.xml(f[1])).append("\" url=\"")
                                .append(StubServer.xml(URLEncoder.encode(f[2], "UTF-8"))).append("\"/>");
                    }
                }
                return body.length() == 0 ? 4004 : 0;
            default:
                return -1000;
        }
    }

    private static int page(String url, String page, StringBuilder body, File dir) throws IOException
    {
        String edition = url.replaceAll("^.*[?&]edition=([^&#]*).*$", "$1");
        if (edition.equals(url))
        {
            edition = url.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
        }
        File file = new File(dir, edition + ".txt");
        if (!edition.matches("[\\w-]+") || !file.isFile() || !page.matches("\\d+"))
        {
            return 4004;
        }
        String title = "";
        List<String> pages = new ArrayList<String>();
        StringBuilder current = null;
        boolean inArticle = false;
        for (String line : lines(file))
        {
            if (line.startsWith("title="))
            {
                title = line.substring(6);
            }
            else if (line.startsWith("[page ") && line.endsWith("]"))
            {
                if (current != null)
                {
                    pages.add(current.append(inArticle ? "</article></page>" : "</page>").toString());
                }
                current = new StringBuilder("<page index=\"" + pages.size() + "\" title=\""
                        + StubServer.xml(line.substring(6, line.length() - 1)) + "\">");
                inArticle = false;
            }
            else if (current != null && line.startsWith("## "))
            {
                current.append(inArticle ? "</article>" : "").append("<article title=\"")
                        .append(StubServer.xml(line.substring(3))).append("\">");
                inArticle = true;
            }
            else if (current != null && inArticle && line.startsWith("@video "))
            {
                current.append("<video id=\"").append(StubServer.xml(line.substring(7))).append("\"/>");
            }
            else if (current != null && inArticle)
            {
                current.append(StubServer.xml(line)).append('\n');
            }
        }
        if (current != null)
        {
            pages.add(current.append(inArticle ? "</article></page>" : "</page>").toString());
        }
        int index = Integer.parseInt(page);
        if (index >= pages.size())
        {
            return 4004;
        }
        body.append("<paper id=\"").append(edition).append("\" title=\"").append(StubServer.xml(title))
                .append("\" pages=\"").append(pages.size()).append("\"/>").append(pages.get(index));
        return 0;
    }

    /** The file's lines, without blank lines and "# " comments. */
    private static List<String> lines(File file) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            if (!line.trim().isEmpty() && !line.startsWith("# "))
            {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static String first(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }
}
