/*
 * Stand-in server (not the maker's code): the app-support server at {R2_SDS_SERVER_URL}:
 * application/ (version check, app/key/VersionChecker), abtest/ (app/abtest/AbtestManager) and
 * report/ (crash reports, app/abtest/CrashHandler). The version answer and the A/B tests are what
 * this server holds: nothing until a test or the start harness adds some through the control
 * paths, so by default there is no update and no notice. Crash reports are kept.
 */
package server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SupportArea implements Routes.Area {
    final List<Map<String, Object>> versions = new ArrayList<>();
    final List<Map<String, Object>> notifications = new ArrayList<>();
    final List<Map<String, Object>> abtests = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();

    @Override
    public void register(Routes routes, Db db) {
        for (String host : Routes.SDS_HOSTS) {
            routes.raw("GET", host, Routes.SDS_BASE + "application/", r -> {
                if (r.str("appIdText").isEmpty()) return Json.obj("results", results("ERROR", "appIdText is required"));
                Map<String, Object> res = results("OK", null);
                res.put("results_returned", 1);
                res.put("application", Json.obj("app_id_text", r.str("appIdText"),
                        "version", versions, "notification", notifications));
                return Json.obj("results", res);
            });
            routes.raw("POST", host, Routes.SDS_BASE + "abtest/", r -> {
                if (r.str("appIdText").isEmpty()) return Json.obj("results", results("ERROR", "appIdText is required"));
                Map<String, Object> res = results("OK", null);
                res.put("write_flg", "1");
                res.put("abtests", abtests);
                res.put("results_start", "1");
                res.put("results_returned", String.valueOf(abtests.size()));
                res.put("results_available", String.valueOf(abtests.size()));
                return Json.obj("results", res);
            });
            routes.raw("POST", host, Routes.SDS_BASE + "report/", r -> {
                if (r.str("appIdText").isEmpty()) return Json.obj("results", results("ERROR", "appIdText is required"));
                Map<String, Object> rec = Json.obj("receivedAt", Instant.now().toString());
                rec.putAll(r.fields());
                reports.add(rec);
                Map<String, Object> res = results("OK", null);
                res.put("results_returned", 1);
                return Json.obj("results", res);
            });
        }

        // Control paths (loopback only): what the version check and the A/B tests answer.
        routes.control("POST", "sds/version", r -> add(versions, r, "app_version", "versionup_cd", "versionup_message", "locale"));
        routes.control("POST", "sds/notification", r -> {
            Map<String, Object> n = Json.obj();
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map.Entry<String, String> f : r.fields().entrySet()) {
                if (List.of("number", "version_from", "version_to", "term_from", "term_to", "locale").contains(f.getKey())) {
                    n.put(f.getKey(), f.getValue());
                } else {
                    data.add(Json.obj("name", f.getKey(), "value", f.getValue()));
                }
            }
            n.put("data", data);
            notifications.add(n);
            return n;
        });
        routes.control("POST", "sds/abtest", r -> add(abtests, r, "test_id", "abtest_version_id", "testcase_name"));
        routes.control("GET", "reports", r -> reports);
    }

    private static Map<String, Object> add(List<Map<String, Object>> list, Req r, String... keys) {
        Map<String, Object> m = Json.obj();
        for (String k : keys) {
            if (r.get(k) != null) m.put(k, r.get(k));
        }
        list.add(m);
        return m;
    }

    private static Map<String, Object> results(String status, String message) {
        Map<String, Object> res = Json.obj("status", status, "api_version", "1.0");
        if (message != null) res.put("message", message);
        return res;
    }
}
