package com.mirotra.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The account requests of the server replacement: login (a plain check of the account's number and
 * password in data/accounts/accounts.properties; no number gives a visitor session), a session token
 * issued per login, user information, SMS verification codes (the server "sends" a code by keeping
 * it), password reset, password change, unbinding the payment number and the personal page's user
 * info (name and avatar). Passwords come AES
 * encrypted (Base64) with the MD5 of the key the app uses: its version for a login, "YOUR_APP_KEY"
 * for a reset or change (the session key part is empty, as this server issues none). Changes to the
 * accounts are kept in memory while the server runs.
 */
public final class AccountRequests
{
    private static final String APP_KEY = "YOUR_APP_KEY";

    private static final String REMOVED = "";

    /** token -> account number ("" for a visitor) */
    private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    /** account number -> the last verification code sent to it */
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    /** account properties changed while running; REMOVED for a removed one */
    private static final Map<String, String> changes = new ConcurrentHashMap<String, String>();

    private static final SecureRandom random = new SecureRandom();

    private AccountRequests()
    {
    }

    /**
     * Does an account request; appends the reply's elements to body and returns the result code, or
     * -1000 when action is not an account request.
     */
    static int handle(String action, Map<String, List<String>> params, StringBuilder body, File data) throws IOException
    {
        switch (action)
        {
            case "authenticate":
                return authenticate(params, body, data);
            case "getUserInfo":
                return userInfo(params, body, data);
            case "getVerifyCode":
                return verifyCode(params, data);
            case "resetPassword":
                return resetPassword(params, data);
            case "modifyPassword":
                return modifyPassword(params, data);
            case "unbind":
                return unbind(params, data);
            case "getUserProfile":
                return userProfile(params, body, data);
            case "hybc/p/personInfo_hyd.jsp":
                return personInfo(params, body, data);
            case "getRecommendMessage":
                return account(params) == null ? 7071 : 0;
            default:
                return -1000;
        }
    }

    /**
     * The verification code last sent to a number, for a test's own use only (it stands for the SMS
     * the phone receives).
     */
    public static String sentCode(String msisdn)
    {
        return codes.get(msisdn);
    }

    /** 0 with the user and a new session token; 2010 unknown account, 7073 no password, 7076 wrong password. */
    private static int authenticate(Map<String, List<String>> params, StringBuilder body, File data) throws IOException
    {
        String msisdn = one(params, "msisdn");
        if (msisdn != null && !msisdn.isEmpty())
        {
            if (get(data, msisdn + ".userId") == null)
            {
                return 2010;
            }
            String password = get(data, msisdn + ".password");
            if (password == null)
            {
                return 7073;
            }
            if (!password.equals(decrypt(one(params, "password"), one(params, "version"))))
            {
                return 7076;
            }
            body.append("<user userId=\"").append(StubServer.xml(get(data, msisdn + ".userId"))).append("\" loginName=\"")
                    .append(StubServer.xml(msisdn)).append("\" authName=\"").append(StubServer.xml(get(data, msisdn + ".name")))
                    .append("\" authPhoto=\"\"/>");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, msisdn == null ? "" : msisdn);
        body.append("<session token=\"").append(token).append("\"/>");
        appendUpdate(one(params, "version"), body, data);
        return 0;
    }

    /** A newer client from update.properties (its version and whether the update is mandatory). */
    private static void appendUpdate(String version, StringBuilder body, File data) throws IOException
    {
        Properties update = properties(new File(data, "update.properties"));
        String latest = update.getProperty("version");
        if (latest != null && newer(latest, version == null ? "0" : version))
        {
            body.append("<client version=\"").append(StubServer.xml(latest)).append("\" forceUpdate=\"")
                    .append(update.getProperty("force", "0")).append("\"/>");
        }
    }

    /** Each account of msisdnList: registerStatus 1, 2 (no password), 0 (no account) or -1 (no account, not a number). */
    private static int userInfo(Map<String, List<String>> params, StringBuilder body, File data) throws IOException
    {
        List<String> list = params.get("msisdnList");
        for (String msisdn : list == null ? List.<String>of() : list)
        {
            String status = get(data, msisdn + ".userId") == null ? msisdn.matches("\\d{11}") ? "0" : "-1"
                    : get(data, msisdn + ".password") == null ? "2" : "1";
            body.append("<userInfo msisdn=\"").append(StubServer.xml(msisdn)).append("\" registerStatus=\"").append(status);
            String question = get(data, msisdn + ".question");
            if (question != null)
            {
                body.append("\" question=\"").append(StubServer.xml(question));
            }
            body.append("\"/>");
        }
        return 0;
    }

