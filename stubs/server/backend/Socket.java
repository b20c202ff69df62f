// Stand-in for the backend's push socket (not served here): sends {"event_code","data"} frames to the clients bound by pusher/bind.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class Socket extends WebSocketServer {
    private final Map<WebSocket, String> ids = new ConcurrentHashMap<>();
    private final Map<String, Integer> owners = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger(1);
    private final CountDownLatch started = new CountDownLatch(1);
    /** Every frame sent to a user, for /control/state. */
    final List<JsonObject> sent = new ArrayList<>();

    Socket() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("websocket did not start");
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String id = "c" + next.getAndIncrement() + "-" + Long.toHexString(System.nanoTime());
        ids.put(conn, id);
        JsonObject data = new JsonObject();
        data.addProperty("client_id", id);
        conn.send(frame(0, data));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String id = ids.remove(conn);
        if (id != null) owners.remove(id);
    }

    /** The client sends only "ping" (and ping frames, answered by the library): nothing to do. */
    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    /** Links a connected client id to a user; false if no such client is connected. */
    boolean bind(String clientId, int user) {
        if (!ids.containsValue(clientId)) return false;
        owners.put(clientId, user);
        return true;
    }

    boolean online(int user) {
        return owners.containsValue(user);
    }

    /** Sends an event to every client bound to {@code user}; returns how many got it. */
    int push(int user, int code, JsonElement data) {
        String f = frame(code, data);
        JsonObject log = new JsonObject();
        log.addProperty("user", user);
        log.addProperty("event_code", code);
        log.add("data", data);
        int n = 0;
        for (Map.Entry<WebSocket, String> e : ids.entrySet()) {
            Integer owner = owners.get(e.getValue());
            if (owner != null && owner == user && e.getKey().isOpen()) {
                e.getKey().send(f);
                n++;
            }
        }
        log.addProperty("delivered", n);
        synchronized (sent) {
            sent.add(log);
        }
        return n;
    }

    private static String frame(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("event_code", code);
        o.add("data", data);
        return o.toString();
    }
}
