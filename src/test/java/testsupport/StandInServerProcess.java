/*
 * As a JUnit ExternalResource it starts the server before the class's tests and stops it after
 * them. start launches server.StandInServer in a child JVM on the same runtime, using the class
 * path directory found by classesDir plus the port and a keystore. It then waits up to 30 s for
 * the ready line, which a daemon thread spots while echoing the child's output. control sends form
 * requests to the server's /__standin/ path over HTTPS. A null process means not running; start
 * and stop are synchronized on the instance and return early in the states where they have nothing
 * to do.
 */
package testsupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.rules.ExternalResource;
import server.StandInServer;

/**
 * Runs the stand-in server (stubs/server) as its own JVM process for the length of a test class:
 * {@code @ClassRule public static final StandInServerProcess SERVER = new StandInServerProcess();}
 * It listens with HTTPS on 127.0.0.1 (port 443 unless given), where the test hosts file sends the
 * app's hosts. Its output is echoed with a "[stand-in]" prefix, one line per request.
 */
public final class StandInServerProcess extends ExternalResource {
    /**
     * Used both as the child's --port argument and in the control URLs.
     */
    private final int port;
    private Process process;

    public StandInServerProcess() {
        // With 443, control leaves the port out of its URLs.
        this(443);
    }

    public StandInServerProcess(int port) {
        this.port = port;
    }

    public int port() {
        return port;
    }

    @Override
    protected void before() throws Throwable {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public synchronized void start() throws Exception {
        // While a process is running, a second start does nothing.
        if (process != null) return;
        Path classes = classesDir();
        // Looked up relative to the classes directory:
        // /proj/target/classes/../../stubs/server/standin-server.p12 normalizes to
        // /proj/stubs/server/standin-server.p12. If that file is absent, the lookup falls back to
        // the working directory.
        Path keystore = classes.resolve("../../stubs/server/standin-server.p12").normalize();
        if (!Files.exists(keystore)) keystore = Paths.get("stubs/server/standin-server.p12").toAbsolutePath();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Stderr is merged into stdout, so the one echo thread sees and drains all of the child's
        // output.
        process = new ProcessBuilder(java, "-cp", classes.toString(), "server.StandInServer",
                "--port", String.valueOf(port), "--keystore", keystore.toString())
                .redirectErrorStream(true).start();
        // Becomes true at the ready line and false when the output ends. Only the first completion
        // counts, so the complete(false) after a ready line has no effect.
        CompletableFuture<Boolean> ready = new CompletableFuture<>();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        Thread echo = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println("[stand-in] " + line);
                    if (line.startsWith("stand-in server ready on")) ready.complete(true);
                }
            } catch (IOException ignored) {
                // the process ended
            }
            ready.complete(false);
        }, "stand-in-output");
        // As a daemon, the echo thread cannot keep the test JVM alive after the tests finish.
        echo.setDaemon(true);
        echo.start();
        boolean ok;
        try {
            ok = ready.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.TimeoutException e) {
            // A timeout is treated like an early exit: the process is stopped and start throws.
            ok = false;
        }
        if (!ok) {
            // stop clears process, so a later start tries again from scratch.
            stop();
            throw new IllegalStateException("stand-in server did not start on port " + port + " (its output is above)");
        }
    }

    /** Closing its stdin ends the server; it is killed if it has not ended within 5 s. */
    public synchronized void stop() {
        if (process == null) return;
        try {
            process.getOutputStream().close();
            // If the server has not ended within 5 s, it is destroyed forcibly and awaited for up
            // to another 5 s.
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
        } catch (IOException | InterruptedException ignored) {
            process.destroyForcibly();
        }
        // Cleared even if the process had not ended within the second wait.
        process = null;
    }

    /** Puts data in through the server's own control path (https://app.example/__standin/PATH). */
    public String control(String path, String... keyValues) throws IOException {
        StringBuilder form = new StringBuilder();
        // Arguments are taken in key-value pairs, and a trailing key without a value is ignored.
        // For example, ("a", "1", "b", "x y") gives "a=1&b=x+y".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(java.net.URLEncoder.encode(keyValues[i], StandardCharsets.UTF_8)).append('=')
                    .append(java.net.URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new URL("https://app.example" + (port == 443 ? "" : ":" + port) + "/__standin/" + path).openConnection();
        // With no arguments this is a GET without a body. With any arguments it is a POST, and a
        // single lone key sends an empty body.
        c.setRequestMethod(keyValues.length == 0 ? "GET" : "POST");
        if (keyValues.length > 0) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For statuses of 400 and above, the error body is returned as text instead of raising an
        // IOException, so callers see the server's message.
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The class path entry that holds server.StandInServer (the project's target/classes). */
    private static Path classesDir() throws Exception {
        // This resolves either to a file: URL inside a directory or to a jar: URL.
        URL url = StandInServer.class.getResource("StandInServer.class");
        String s = url.toString();
        if (s.startsWith("jar:")) {
            // For jar:file:/x/server.jar!/server/StandInServer.class, the text between "jar:" and
            // "!/" is file:/x/server.jar, which becomes the jar's path.
            return Paths.get(new URL(s.substring(4, s.indexOf("!/"))).toURI());
        }
        // For file:/proj/target/classes/server/StandInServer.class, two getParent calls drop the
        // file name and the server package directory, leaving /proj/target/classes.
        return Paths.get(url.toURI()).getParent().getParent();
    }
}
