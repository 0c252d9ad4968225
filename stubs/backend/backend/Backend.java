/*
 * Stand-in for the app's server, for the start and the tests; it is not the real server.
 * Content side: answers the app's requests from the JSON files in stubs/backend/data/. It decrypts each
 * query with the K1/K2 it shares with the app (stream tokens with its SK/SI) and encrypts each reply the
 * way the app decrypts it. Licence side (/auth): a licence server that refuses every activation.
 * In the data files "{base}" stands for this server's address, "{now+S}" for the epoch seconds S seconds
 * from now and "{day-N}" for the date (yyyy-MM-dd) N days ago.
 */
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

public final class Backend {
    private static final File DATA = new File("stubs/backend/data");
    private static final Pattern TIME = Pattern.compile("\\{(now|day)([+-]\\d+)\\}");
    private static final String REFUSAL =
            "{\"data\":[{\"status\":\"refused\",\"msg\":\"Activation refused: this code is not accepted.\"}]}";

    private final HttpServer server;
    private final String k1 = key(), k2 = key(), sk = key(), si = key();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 and a free port, with fresh K1/K2 and stream keys. */
    public static Backend start() {
        try {
            return new Backend();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String k1() {
        return k1;
    }

    public String k2() {
        return k2;
    }

    /** Each request so far: its path, then "?" and its query, decrypted where it decrypts. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        String[] parts = path.split("/");
        String endpoint = parts.length > 1 ? parts[1] : "", name = parts.length > 2 ? parts[2] : "";
        boolean stream = endpoint.equals("sh"), licence = endpoint.equals("auth");
        // Licence queries use the app's own keys, not K1/K2: they are kept as sent (a wrong key's
        // decryption can pass the padding check by chance and give garbage).
        String plain = query == null || licence ? null : decrypt(query, stream ? sk : k1, stream ? si : k2);
        requests.add(query == null ? path : path + "?" + (plain != null ? plain : query));
        try {
            if (licence) {
                send(ex, 200, "application/json", REFUSAL.getBytes(UTF_8));
            } else if (endpoint.equals("img")) {
                send(ex, 200, "image/png", png(name));
            } else if (endpoint.equals("files") && name.endsWith(".tar.gz") && exists(name.replace(".tar.gz", ""))) {
                send(ex, 200, "application/gzip", archive(name.replace(".tar.gz", "")));
            } else if ((endpoint.equals("stream") || stream) && playable(stream, name, plain)) {
                send(ex, 200, "audio/wav", wav());
            } else if (endpoint.equals("files") || endpoint.equals("stream") || stream) {
                send(ex, 404, "text/plain", "no such stream or file".getBytes(UTF_8));
            } else if (plain == null) {
                // Not encrypted: the app cannot decrypt this answer.
                send(ex, 200, "text/plain", "error: the query does not decrypt with this server's keys".getBytes(UTF_8));
            } else {
                String[] f = plain.split("\\*", -1);
                String reply;
                switch (endpoint) {
                    case "check": reply = check(f, ex.getRemoteAddress().getAddress().getHostAddress()); break;
                    case "eve": reply = text("events"); break;
                    case "mi": reply = movie(f[2]); break;
                    case "eps": reply = where("episodes", f[2]); break;
                    case "sport": reply = where("sports", f[2]); break;
                    case "rep": reply = where("programmes", f[2]); break;
                    default: send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(UTF_8)); return;
                }
                send(ex, 200, "text/plain", encrypt(reply, k1, k2).getBytes(UTF_8));
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            send(ex, 400, "text/plain", ("error: " + e).getBytes(UTF_8));
        }
    }

    /** A link of the data files ("/stream/<name>"), or an SH token "id*code*ip" whose id is in the data. */
    private static boolean playable(boolean token, String name, String plain) throws IOException {
        String all = allData();
        return token ? plain != null && Pattern.compile("\"id\": *\"" + Pattern.quote(plain.split("\\*")[0]) + "\"").matcher(all).find()
                : all.contains("{base}/stream/" + name + "\"");
    }

    /** CHECK, query code*uid*type*size: "update" is "no" when size is the size of the type's file here. */
    private String check(String[] f, String ip) throws IOException {
        String file = f[2].equals("ip") ? "live" : f[2]; // the live list is checked as "ip"
        boolean known = exists(file);
        byte[] body = known ? text(file).getBytes(UTF_8) : new byte[0];
        JsonObject o = new JsonObject();
        o.addProperty("update", !known || f[3].equals(String.valueOf(body.length)) ? "no" : "yes");
        o.addProperty("link", known ? url("/files/" + file + ".tar.gz") : "");
        o.addProperty("hash", known ? sha256(body, 64) : "");
        o.addProperty("sk", sk);
        o.addProperty("si", si);
        o.addProperty("sh", url("/sh?"));
        o.addProperty("ip", ip);
        return data(List.of(o));
    }

    /** MI: the details of a movie of any movie catalogue ("m" entries of vod.json). */
    private String movie(String id) throws IOException {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement v : json("vod").getAsJsonArray("vod")) {
            if (!v.getAsJsonObject().get("type").getAsString().equals("m")) continue;
            JsonObject catalogue = json(v.getAsJsonObject().get("file").getAsString()).getAsJsonArray("data").get(0).getAsJsonObject();
            for (JsonElement m : catalogue.getAsJsonArray("c_movie")) {
                if (m.getAsJsonObject().get("id").getAsString().equals(id)) found.add(m);
            }
        }
        return data(found);
    }

    /** The entries of a data file whose "parent" is the given id. */
    private String where(String file, String parent) throws IOException {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : json(file).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("parent").getAsString().equals(parent)) found.add(e);
        }
        return data(found);
    }

    private static String data(List<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject o = new JsonObject();
        o.add("data", array);
        return o.toString();
    }

    private static boolean exists(String name) {
        return name.matches("\\w+") && new File(DATA, name + ".json").isFile();
    }

    private static String allData() throws IOException {
        StringBuilder all = new StringBuilder();
        for (File f : DATA.listFiles()) all.append(Files.readString(f.toPath(), UTF_8));
        return all.toString();
    }

    /** A data file as served: its placeholders filled in. */
    private String text(String name) throws IOException {
        String s = Files.readString(new File(DATA, name + ".json").toPath(), UTF_8).replace("{base}", url(""));
        long now = System.currentTimeMillis() / 1000;
        return TIME.matcher(s).replaceAll(m -> m.group(1).equals("now")
                ? String.valueOf(now + Long.parseLong(m.group(2))) : LocalDate.now().plusDays(Long.parseLong(m.group(2))).toString());
    }

    private JsonObject json(String name) throws IOException {
        return JsonParser.parseString(text(name)).getAsJsonObject();
    }

    private byte[] archive(String name) throws IOException {
        byte[] json = text(name).getBytes(UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(out))) {
            TarArchiveEntry entry = new TarArchiveEntry(name + ".json");
            entry.setSize(json.length);
            tar.putArchiveEntry(entry);
            tar.write(json);
            tar.closeArchiveEntry();
        }
        return out.toByteArray();
    }

    /** A 16x16 image of one colour, taken from its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, name.hashCode() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The placeholder media: 100 s of silence, 8 kHz 8-bit mono PCM (a movie resumes only 30 s in and 60 s before the end). */
    private static byte[] wav() {
        int n = 8000 * 100;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + n).put("WAVEfmt ".getBytes(UTF_8)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(UTF_8)).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // The app's cipher: AES/CBC/PKCS5 with the first 32 (key) and 16 (IV) lowercase hex digits of SHA-256.
    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(sha256(key.getBytes(UTF_8), 32).getBytes(UTF_8), "AES"),
                new IvParameterSpec(sha256(iv.getBytes(UTF_8), 16).getBytes(UTF_8)));
        return c;
    }

    /** A query or reply is Base64 of the Base64 text (wrapped, as Android's DEFAULT) of the ciphertext. */
    private static String encrypt(String plain, String key, String iv) throws GeneralSecurityException {
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(UTF_8));
        String text = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(sealed) + "\n";
        return Base64.getEncoder().encodeToString(text.getBytes(UTF_8));
    }

    private static String decrypt(String query, String key, String iv) {
        try {
            byte[] text = Base64.getMimeDecoder().decode(query);
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getMimeDecoder().decode(text)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String sha256(byte[] data, int digits) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data)).substring(0, digits);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
