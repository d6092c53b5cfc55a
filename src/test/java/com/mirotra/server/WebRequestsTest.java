package com.mirotra.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The recharge page's requests: the SMS code sent to a number is the one the recharge takes, and a
 * recharge with it answers unpaid.
 */
public class WebRequestsTest
{
    private static Map<String, List<String>> form(String... pairs)
    {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        for (int i = 0; i < pairs.length; i += 2)
        {
            params.put(pairs[i], Arrays.asList(pairs[i + 1]));
        }
        return params;
    }

    @Test
    public void rechargeTakesTheSentCodeAndAnswersUnpaid()
    {
        StringBuilder sms = new StringBuilder();
        assertEquals(1004, WebRequests.handle("getRechargeSmsCode", form("msisdn", "123"), new StringBuilder(), null));
        assertEquals(0, WebRequests.handle("getRechargeSmsCode", form("msisdn", "13800138000"), sms, null));
        assertTrue(sms.toString().contains("sender=\"10600001\""));
        Matcher m = Pattern.compile("：(\\d{6})").matcher(sms);
        assertTrue(m.find());
        String code = m.group(1);
        String wrong = code.equals("000000") ? "000001" : "000000";

        assertEquals(1005, WebRequests.handle("recharge", form("msisdn", "13800138000", "amount", "10", "code", wrong),
                new StringBuilder(), null));
        assertEquals(2053, WebRequests.handle("recharge", form("msisdn", "13800138000", "amount", "10", "code", code),
                new StringBuilder(), null));
        assertEquals(1005, WebRequests.handle("recharge", form("msisdn", "13800138000", "amount", "10", "code", code),
                new StringBuilder(), null));
        assertEquals(-1000, WebRequests.handle("checkUpdate", form(), new StringBuilder(), null));
    }
}
