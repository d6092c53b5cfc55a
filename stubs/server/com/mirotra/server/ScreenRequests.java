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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The requests of the small account and book screens: binding a payment number with the SMS code
 * sent to it, setting the security question, feedback, scoring, presenting and recommending a book.
 * All but feedback need a signed-in session (7071). Presenting buys the book for someone else, so a
 * book with a price answers unpaid (2053 with the product). What they record is kept in memory.
 */
final class ScreenRequests
{
    /** session token -> what the account set: "payMsisdn", "question", "answer" */
    static final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<String, Map<String, String>>();

    /** "contentId=score" for each score given */
    static final List<String> scores = new CopyOnWriteArrayList<String>();

    /** each feedback text with its contact after a tab */
    static final List<String> feedback = new CopyOnWriteArrayList<String>();

    private ScreenRequests()
    {
    }

    /**
     * bindPayMsisdn (payMsisdn, verifyCode): 2010 not a number, 7110 not the code last sent to it.
     * setSecurityQuestion (question, answer). submitFeedback (content, contact). scoreContent
     * (contentId, score 1-5). presentBook (contentId, receiver, message): free 0, else 2053.
     * recommendBook (contentId, chapterId, receiver: numbers split by commas, message). 1001 for a
     * missing field, 2045 for an unknown book; -1000 for an action of another area.
     */
    static int handle(String action, Map<String, List<String>> params, StringBuilder body, File data) throws IOException
    {
        if (!action.equals("bindPayMsisdn") && !action.equals("setSecurityQuestion") && !action.equals("submitFeedback")
                && !action.equals("scoreContent") && !action.equals("presentBook") && !action.equals("recommendBook"))
        {
            return -1000;
        }
        if (action.equals("submitFeedback"))
        {
            if (empty(params, "content"))
            {
                return 1001;
            }
            feedback.add(one(params, "content") + "\t" + (empty(params, "contact") ? "" : one(params, "contact")));
            return 0;
        }
        if (AccountRequests.handle("getUserProfile", params, new StringBuilder(), data) != 0)
        {
            return 7071;
        }
        Map<String, String> account = accounts.computeIfAbsent(one(params, "token"), k -> new ConcurrentHashMap<String, String>());
        if (action.equals("bindPayMsisdn"))
        {
            String msisdn = one(params, "payMsisdn");
            if (msisdn == null || !msisdn.matches("1\\d{10}"))
            {
                return 2010;
            }
            String sent = AccountRequests.sentCode(msisdn);
            if (sent == null || !sent.equals(one(params, "verifyCode")))
            {
                return 7110;
            }
            account.put("payMsisdn", msisdn);
            return 0;
        }
        if (action.equals("setSecurityQuestion"))
        {
            if (empty(params, "question") || empty(params, "answer"))
            {
                return 1001;
            }
            account.put("question", one(params, "question"));
            account.put("answer", one(params, "answer"));
            return 0;
        }
        Properties books = new Properties();
        try (InputStream in = new FileInputStream(new File(data, "books.properties")))
        {
            books.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String book = one(params, "contentId");
        if (book == null || books.getProperty(book + ".name") == null)
        {
            return 2045;
        }
        if (action.equals("scoreContent"))
        {
            String score = one(params, "score");
            if (score == null || !score.matches("[1-5]"))
            {
                return 1001;
            }
            scores.add(book + "=" + score);
            return 0;
        }
        String receiver = one(params, "receiver");
        if (receiver == null || !receiver.matches("1\\d{10}(\\s*,\\s*1\\d{10})*"))
        {
            return 2010;
        }
        if (action.equals("presentBook") && Integer.parseInt(books.getProperty(book + ".price", "0")) != 0)
        {
            body.append("<product id=\"").append(StubServer.xml(book)).append("\" name=\"")
                    .append(StubServer.xml(books.getProperty(book + ".name"))).append("\" price=\"")
                    .append(books.getProperty(book + ".price")).append("\" orderType=\"8\"/>");
            return 2053;
        }
        return 0;
    }

    private static boolean empty(Map<String, List<String>> params, String key)
    {
        String value = one(params, key);
        return value == null || value.trim().isEmpty();
    }

    private static String one(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
