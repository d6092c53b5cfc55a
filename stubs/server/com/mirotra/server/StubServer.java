package com.mirotra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 that does the
 * work of each request the app sends, with its data in plain files under stubs/server/data.
 * Requests are form posts to /&lt;action&gt;; replies are &lt;response code="N"&gt; XML documents.
 * Files under data/files are served by GET /files/..., honouring Range.
 */
public final class StubServer
{
    /** One area's requests: the result code, or NOT_MINE when the action is another area's. */
    interface Requests
    {
        int handle(String action, Map<String, List<String>> params, StringBuilder body, File data) throws IOException;
    }

    static final int NOT_MINE = -1000;

    /** The areas' request handlers, asked in turn for an action the server does not handle itself. */
    private static final List<Requests> AREAS = List.of(PaperRequests::handle, MagazineRequests::handle, AccountRequests::handle, ReaderRequests::handle, ShelfRequests::handle, WebRequests::handle, PluginRequests::handle, MainRequests::handle, ScreenRequests::handle);

    private final HttpServer server;

    private final File data;

    private final Set<String> bought = ConcurrentHashMap.newKeySet();

    private StubServer(File data, int port) throws IOException
    {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on port (0 picks a free one) with its data in dataDir.
     */
    public static StubServer start(File dataDir, int port) throws IOException
    {
        return new StubServer(dataDir, port);
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer s = start(new File(args.length > 1 ? args[1] : "stubs/server/data"), port);
        System.out.println("stub server at " + s.getUrl());
    }

    /** The base address, ending in "/". */
    public String getUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/"))
            {
                sendFile(ex, new File(data, path.substring(1)));
                return;
            }
            Map<String, List<String>> params = params(ex);
            StringBuilder body = new StringBuilder();
            int code = dispatch(path.substring(1), params, body);
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"" + code + "\">"
                    + body.toString().replace("{server}", getUrl()) + "</response>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
        finally
        {
            ex.close();
        }
    }

    /**
     * Does the work of one action; appends the reply's elements to body and returns the result code.
     */
    private int dispatch(String action, Map<String, List<String>> params, StringBuilder body) throws IOException
    {
        switch (action)
        {
            case "getDescriptions":
                Properties descriptions = properties("descriptions.properties");
                for (String key : all(params, "keys"))
                {
                    String value = descriptions.getProperty(key);
                    if (value != null)
                    {
                        body.append("<description key=\"").append(xml(key)).append("\" value=\"")
                                .append(xml(value.replace("{server}", getUrl())))
                                .append("\"/>");
                    }
                }
                return 0;
            case "downloadContent":
                return downloadContent(one(params, "contentId"), body);
            case "batchDownloadFascicle":
                return batchDownloadFascicle(one(params, "contentId"), body);
            case "order":
                return order(one(params, "productId"), body);
            case "getDrm":
                return drm(one(params, "id"), body);
            case "checkUpdate":
                return checkUpdate(one(params, "version"), body);
            default:
                for (Requests area : AREAS)
                {
                    int code = area.handle(action, params, body, data);
                    if (code != NOT_MINE)
                    {
                        return code;
                    }
                }
                return 9009;
        }
    }

    /**
     * Marks a book bought, for a test's own use only: nothing in a run or start calls it, and no
     * request the app sends can buy anything.
     */
    public void markBought(String contentId)
    {
        bought.add(contentId);
        ReaderRequests.markBought(contentId);
    }

    /** Forgets the books marked bought, for a test's own use: each test begins unpaid. */
    public void forgetBought()
    {
        bought.clear();
        ReaderRequests.forgetBought();
    }

    /** The book an id (a book or one of its parts) belongs to; it is paid when free or bought. */
    private boolean paid(Properties books, String id)
    {
        String book = books.getProperty(id + ".book", id);
        return Integer.parseInt(books.getProperty(book + ".price", "0")) == 0 || bought.contains(book);
    }

    /** 2016 with the product to order: a book (8), a chapter (9) or a book in parts (11). */
    private int unpaid(Properties books, String id, StringBuilder body)
    {
        String book = books.getProperty(id + ".book", id);
        String type = books.getProperty(book + ".parts") != null ? "11" : book.equals(id) ? "8" : "9";
        body.append("<product id=\"").append(xml(book)).append("\" name=\"").append(xml(books.getProperty(book + ".name")))
                .append("\" price=\"").append(books.getProperty(book + ".price")).append("\" orderType=\"").append(type)
                .append("\"/>");
        return 2016;
    }

