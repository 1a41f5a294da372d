/*
 * Stand-in for the maker's backend, which cannot be had: a small working replacement written with
 * com.sun.net.httpserver and Gson. It keeps its data in memory, seeded from the JSON files in
 * stubs/server/data, and serves only the paths the app calls. Every answer is
 * {"RequestStatus":"0","Data":...}; pages and images are served as they are.
 */
package com.zalraria.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    /** The date format that the app's HttpBaseCls uses too. */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .serializeNulls().create();

    /** Answers one path; what it returns becomes Data, unless it is a Raw. */
    public interface Handler {
        Object handle(Req req) throws IOException;
    }

    /** A finished answer with another status than "0". */
    public static class Status extends RuntimeException {
        final String status;

        public Status(String status) {
            super(status);
            this.status = status;
        }
    }

    /** A page or an image, sent as it is. */
    public static class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        public static Raw html(String body) {
            return new Raw("text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: its form, query and multipart fields, its files and its session. */
    public class Req {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();
        final String sessionID;
        /** A new session id to send back in the SessionID header. */
        public String replySession;

        Req(String sessionID) {
            this.sessionID = sessionID;
        }

        public String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public boolean has(String name) {
            return !p(name).trim().isEmpty();
        }

        public int i(String name, int otherwise) {
            return has(name) ? (int) Double.parseDouble(p(name).trim()) : otherwise;
        }

        public double d(String name) {
            return Double.parseDouble(p(name).trim());
        }

        /** The user name of this request's session; an unknown session answers status "1". */
        public String requireSession() {
            String user = sessionID == null ? null : sessions.get(sessionID);
            if (user == null) {
                throw new Status("1");
            }
            return user;
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    /** Session id to user name. */
    public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** Pictures that were uploaded, by path. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    public final Accounts accounts;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        accounts = new Accounts(this);
        route("Images", req -> image(req.p("path")));
        Areas.register(this);
    }

    /** Starts the server on a loopback port; 0 picks a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL root for HttpBaseCls.SetURLRoot. */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Registers a path, written as "Area/Action" with no leading slash. */
    public void route(String path, Handler handler) {
        routes.put(path.toLowerCase(), handler);
    }

    /** A seed file of stubs/server/data, by its name without ".json". */
    public static JsonObject seed(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/" + name + ".json");
        if (in == null) {
            throw new IllegalStateException("missing seed " + name + ".json");
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A deep copy of a seed list, for a module's own in-memory data. */
    public static List<JsonObject> list(JsonObject seed, String name) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(name)) {
            result.add(e.getAsJsonObject().deepCopy());
        }
        return result;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Req req = new Req(exchange.getRequestHeaders().getFirst("SessionID"));
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Multipart.parse(body, contentType.substring(contentType.indexOf("boundary=") + 9), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        Handler handler = routes.get(path.toLowerCase());
        if (handler == null && path.startsWith("Images/")) {
            handler = routes.get("images");
            req.params.put("path", path);
        }
        byte[] answer;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if (handler == null) {
            code = 404;
            answer = ("no path " + path).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else {
            JsonObject reply = new JsonObject();
            try {
                Object data = handler.handle(req);
                if (data instanceof Raw) {
                    answer = ((Raw) data).body;
                    type = ((Raw) data).contentType;
                } else {
                    reply.addProperty("RequestStatus", "0");
                    reply.add("Data", GSON.toJsonTree(data));
                    answer = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Status s) {
                reply.addProperty("RequestStatus", s.status);
                answer = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        }
        if (req.replySession != null) {
            exchange.getResponseHeaders().add("SessionID", req.replySession);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** An uploaded picture, or a plain square whose colour comes from the path's name. */
    private Raw image(String path) {
        byte[] uploaded = uploads.get(path);
        if (uploaded != null) {
            return new Raw("image/jpeg", uploaded);
        }
        int hash = path.hashCode();
        return new Raw("image/png", png(48, 48, (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff));
    }

    static byte[] png(int w, int h, int r, int g, int b) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[65536];
        int n = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buffer, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Starts the backend alone: the port is the first argument, 8080 by default. */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend replacement at " + stub.root());
    }

    /**
     * The page of a newest-first list that the app asks for: up to pageSize items after the one
     * whose ID is OlderThanMe (from the top without it), each shown through view.
     */
    public static JsonArray olderPage(List<JsonObject> newestFirst, Req req,
                                      java.util.function.Function<JsonObject, JsonElement> view) {
        int from = 0;
        if (req.has("OlderThanMe")) {
            from = newestFirst.size();
            for (int i = 0; i < newestFirst.size(); i++) {
                if (newestFirst.get(i).get("ID").getAsString().equals(req.p("OlderThanMe"))) {
                    from = i + 1;
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < newestFirst.size() && page.size() < req.i("pageSize", 10); i++) {
            page.add(view.apply(newestFirst.get(i)));
        }
        return page;
    }

    /** Makes a JsonArray of objects, for answers that are lists. */
    public static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }
}
