// Stand-in for the theme API behind ApiConfig.BASE_URL, written for this project (test code).
// Why: the real theme API is not reachable here, so runs and tests point BASE_URL at this small
// server on 127.0.0.1. It serves GET /themes from stubs/themes.json and GET /images/NAME from
// stubs/images/, with relative image paths in the data turned into URLs on this server.
package themeapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Path stubsDir;
    private HttpServer server;

    /** stubsDir: the folder holding themes.json and images/. */
    public ThemeApiServer(Path stubsDir) {
        this.stubsDir = stubsDir;
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public ThemeApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** args: stubsDir, port. Prints the base URL and runs until killed. */
    public static void main(String[] args) throws IOException {
        ThemeApiServer s = new ThemeApiServer(Paths.get(args.length > 0 ? args[0] : "stubs"));
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/themes") || path.equals("/themes/")) {
                themes(ex, query(ex.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) { // bad query numbers (NumberFormatException) or escapes
            send(ex, 400, "text/plain", ("bad query: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void themes(HttpExchange ex, Map<String, String> q) throws IOException {
        // Read on every request, so a test may rewrite themes.json between calls.
        String text = new String(Files.readAllBytes(stubsDir.resolve("themes.json")), StandardCharsets.UTF_8);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            all.add(withAbsoluteImages(e.getAsJsonObject()));
        }
        JsonElement body;
        if (q.containsKey("package_name")) {
            JsonArray list = new JsonArray();
            for (JsonObject t : all) {
                if (q.get("package_name").equals(string(t.get("package_name")))) {
                    list.add(t);
                }
            }
            body = list;
        } else {
            Integer category = q.containsKey("categories") ? Integer.valueOf(q.get("categories")) : null;
            Integer dashboard = q.containsKey("dashboard") ? Integer.valueOf(q.get("dashboard")) : null;
            int offset = q.containsKey("offset") ? nonNegative(q.get("offset")) : 0;
            int limit = q.containsKey("limit") ? nonNegative(q.get("limit")) : Integer.MAX_VALUE;
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject t : all) {
                if (category != null && !hasCategory(t, category)) continue;
                if (dashboard != null && !isInt(t.get("dashboard"), dashboard)) continue;
                hits.add(t);
            }
            String ordering = q.get("ordering");
            if (ordering != null && !ordering.isEmpty()) {
                boolean descending = ordering.startsWith("-");
                String field = descending ? ordering.substring(1) : ordering;
                Comparator<JsonObject> byField = (a, b) -> compare(a.get(field), b.get(field));
                hits.sort(descending ? byField.reversed() : byField);
            }
            JsonArray page = new JsonArray();
            for (int i = offset; i < hits.size() && page.size() < limit; i++) {
                page.add(hits.get(i));
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("results", page);
            body = wrapper;
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex, String name) throws IOException {
        Path file = stubsDir.resolve("images").resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file));
    }

    /** A copy whose relative thumbnail, icon and account_internal_ads[].image are URLs on this server. */
    private JsonObject withAbsoluteImages(JsonObject theme) {
        JsonObject t = theme.deepCopy();
        absolutize(t, "thumbnail");
        absolutize(t, "icon");
        JsonElement ads = t.get("account_internal_ads");
        if (ads != null && ads.isJsonArray()) {
            for (JsonElement ad : ads.getAsJsonArray()) {
                if (ad.isJsonObject()) absolutize(ad.getAsJsonObject(), "image");
            }
        }
        return t;
    }

    private void absolutize(JsonObject o, String key) {
        String value = string(o.get(key));
        if (value != null && !value.startsWith("http://") && !value.startsWith("https://")) {
            o.addProperty(key, baseUrl() + (value.startsWith("/") ? value.substring(1) : value));
        }
    }

    private static boolean hasCategory(JsonObject t, int category) {
        JsonElement cats = t.get("categories");
        if (cats == null || !cats.isJsonArray()) return false;
        for (JsonElement c : cats.getAsJsonArray()) {
            if (isInt(c, category)) return true;
        }
        return false;
    }

    private static boolean isInt(JsonElement e, int value) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() && e.getAsInt() == value;
    }

    /** Numbers compare as numbers, anything else as strings; a missing or null value sorts first. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean aNull = a == null || a.isJsonNull();
        boolean bNull = b == null || b.isJsonNull();
        if (aNull || bNull) return Boolean.compare(!aNull, !bNull);
        if (isNumber(a) && isNumber(b)) return Double.compare(a.getAsDouble(), b.getAsDouble());
        return string(a).compareTo(string(b));
    }

    private static boolean isNumber(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
    }

    private static String string(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int nonNegative(String s) {
        int n = Integer.parseInt(s);
        if (n < 0) throw new NumberFormatException(s);
        return n;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