    /** Keeps a new 6-digit code for the number; 2010 not a number, 7073 no account. */
    private static int verifyCode(Map<String, List<String>> params, File data) throws IOException
    {
        String msisdn = one(params, "payMsisdn") != null ? one(params, "payMsisdn") : one(params, "msisdn");
        if (msisdn == null || !msisdn.matches("\\d{11}"))
        {
            return 2010;
        }
        if (get(data, msisdn + ".userId") == null)
        {
            return 7073;
        }
        codes.put(msisdn, String.format("%06d", random.nextInt(1000000)));
        return 0;
    }

    /**
     * A new password with the code sent by SMS (verifyCodeType 0) or the answer to the security
     * question (1); 7110 wrong code, 7118 password shorter than 6, 7073 no account.
     */
    private static int resetPassword(Map<String, List<String>> params, File data) throws IOException
    {
        String msisdn = one(params, "msisdn");
        if (msisdn == null || get(data, msisdn + ".userId") == null)
        {
            return 7073;
        }
        String expected = "1".equals(one(params, "verifyCodeType")) ? get(data, msisdn + ".answer") : codes.get(msisdn);
        if (expected == null || !expected.equals(one(params, "verifyCode")))
        {
            return 7110;
        }
        String password = decrypt(one(params, "password"), null);
        if (password == null || password.length() < 6)
        {
            return 7118;
        }
        changes.put(msisdn + ".password", password);
        codes.remove(msisdn);
        return 0;
    }

    /** The signed-in account's password change; 7071 no session, 7074 wrong old password, 7118 too short. */
    private static int modifyPassword(Map<String, List<String>> params, File data) throws IOException
    {
        String msisdn = account(params);
        if (msisdn == null)
        {
            return 7071;
        }
        String old = get(data, msisdn + ".password");
        if (old == null || !old.equals(decrypt(one(params, "oldPassword"), null)))
        {
            return 7074;
        }
        String password = decrypt(one(params, "newPassword"), null);
        if (password == null || password.length() < 6)
        {
            return 7118;
        }
        changes.put(msisdn + ".password", password);
        return 0;
    }

    /** Removes the signed-in account's payment number; 7071 no session. */
    private static int unbind(Map<String, List<String>> params, File data)
    {
        String msisdn = account(params);
        if (msisdn == null)
        {
            return 7071;
        }
        changes.put(msisdn + ".payMsisdn", REMOVED);
        return 0;
    }

    private static int userProfile(Map<String, List<String>> params, StringBuilder body, File data) throws IOException
    {
        String msisdn = account(params);
        if (msisdn == null)
        {
            return 7071;
        }
        body.append("<profile userName=\"").append(StubServer.xml(get(data, msisdn + ".name"))).append("\"/>");
        return 0;
    }

    /**
     * The personal page's user info, the JSON text of a body element: userTimeout 1 without a signed-in
     * session (token given as tokenid), else the name and the avatar's address (data/files/avatars/&lt;userId&gt;.png, or
     * the default avatar data/files/avatars/default.png for an account without one of its own).
     */
    private static int personInfo(Map<String, List<String>> params, StringBuilder body, File data) throws IOException
    {
        String token = one(params, "tokenid");
        String msisdn = token == null ? null : tokens.get(token);
        String json = "{\"userTimeout\":\"1\"}";
        if (msisdn != null && !msisdn.isEmpty())
        {
            String head = "/files/avatars/" + get(data, msisdn + ".userId") + ".png";
            json = "{\"userTimeout\":\"0\",\"userName\":\"" + get(data, msisdn + ".name") + "\",\"userHead\":\""
                    + (new File(data, head.substring(1)).isFile() ? head : "/files/avatars/default.png") + "\"}";
        }
        body.append("<body>").append(StubServer.xml(json)).append("</body>");
        return 0;
    }

    /** The account of the request's session token, null for none or a visitor. */
    static String account(Map<String, List<String>> params)
    {
        String token = one(params, "token");
        String msisdn = token == null ? null : tokens.get(token);
        return msisdn == null || msisdn.isEmpty() ? null : msisdn;
    }

    private static String get(File data, String key) throws IOException
    {
        String changed = changes.get(key);
        if (changed != null)
        {
            return changed.equals(REMOVED) ? null : changed;
        }
        return properties(new File(data, "accounts/accounts.properties")).getProperty(key);
    }

    /** A password the app sent, decrypted with the login key (version given) or the app key; null if unreadable. */
    private static String decrypt(String text, String version)
    {
        if (text == null)
        {
            return null;
        }
        try
        {
            byte[] key = MessageDigest.getInstance("MD5")
                    .digest((version != null ? version : APP_KEY).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            return null;
        }
    }

    private static boolean newer(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0)
            {
                return d > 0;
            }
        }
        return false;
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

    private static String one(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
