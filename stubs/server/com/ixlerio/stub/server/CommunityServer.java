// Stand-in for the community server and its sign-in page (not the real service): HTTPS on 127.0.0.1,
// data in memory seeded from stubs/server/seed.json, doing the work of each REST call the app makes.
package com.ixlerio.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CommunityServer {

    public static final String COMMUNITY_HOST = System.getProperty("community.host", "community.example");
    static final String BASE = "https://" + COMMUNITY_HOST;

    /** A parsed request: method, path, parameters (query and form), body and multipart parts. */
    static class Req {
        String method, path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        byte[] body = new byte[0];
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        Matcher m;
        int userId;

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        int id(int group) {
            return Integer.parseInt(m.group(group));
        }

        boolean flag(String name) {
            return "true".equals(p(name));
        }

        JSONObject json() throws JSONException {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A reply other than 200 with a JSON body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String location;
        /** The name under which a browser saves the body as a download, if any. */
        String filename;

        Reply(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    volatile Store store;
    private volatile List<Route> routes = new ArrayList<>();
    private List<Route> building;
    private final String seed;
    private HttpsServer server;
    private com.sun.net.httpserver.HttpServer plain;

    public CommunityServer(String seedPath) throws IOException, JSONException {
        seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        reset();
    }

    /** Drops every change: the data are seeded anew (sessions and tokens too). */
    public synchronized void reset() throws JSONException {
        // Long polls waiting on the old data answer at once (with no updates), as a restarted server's do.
        if (store != null) synchronized (store) { for (Store.Subscription s : store.subscriptions.values()) s.offer(new JSONObject()); }
        building = new ArrayList<>();
        store = new Store(new JSONObject(seed));
        Api.register(this);
        routes = building;
    }

    void route(String method, String regex, Handler h) {
        building.add(new Route(method, regex, h));
    }

    /** A second party: a REST call made as another seeded user, done as the app's calls are; returns the reply's body,
     *  or where a redirect points (the sign-in form's link back to the app, as a mailed sign-in link carries it). */
    public String act(String email, String method, String path, String... fields) throws Exception {
        Req r = new Req();
        r.method = method;
        r.path = path;
        for (String f : fields) {
            int eq = f.indexOf('=');
            r.params.computeIfAbsent(f.substring(0, eq), x -> new ArrayList<>()).add(f.substring(eq + 1));
        }
        String token;
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            if (u == null) throw new IllegalArgumentException("no user " + email);
            token = store.issueTokens(u.id).getString("access_token");
        }
        Reply reply = dispatch(r, "Bearer " + token);
        return reply.location != null ? reply.location : new String(reply.body, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("community.port", 443);
        CommunityServer s = new CommunityServer(System.getProperty("community.seed", "stubs/server/seed.json"));
        s.start(port, System.getProperty("community.keystore", "target/tls/server.jks"));
        System.out.println("community server stand-in on https://127.0.0.1:" + port + " as " + COMMUNITY_HOST);
        Thread.currentThread().join();
    }

    private static CommunityServer shared;

    /** The server that tests and the device share in this JVM, started on first use. */
    public static synchronized CommunityServer shared() throws Exception {
        if (shared == null) {
            CommunityServer s = new CommunityServer(System.getProperty("community.seed", "stubs/server/seed.json"));
            s.start(Integer.getInteger("community.port", 443), System.getProperty("community.keystore", "target/tls/server.jks"));
            shared = s;
        }
        return shared;
    }

    public Store store() {
        return store;
    }

    public void start(int port, String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "community-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
        // Plain HTTP too, for the vendor's pages that the app loads by http (its host resolves here as well).
        plain = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("community.http.port", 80)), 50);
        plain.setExecutor(server.getExecutor());
        plain.createContext("/", this::serve);
        plain.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (plain != null) plain.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            reply = dispatch(r, ex.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "server_error");
        }
        if (Boolean.getBoolean("community.log"))
            System.out.println("server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        if (reply.filename != null) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + reply.filename + "\"");
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    Reply dispatch(Req r, String authorization) throws Exception {
        Store store = this.store;
        boolean api = r.path.startsWith("/api/");
        if (api) {
            Store.User u = store.userForToken(authorization);
            if (u == null) return error(401, "invalid_token");
            if (u.json.optBoolean("password_expired")) return json(401, "{\"reason\":\"password_expired\"}");
            if (u.json.optBoolean("must_accept_policies")) return json(401, "{\"reason\":\"must_accept_company_policies\"}");
            r.userId = u.id;
        }
        for (Route route : routes) {
            if (!route.method.equals(r.method)) continue;
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            r.m = m;
            Object out;
            synchronized (store) {
                out = route.handler.handle(r);
            }
            if (out instanceof LongPoll) out = ((LongPoll) out).await();
            if (out instanceof Reply) return (Reply) out;
            if (out == null) return error(404, "not_found");
            return json(200, out.toString());
        }
        return error(404, "not_found");
    }

    /** A long-poll answer that is awaited outside the store's lock. */
    static class LongPoll {
        final Store.Subscription sub;
        final long timeoutMs;

        LongPoll(Store.Subscription sub, long timeoutMs) {
            this.sub = sub;
            this.timeoutMs = timeoutMs;
        }

        Object await() throws InterruptedException, JSONException {
            return new JSONObject().put("updates", sub.take(timeoutMs));
        }
    }

    static Reply json(int status, String body) {
        return new Reply(status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    static Reply error(int status, String reason) {
        return json(status, "{\"error\":\"" + reason + "\"}");
    }

    static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    static Reply redirect(String location) {
        return new Reply(302, "text/html; charset=utf-8", new byte[0], location);
    }

    static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body, null);
    }

    // ------------------------------------------------------------------ request parsing

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath();
        r.path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        addParams(r, ex.getRequestURI().getRawQuery());
        r.body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(r, type);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded") && r.body.length > 0) {
            addParams(r, new String(r.body, StandardCharsets.UTF_8));
        }
        return r;
    }

    static void addParams(Req r, String query) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Lenient multipart: a quoted boundary, and a closing delimiter that may follow the file bytes directly. */
    static void parseMultipart(Req r, String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> cuts = new ArrayList<>();
        for (int i = 0; i + delim.length <= r.body.length; i++) {
            if (startsWith(r.body, i, delim)) {
                cuts.add(i);
                i += delim.length - 1;
            }
        }
        for (int c = 0; c + 1 < cuts.size(); c++) {
            int start = cuts.get(c) + delim.length;
            int end = cuts.get(c + 1);
            if (start + 2 <= r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start, end);
            if (headerEnd < 0) continue;
            String headers = new String(r.body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = end;
            if (dataEnd - 2 >= dataStart && r.body[dataEnd - 2] == '\r' && r.body[dataEnd - 1] == '\n') dataEnd -= 2;
            byte[] data = java.util.Arrays.copyOfRange(r.body, dataStart, Math.max(dataStart, dataEnd));
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!nm.find()) continue;
            String name = nm.group(1);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fm.find()) {
                r.files.put(name, data);
                r.fileNames.put(name, fm.group(1));
            } else {
                // The app ends each form field with a CRLF of its own before the next delimiter's CRLF.
                String value = new String(data, StandardCharsets.UTF_8);
                r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
    }

    static boolean startsWith(byte[] a, int at, byte[] b) {
        for (int j = 0; j < b.length; j++) if (a[at + j] != b[j]) return false;
        return true;
    }

    static int indexOf(byte[] a, byte[] b, int from, int to) {
        for (int i = from; i + b.length <= to; i++) if (startsWith(a, i, b)) return i;
        return -1;
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
