package com.mirotra.client;

import com.mirotra.server.StubServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Starts the server replacement once per test run on a free local port and points the app's server
 * setting at it. AppConfig must be initialised first. The channel that the main screen sets at its
 * start is cleared, so each test begins as a fresh process does.
 */
public final class TestServer
{
    private static StubServer server;

    private TestServer()
    {
    }

    /** Starts the server once and points the setting at it; purchases a test marked before are forgotten. */
    public static synchronized String start() throws IOException
    {
        if (server == null)
        {
            server = StubServer.start(new File("stubs/server/data"), 0);
        }
        server.forgetBought();
        AppConfig.setServerUrl(server.getUrl());
        AppConfig.setVideoServerUrl(server.getUrl());
        AppContext.setChannelId(null);
        return server.getUrl();
    }

    /** Marks a book bought on the server: only a test's own call does this. */
    public static synchronized void markBought(String contentId) throws IOException
    {
        if (server == null)
        {
            start();
        }
        server.markBought(contentId);
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body, as the phone receives the server's SMS. */
    public static byte[] deliverPdu(String sender, String body)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(sender.length());
        out.write(0x81);
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2)
        {
            out.write((Character.digit(digits.charAt(i + 1), 16) << 4) | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        out.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x23 }, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}
