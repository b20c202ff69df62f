// Stand-in for the app's backend (its hosts are not reachable here): REST API + push socket on loopback, state in memory.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The backend stand-in. {@code BackendServer.start(0)} binds 127.0.0.1 on a free port and serves:
 * <ul>
 * <li>{@code /api/<path>} (or {@code /<path>}): every path of ServerApi.kt; answers {"errorCode","message","data"},
 *     on an error with the HTTP status = errorCode (401 no/bad Bearer token, 402 not enough coins, 409 email taken,
 *     400 bad request, 404 unknown id).</li>
 * <li>{@code /files/<name>}: placeholder pictures made at start and uploaded files.</li>
 * <li>{@code /pay/<order>}: the web payment page of a gid-3 order with "pay" and "fail" links; {@code .../success}
 *     (reached by "pay") credits the order once, {@code .../failed} marks it failed.</li>
 * <li>the socket at {@link #socketUrl()}: first frame {"event_code":0,"data":{"client_id"}}, then the events of the
 *     user that pusher/bind linked to that client.</li>
 * </ul>
 * The other party (an anchor's phone) is played through these control paths (GET or POST, query parameters):
 * <pre>
 * /control/answer?call_id=N             anchor answers the user's call: socket 102, first minute charged 2 s later
 * /control/refuse?call_id=N             anchor refuses a ringing call: socket 103
 * /control/hangup?call_id=N             anchor ends a call: socket 103
 * /control/call?anchor_id=A&amp;user_id=U[&amp;type=1|2]  anchor calls the user: socket 101 direction 1
 * /control/gift?call_id=N&amp;gift_id=G     anchor sends a gift during the call: socket 105
 * /control/tick?call_id=N               one more minute of an answered call passes now (charged, socket 200)
 * /control/match/accept[?id=M]          anchor agrees to the match (default: the newest pending): socket 312
 * /control/match/refuse[?id=M]          anchor refuses the match: socket 313
 * /control/version?version=V[&amp;link=L]  version offered by init (update dialog when above 1.0.3)
 * /control/guest?on=true|false          whether login/pre offers guest sign-in
 * /control/expire[?user_id=U]           the user's sessions end (all users' without user_id): the next call answers 401
 * /control/anchor?nickname=N[&amp;online=false][&amp;busy=true][&amp;price=P][&amp;video=true]  a new anchor (its id; the video
 *                                       has no cover); ?remove=ID takes it off the lists
 * /control/spend?user_id=U&amp;anchor_id=A&amp;coins=C[&amp;gift=G][&amp;days_ago=D]  a past spend of U on A (ranks count it)
 * /control/balance?user_id=U&amp;coins=C   sets the user's balance to C coins
 * /control/follow?anchor_id=A&amp;user_id=U  anchor follows the user (a follower in the user's list)
 * /control/fail?path=P[&amp;method=POST][&amp;code=C]  the next request on P (e.g. anchor/list) fails with status C (500)
 * /control/state                        JSON dump: users, balances, calls, orders, matches, expenses, socket frames
 * </pre>
 * Standalone: {@code java -cp <classes>:gson.jar:Java-WebSocket.jar:slf4j-api.jar backend.BackendServer [port]}.
 */
public final class BackendServer {
    final Store store;
    final Socket socket;
    final Api api;
    private final HttpServer http;
    private final ScheduledExecutorService ticker;

    private BackendServer(int port) throws IOException, InterruptedException {
        store = new Store(Store.load());
        socket = new Socket();
        socket.startAndWait();
        api = new Api(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "backend-ticker");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(() -> {
            synchronized (store) {
                api.chargeDueCalls();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    public static BackendServer start(int port) throws IOException {
        try {
            return new BackendServer(port);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String apiUrl() {
        return baseUrl() + "api/";
    }

    public String socketUrl() {
        return "ws://127.0.0.1:" + socket.getPort();
    }

    public void stop() {
        ticker.shutdownNow();
        http.stop(0);
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("api: " + s.apiUrl());
        System.out.println("socket: " + s.socketUrl());
        Thread.currentThread().join();
    }

    /** Thrown by a handler: answered with HTTP status {@code code} and the usual body. */
    static final class Fail extends RuntimeException {
        final int code;
        final JsonElement data;

        Fail(int code, String message) {
            this(code, message, JsonNull.INSTANCE);
        }

        Fail(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** One request: its query, its body (JSON, form or multipart fields, as one object) and an uploaded file. */
    static final class Req {
        String method, path, token, fileName;
        final Map<String, String> q = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        /** Fields put beside errorCode, message and data in the answer. */
        final JsonObject top = new JsonObject();
        byte[] file;

        String s(String k) {
            if (q.containsKey(k)) return q.get(k);
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int i(String k) {
            String v = s(k);
            try {
                return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail(400, k + " must be a number");
            }
        }

        int need(String k) {
            if (s(k) == null || s(k).isEmpty()) throw new Fail(400, k + " is required");
            return i(k);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        try {
            read(ex, r);
            String p = r.path;
            if (p.startsWith("/files/")) {
                byte[] b;
                synchronized (store) {
                    b = store.files.get(p.substring(7));
                }
                if (b == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".png") ? "image/png" : "application/octet-stream", b);
                return;
            }
            if (p.startsWith("/pay/")) {
                String[] html = new String[1];
                String loc;
                synchronized (store) {
                    loc = api.payPage(p.substring(5), html);
                }
                if (loc != null) {
                    ex.getResponseHeaders().set("Location", loc);
                    send(ex, 302, "text/html", new byte[0]);
                } else send(ex, 200, "text/html; charset=utf-8", html[0].getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonElement data;
            synchronized (store) {
                if (p.startsWith("/control/")) data = api.control(p.substring(9), r);
                else data = api.handle(p.startsWith("/api/") ? p.substring(5) : p.substring(1), r);
            }
            reply(ex, 200, "ok", data, r.top);
        } catch (Fail f) {
            reply(ex, f.code, f.getMessage(), f.data, r.top);
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e), JsonNull.INSTANCE, r.top);
        }
    }

    private static void reply(HttpExchange ex, int code, String message, JsonElement data, JsonObject top) throws IOException {
        JsonObject o = top.deepCopy();
        o.addProperty("errorCode", code);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static void read(HttpExchange ex, Req r) throws IOException {
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        form(ex.getRequestURI().getRawQuery(), r.q);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
        byte[] b = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (b.length == 0) return;
        if (type.startsWith("multipart/")) multipart(b, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        else {
            String s = new String(b, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) {
                try {
                    r.body = JsonParser.parseString(s).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Fail(400, "body is not JSON");
                }
            } else {
                Map<String, String> m = new LinkedHashMap<>();
                form(s, m);
                m.forEach(r.body::addProperty);
            }
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body: the part with a filename becomes the file, the others plain fields. */
    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2, next = indexOf(b, sep, start);
            if (next < 0 || start >= b.length) break;
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (head < 0 || head > next) break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(b, head + 4, next - 2);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                r.file = content;
                r.fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            } else r.body.addProperty(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
