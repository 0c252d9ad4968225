package com.weldatia;

import static org.junit.Assert.*;

import android.net.Uri;

import app.fetch.StreamFetcher;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamFetcherTest {
    private static final StreamFetcher.Parser<List<String>> LINES = (uri, is) -> {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) lines.add(uri.getLastPathSegment() + ":" + line);
        return lines;
    };

    @Test
    public void loadsAndParsesAUri() throws Exception {
        byte[] body = "one\ntwo\n".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/list.txt");
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            StreamFetcher<List<String>> fetcher = new StreamFetcher<>(new DefaultHttpDataSource.Factory().createDataSource(), Uri.parse(base + "/list.txt"), 4, LINES);
            fetcher.load();
            assertEquals(List.of("list.txt:one", "list.txt:two"), fetcher.getData());
            assertEquals(body.length, fetcher.getContentLength());
            assertEquals(base + "/list.txt", fetcher.getUri().toString());
            assertEquals(List.of("8"), fetcher.getResponseHeaders().get("Content-length"));

            StreamFetcher<List<String>> missing = new StreamFetcher<>(new DefaultHttpDataSource.Factory().createDataSource(), Uri.parse(base + "/none.txt"), 4, LINES);
            assertThrows(HttpDataSource.InvalidResponseCodeException.class, missing::load);
            assertNull(missing.getData());
        } finally {
            server.stop(0);
        }
    }
}
