// Stand-in server, for tests and the start command: replaces the club site's API
// and the device database (CouchDB) on loopback. Requests reach it through the
// http.proxyHost/http.proxyPort settings and are routed by URI path only.
package fr.alnolin.mobile.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final String DEVICES = "/asmfoot_devices/";
    private static final String REPORTER = "/reporter/";
    private static final String PHOTO_API = "/api/v1/photo.json";
    private static final byte[] NONE = new byte[0];
    private static final Map<String, String> TYPES = Map.of(
            "json", "application/json; charset=utf-8", "html", "text/html; charset=utf-8",
            "png", "image/png", "jpg", "image/jpeg", "mp3", "audio/mpeg", "mp4", "video/mp4");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final ExecutorService executor = Executors.newFixedThreadPool(6);
    private final Map<String, JsonObject> documents = new ConcurrentHashMap<>();
    private final Map<String, byte[]> reporterFiles = new ConcurrentHashMap<>();
    private final List<JsonObject> uploads = new CopyOnWriteArrayList<>();
    private final Path dataDir;
    private final HttpServer server;

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile().toPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StandInServer start(File dataDir) throws IOException {
        return new StandInServer(dataDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void proxyHttp() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            boolean getOrPut = method.equals("GET") || method.equals("PUT");
            // Only GET and PUT on a single document are served. DELETE, HEAD and POST fall through
            // to 404 here, whereas CouchDB deletes a document on DELETE, answers HEAD with its
            // headers, and creates a document with a new id on a POST to the database.
            if (getOrPut && path.startsWith(DEVICES) && path.length() > DEVICES.length()) {
                handleDocument(ex, method, path.substring(DEVICES.length()));
            } else if (method.equals("POST") && path.equals(PHOTO_API)) {
                handleUpload(ex);
            } else if (method.equals("GET") && reporterFiles.containsKey(path)) {
                send(ex, 200, path, reporterFiles.get(path));
            } else if (method.equals("GET")) {
                handleFile(ex, path);
            } else {
                send(ex, 404, "", NONE);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "", NONE);
        } finally {
            ex.close();
        }
    }

    // ---- device database (CouchDB documents) ----

    private void handleDocument(HttpExchange ex, String method, String id) throws IOException {
        if (method.equals("GET")) {
            JsonObject doc = documents.get(id);
            // No ETag header is sent with a found document, unlike CouchDB, which gives the
            // document's revision as its ETag.
            sendJson(ex, doc == null ? 404 : 200, doc != null ? doc : json("error", "not_found", "reason", "missing"));
            return;
        }
        byte[] bytes = ex.getRequestBody().readAllBytes();
        // A body that is not a JSON object throws here and becomes an empty 500 answer, where
        // CouchDB answers 400 with a bad_request error.
        JsonObject body = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        // The revision is read only from the body's _rev. CouchDB also accepts it as a rev query
        // parameter or an If-Match header; both are ignored here.
        String bodyRev = body.has("_rev") ? body.get("_rev").getAsString() : null;
        String rev;
        synchronized (documents) {
            JsonObject cur = documents.get(id);
            String curRev = cur == null ? null : cur.get("_rev").getAsString();
            if (cur != null ? !curRev.equals(bodyRev) : bodyRev != null) {
                sendJson(ex, 409, json("error", "conflict", "reason", "Document update conflict."));
                return;
            }
            int number = cur == null ? 0 : Integer.parseInt(curRev.substring(0, curRev.indexOf('-')));
            rev = (number + 1) + "-" + UUID.nameUUIDFromBytes(bytes).toString().replace("-", "");
            body.addProperty("_id", id);
            body.addProperty("_rev", rev);
            documents.put(id, body);
        }
        sendJson(ex, 201, json("ok", true, "id", id, "rev", rev));
    }

    // ---- club site API and files ----

    private void handleFile(HttpExchange ex, String path) throws IOException {
        Path file = dataDir.resolve(path.substring(1) + (path.endsWith("/") ? "index.html" : "")).normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            send(ex, 404, "", NONE);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        JsonElement json = name.endsWith(".json") ? JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)) : null;
        if (json == null || !json.isJsonArray()) {
            send(ex, 200, name, bytes);
            return;
        }
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        JsonArray array = json.getAsJsonArray();
        if (path.equals(PHOTO_API)) {
            uploads.forEach(array::add);
        }
        if (query.containsKey("id")) {
            JsonObject found = findById(array, Long.parseLong(query.get("id")));
            sendJson(ex, found == null ? 404 : 200, found != null ? found : json("error", "not_found"));
        } else if (name.equals("breve.json") || name.equals("debrief.json")) {
            sendJson(ex, 200, page(array, query, 10));
        } else if (path.equals(PHOTO_API)) {
            JsonArray mine = new JsonArray();
            JsonElement udid = gson.toJsonTree(query.get("udid"));
            array.asList().stream().filter(e -> udid.equals(e.getAsJsonObject().get("udid"))).forEach(mine::add);
            sendJson(ex, 200, page(mine, query, 30));
        } else {
            send(ex, 200, name, bytes);
        }
    }

    private static JsonObject findById(JsonArray array, long id) {
        for (JsonElement e : array) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (o.has("id") && o.get("id").isJsonPrimitive() && o.get("id").getAsLong() == id) {
                return o;
            }
            for (JsonElement value : o.asMap().values()) {
                JsonObject found = value.isJsonArray() ? findById(value.getAsJsonArray(), id) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonArray page(JsonArray array, Map<String, String> query, int size) {
        long maxId = query.containsKey("max_id") ? Long.parseLong(query.get("max_id")) : Long.MAX_VALUE;
        JsonArray result = new JsonArray();
        array.asList().stream().map(JsonElement::getAsJsonObject)
                .filter(o -> o.get("id").getAsLong() < maxId)
                .sorted(Comparator.comparingLong((JsonObject o) -> o.get("id").getAsLong()).reversed())
                .limit(size).forEach(result::add);
        return result;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    // ---- reporter uploads (multipart/form-data) ----

    private void handleUpload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = type.contains("boundary=") ? param(type, "boundary") : null;
        Map<String, Part> parts = boundary == null ? Map.of() : parseMultipart(ex.getRequestBody().readAllBytes(), boundary);
        Part photo = parts.get("photo");
        Part video = parts.get("video");
        if (photo == null && video == null) {
            send(ex, 400, "", NONE);
            return;
        }
        String udid = parts.containsKey("udid") ? new String(parts.get("udid").body, StandardCharsets.UTF_8) : null;
        JsonElement item;
        synchronized (uploads) {
            List<JsonElement> all = new ArrayList<>(uploads);
            Path photoFile = dataDir.resolve(PHOTO_API.substring(1));
            if (Files.isRegularFile(photoFile)) {
                all.addAll(JsonParser.parseString(Files.readString(photoFile)).getAsJsonArray().asList());
            }
            long id = 1 + all.stream().mapToLong(e -> e.getAsJsonObject().get("id").getAsLong()).max().orElse(0);
            String photoName = photo == null ? null : store(photo, id, "photo");
            String videoName = video == null ? null : store(video, id, "video");
            String img = photoName != null ? photoName : videoName;
            item = json("id", id, "udid", udid, "img", img, "img100", img, "img200", img,
                    "movie", videoName, "state", 0, "trackPath", REPORTER + id);
            uploads.add(item.getAsJsonObject());
        }
        sendJson(ex, 200, item);
    }

    private String store(Part part, long id, String kind) {
        String original = part.filename == null ? "" : part.filename;
        String name = kind + id + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : "");
        reporterFiles.put(REPORTER + name, part.body);
        return name;
    }

    private record Part(String filename, byte[] body) { }

    private static Map<String, Part> parseMultipart(byte[] bytes, String boundary) {
        // ISO-8859-1 maps each byte to one char and back, so binary bodies stay intact
        String data = "\r\n" + new String(bytes, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + boundary;
        Map<String, Part> parts = new HashMap<>();
        int pos = data.indexOf(delimiter);
        while (pos >= 0 && !data.startsWith("--", pos + delimiter.length())) {
            int start = pos + delimiter.length() + 2;
            int headersEnd = data.indexOf("\r\n\r\n", start);
            int next = data.indexOf(delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            for (String line : data.substring(start, headersEnd).split("\r\n")) {
                String name = param(line, "name");
                if (line.toLowerCase().startsWith("content-disposition:") && name != null) {
                    byte[] body = data.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                    parts.put(name, new Part(param(line, "filename"), body));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    // ---- answers ----

    private JsonElement json(Object... keysAndValues) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return gson.toJsonTree(map);
    }

    private void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, ".json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String name, byte[] body) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        ex.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(ext, "application/octet-stream"));
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
