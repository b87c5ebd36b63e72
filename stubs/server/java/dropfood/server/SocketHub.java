// Stand-in for the app's backend (stubs/server): the websocket part. An ActionCable-like hub: the app subscribes
// to its private channel (named by GET websocket/configuration) and receives broadcasts when its state changes.
package dropfood.server;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

final class SocketHub extends WebSocketServer {
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private Predicate<String> knownChannel = c -> false;
    private Exception failure;

    SocketHub(int port) {
        // the app asks for the sub-protocol "my-protocol"; the empty protocol also admits clients that ask for none
        super(new InetSocketAddress("127.0.0.1", port), List.of(new Draft_6455(List.of(), List.of(new Protocol("my-protocol"), new Protocol("")))));
        setReuseAddr(true);
        setDaemon(true);
        setConnectionLostTimeout(0);
    }

    /** Starts the hub and waits until its port is bound. */
    void begin(Predicate<String> knownChannel) throws Exception {
        this.knownChannel = knownChannel;
        start();
        if (!started.await(10, TimeUnit.SECONDS) || failure != null) throw new IllegalStateException("websocket did not start", failure);
    }

    @Override
    public void onStart() { started.countDown(); }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) { conn.send("{\"type\":\"welcome\"}"); }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            @SuppressWarnings("unchecked") Map<String, Object> cmd = Store.GSON.fromJson(text, Map.class);
            String identifier = String.valueOf(cmd.get("identifier"));
            String channel = String.valueOf(Store.GSON.fromJson(identifier, Map.class).get("channel"));
            boolean ok = "subscribe".equals(cmd.get("command")) && knownChannel.test(channel);
            if (ok) channels.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(conn);
            conn.send(Store.GSON.toJson(Store.m("identifier", identifier, "type", ok ? "confirm_subscription" : "reject_subscription")));
        } catch (RuntimeException e) {
            System.out.println("[stand-in] socket: unreadable command " + text);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) { channels.values().forEach(s -> s.remove(conn)); }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
        System.out.println("[stand-in] socket error: " + ex);
    }

    int subscribers(String channel) { return (int) channels.getOrDefault(channel, Set.of()).stream().filter(WebSocket::isOpen).count(); }

    /** Broadcasts {identifier, message: {data: {action_name, user, data}}} to every subscriber of the channel. */
    void push(String channel, Object user, String action, Object data) {
        String identifier = Store.GSON.toJson(Store.m("channel", channel));
        String text = Store.GSON.toJson(Store.m("identifier", identifier,
                "message", Store.m("data", Store.m("action_name", action, "user", user, "data", data))));
        for (WebSocket conn : channels.getOrDefault(channel, Set.of())) if (conn.isOpen()) conn.send(text);
    }
}
