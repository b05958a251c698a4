/*
 * Stand-in server (not the maker's code): the notice tab. Field names follow
 * NoticeTabInfoListWsDto/NoticeTabInfoEntryWsDto, NoticeDenialDto (RetireStaffDto, AccountAppDto),
 * CopyCompleteDto and NoticeNonNotificationListWsDto. notice/tabUnreadCnt is answered by
 * MessageArea (it adds the rooms' unread messages) with unseen() from here.
 *
 * Notices are made by events, kept in Db.notices: the store approves a join request (03_002), denies
 * one (20_000, noticeKind 5000, with the request as accountApp), releases a staff member (20_001,
 * 5001, with retireStaff), shifts of a released store are copied (20_002, 5002; the groups area
 * calls shiftsCopied), web notices the operator puts in (10_000, noticeKind 1000..1999, shown at
 * /lp/campaign/{noticeKind}/ by WebArea), and the shift logs of worked shifts (04_001, 04_003: made
 * by ShiftArea.shiftLogNotices when the list is read). The list is newest first; a page after the
 * first starts at its cursor bottomUpdtDt inclusive (the app drops the repeated first row).
 * Opening a notice marks it read; reading the list's first page marks every notice seen, and the
 * tab's unreadNum counts the unread ones not yet seen.
 */
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class NoticeArea implements Routes.Area {
    static final String STORE_LINKED = "03_002";
    static final String CAMPAIGN = "10_000";
    static final String UNLINK = "20_000";
    static final String RELEASE = "20_001";
    static final String COPIED = "20_002";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(Db.JST);

    /** Muted kinds (notice/nonNotification), by user id. */
    final Map<String, List<String>> muted = new HashMap<>();

    /** Adds a notice for one user (or every user when owner is null); any area may call it on its event. */
    static Map<String, Object> add(Db db, Db.User owner, String cassetteKind, int noticeKind, Db.Store store, String dispStr) {
        long at = Instant.now().toEpochMilli();
        if (!db.notices.isEmpty()) at = Math.max(at, (Long) db.notices.get(db.notices.size() - 1).get("updtLong") + 1);
        Map<String, Object> n = Json.obj("cassetteId", String.valueOf(db.notices.size() + 1), "userId", owner == null ? null : owner.id,
                "cassetteKind", cassetteKind, "noticeKind", noticeKind, "airStoreNo", store == null ? null : store.airStoreNo,
                "groupId", store == null ? null : db.groupIdOf(store), "shopNm", store == null ? null : store.shopNm,
                "dispStr", dispStr, "updtLong", at, "readBy", new HashSet<String>(), "seenBy", new HashSet<String>());
        db.notices.add(n);
        return n;
    }

    /** The groups area calls this once group/copyLinkedStore has copied a released store's shifts. */
    static void shiftsCopied(Db db, Db.User u, Db.Store store, String newGroupId, int copiedShiftNum) {
        for (Map<String, Object> n : db.notices) {
            if (RELEASE.equals(n.get("cassetteKind")) && u.id.equals(n.get("userId")) && store.airStoreNo.equals(n.get("airStoreNo"))) {
                map(n.get("retireStaff")).put("copiedFlg", "1");
            }
        }
        Map<String, Object> n = add(db, u, COPIED, 5002, store, store.shopNm + "のシフトを" + copiedShiftNum + "件コピーしました");
        n.put("copiedShiftNum", String.valueOf(copiedShiftNum));
        n.put("copyGroupId", newGroupId);
    }

    /** Unread notices the user has not seen in the list yet (the tab's badge). */
    static int unseen(Db db, Db.User u) {
        int c = 0;
        for (Map<String, Object> n : db.notices) {
            if (visible(n, u) && !set(n, "readBy").contains(u.id) && !set(n, "seenBy").contains(u.id)) c++;
        }
        return c;
    }

    @Override
    public void register(Routes routes, Db db) {
        routes.api("notice/tabInfoList/", Routes.Auth.SESSION, r -> {
            ShiftArea.shiftLogNotices(db, r.user);
            int returnNum = (int) number(r, "returnNum", 1, 500);
            Long bottom = r.str("bottomUpdtDt").isEmpty() ? null : number(r, "bottomUpdtDt", 0, Long.MAX_VALUE);
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> n : db.notices) {
                if (visible(n, r.user)) {
                    mine.add(0, n);
                    if (bottom == null) set(n, "seenBy").add(r.user.id);
                }
            }
            int total = mine.size();
            if (bottom != null) mine.removeIf(n -> (Long) n.get("updtLong") > bottom);
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> n : mine.subList(0, Math.min(returnNum, mine.size()))) page.add(entry(r, n));
            return Json.obj("totalNum", String.valueOf(total), "returnNum", String.valueOf(page.size()),
                    "allDispF", mine.size() <= returnNum ? "1" : "0", "tabInfoList", page);
        });

        routes.api("notice/cooperation/", Routes.Auth.SESSION, r -> {
            Map<String, Object> n = open(db, r, UNLINK, RELEASE);
            return Json.obj("retireStaff", n.get("retireStaff"), "groupId", n.get("groupId"), "shopNm", n.get("shopNm"),
                    "noticeKind", String.valueOf(n.get("noticeKind")), "noticeDate", iso(n), "accountApp", n.get("accountApp"), "readFlg", "1");
        });

        routes.api("notice/copiedStore/", Routes.Auth.SESSION, r -> {
            Map<String, Object> n = open(db, r, COPIED);
            return Json.obj("copiedShiftNum", n.get("copiedShiftNum"), "shopNm", n.get("shopNm"), "groupId", n.get("copyGroupId"),
                    "noticeKind", String.valueOf(n.get("noticeKind")), "noticeDate", iso(n), "readFlg", "1");
        });

        routes.api("notice/campaignNoticeRead/", Routes.Auth.OPTIONAL, r -> {
            if (r.user == null) return null;
            for (Map<String, Object> n : db.notices) {
                if (CAMPAIGN.equals(n.get("cassetteKind")) && visible(n, r.user) && r.str("noticeKind").equals(String.valueOf(n.get("noticeKind")))) {
                    set(n, "readBy").add(r.user.id);
                }
            }
            return null;
        });

        routes.api("notice/nonNotification/", Routes.Auth.SESSION, r -> {
            List<String> kinds = new ArrayList<>();
            for (String k : r.all("cassetteKind")) {
                if (!k.matches("\\d{2}_\\d{3}")) throw Api.invalid("cassetteKind", "format", "お知らせの種類が正しくありません。");
                if (!kinds.contains(k)) kinds.add(k);
            }
            muted.put(r.user.id, kinds);
            return null;
        });

        routes.api("notice/nonNotificationList/", Routes.Auth.SESSION, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String k : muted.getOrDefault(r.user.id, List.of())) out.add(Json.obj("cassetteKind", k));
            return Json.obj("cassetteKindList", out);
        });

        // Control paths (loopback only): the store's and the operator's events that make notices.
        routes.control("POST", "store/denyJoin", r -> {
            Db.Store store = db.stores.get(r.str("airStoreNo"));
            Db.User u = user(db, r);
            Map<String, Object> req = store == null || u == null ? null : store.joinRequests.remove(u.id);
            if (req == null) return Routes.Reply.json(404, Json.obj("error", "no join request of that user at that store"));
            Map<String, Object> n = add(db, u, UNLINK, 5000, store, store.shopNm + "への参加申請が却下されました");
            n.put("accountApp", Json.obj("fullName", req.get("lastName") + " " + req.get("firstName"), "telNo", req.get("telNo"),
                    "applyDate", ISO.format(Instant.parse((String) req.get("requestedAt")))));
            return n;
        });
        routes.control("POST", "store/releaseStaff", r -> {
            Db.Store store = db.stores.get(r.str("airStoreNo"));
            Db.User u = user(db, r);
            if (store == null || u == null || !store.staffUserIds.remove(u.id)) {
                return Routes.Reply.json(404, Json.obj("error", "that user is not staff of that store"));
            }
            store.releasedUserIds.add(u.id);
            Map<String, Object> n = add(db, u, RELEASE, 5001, store, store.shopNm + "との連携が解除されました");
            n.put("retireStaff", Json.obj("releaseDate", ISO.format(Instant.now()), "sbDelFlg", "1".equals(r.str("sbDelFlg")) ? "1" : "0",
                    "copiedFlg", "0", "retiredStaffId", db.staffIdOf(store, u), "retiredFlg", "1"));
            return n;
        });
        routes.control("POST", "notice/campaign", r -> {
            boolean everyone = r.str("mailAddr").isEmpty() && r.str("userId").isEmpty();
            Db.User u = everyone ? null : user(db, r);
            if (!r.str("noticeKind").matches("1\\d{3}") || r.str("title").isEmpty() || (u == null && !everyone)) {
                return Routes.Reply.json(400, Json.obj("error", "noticeKind 1000..1999, title, body; mailAddr or userId of a user, or neither for all"));
            }
            Map<String, Object> n = add(db, u, CAMPAIGN, Integer.parseInt(r.str("noticeKind")), null, r.str("title"));
            n.put("body", r.str("body"));
            return n;
        });
        routes.control("GET", "notices", r -> db.notices);
    }

    private static Map<String, Object> entry(Req r, Map<String, Object> n) {
        boolean campaign = CAMPAIGN.equals(n.get("cassetteKind"));
        return Json.obj("cassetteId", n.get("cassetteId"), "readF", set(n, "readBy").contains(r.user.id) ? "1" : "0",
                "noticeKind", n.get("noticeKind"), "cassetteKind", n.get("cassetteKind"), "groupId", n.get("groupId"),
                "dispStr", n.get("dispStr"), "crtDt", shortDate((Long) n.get("updtLong")), "crtDtIso", iso(n),
                "preUpdtDtLong", String.valueOf(n.get("updtLong")), "groupNm", null, "shopNm", n.get("shopNm"),
                "sftUserId", null, "firstNm", null, "lastNm", null,
                "url", campaign ? "https://" + r.hostHeader + "/lp/campaign/" + n.get("noticeKind") + "/" : null, "userImg", null);
    }

    /** The caller's notice named by noticeId, of one of the kinds; opening it marks it read. */
    private static Map<String, Object> open(Db db, Req r, String... kinds) {
        for (Map<String, Object> n : db.notices) {
            if (n.get("cassetteId").equals(r.str("noticeId")) && visible(n, r.user) && List.of(kinds).contains(n.get("cassetteKind"))) {
                set(n, "readBy").add(r.user.id);
                return n;
            }
        }
        throw Api.invalid("noticeId", "notFound", "このお知らせは見つかりません。");
    }

    static boolean visible(Map<String, Object> n, Db.User u) {
        return n.get("userId") == null || n.get("userId").equals(u.id);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> set(Map<String, Object> n, String key) {
        return (Set<String>) n.get(key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static String iso(Map<String, Object> n) {
        return ISO.format(Instant.ofEpochMilli((Long) n.get("updtLong")));
    }

    /** The list's date column: the time today, 昨日 yesterday, else month/day. */
    private static String shortDate(long ms) {
        Instant t = Instant.ofEpochMilli(ms);
        LocalDate day = t.atZone(Db.JST).toLocalDate();
        LocalDate today = LocalDate.now(Db.JST);
        if (day.equals(today)) return DateTimeFormatter.ofPattern("H:mm").withZone(Db.JST).format(t);
        if (day.equals(today.minusDays(1))) return "昨日";
        return day.getMonthValue() + "/" + day.getDayOfMonth();
    }

    private static long number(Req r, String param, long min, long max) {
        String s = r.str(param);
        try {
            long v = Long.parseLong(s);
            if (v >= min && v <= max) return v;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw Api.invalid(param, "format", "値が正しくありません。");
    }

    static Db.User user(Db db, Req r) {
        if (!r.str("userId").isEmpty()) return db.users.get(r.str("userId"));
        for (Db.User u : db.users.values()) if (!r.str("mailAddr").isEmpty() && r.str("mailAddr").equalsIgnoreCase(u.mailAddr)) return u;
        return null;
    }
}
