/*
 * Stand-in server (not the maker's code). The app's web API, its push relay, its app-support
 * server and Twitter's API (TwitterArea) can't be had here; this is a small working replacement of
 * the parts the app calls, with its data kept in memory while it runs. It listens with HTTPS on
 * loopback and routes by the Host header and the path. Run it as its own process:
 *
 *   java -cp target/classes server.StandInServer [--port 443] [--keystore PATH] [--no-stdin]
 *
 * It prints "stand-in server ready on PORT" once listening, one line per request after that, and
 * exits on SIGTERM or when its stdin closes (unless --no-stdin).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** One class per area; each adds its own paths. */
    static final List<Routes.Area> AREAS = List.of(
            new AccountArea(), new CommonArea(), new StoreArea(),
            new RelayArea(), new SupportArea(), new ImageArea(),
            new MessageArea(), new NoticeArea(), new JqArea(), new WebArea(),
            new ShiftArea(), new SalaryArea(), new TwitterArea());

    private final Db db = new Db();
    private final Routes routes = new Routes();

    StandInServer() {
        for (Routes.Area a : AREAS) a.register(routes, db);
    }

    public static void main(String[] args) throws Exception {
        int port = 443;
        String keystore = "stubs/server/standin-server.p12";
        boolean watchStdin = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--keystore": keystore = args[++i]; break;
                case "--no-stdin": watchStdin = false; break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        StandInServer app = new StandInServer();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", app::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
        System.out.println("stand-in server ready on " + port);
        System.out.flush();
        if (watchStdin) {
            Thread t = new Thread(() -> {
                try {
                    while (System.in.read() >= 0) {
                        // keep reading until the parent closes our stdin
                    }
                } catch (Exception ignored) {
                    // a broken stdin counts as closed
                }
                System.exit(0);
            }, "stdin-watch");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(HttpExchange ex) {
        Routes.Reply reply;
        String label = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath();
        try {
            Req r = new Req(ex);
            synchronized (db) {
                reply = dispatch(r);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Routes.Reply.json(500, Json.obj("error", String.valueOf(t)));
        }
        System.out.println(label + " -> " + reply.status + " " + statusOf(reply));
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            ex.getResponseBody().write(reply.bytes);
        } catch (Exception e) {
            System.out.println(label + " not answered: " + e);
        } finally {
            ex.close();
        }
    }

    private Routes.Reply dispatch(Req r) throws Exception {
        Routes.Route route = routes.find(r);
        if (route == null || (route.loopbackOnly && !r.fromLoopback)) {
            return Routes.Reply.json(404, Json.obj("error", "no such path: " + r.method + " " + r.host + r.path));
        }
        if (route.auth == null) {
            Object out = route.handler.handle(r);
            return out instanceof Routes.Reply ? (Routes.Reply) out : Routes.Reply.json(200, out);
        }
        try {
            Api.authenticate(r, db, route.auth);
            return Routes.Reply.json(200, Api.ok(route.handler.handle(r)));
        } catch (Api.Fail f) {
            return Routes.Reply.json(200, f.envelope());
        }
    }

    private static String statusOf(Routes.Reply reply) {
        String s = new String(reply.bytes, 0, Math.min(40, reply.bytes.length), java.nio.charset.StandardCharsets.UTF_8);
        return s.startsWith("{\"statusCd\":\"") && s.length() >= 16 ? s.substring(13, 16) : "";
    }
}
