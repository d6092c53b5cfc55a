/*
 * Builds raw GSM SMS-DELIVER PDUs with UCS-2 bodies, packs them under the "pdus" key of a Bundle,
 * and passes that to SmsCodeParser.extractVerificationCode with the expected sender and an
 * optional key. The tests cover full-width digits after the default key, a given half-width key,
 * messages without a key or from another sender, and a two-message bundle. In that bundle
 * getLastSmsBody follows the last message, while the code comes from the earlier one.
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeParserTest
{
    private static final String SENDER = "10658000";

    /** A GSM SMS-DELIVER PDU with a UCS-2 body, as a phone receives it. */
    public static byte[] deliverPdu(String sender, String body)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC
        out.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes.
        out.write(sender.length());
        out.write(0x81); // unknown numbering, ISDN
        // Digits are packed two to a byte, so an odd count is padded with F: "10086" becomes
        // "10086F".
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2)
        {
            // The second digit of each pair goes in the high nibble, so "10658000" packs to 0x01,
            // 0x56, 0x08, 0x00.
            out.write((Character.digit(digits.charAt(i + 1), 16) << 4) | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00); // protocol id
        out.write(0x08); // UCS-2
        // A fixed seven-byte value fills the timestamp field, so PDUs differ only in sender and
        // body.
        byte[] timestamp = { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x23 };
        out.write(timestamp, 0, timestamp.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length byte counts body bytes, and out.write keeps only the low eight bits, so
        // bodies must stay at 127 UTF-16 units or fewer.
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private static Bundle smsBundle(byte[]... pdus)
    {
        Bundle bundle = new Bundle();
        // The varargs array is stored as one serializable value, the form in which SMS pdus arrive
        // in a Bundle.
        bundle.putSerializable("pdus", pdus);
        return bundle;
    }

    @Test
    public void readsTheCodeAfterTheKeyInFullOrHalfWidth()
    {
        Bundle sms = smsBundle(deliverPdu(SENDER, "您的验证码：１２３４５６，请勿泄露"));
        // With a null key, the parser's default key is expected to match this body; full-width
        // digits come back as ASCII digits.
        assertEquals("123456", SmsCodeParser.extractVerificationCode(sms, SENDER, null));
        assertEquals("您的验证码：１２３４５６，请勿泄露", SmsCodeParser.getLastSmsBody());

        Bundle halfWidth = smsBundle(deliverPdu(SENDER, "code:4321 end"));
        assertEquals("4321", SmsCodeParser.extractVerificationCode(halfWidth, SENDER, "code:"));
    }

    @Test
    public void givesNoCodeWithoutKeyOrFromAnotherSender()
    {
        assertEquals("", SmsCodeParser.extractVerificationCode(smsBundle(deliverPdu(SENDER, "欢迎使用，没有验证码")), SENDER, null));
        assertEquals("", SmsCodeParser.extractVerificationCode(smsBundle(deliverPdu("10086", "验证码：7788")), SENDER, null));
        // A Bundle with no pdus also gives an empty string rather than null.
        assertEquals("", SmsCodeParser.extractVerificationCode(new Bundle(), SENDER, null));
    }

    @Test
    public void aLaterMessageWithoutCodeKeepsTheEarlierCode()
    {
        Bundle sms = smsBundle(deliverPdu(SENDER, "验证码：2468"), deliverPdu(SENDER, "感谢使用"));
        assertEquals("2468", SmsCodeParser.extractVerificationCode(sms, SENDER, null));
        assertEquals("感谢使用", SmsCodeParser.getLastSmsBody());
    }
}
