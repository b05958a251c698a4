/*
 * Stand-in server (not the maker's code): the push relay. POST {relay}/device registers the
 * device record the app sends (calvizo.pusna.push.AppInfo as JSON: appId, deviceId, os,
 * osVersion, device, diagnostics, push.token, app); DELETE {relay}/device removes it. A body
 * without appId and deviceId is refused with 403, which the app reads as an invalid request.
 * While the control path relay/outage holds a status (e.g. 503), every device call is refused with
 * it, as a relay out of service answers. Nothing is pushed.
 */
package server;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RelayArea implements Routes.Area {
    /** Device records by appId + "/" + deviceId. */
    final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    /** The status every device call is refused with while the relay is out of service; 0 when it is up. */
    volatile int outage;

    @Override
    public void register(Routes routes, Db db) {
        routes.raw("POST", Routes.RELAY_HOST, "/device", r -> {
            if (outage != 0) return down();
            Map<String, Object> rec = record(r);
            if (rec == null) return refuse();
            rec.put("registeredAt", Instant.now().toString());
            devices.put(key(rec), rec);
            return Json.obj("appId", rec.get("appId"), "deviceId", rec.get("deviceId"), "registered", true);
        });
        routes.raw("DELETE", Routes.RELAY_HOST, "/device", r -> {
            if (outage != 0) return down();
            Map<String, Object> rec = record(r);
            if (rec == null) return refuse();
            boolean removed = devices.remove(key(rec)) != null;
            return Json.obj("appId", rec.get("appId"), "deviceId", rec.get("deviceId"), "removed", removed);
        });
        routes.control("GET", "devices", r -> List.copyOf(devices.values()));
        routes.control("POST", "relay/outage", r -> {
            String status = r.get("status");
            outage = status == null || status.isEmpty() ? 0 : Integer.parseInt(status);
            return Json.obj("outage", outage);
        });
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

    private Routes.Reply down() {
        return Routes.Reply.json(outage, Json.obj("error", "the relay is out of service"));
    }

    private static Routes.Reply refuse() {
        return Routes.Reply.json(403, Json.obj("error", "appId and deviceId are required"));
    }
}
