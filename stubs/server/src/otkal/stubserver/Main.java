// Stands in for the real backend: the HTTP server on 127.0.0.1 that answers the app's API, pages, pictures and read-aloud audio.
package otkal.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Main {

    /** Usage: Main [port] [--app-version=X]; system properties otkal.stub.data, otkal.stub.out, otkal.appVersion. */
    public static void main(String[] args) throws IOException {
        int port = 18080;
        String appVersion = System.getProperty("otkal.appVersion", "0.0.11");
        for (String a : args) {
            if (a.startsWith("--app-version=")) appVersion = a.substring("--app-version=".length());
            else port = Integer.parseInt(a);
        }
        Path data = Paths.get(System.getProperty("otkal.stub.data", "stubs/server/data"));
        Path out = Paths.get(System.getProperty("otkal.stub.out", "target/stub-server"));
        String base = "http://127.0.0.1:" + port;

        Store store = new Store(out);
        Api api = new Api(store, data, base, appVersion);
        Pages pages = new Pages(store, api, data, base);
        byte[] audio = wav();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                String path = ex.getRequestURI().getPath();
                Map<String, String> params = params(ex);
                if (path.startsWith("/e/extend/pages")) {
                    String html = pages.render(params.get("name"), params, ex.getRequestMethod());
                    send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                            (html == null ? "<h1>404</h1>" : html).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/yinpin/") || path.startsWith("/e/translate/")) {
                    send(ex, 200, "audio/wav", audio);
                } else if (path.matches("/img/[a-z0-9_-]+\\.png") && Files.exists(data.resolve(path.substring(1)))) {
                    send(ex, 200, "image/png", Files.readAllBytes(data.resolve(path.substring(1))));
                } else {
                    Map<String, Object> answer = api.handle(path, params);
                    if (answer == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    else send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("Backend stand-in listening on " + base + " (app version " + appVersion + ", data " + data
                + ", state and sms.log in " + out + ")");
    }

    /** Query parameters plus, for a form POST, the url-encoded body; later values win. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            decode(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** 0.2 s of a quiet 440 Hz tone, 8 kHz 8-bit mono PCM in a WAV container. */
    private static byte[] wav() {
        int rate = 8000;
        int n = rate / 5;
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        h.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(h.array());
        for (int i = 0; i < n; i++) b.write(128 + (int) (20 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.toByteArray();
    }
}
