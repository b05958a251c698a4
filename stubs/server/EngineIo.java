/*
 * Stand-in server (not the maker's code): the live channel of the message rooms. The room screen
 * (activity/message/MessageDetailActivity) connects with socket.io-client 1.0.2 to the SFT base
 * URL with path "/notification" and a query of clientType, apiKey, sftAccessToken and sftUserId,
 * and listens for "message", "roomUpdate" and "messageRead". This is the smallest server side of
 * Engine.IO protocol 3 over HTTP long-polling with Socket.IO protocol 4 (socket.io 2.x) packets:
 * the handshake offers no upgrade, so the client stays on polling and never opens a websocket.
 *
 * Text payloads are "<length>:<packet>" repeated, the length counted in UTF-16 units as the
 * client's parser counts it. A held poll waits on the Db object, whose lock the frame holds
 * while a handler runs: Object.wait releases it, and emit() (called from another handler under
 * the same lock) wakes it.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EngineIo {
    static final long PING_INTERVAL = 25000;
    static final long PING_TIMEOUT = 60000;
    /**
     * How long a poll is held when there is nothing to send; a noop packet ends it. Under the
     * 10 s read timeout of the room screen's OkHttpClient (built with the defaults).
     */
    static final long HOLD_MS = 8000;

    static final class Conn {
        final String sid = Db.token();
        final String userId;
        final List<String> out = new ArrayList<>();
        long lastSeen = System.currentTimeMillis();
        boolean closed;

        Conn(String userId) {
            this.userId = userId;
        }
    }

    final Map<String, Conn> conns = new HashMap<>();
    private Db db;

    void register(Routes routes, Db db, String path) {
        this.db = db;
        routes.raw("GET", Routes.API_HOST, path, this::poll);
        routes.raw("POST", Routes.API_HOST, path, this::post);
    }

    /** Queues a Socket.IO event for every open connection of the user. Call it from a handler. */
    void emit(String userId, String event, Object payload) {
        String packet = "42" + Json.write(List.of(event, payload));
        for (Conn c : conns.values()) {
            if (!c.closed && c.userId.equals(userId)) c.out.add(packet);
        }
        db.notifyAll();
    }

    private Object poll(Req r) throws InterruptedException {
        long now = System.currentTimeMillis();
        conns.values().removeIf(c -> now - c.lastSeen > PING_INTERVAL + PING_TIMEOUT);
        if (!"3".equals(r.str("EIO")) || !"polling".equals(r.str("transport"))) return error(400, 0, "Transport unknown");
        if (r.str("sid").isEmpty()) {
            try {
                Api.authenticate(r, db, Routes.Auth.SESSION);
            } catch (Api.Fail f) {
                return error(403, 4, "Forbidden");
            }
            Conn c = new Conn(r.user.id);
            conns.put(c.sid, c);
            String open = "0" + Json.write(Json.obj("sid", c.sid, "upgrades", List.of(),
                    "pingInterval", PING_INTERVAL, "pingTimeout", PING_TIMEOUT));
            return text(payload(List.of(open, "40")));
        }
        Conn c = conns.get(r.str("sid"));
        if (c == null) return error(400, 1, "Session ID unknown");
        long end = now + HOLD_MS;
        for (long left = HOLD_MS; c.out.isEmpty() && !c.closed && left > 0; left = end - System.currentTimeMillis()) {
            db.wait(left);
        }
        c.lastSeen = System.currentTimeMillis();
        if (c.closed) {
            conns.remove(c.sid);
            return text(payload(List.of("1")));
        }
        List<String> packets = c.out.isEmpty() ? List.of("6") : new ArrayList<>(c.out);
        c.out.clear();
        return text(payload(packets));
    }

    private Object post(Req r) {
        Conn c = conns.get(r.str("sid"));
        if (c == null) return error(400, 1, "Session ID unknown");
        c.lastSeen = System.currentTimeMillis();
        String s = r.text();
        int i = 0;
        while (i < s.length()) {
            int colon = s.indexOf(':', i);
            if (colon < 0) return error(400, 3, "Bad request");
            int n = Integer.parseInt(s.substring(i, colon));
            String p = s.substring(colon + 1, Math.min(s.length(), colon + 1 + n));
            i = colon + 1 + n;
            if (p.startsWith("2")) c.out.add("3" + p.substring(1)); // ping -> pong
            else if (p.equals("1") || p.startsWith("41")) c.closed = true; // engine close, socket disconnect
        }
        db.notifyAll();
        return new Routes.Reply(200, "text/html; charset=UTF-8", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static String payload(List<String> packets) {
        StringBuilder sb = new StringBuilder();
        for (String p : packets) sb.append(p.length()).append(':').append(p);
        return sb.toString();
    }

    private static Routes.Reply text(String s) {
        return new Routes.Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Routes.Reply error(int status, int code, String message) {
        return Routes.Reply.json(status, Json.obj("code", code, "message", message));
    }
}
