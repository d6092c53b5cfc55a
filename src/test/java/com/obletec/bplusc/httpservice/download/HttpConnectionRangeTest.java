package com.obletec.bplusc.httpservice.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.httpservice.download.impl.HttpConnection;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.parser.DownloadUrlBuilder;
import com.obletec.bplusc.presenter.parser.DownloadUrlInfo;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * A book's download address comes from the server; the download, paused part way and resumed with
 * Range, gives the server's file exactly, and a reply without Content-Range is what
 * HttpDownloadQueue.runDownload refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionRangeTest
{
    @Before
    public void setUp() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        TestServer.start();
    }

    private static byte[] read(InputStream in, int limit) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        for (int n = in.read(buffer); n != -1 && out.size() < limit; n = in.read(buffer))
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void pausedDownloadResumesByRange() throws Exception
    {
        Bundle params = new Bundle();
        params.putString("contentId", "1001");
        DescriptionResult reply = AbsPresenter.post("downloadContent", params);
        assertEquals("0", reply.getAttribute("code"));
        DownloadUrlInfo info = new DownloadUrlBuilder(reply).build();
        byte[] expected = Files.readAllBytes(Paths.get("stubs/server/data/files/books/1001.txt"));
        assertEquals(expected.length, info.getFileSize());

        HttpConnection conn = new HttpConnection();
        conn.setHeaders(Collections.singletonMap("Range", "bytes=0-8191"));
        assertTrue(conn.connect(info.getUrl(), HttpMethod.HTTP_GET));
        assertEquals("bytes 0-8191/" + expected.length, conn.getHeader("Content-Range"));
        byte[] first = read(conn.getInputStream(), 3000);
        conn.disconnect();

        conn.setHeaders(Collections.singletonMap("Range", "bytes=" + first.length + "-"));
        assertTrue(conn.connect(info.getUrl(), HttpMethod.HTTP_GET));
        String range = conn.getHeader("Content-Range");
        assertEquals(expected.length, Long.parseLong(range.substring(range.indexOf('/') + 1)));
        byte[] rest = read(conn.getInputStream(), Integer.MAX_VALUE);
        conn.disconnect();

        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        whole.write(first);
        whole.write(rest);
        assertArrayEquals(expected, whole.toByteArray());

        conn.setHeaders(null);
        assertTrue(conn.connect(info.getUrl(), HttpMethod.HTTP_GET));
        assertNull(conn.getHeader("Content-Range"));
        conn.disconnect();
    }
}
