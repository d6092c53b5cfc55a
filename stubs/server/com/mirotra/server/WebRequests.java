package com.mirotra.server;

import java.io.File;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests the web pages send (the recharge page): an SMS code for a phone number, and the recharge
 * itself. The server decides charging: a recharge with the right code answers unpaid (2053), as the
 * carrier's charge isn't available here.
 */
final class WebRequests
{
    /** The number the recharge SMS comes from (the app's MOBILE_NUM). */
    static final String SMS_SENDER = "10600001";

    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    private static final SecureRandom random = new SecureRandom();

    private WebRequests()
    {
    }

    /**
     * getRechargeSmsCode (msisdn): 0 with the SMS the number is sent, &lt;sms sender text/&gt;; a number
     * that is not 11 digits starting with 1 gets 1004. recharge (msisdn, amount, code): a code other
     * than the one last sent to the number gets 1005, the right one 2053 (unpaid). Any other action
     * is not a web request: -1000.
     */
    static int handle(String action, Map<String, List<String>> params, StringBuilder body, File data)
    {
        String msisdn = one(params, "msisdn");
        switch (action)
        {
            case "getRechargeSmsCode":
                if (msisdn == null || !msisdn.matches("1\\d{10}"))
                {
                    return 1004;
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(msisdn, code);
                body.append("<sms sender=\"").append(SMS_SENDER).append("\" text=\"")
                        .append(StubServer.xml("充值验证码：" + code + "，请勿告诉他人。")).append("\"/>");
                return 0;
            case "recharge":
                String sent = msisdn == null ? null : codes.get(msisdn);
                if (sent == null || !sent.equals(one(params, "code")))
                {
                    return 1005;
                }
                codes.remove(msisdn);
                return 2053;
            default:
                return -1000;
        }
    }

    private static String one(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
