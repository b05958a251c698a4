/*
 * Stand-in server (not the maker's code): the envelope the app parses (dto/ws/BaseWebServiceResponse:
 * statusCd, title, msg, errors[parameter, code, message]) and the checks every API call goes
 * through (apiKey present; session found by its sftAccessToken). sftUserId and apiKey are opaque:
 * a user's enciphered id is learnt from that user's own requests and never decoded.
 */
package server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Api {
    private Api() {
    }

    /** An answer other than "000": thrown by handlers, written by the frame as HTTP 200. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String statusCd;
        final String title;
        final String msg;
        final List<Map<String, Object>> errors;

        Fail(String statusCd, String title, String msg, List<Map<String, Object>> errors) {
            super(statusCd + " " + msg);
            this.statusCd = statusCd;
            this.title = title;
            this.msg = msg;
            this.errors = errors;
        }

        Map<String, Object> envelope() {
            Map<String, Object> m = Json.obj("statusCd", statusCd, "title", title, "msg", msg);
            if (errors != null) m.put("errors", errors);
            return m;
        }
    }

    /** Collects field errors; check() answers them as statusCd "101". */
    static final class Errors {
        final List<Map<String, Object>> list = new ArrayList<>();

        Errors add(String parameter, String code, String message) {
            list.add(Json.obj("parameter", parameter, "code", code, "message", message));
            return this;
        }

        boolean has(String parameter) {
            for (Map<String, Object> e : list) {
                if (parameter.equals(e.get("parameter"))) return true;
            }
            return false;
        }

        void check() {
            if (!list.isEmpty()) throw invalid(list);
        }
    }

    static Fail invalid(List<Map<String, Object>> errors) {
        StringBuilder msg = new StringBuilder();
        for (Map<String, Object> e : errors) {
            if (msg.length() > 0) msg.append('\n');
            msg.append(e.get("message"));
        }
        return new Fail("101", "入力エラー", msg.toString(), errors);
    }

    static Fail invalid(String parameter, String code, String message) {
        return invalid(new Errors().add(parameter, code, message).list);
    }

    static Fail sessionGone() {
        return new Fail("021", "ログインエラー", "ログインの有効期限が切れました。もう一度ログインしてください。", null);
    }

    /** Wraps a handler's fields in the success envelope. */
    static Map<String, Object> ok(Object fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCd", "000");
        if (fields instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) fields).entrySet()) m.put(String.valueOf(e.getKey()), e.getValue());
        }
        return m;
    }

    /** The common fields: apiKey must be there; the session is looked up by sftAccessToken. */
    static void authenticate(Req r, Db db, Routes.Auth auth) {
        if (r.str("apiKey").isEmpty()) throw invalid("apiKey", "required", "APIキーがありません。");
        String token = r.str("sftAccessToken");
        Db.Session s = token.isEmpty() ? null : db.sessions.get(token);
        if (s != null && s.expires.isBefore(Instant.now())) {
            db.sessions.remove(token);
            s = null;
        }
        Db.User u = s == null ? null : db.users.get(s.userId);
        if (u != null) {
            String enc = r.str("sftUserId");
            if (u.encId == null) {
                // First call of this user that names itself: remember how it names itself.
                if (!enc.isEmpty() && db.userByEncId(enc) == null) u.encId = enc;
            } else if (!u.encId.equals(enc)) {
                u = null; // the token is not this caller's
            }
        }
        if (u == null && auth == Routes.Auth.SESSION) throw sessionGone();
        r.session = u == null ? null : s;
        r.user = u;
    }
}
