// BookServer: a local stand-in for both the app's book API server and its hot-words server,
// serving the books, chapters, categories, groups and hot words of stubs/server/books.json.
// Used by the tests (start/stop/getUrl) and runnable by hand (see the README).
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookServer {

    private static final String DATA_FILE = "stubs/server/books.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;

    private BookServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the given port (0 = any free port). */
    public static BookServer start(int port) {
        try {
            return new BookServer(port, loadData());
        } catch (IOException e) {
            throw new IllegalStateException("cannot start BookServer on port " + port, e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BookServer s = start(port);
        System.out.println("BookServer running at " + s.getUrl());
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = BookServer.class.getResourceAsStream("/books.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get(DATA_FILE));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            JsonObject answer = route(path, q);
            if (answer == null) {
                send(ex, 404, error("接口不存在").toString());
            } else {
                send(ex, 200, answer.toString());
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(e.toString()).toString());
        } finally {
            ex.close();
        }
    }

    private JsonObject route(String path, Map<String, String> q) {
        switch (path) {
            case "/hotwords": return hotWords();
            case "/book/recommend": return recommend(q.get("sex"), intParam(q, "size", 10));
            case "/book/flag": return flag(q.get("id"));
            case "/book/chapters": return chapters(q.get("id"));
            case "/book/info": return info(q.get("id"));
            case "/book/group": return group(q.get("gid"), intParam(q, "size", 10));
            case "/book/category": return category(q.get("cid"), intParam(q, "page", 1), intParam(q, "size", 10));
            case "/book/search": return search(q.get("keyword"), intParam(q, "page", 1), intParam(q, "size", 10));
            case "/category/channel": return channel(intParam(q, "channel", 0));
            case "/chapter/content": return content(q.get("id"), intParam(q, "sort", 0));
            default: return null;
        }
    }

    private JsonObject hotWords() {
        JsonArray list = new JsonArray();
        for (JsonElement w : data.getAsJsonArray("hotwords")) {
            JsonObject o = new JsonObject();
            o.add("lname", w);
            list.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", list);
        return answer;
    }

    private JsonObject recommend(String sex, int size) {
        int channel = "35".equals(sex) ? 1 : "36".equals(sex) ? 2 : 0;
        if (channel == 0) return error("未知的频道");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject();
            if (list.size() < size && channelOf(book.get("cid").getAsString()) == channel) list.add(summary(book));
        }
        return ok(list);
    }

    private JsonObject flag(String id) {
        JsonObject book = findBook(id);
        if (book == null) return error("书籍不存在");
        JsonObject o = new JsonObject();
        o.add("flag", book.get("flag"));
        return ok(o);
    }

    private JsonObject chapters(String id) {
        JsonObject book = findBook(id);
        if (book == null) return error("书籍不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("content");
            list.add(c);
        }
        return ok(list);
    }

    private JsonObject info(String id) {
        JsonObject book = findBook(id);
        return book == null ? error("书籍不存在") : ok(summary(book));
    }

    private JsonObject group(String gid, int size) {
        JsonObject groups = data.getAsJsonObject("groups");
        if (gid == null || !groups.has(gid)) return error("分组不存在");
        JsonArray list = new JsonArray();
        for (JsonElement id : groups.getAsJsonArray(gid)) {
            JsonObject book = findBook(id.getAsString());
            if (book != null && list.size() < size) list.add(summary(book));
        }
        return ok(list);
    }

    private JsonObject category(String cid, int page, int size) {
        JsonArray all = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject();
            if (book.get("cid").getAsString().equals(cid)) all.add(summary(book));
        }
        JsonObject o = new JsonObject();
        o.add("list", page(all, page, size));
        o.addProperty("total", all.size());
        return ok(o);
    }

    private JsonObject search(String keyword, int page, int size) {
        JsonArray all = new JsonArray();
        if (keyword != null && !keyword.isEmpty()) {
            for (JsonElement e : data.getAsJsonArray("books")) {
                JsonObject book = e.getAsJsonObject();
                if (book.get("title").getAsString().contains(keyword) || book.get("author").getAsString().contains(keyword)) {
                    all.add(summary(book));
                }
            }
        }
        return ok(page(all, page, size));
    }

    private JsonObject channel(int channel) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("channel").getAsInt() == channel) {
                JsonObject o = new JsonObject();
                o.add("id", c.get("id"));
                o.add("name", c.get("name"));
                list.add(o);
            }
        }
        return ok(list);
    }

    private JsonObject content(String id, int sort) {
        JsonObject book = findBook(id);
        if (book == null) return error("书籍不存在");
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("sort").getAsInt() == sort) {
                JsonObject o = new JsonObject();
                o.add("content", c.get("content"));
                return ok(o);
            }
        }
        return error("章节不存在");
    }

    // ---- helpers ----

    private JsonObject findBook(String id) {
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject();
            if (book.get("id").getAsString().equals(id)) return book;
        }
        return null;
    }

    private int channelOf(String cid) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(cid)) return c.get("channel").getAsInt();
        }
        return 0;
    }

    /** The book without its chapters. */
    private static JsonObject summary(JsonObject book) {
        JsonObject o = book.deepCopy();
        o.remove("chapters");
        return o;
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray list = new JsonArray();
        int from = Math.max(page - 1, 0) * Math.max(size, 0);
        for (int i = from; i < all.size() && i < from + size; i++) list.add(all.get(i));
        return list;
    }

    private static JsonObject ok(JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", payload);
        return o;
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o;
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        try {
            return q.containsKey(name) ? Integer.parseInt(q.get(name).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                // skip a malformed parameter
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
