/*
 * Stand-in server (not the maker's code): one request as the handlers see it. The body is read
 * once: url-encoded form fields, or multipart/form-data text parts and file parts. Repeated keys
 * keep every value in order (the app repeats keys for lists).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    final String method;
    /** Host header as sent (with any port), and the host name alone, lower case. */
    final String hostHeader;
    final String host;
    final String path;
    final boolean fromLoopback;
    final byte[] body;
    /** The Authorization header (Twitter's OAuth calls carry their tokens there); null when absent. */
    final String authorization;
    final List<String[]> query = new ArrayList<>();
    final List<String[]> form = new ArrayList<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();

    /** Set by the frame for the app's API when the call carries a known session. */
    Db.Session session;
    Db.User user;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        String h = ex.getRequestHeaders().getFirst("Host");
        hostHeader = h == null ? "" : h;
        int colon = hostHeader.lastIndexOf(':');
        host = (colon > 0 && !hostHeader.endsWith("]") ? hostHeader.substring(0, colon) : hostHeader).toLowerCase();
        path = ex.getRequestURI().getRawPath();
        fromLoopback = ex.getRemoteAddress().getAddress().isLoopbackAddress();
        body = ex.getRequestBody().readAllBytes();
        authorization = ex.getRequestHeaders().getFirst("Authorization");
        decodeForm(ex.getRequestURI().getRawQuery(), query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            multipart(type);
        } else if (!type.toLowerCase().contains("json") || looksLikeForm()) {
            // Some callers send a form body under a JSON content-type header.
            decodeForm(new String(body, StandardCharsets.UTF_8), form);
        }
    }

    private boolean looksLikeForm() {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return !s.startsWith("{") && !s.startsWith("[");
    }

    /** The first value of a form (or else query) field; null when absent. */
    String get(String name) {
        for (List<String[]> l : List.of(form, query)) {
            for (String[] kv : l) {
                if (kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    /** The first value, trimmed; "" when absent. */
    String str(String name) {
        String v = get(name);
        return v == null ? "" : v.trim();
    }

    List<String> all(String name) {
        List<String> out = new ArrayList<>();
        for (String[] kv : form) {
            if (kv[0].equals(name)) out.add(kv[1]);
        }
        return out;
    }

    /** Every form and query field as a map (first value of each key). */
    Map<String, String> fields() {
        Map<String, String> m = new LinkedHashMap<>();
        for (List<String[]> l : List.of(query, form)) {
            for (String[] kv : l) m.putIfAbsent(kv[0], kv[1]);
        }
        return m;
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static void decodeForm(String raw, List<String[]> out) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.add(new String[] {URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
        }
    }

    private void multipart(String type) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, contentEnd));
            String name = headerParam(head, "name");
            if (name != null) {
                if (headerParam(head, "filename") != null) files.put(name, content);
                else form.add(new String[] {name, new String(content, StandardCharsets.UTF_8)});
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String p : line.substring(line.indexOf(':') + 1).split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
