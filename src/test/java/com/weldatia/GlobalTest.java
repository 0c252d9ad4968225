package com.weldatia;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.weldatia.util.Global;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    private final Global g = (Global) RuntimeEnvironment.getApplication();

    @Test
    public void prefValueRoundTripsThroughItsOwnKeys() throws Exception {
        String stored = g.encodeBase64(Global.aesEncrypt("http://127.0.0.1:1/check", g.getAesKeyHash(), g.getAesIvHash()));
        assertFalse(stored.contains("\n"));
        assertEquals("http://127.0.0.1:1/check", Global.aesDecrypt(g.decodeBase64Text(stored), g.getAesKeyHash(), g.getAesIvHash()));
        // A reply encrypted with the K1/K2 keys does not open with the pref keys.
        String reply = Global.aesEncrypt("{}", g.sha256Hex32("k1"), g.sha256Hex16("k2"));
        assertNull(Global.aesDecrypt(reply, g.getAesKeyHash(), g.getAesIvHash()));
        assertEquals("{}", Global.aesDecrypt(g.decodeBase64(g.encodeBase64(reply)), g.sha256Hex32("k1"), g.sha256Hex16("k2")));
        assertTrue(g.sha256Hex32("k1").matches("[0-9a-f]{32}"));
        assertTrue(g.sha256Hex16("k2").matches("[0-9a-f]{16}"));
        assertEquals("é ✓", g.decodeBase64Text(g.encodeBase64("é ✓")));
        assertEquals("CBF43926", Global.crc32Hex("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("00000000", Global.crc32Hex(new byte[0]));
    }

    @Test
    public void jsonFileHelpers() throws Exception {
        Files.write(new File(g.getFilesDir(), "live.json").toPath(), "{\"a\":\"é\"}".getBytes(StandardCharsets.UTF_8));
        assertTrue(g.hasJsonFile("live"));
        assertEquals(10, g.getJsonFileSize("live"));
        assertEquals("{\"a\":\"é\"}", g.readJsonFile("live"));
        assertFalse(g.hasJsonFile("epg"));
        assertEquals(0, g.getJsonFileSize("epg"));
        assertNull(g.readJsonFile("epg"));
    }

    @Test
    public void downloadsAndExtractsAnArchiveIntoFilesDir() throws Exception {
        File tgz = new File(g.getCacheDir(), "src.tar.gz");
        byte[] data = "[1,2]".getBytes(StandardCharsets.UTF_8);
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(tgz)))) {
            TarArchiveEntry e = new TarArchiveEntry("vod.json");
            e.setSize(data.length);
            tar.putArchiveEntry(e);
            tar.write(data);
            tar.closeArchiveEntry();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().equals("/vod.tar.gz") ? Files.readAllBytes(tgz.toPath()) : new byte[0];
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            File archive = new File(g.getFilesDir(), "vod.tar.gz");
            assertNotEquals(0, g.downloadFile(base + "/vod.tar.gz", archive));
            g.extractTarGz(archive, g.getFilesDir());
            assertEquals("[1,2]", g.readJsonFile("vod"));
            // Callers take 0 as failure: an HTTP error and a refused connection both give it.
            assertEquals(0, g.downloadFile(base + "/missing.tar.gz", new File(g.getFilesDir(), "m")));
        } finally {
            server.stop(0);
        }
        assertEquals(0, g.downloadFile(base + "/vod.tar.gz", new File(g.getFilesDir(), "m")));
    }

    @Test
    public void deletesFilesAndPrefs() throws Exception {
        File dir = new File(g.getFilesDir(), "a/b");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "c").toPath(), new byte[1]);
        g.deleteRecursively(new File(g.getFilesDir(), "a"));
        assertFalse(new File(g.getFilesDir(), "a").exists());
        g.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("HASH", "x").commit();
        assertTrue(g.deletePrefs(g, "MyPrefs"));
        assertFalse(g.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("HASH"));
    }
}