    /** The address and size of a book's or a part's file (request type 20). */
    private int downloadContent(String id, StringBuilder body) throws IOException
    {
        Properties books = properties("books.properties");
        String file = books.getProperty(id + ".file");
        if (file == null)
        {
            return 2045;
        }
        if (!paid(books, id))
        {
            return unpaid(books, id, body);
        }
        body.append("<download url=\"").append(xml(getUrl() + "files/" + file)).append("\" fileSize=\"")
                .append(new File(data, "files/" + file).length()).append("\" urlExtraInfo=\"\" downloadParam=\"\" transactionId=\"")
                .append(xml(id + "-" + System.currentTimeMillis())).append("\" fascicleType=\"")
                .append(books.getProperty(id + ".book") != null ? "2" : "1").append("\"/>");
        body.append("<description>").append(xml(books.getProperty(id + ".description", ""))).append("</description>");
        return 0;
    }

    /** The parts of a book in parts with their addresses and sizes (request type 77). */
    private int batchDownloadFascicle(String id, StringBuilder body) throws IOException
    {
        Properties books = properties("books.properties");
        String parts = books.getProperty(id + ".parts");
        if (parts == null)
        {
            return 2045;
        }
        if (!paid(books, id))
        {
            return unpaid(books, id, body);
        }
        for (String part : parts.split(","))
        {
            String file = books.getProperty(part + ".file");
            body.append("<chapter chapterId=\"").append(xml(part)).append("\" chapterName=\"")
                    .append(xml(books.getProperty(part + ".name"))).append("\" url=\"").append(xml(getUrl() + "files/" + file))
                    .append("\" fileSize=\"").append(new File(data, "files/" + file).length()).append("\" dataType=\"2\"/>");
        }
        return 0;
    }

    /**
     * An order (request types 8, 9, 11). The server decides purchases: a free book answers 0, a
     * bought one 2023 (already ordered), any other 2053 with the product, as the app's purchase
     * isn't available here.
     */
    private int order(String id, StringBuilder body) throws IOException
    {
        Properties books = properties("books.properties");
        if (books.getProperty(id + ".name") == null)
        {
            return 2045;
        }
        if (!paid(books, id))
        {
            unpaid(books, id, body);
            return 2053;
        }
        body.append("<description>").append(xml(books.getProperty(id + ".description", ""))).append("</description>");
        return bought.contains(id) ? 2023 : 0;
    }

    /** The DRM licence of a paid book or part; 2016 when unpaid. */
    private int drm(String id, StringBuilder body) throws IOException
    {
        Properties books = properties("books.properties");
        if (books.getProperty(id + ".name") == null)
        {
            return 2045;
        }
        if (!paid(books, id))
        {
            return 2016;
        }
        body.append("<licence>").append(xml(books.getProperty("licence").replace("{id}", id))).append("</licence>");
        return 0;
    }

    /** 0 with the client to download when update.properties names a newer version, else 7016. */
    private int checkUpdate(String version, StringBuilder body) throws IOException
    {
        Properties update = properties("update.properties");
        String latest = update.getProperty("version");
        if (compareVersions(latest, version == null ? "0" : version) <= 0)
        {
            return 7016;
        }
        body.append("<client version=\"").append(xml(latest)).append("\" updateUrl=\"")
                .append(xml(update.getProperty("url").replace("{server}", getUrl()))).append("\" forceUpdate=\"")
                .append(update.getProperty("force", "0")).append("\"/>");
        return 0;
    }

    private static int compareVersions(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0)
            {
                return d;
            }
        }
        return 0;
    }

    private Properties properties(String name) throws IOException
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(data, name)))
        {
            p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String one(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null ? new ArrayList<String>() : values;
    }

    static String xml(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, List<String>> params(HttpExchange ex) throws IOException
    {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + form).split("&"))
        {
            int eq = part.indexOf('=');
            if (eq > 0)
            {
                params.computeIfAbsent(URLDecoder.decode(part.substring(0, eq), "UTF-8"), k -> new ArrayList<String>())
                        .add(URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /**
     * Sends a file, or the byte range that the Range header asks for with its Content-Range.
     */
    private static void sendFile(HttpExchange ex, File file) throws IOException
    {
        if (!file.isFile())
        {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes="))
        {
            String[] bounds = range.substring(6).split("-", -1);
            start = Long.parseLong(bounds[0]);
            if (bounds.length > 1 && !bounds[1].isEmpty())
            {
                end = Math.min(Long.parseLong(bounds[1]), length - 1);
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.sendResponseHeaders(range == null ? 200 : 206, end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"))
        {
            in.seek(start);
            OutputStream out = ex.getResponseBody();
            byte[] buffer = new byte[8192];
            long left = end - start + 1;
            while (left > 0)
            {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0)
                {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }
}
