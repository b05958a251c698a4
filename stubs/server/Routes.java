/*
 * Stand-in server (not the maker's code): the route table. Each area of the app's API is one
 * small class that adds its paths here (see StandInServer.AREAS). Paths are matched without a
 * trailing slash, since the app sends some with and some without one.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Routes {
    /** Hosts the app's code names (the setting points them at this machine). */
    static final String API_HOST = "app.example";
    static final String RELAY_HOST = "device.notify-relay.example";
    static final List<String> SDS_HOSTS = List.of("dev.sds-server.example", "dev.sds-api-host.example", "dev.updates.example");
    static final String SDS_BASE = "/sds-api/";

    interface Handler {
        /** For the app's API: the body fields (statusCd "000" is added). Otherwise a Reply or a JSON value. */
        Object handle(Req r) throws Exception;
    }

    interface Area {
        void register(Routes routes, Db db);
    }

    /** How an API path treats the session the call carries. */
    enum Auth {
        /** Attached when known; the path works without one. */
        OPTIONAL,
        /** Required: a missing, unknown or expired session is answered with statusCd "021". */
        SESSION
    }

    static final class Route {
        final Handler handler;
        /** Null for paths outside the app's API (no envelope). */
        final Auth auth;
        final boolean loopbackOnly;

        Route(Handler handler, Auth auth, boolean loopbackOnly) {
            this.handler = handler;
            this.auth = auth;
            this.loopbackOnly = loopbackOnly;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Map<String, Route> exact = new HashMap<>();
    private final Map<String, Route> prefixes = new HashMap<>();

    /** A path of the app's web API: POST https://app.example/api/sft/{path}, answered in the envelope. */
    void api(String path, Auth auth, Handler h) {
        exact.put(key("POST", API_HOST, "/api/sft/" + path), new Route(h, auth, false));
    }

    void raw(String method, String host, String path, Handler h) {
        exact.put(key(method, host, path), new Route(h, null, false));
    }

    /** Paths for tests and the start harness, taken only from loopback. */
    void control(String method, String path, Handler h) {
        exact.put(key(method, API_HOST, "/__standin/" + path), new Route(h, null, true));
    }

    /** Every path under a prefix, e.g. the images at /img/. */
    void prefix(String method, String host, String pathPrefix, Handler h) {
        prefixes.put(key(method, host, pathPrefix), new Route(h, null, false));
    }

    Route find(Req r) {
        Route route = exact.get(key(r.method, r.host, r.path));
        if (route != null) return route;
        for (Map.Entry<String, Route> e : prefixes.entrySet()) {
            String k = key(r.method, r.host, r.path);
            if (k.startsWith(e.getKey() + "/")) return e.getValue();
        }
        return null;
    }

    private static String key(String method, String host, String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return method + " " + host + " " + p;
    }
}
