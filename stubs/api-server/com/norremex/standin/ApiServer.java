package com.norremex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.content.Context;

import com.norremex.android.R;
import com.norremex.android.network.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the app's HTTPS backend, which can't be had here. It listens on 127.0.0.1:443
 * (the app's fixed api.*.example hosts resolve to this machine through the test JVM's hosts
 * file) and keeps its state in memory, seeded from standin-seed.json beside this class.
 * Each endpoint does the work from the request and answers in the JSON shape of the parser the
 * app reads: {code, message, requestInfo, nextPageInfo, resultData}, code "0" on success.
 * Encrypted fields go through the app's own CryptoUtils.
 */
public class ApiServer {
    /** JVM-wide slot for the running server: each Robolectric sandbox loads this class anew. */
    private static final String RUNNING = "standin.api.server";
    private static ApiServer instance;

    public interface Endpoint {
        JsonObject handle(Request request) throws Exception;
    }

    /** An endpoint that answers with its own content (web pages, file storage) rather than JSON. */
    public interface RawEndpoint {
        Raw handle(Request request) throws Exception;
    }

    /** A raw answer: status, content type and body. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] body;
        /** Further response headers (e.g. the ETag of a stored object). */
        public final Map<String, String> headers = new HashMap<>();

        public Raw(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request as the app sent it. */
    public static class Request {
        public String host;
        public String path;
        public String method;
        public Map<String, String> headers = new HashMap<>();
        public Map<String, String> params = new LinkedHashMap<>();
        /** The bytes of each file part of a multipart body, by field name. */
        public Map<String, byte[]> files = new HashMap<>();
        public byte[] body;

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** Thrown by an endpoint to answer with an error code (HTTP 200, code != "0"). */
    public static class Failure extends RuntimeException {
        final String code;
        final JsonObject resultData;

        public Failure(String code, String message) {
            this(code, message, null);
        }

        public Failure(String code, String message, JsonObject resultData) {
            super(message);
            this.code = code;
            this.resultData = resultData;
        }
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, RawEndpoint> rawEndpoints = new LinkedHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    /** The images the app uploaded, by name, served under /img/. */
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpsServer server;
    /** The in-memory data: users, videos, categories, ... as loaded from the seed file. */
    public JsonObject db;
    /** The Basic credentials every request must carry: the same settings the app's AuthHeaders reads. */
    final String basicAuth;

    /** Starts the stand-in (stopping any earlier one in this JVM) with fresh seed data. */
    public static synchronized ApiServer start() throws Exception {
        Object old = System.getProperties().get(RUNNING);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        instance = new ApiServer();
        instance.listen();
        System.getProperties().put(RUNNING, instance.server);
        return instance;
    }

    public static ApiServer get() {
        return instance;
    }

    public ApiServer() throws Exception {
        try (InputStream in = ApiServer.class.getResourceAsStream("/standin-seed.json")) {
            db = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Context app = RuntimeEnvironment.getApplication();
        basicAuth = "Basic " + java.util.Base64.getEncoder().encodeToString((app.getString(R.string.api_basic_user)
                + ":" + app.getString(R.string.api_basic_password)).getBytes(StandardCharsets.UTF_8));
        Endpoints.register(this);
        onRaw("/img/", r -> images.containsKey(r.path.substring(5))
                ? new Raw(200, "image/png", images.get(r.path.substring(5))) : new Raw(404, "text/plain", "no image"));
    }

    /** Keeps an uploaded image's bytes under the name and answers the URL they are served at. */
    public String image(String name, byte[] bytes) {
        images.put(name, bytes);
        return "https://api.service.example/img/" + name;
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Serves every path that starts with the prefix. */
    public void onRaw(String pathPrefix, RawEndpoint endpoint) {
        rawEndpoints.put(pathPrefix, endpoint);
    }

    /** Requests received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request received for a path, or null. */
    public Request last(String path) {
        List<Request> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private void listen() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.tls.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS"); // provider default (Conscrypt under Robolectric)
        ctx.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) {
        try {
            Request request = read(exchange);
            synchronized (received) { // a test that sees the request sees what it changed, too
                received.add(request);
                respond(exchange, request);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client has gone
            }
        }
    }

    private void respond(HttpExchange exchange, Request request) throws Exception {
        // web pages and file storage are not the API: they take no Basic credentials
        for (Map.Entry<String, RawEndpoint> raw : rawEndpoints.entrySet()) {
            if (request.path.startsWith(raw.getKey())) {
                Raw answer = raw.getValue().handle(request);
                answer.headers.forEach(exchange.getResponseHeaders()::set);
                send(exchange, answer.status, answer.type, answer.body);
                return;
            }
        }
        if (!basicAuth.equals(request.headers.get("authorization"))) {
            send(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Endpoint endpoint = endpoints.get(request.path);
        if (endpoint == null) {
            endpoint = endpoints.get(request.path.replaceAll("/\\d+$", "/{id}"));
        }
        if (endpoint == null) {
            send(exchange, 404, "text/plain", ("no endpoint " + request.path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer;
        try {
            JsonObject resultData = endpoint.handle(request);
            answer = envelope(request, "0", "success", resultData);
        } catch (Failure f) {
            answer = envelope(request, f.code, f.getMessage(), f.resultData);
        }
        send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject envelope(Request request, String code, String message, JsonObject resultData) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        JsonObject info = new JsonObject();
        info.addProperty("key", UUID.randomUUID().toString());
        info.addProperty("url", request.path);
        info.addProperty("method", request.method);
        info.addProperty("userAgent", request.headers.get("user-agent"));
        answer.add("requestInfo", info);
        if (resultData != null && resultData.has("nextPageInfo")) {
            // some list parsers read it inside resultData, the others in the envelope
            answer.add("nextPageInfo", resultData.get("nextPageInfo"));
        }
        if (resultData != null) {
            answer.add("resultData", resultData);
        }
        return answer;
    }

    private static Request read(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        request.host = String.valueOf(request.headers.get("host")).replaceAll(":\\d+$", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        request.body = body.toByteArray();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        String type = String.valueOf(request.headers.get("content-type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(request.body, type, request.params, request.files);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The fields of a multipart/form-data body; a file field holds its filename, its bytes go in files. */
    private static void parseMultipart(byte[] bytes, String type, Map<String, String> into, Map<String, byte[]> files) {
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split > 0 && name > 0 && name < split) {
                String head = part.substring(0, split);
                int file = head.indexOf("filename=\"");
                if (file >= 0) {
                    files.put(head.substring(name + 6, head.indexOf('"', name + 6)), part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
                into.put(head.substring(name + 6, head.indexOf('"', name + 6)), file >= 0
                        ? head.substring(file + 10, head.indexOf('"', file + 10))
                        : new String(part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- data helpers shared by the endpoints ----

    public JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    /** The row of a table whose field equals the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    public static String str(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** The user a request names by its uno parameter (as the app sends it), or null. */
    public JsonObject user(String uno) {
        return uno == null || uno.isEmpty() ? null : find("users", "uno", uno);
    }

    /** The tags of a form's text ("a, b #c") as the app's Tag parser reads them. */
    public static JsonArray tags(String text) {
        JsonArray tags = new JsonArray();
        for (String tag : text.split("[,\\s#]+")) {
            if (!tag.isEmpty()) {
                JsonObject t = new JsonObject();
                t.addProperty("tagName", tag);
                t.addProperty("count", 1);
                t.addProperty("countDisplay", "1");
                tags.add(t);
            }
        }
        return tags;
    }

    /** One page of a list from the offset in pageToken and the request's pageSize, as {key: [...], nextPageInfo}. */
    public static JsonObject page(JsonArray all, Request r, String key) {
        int from = r.param("pageToken").isEmpty() ? 0 : Integer.parseInt(r.param("pageToken"));
        int to = Math.min(all.size(), from + Integer.parseInt(r.param("pageSize")));
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(all.get(i));
        }
        JsonObject next = new JsonObject();
        next.addProperty("resultsPerPage", Integer.parseInt(r.param("pageSize")));
        next.addProperty("pageToken", String.valueOf(Math.max(from, to)));
        JsonObject data = new JsonObject();
        data.add(key, list);
        data.add("nextPageInfo", next);
        return data;
    }

    /** A user as the app's Profile parser reads it: personal fields encrypted. */
    public JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        for (String field : new String[] {"uno", "joinType", "pinYn", "pwdTempYn", "birthdayChangeYn", "userStatus", "grade"}) {
            p.addProperty(field, str(user, field));
        }
        for (String field : new String[] {"name", "email", "birthday", "gender", "mobileNo", "userId"}) {
            p.addProperty(field, CryptoUtils.encrypt(str(user, field)));
        }
        p.addProperty("failLoginCount", user.has("failLoginCount") ? user.get("failLoginCount").getAsLong() : 0);
        p.addProperty("failPinCount", user.has("failPinCount") ? user.get("failPinCount").getAsLong() : 0);
        p.addProperty("subscriberCount", table("fans") == null ? 0 : countFans(str(user, "uno")));
        JsonObject locale = find("locales", "code", str(user, "country"));
        p.add("countryLocale", locale == null ? new JsonObject() : locale);
        JsonObject phone = find("locales", "code", str(user, user.has("phoneLocale") ? "phoneLocale" : "country"));
        p.add("phoneLocale", phone == null ? new JsonObject() : phone);
        JsonArray thumbs = new JsonArray();
        if (!str(user, "thumbnail").isEmpty()) {
            JsonObject t = new JsonObject();
            t.addProperty("attachUrl", str(user, "thumbnail"));
            thumbs.add(t);
        }
        p.add("thumbnails", thumbs);
        if (!str(user, "accessToken").isEmpty()) {
            JsonObject token = new JsonObject();
            token.addProperty("accessToken", str(user, "accessToken"));
            token.addProperty("expiryDate", "20991231");
            p.add("userToken", token);
        }
        return p;
    }

    private long countFans(String uno) {
        long n = 0;
        for (JsonElement f : table("fans")) {
            if (str(f.getAsJsonObject(), "publisherUno").equals(uno)) {
                n++;
            }
        }
        return n;
    }

    /** A video as the app's Video parser reads it, with its uploader as a Profile. */
    public JsonObject video(JsonObject row, String viewerUno) {
        JsonObject v = row.deepCopy();
        JsonObject owner = user(str(row, "uno"));
        if (owner != null) {
            v.add("user", profile(owner));
        }
        boolean picked = false;
        for (JsonElement p : table("picks")) {
            JsonObject pick = p.getAsJsonObject();
            picked |= str(pick, "uno").equals(viewerUno) && str(pick, "videoId").equals(str(row, "videoId"));
        }
        v.addProperty("pickVideoYn", picked ? "Y" : "N");
        v.addProperty("isPick", picked);
        boolean watched = false;
        for (JsonElement w : table("watched")) {
            watched |= str(w.getAsJsonObject(), "uno").equals(viewerUno) && str(w.getAsJsonObject(), "videoId").equals(str(row, "videoId"));
        }
        v.addProperty("watchYn", watched ? "Y" : "N");
        if (!row.has("advertisementLog")) { // the app sends it back with the 30-second settlement
            v.addProperty("advertisementLog", "ad-" + str(row, "videoId"));
        }
        return v;
    }

    /** Moves a video's count (viewCount, pickCount, commentCount) and its display by what was stored (+) or removed (-). */
    public void count(String videoId, String field, long by) {
        JsonObject v = find("videos", "videoId", videoId);
        if (v != null) {
            v.addProperty(field, v.get(field).getAsLong() + by);
            v.addProperty(field + "Display", v.get(field).getAsString());
        }
    }

    public static final Gson GSON = new Gson();
}
