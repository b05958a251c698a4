/*
 * Stand-in server (not the maker's code): the push relay. POST {relay}/device registers the
 * device record the app sends (calvizo.pusna.push.AppInfo as JSON: appId, deviceId, os,
 * osVersion, device, diagnostics, push.token, app); DELETE {relay}/device removes it. A body
 * without appId and deviceId is refused with 403, which the app reads as an invalid request.
 * Nothing is pushed.
 */
package server;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RelayArea implements Routes.Area {
    /** Device records by appId + "/" + deviceId. */
    final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();

    @Override
    public void register(Routes routes, Db db) {
        routes.raw("POST", Routes.RELAY_HOST, "/device", r -> {
            Map<String, Object> rec = record(r);
            if (rec == null) return refuse();
            rec.put("registeredAt", Instant.now().toString());
            devices.put(key(rec), rec);
            return Json.obj("appId", rec.get("appId"), "deviceId", rec.get("deviceId"), "registered", true);
        });
        routes.raw("DELETE", Routes.RELAY_HOST, "/device", r -> {
            Map<String, Object> rec = record(r);
            if (rec == null) return refuse();
            boolean removed = devices.remove(key(rec)) != null;
            return Json.obj("appId", rec.get("appId"), "deviceId", rec.get("deviceId"), "removed", removed);
        });
        routes.control("GET", "devices", r -> List.copyOf(devices.values()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> record(Req r) {
        try {
            Object v = Json.parse(r.text());
            if (!(v instanceof Map)) return null;
            Map<String, Object> m = (Map<String, Object>) v;
            boolean ok = m.get("appId") instanceof String && m.get("deviceId") instanceof String
                    && !((String) m.get("appId")).isEmpty() && !((String) m.get("deviceId")).isEmpty();
            return ok ? m : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String key(Map<String, Object> rec) {
        return rec.get("appId") + "/" + rec.get("deviceId");
    }

    private static Routes.Reply refuse() {
        return Routes.Reply.json(403, Json.obj("error", "appId and deviceId are required"));
    }
}
