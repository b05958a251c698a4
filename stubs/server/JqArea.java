/*
 * Stand-in server (not the maker's code): the job-search host at {defines_jq_api_url} =
 * https://app.example/jq/. Its own answers, no SFT envelope: statusCd "0000" on success (the job
 * screens compare with it), else an error status with title, msg and errors[parameter, code,
 * message] (api/ErrorResponseDto). Field names follow RecruitmentListResponseDto,
 * RecruitmentDetailResponseDto and MasterAreaDivisionResponseDto; requests carry apiKey (the
 * app's jq_api_key), version, os=4 and no session.
 *
 * Listings and the area master are put in through control paths. recruitment/list keeps the
 * listings of the prefectures asked (workPrfJisCd, none = all) that are still open (closingDt
 * not passed) and, unless adoptedDisplayFlag=1, not adopted; recruitmentList is those whose work
 * starts on targetDt, sorted by sortCd (10 newest first, 20 pay per unit high to low, 30 start
 * time first) and cut at limit; recruitmentCountPerDayList counts them per start day from
 * targetDt on. newArrivalF is "1" for a listing put in less than 3 days ago.
 */
package server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class JqArea implements Routes.Area {
    /** The app's R.string.jq_api_key (res/values/strings.xml). */
    static final String API_KEY = "jq-api-key";
    static final String BASE = "/jq/api/";
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final List<String> LIST_FIELDS = List.of("recruitmentId", "imageFileList", "name", "recAddressPrfName",
            "recAddressCityName", "stationList", "jobTypeMName", "jobTypeSName", "preferenceConditionList", "startDt", "endDt",
            "salaryUnit", "salaryPerUnit", "salaryPerUnitOfMidnight", "displaySalaryStatus", "closingDt", "newArrivalF", "adoptedFlag");
    /** Non-null in every list entry (the app's Moshi adapter throws without them), plus the prefecture it is filtered by. */
    static final List<String> REQUIRED = List.of("recruitmentId", "workPrfJisCd", "name", "recAddressPrfName", "recAddressCityName",
            "stationList", "jobTypeMName", "jobTypeSName", "startDt", "endDt", "salaryUnit", "displaySalaryStatus", "closingDt");

    /** Listings by recruitmentId, in the order put; each keeps "putAt" (epoch ms). */
    final Map<String, Map<String, Object>> listings = new LinkedHashMap<>();
    List<Object> areaDivisions = new ArrayList<>();
    /** When set, every call is answered with this failed status. */
    String failStatus;

    @Override
    public void register(Routes routes, Db db) {
        routes.raw("POST", Routes.API_HOST, BASE + "recruitment/list", r -> {
            Map<String, Object> fail = check(r);
            if (fail != null) return fail;
            if (!r.str("targetDt").matches("\\d{4}-\\d{2}-\\d{2}")) return error("9002", "targetDt", "日付が正しくありません。");
            if (!List.of("10", "20", "30").contains(r.str("sortCd"))) return error("9002", "sortCd", "並び順が正しくありません。");
            if (!r.str("limit").matches("\\d{1,4}") || Integer.parseInt(r.str("limit")) < 1) return error("9002", "limit", "件数が正しくありません。");
            List<String> prefectures = r.all("workPrfJisCd");
            boolean adopted = "1".equals(r.str("adoptedDisplayFlag"));
            String now = LocalDateTime.now(Db.JST).format(DT);
            List<Map<String, Object>> open = new ArrayList<>();
            for (Map<String, Object> l : listings.values()) {
                if ((prefectures.isEmpty() || prefectures.contains(String.valueOf(l.get("workPrfJisCd"))))
                        && ((String) l.get("closingDt")).compareTo(now) >= 0 && (adopted || !"1".equals(l.get("adoptedFlag")))) {
                    open.add(l);
                }
            }
            String day = r.str("targetDt");
            TreeMap<String, Integer> perDay = new TreeMap<>();
            List<Map<String, Object>> onDay = new ArrayList<>();
            for (Map<String, Object> l : open) {
                String d = ((String) l.get("startDt")).substring(0, 10);
                if (d.compareTo(day) >= 0) perDay.merge(d, 1, Integer::sum);
                if (d.equals(day)) onDay.add(l);
            }
            Comparator<Map<String, Object>> order = "10".equals(r.str("sortCd"))
                    ? Comparator.comparing((Map<String, Object> l) -> (Long) l.get("putAt")).reversed()
                    : "20".equals(r.str("sortCd"))
                    ? Comparator.comparing((Map<String, Object> l) -> ((Number) l.getOrDefault("salaryPerUnit", 0)).longValue()).reversed()
                    : Comparator.comparing((Map<String, Object> l) -> (String) l.get("startDt"));
            onDay.sort(order.thenComparing(l -> (String) l.get("recruitmentId")));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> l : onDay.subList(0, Math.min(onDay.size(), Integer.parseInt(r.str("limit"))))) {
                Map<String, Object> e = new LinkedHashMap<>();
                for (String k : LIST_FIELDS) if (l.containsKey(k)) e.put(k, l.get(k));
                e.put("newArrivalF", System.currentTimeMillis() - (Long) l.get("putAt") < 3 * 86400_000L ? "1" : "0");
                list.add(e);
            }
            List<Map<String, Object>> counts = new ArrayList<>();
            perDay.forEach((d, n) -> counts.add(Json.obj("targetDt", d, "recruitmentCount", n)));
            return Json.obj("statusCd", "0000", "recruitmentList", list, "recruitmentCountPerDayList", counts);
        });

        routes.raw("POST", Routes.API_HOST, BASE + "recruitment/detail", r -> {
            Map<String, Object> fail = check(r);
            if (fail != null) return fail;
            Map<String, Object> l = listings.get(r.str("recruitmentId"));
            if (l == null) return error("9004", "recruitmentId", "この求人は見つかりません。");
            Map<String, Object> out = Json.obj("statusCd", "0000");
            out.putAll(l);
            out.remove("workPrfJisCd");
            out.remove("putAt");
            return out;
        });

        routes.raw("POST", Routes.API_HOST, BASE + "master/areaDivision", r -> {
            Map<String, Object> fail = check(r);
            return fail != null ? fail : Json.obj("statusCd", "0000", "areaDivisionList", areaDivisions);
        });

        // A page the partner app's link opens (R.string.dynamic_link_jq_link).
        routes.raw("GET", Routes.API_HOST, "/jq/recruitment/detail", r -> {
            Map<String, Object> l = listings.get(r.str("recruitmentId"));
            return l == null ? WebArea.page(404, "求人が見つかりません", "この求人は掲載されていません。")
                    : WebArea.page(200, String.valueOf(l.get("name")), l.get("recAddressPrfName") + " " + l.get("recAddressCityName")
                    + "・" + l.get("jobTypeSName") + "（" + l.get("startDt") + "〜" + l.get("endDt") + "）");
        });

        // Control paths (loopback only): the listings and the area master (JSON bodies), a failing host.
        routes.control("POST", "jq/recruitment", r -> {
            Map<String, Object> body = Json.parse(r.text()) instanceof Map ? cast(Json.parse(r.text())) : Map.of();
            List<Object> items = body.get("recruitmentList") instanceof List ? cast(body.get("recruitmentList")) : List.of(body);
            List<Map<String, Object>> checked = new ArrayList<>();
            for (Object o : items) {
                Map<String, Object> l = o instanceof Map ? new LinkedHashMap<>(cast(o)) : Map.of();
                for (String k : REQUIRED) if (l.get(k) == null) return Routes.Reply.json(400, Json.obj("error", "missing " + k));
                for (String k : List.of("startDt", "endDt", "closingDt")) {
                    try {
                        LocalDateTime.parse((String) l.get(k), DT);
                    } catch (RuntimeException e) {
                        return Routes.Reply.json(400, Json.obj("error", k + ": yyyy-MM-dd HH:mm"));
                    }
                }
                if (l.get("imageFileList") instanceof List) {
                    int i = 1;
                    for (Object img : (List<?>) l.get("imageFileList")) {
                        Map<String, Object> m = cast(img);
                        if (m.get("imagePath") == null || m.get("imageType") == null) {
                            return Routes.Reply.json(400, Json.obj("error", "imageFileList: imagePath and imageType"));
                        }
                        m.putIfAbsent("imageId", l.get("recruitmentId") + "-" + i++);
                    }
                }
                l.put("recruitmentId", String.valueOf(l.get("recruitmentId")));
                l.put("putAt", System.currentTimeMillis());
                checked.add(l);
            }
            for (Map<String, Object> l : checked) listings.put((String) l.get("recruitmentId"), l);
            return Json.obj("recruitmentIds", listings.keySet());
        });
        routes.control("POST", "jq/areaDivision", r -> {
            Object body = Json.parse(r.text());
            Object list = body instanceof Map ? ((Map<?, ?>) body).get("areaDivisionList") : null;
            if (!(list instanceof List)) return Routes.Reply.json(400, Json.obj("error", "{\"areaDivisionList\": [...]}"));
            for (Object o : (List<?>) list) {
                Map<String, Object> a = o instanceof Map ? cast(o) : Map.of();
                boolean ok = a.get("areaDivisionCd") != null && a.get("areaDivisionName") != null && a.get("prefectureList") instanceof List;
                for (Object p : ok ? (List<?>) a.get("prefectureList") : List.of()) {
                    ok &= p instanceof Map && ((Map<?, ?>) p).get("prfJisCd") != null && ((Map<?, ?>) p).get("prfName") != null;
                }
                if (!ok) return Routes.Reply.json(400, Json.obj("error", "areaDivisionCd, areaDivisionName, prefectureList[prfJisCd, prfName]"));
            }
            areaDivisions = cast(list);
            return Json.obj("areaDivisionList", areaDivisions);
        });
        routes.control("POST", "jq/status", r -> {
            failStatus = r.str("statusCd").isEmpty() || "0000".equals(r.str("statusCd")) ? null : r.str("statusCd");
            return Json.obj("statusCd", failStatus == null ? "0000" : failStatus);
        });
        routes.control("POST", "jq/reset", r -> {
            listings.clear();
            areaDivisions = new ArrayList<>();
            failStatus = null;
            return Json.obj();
        });
    }

    private Map<String, Object> check(Req r) {
        if (failStatus != null) return error(failStatus, "", "ただいま求人情報を取得できません。");
        if (!API_KEY.equals(r.str("apiKey"))) return error("9001", "apiKey", "APIキーが正しくありません。");
        if (!"4".equals(r.str("os"))) return error("9002", "os", "OSの区分が正しくありません。");
        return null;
    }

    private static Map<String, Object> error(String statusCd, String parameter, String message) {
        return Json.obj("statusCd", statusCd, "title", "エラー", "msg", message,
                "errors", List.of(Json.obj("parameter", parameter, "code", statusCd, "message", message)));
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }
}
