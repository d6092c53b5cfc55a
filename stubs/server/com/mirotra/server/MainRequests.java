package com.mirotra.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The main screen's requests: the welcome pages, the main page data (the personal page's addresses)
 * and the news channels. Data in data/main; the welcome images and
 * the personal pages are served from data/files/main. Addresses are relative to the server.
 */
final class MainRequests
{
    private MainRequests()
    {
    }

    /**
     * The result code of one of the main screen's actions, or -1000 when the action is not one of them.
     */
    static int handle(String action, Map<String, List<String>> params, StringBuilder body, File data) throws IOException
    {
        switch (action)
        {
            case "getPaperWelcome":
                return paperWelcome(properties(data, "welcome.properties"), body);
            case "getMainPage":
                return mainPage(properties(data, "mainpage.properties"), body);
            case "getNewsCatalogs":
                return newsCatalogs(properties(data, "news.properties"), body);
            default:
                return -1000;
        }
    }

    /** The polling rule and one welcome element per page. */
    private static int paperWelcome(Properties p, StringBuilder body)
    {
        body.append("<polling type=\"").append(StubServer.xml(p.getProperty("polling.type", ""))).append("\" time=\"")
                .append(StubServer.xml(p.getProperty("polling.time", ""))).append("\"/>");
        for (String page : list(p, "pages"))
        {
            body.append("<welcome");
            for (String attr : new String[] { "showType", "detailUrl", "imageUrl", "shareText", "onlineUrl" })
            {
                attribute(body, attr, p.getProperty("page." + page + "." + attr));
            }
            body.append("/>");
        }
        return 0;
    }

    /** The web address of each personal page item, by its personId. */
    private static int mainPage(Properties p, StringBuilder body)
    {
        for (String id : list(p, "items"))
        {
            body.append("<item");
            attribute(body, "personId", id);
            attribute(body, "url", p.getProperty("item." + id + ".url"));
            body.append("/>");
        }
        return 0;
    }

    /** The news channels, in order. */
    private static int newsCatalogs(Properties p, StringBuilder body)
    {
        for (String id : list(p, "catalogs"))
        {
            body.append("<catalog");
            attribute(body, "id", id);
            attribute(body, "name", p.getProperty("catalog." + id + ".name"));
            body.append("/>");
        }
        return 0;
    }

    private static void attribute(StringBuilder body, String name, String value)
    {
        if (value != null)
        {
            body.append(' ').append(name).append("=\"").append(StubServer.xml(value)).append('"');
        }
    }

    private static String[] list(Properties p, String key)
    {
        String value = p.getProperty(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split(",");
    }

    private static Properties properties(File data, String name) throws IOException
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(data, "main/" + name)))
        {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }
}
