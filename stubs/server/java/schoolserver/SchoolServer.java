/*
 * Stand-in for the school's PHP backend, which can't be had here. A small HTTP server bound to
 * 127.0.0.1 that serves the API/ paths the app calls over real data: seed.json beside it is loaded at
 * start, and what the app creates, changes, uploads or deletes is kept in memory (uploads in a temp
 * folder, served at the URLs returned) while it runs. The paths are in the *Routes classes.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolServer {

    public interface Handler { Object handle(Req r) throws Exception; }

    /** An uploaded file of a multipart request. */
    public static class Upload {
        public final String filename; public final byte[] data;
        public Upload(String filename, byte[] data) { this.filename = filename; this.data = data; }
    }

    /** One request: query, form and multipart text fields merged into one map. */
    public class Req {
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        Req(String method) { this.method = method; }
        public String p(String name) { return params.get(name); }
        public String p(String name, String def) { String v = params.get(name); return v == null ? def : v; }
        public Upload file(String name) { return files.get(name); }
        public String save(Upload u) throws IOException { return SchoolServer.this.save(u); }
    }

    public final Db db;
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Path uploads;
    private int uploadCount;

    private SchoolServer(int port) throws IOException {
        db = new Db(JsonParser.parseString(new String(readSeed(), StandardCharsets.UTF_8)).getAsJsonObject());
        uploads = Files.createTempDirectory("schoolserver-files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        AccountRoutes.register(this); AnnouncementRoutes.register(this); StudentTeacherRoutes.register(this);
        AttendanceFeeRoutes.register(this); QuizGalleryRoutes.register(this); OnlineClassRoutes.register(this);
        http.start();
    }

    public static SchoolServer start(int port) throws IOException { return new SchoolServer(port); }

    public String base() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public void route(String path, Handler h) {
        if (routes.put(path, h) != null) throw new IllegalStateException("route registered twice: " + path);
    }

    public static JsonObject ok() { return Db.obj("success", 1); }
    public static JsonObject fail() { return Db.obj("success", 0); }

    /** Rows a page of the paged lists. */
    public static final int PAGE = 10;
    /** A 1x1 PNG, the content of the seed rows' images. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    public static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    /** Page number page (0-based, PAGE rows each) of rows, empty past the end; null when page is no number of 0 or more. */
    public static List<JsonObject> page(List<JsonObject> rows, String page) {
        int p;
        try { p = Integer.parseInt(page); } catch (NumberFormatException e) { return null; }
        return p < 0 ? null : rows.subList(Math.min(rows.size(), p * PAGE), Math.min(rows.size(), (p + 1) * PAGE));
    }

    /**
     * Seed rows name their files: a relative name in field is replaced by a saved placeholder upload, so
     * that its URL serves it (the PNG for a .png name, else a line naming the row's subject).
     */
    public void placeholder(JsonObject row, String field) {
        String f = Db.str(row, field);
        if (blank(f) || f.startsWith("http")) return;
        try {
            row.addProperty(field, save(new Upload(f, f.endsWith(".png") ? PNG : ("Attached to: " + Db.str(row, "subject")).getBytes())));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readSeed() throws IOException {
        InputStream in = SchoolServer.class.getResourceAsStream("/seed.json");
        if (in != null) try (in) { return in.readAllBytes(); }
        File f = new File(System.getProperty("schoolserver.seed", "stubs/server/seed.json"));
        if (!f.exists()) f = new File(new File(SchoolServer.class.getProtectionDomain().getCodeSource()
                .getLocation().getPath()).getParentFile().getParentFile(), "stubs/server/seed.json");
        return Files.readAllBytes(f.toPath());
    }

    public synchronized String save(Upload u) throws IOException {
        String name = (++uploadCount) + "_" + (u.filename == null ? "file" : u.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(uploads.resolve(name), u.data);
        return base() + "files/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out; String type = "application/json";
        int code = 200;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                Path f = uploads.resolve(path.substring(7).replace("/", ""));
                if (Files.exists(f)) { out = Files.readAllBytes(f); type = "application/octet-stream"; }
                else { out = "not found".getBytes(); code = 404; }
            } else {
                String route = path.replaceFirst("^/API/", "").replaceAll("/+$", "");
                Handler h = routes.get(route);
                if (h == null) { out = ("no such path: " + path).getBytes(); code = 404; }
                else {
                    Req r = parse(ex);
                    Object res;
                    synchronized (this) { res = h.handle(r); }
                    if (res instanceof JsonElement) out = res.toString().getBytes(StandardCharsets.UTF_8);
                    else { out = String.valueOf(res).getBytes(StandardCharsets.UTF_8); type = "text/html; charset=utf-8"; }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = String.valueOf(e).getBytes(); code = 500;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod());
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct.replaceFirst(".*boundary=", "").replace("\"", ""), r);
        else form(new String(body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) into.put(dec(kv), ""); else into.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;  // skip CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) r.files.put(name, new Upload(filename, data));
            else if (name != null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The stored data: each top-level key of seed.json is a table, an array of objects. */
    public static class Db {
        private final JsonObject root;
        Db(JsonObject root) { this.root = root; }

        public List<JsonObject> table(String name) {
            return tables.computeIfAbsent(name, n -> {
                List<JsonObject> rows = new ArrayList<>();
                if (root.has(n)) for (JsonElement e : root.getAsJsonArray(n)) rows.add(e.getAsJsonObject());
                return rows;
            });
        }
        private final Map<String, List<JsonObject>> tables = new HashMap<>();

        public JsonObject find(String table, String field, String value) {
            for (JsonObject o : table(table)) if (value != null && value.equals(str(o, field))) return o;
            return null;
        }

        public List<JsonObject> where(String table, String field, String value) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : table(table)) if (value != null && value.equals(str(o, field))) out.add(o);
            return out;
        }

        /** A fresh numeric id (unique across all tables; seed rows use ids below 1000). */
        public String nextId(String table) { return String.valueOf(++counter); }
        private long counter = 1000;

        /** The field as a string, or null when absent or JSON null. */
        public static String str(JsonObject o, String field) {
            JsonElement e = o.get(field);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public static JsonObject obj(Object... kv) {
            JsonObject o = new JsonObject();
            for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
            return o;
        }

        public static JsonArray arr(Iterable<?> items) {
            JsonArray a = new JsonArray();
            for (Object x : items) a.add(json(x));
            return a;
        }

        static JsonElement json(Object v) {
            if (v instanceof JsonElement) return (JsonElement) v;
            if (v == null) return com.google.gson.JsonNull.INSTANCE;
            if (v instanceof Number) return new JsonPrimitive((Number) v);
            if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
            if (v instanceof Iterable) return arr((Iterable<?>) v);
            return new JsonPrimitive(String.valueOf(v));
        }
    }

    public static void main(String[] args) throws Exception {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("School backend stand-in at " + s.base() + "  (app domain " + s.base() + "API/)");
        Thread.currentThread().join();
    }
}
