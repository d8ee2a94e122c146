/*
 * Stand-in for the company's backend, which can't be had here. It runs in-process on 127.0.0.1 at a
 * free port and answers the app's calls: passenger calls are routed by their "type" query (any
 * path), other paths (files, the Google web APIs, flight status) by path prefix. Each area of calls
 * is installed by its own class in this folder; answers are computed from the request and the
 * in-memory state (Store), with the fixed data from data.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One call: the reply to a request. */
    public interface Call {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The JSON body, or an empty object. */
        public JSONObject json() {
            try {
                return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        /** A value of the JSON body, else of the query, else "". */
        public String param(String name) {
            String v = json().optString(name, null);
            if (v == null) v = query.get(name);
            return v == null ? "" : v;
        }
    }

    public static class Reply {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JSONObject json) {
            return new Reply(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String contentType, String text) {
            return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final Map<String, Call> types = new ConcurrentHashMap<>();
    private final Map<String, Call> paths = new LinkedHashMap<>();
    public final Store store;

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        store = new Store(this);
        Start.install(this);
        Account.install(this);
        Booking.install(this);
        Payment.install(this);
        Trips.install(this);
        LiveTrip.install(this);
        Profile.install(this);
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    private boolean stopped;

    public synchronized void stop() {
        if (!stopped) http.stop(0);
        stopped = true;
    }

    /** Scheme, host and port: the value of the session's host_override. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The base URL of the passenger calls that the company-domain call hands out. */
    public String baseUrl() {
        return url() + "/passengerapi/index/";
    }

    public void on(String type, Call call) {
        types.put(type, call);
    }

    /** The call that answers a type, for a test that wraps it. */
    public Call handler(String type) {
        return types.get(type);
    }

    public synchronized void onPath(String prefix, Call call) {
        paths.put(prefix, call);
    }

    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

    /** True while a request is being answered. */
    public boolean busy() {
        return inFlight.get() > 0;
    }

    private void serve(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request request = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    parseQuery(ex.getRequestURI().getRawQuery()), read(ex.getRequestBody()));
            Call call = route(request);
            reply = call == null ? Reply.notFound() : call.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        // one request a connection: no reuse of a connection that the server may be closing
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? 0 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Call route(Request request) {
        String type = request.query.get("type");
        if (type != null && types.containsKey(type)) return types.get(type);
        String best = null;
        for (String prefix : paths.keySet())
            if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        return best == null ? null : paths.get(best);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // the first value wins: the app's own parameters come before those its client appends
            query.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
