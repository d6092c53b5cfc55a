package com.mirotra.client;

import com.mirotra.server.StubServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.AppContext;

import java.io.File;
import java.io.IOException;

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
}
