/*
 * Stand-in server (not the maker's code): shifts. The user's own shifts (schedule/*, ScheduleDto),
 * preferred shifts for a linked store (prefShifts/*, PrefShiftDto), the store's shifts for its staff
 * (linkedShifts/*, LinkedShiftDto), confirmed days off (confirmedDayOff/*, ConfirmedDayOffDto), the
 * paged list the sync reads (schedule/list, ScheduleIndividualListDto), the bulk submit
 * (schedule/multiRegister), the shift log (schedule/record) and the staff list for handing a shift
 * over (linkedGroup/memList). Rules kept for ShiftSyncManager: upload replies in request order,
 * lists ordered by (preUpdtDtLong, sftId) and paged strictly after the cursor, bare ids (the app
 * adds PREF/LINK/DAY_OFF itself). Ids come from one sequence, so a bare id names one row only.
 *
 * Pay (sftSalary) is computed here, never by the app: from the one-shot shift's own terms, else
 * from the wage terms of its group or linked store (GroupDto field names, see Groups), with
 * hourly or daily rate, breaks taken off the start, the night window, holiday rates by
 * holidaySetupF (0 Sunday .. 6 Saturday, 7 public holiday, 9 none), and the overtime allowance past
 * presWorkTime minutes (allowanceKind "0": yen per hour, else percent of the hourly rate).
 * Transport is not part of sftSalary: transportOf gives it per shift for the salary sums
 * (transpCalcType "1" monthly, else once per day and group).
 *
 * The store side is no app feature: control paths (loopback only) add and change the store's
 * shifts and days off and answer the staff's requests.
 */
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ShiftArea implements Routes.Area {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Linked statuses (LinkedShiftDto.status) that count as work. */
    static final Set<String> WORKING = Set.of("40", "50", "60", "80");

    /**
     * How groups and linked stores are named, and where wage terms are: the store area keeps
     * groups, so it may replace this (ShiftArea.groups = ...). Until then a linked store's groupId
     * is its airStoreNo, a staffId is the user id, and there are no group wage terms.
     */
    interface Groups {
        /** The user's group as GroupDto names it (shopNm, groupNm, salary terms, groupSalaryTermList), or null. */
        default Map<String, Object> group(Db db, Db.User u, String groupId) {
            return null;
        }

        default String groupId(Db.Store s) {
            return s.airStoreNo;
        }

        default String staffId(Db.Store s, Db.User u) {
            return u.id;
        }
    }

    static Groups groups = new Groups() { };

    /** One row of any kind: 'S' own shift, 'P' preferred shift, 'L' the store's shift, 'D' confirmed day off. */
    static final class Shift {
        final long id;
        final char kind;
        String userId;
        String storeNo;
        long updt;
        /** The fields as the DTOs name them. */
        final Map<String, String> f = new LinkedHashMap<>();

        Shift(long id, char kind, String userId) {
            this.id = id;
            this.kind = kind;
            this.userId = userId;
        }

        String get(String k) {
            String v = f.get(k);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    final Map<Long, Shift> shifts = new LinkedHashMap<>();
    private long nextId = 1;
    private long lastStamp;
    private Db db;

    @Override
    public void register(Routes routes, Db db) {
        this.db = db;
        routes.api("schedule/list/", Routes.Auth.SESSION, this::list);
        routes.api("schedule/add/", Routes.Auth.SESSION, r -> saveSchedules(r, false));
        routes.api("schedule/modMulti/", Routes.Auth.SESSION, r -> saveSchedules(r, true));
        routes.api("schedule/del/", Routes.Auth.SESSION, r -> delete(r, 'S', true));
        routes.api("schedule/detail/", Routes.Auth.SESSION, r -> {
            Shift s = own(r, 'S', r.str("sftId"));
            Db.User u = r.user;
            return Json.obj("schedule", scheduleDto(s), "onTimeUserList", List.of(), "cmntList", List.of(),
                    "accountInfo", Json.obj("lastNm", u.lastNm, "firstNm", u.firstNm,
                            "fullNm", u.lastNm == null ? null : u.lastNm + " " + u.firstNm, "accountId", u.accountId,
                            "sftUserId", u.id, "snsAccountImg", Db.imageUrl(r, u.imgId), "snsAccountId", null));
        });
        routes.api("schedule/record/", Routes.Auth.SESSION, this::record);
        routes.api("schedule/multiRegister/", Routes.Auth.SESSION, this::multiRegister);
        routes.api("prefShifts/add/", Routes.Auth.SESSION, r -> savePrefs(r, false));
        routes.api("prefShifts/modMulti/", Routes.Auth.SESSION, r -> savePrefs(r, true));
        routes.api("prefShifts/del/", Routes.Auth.SESSION, r -> delete(r, 'P', true));
        routes.api("prefShifts/detail/", Routes.Auth.SESSION, r -> Json.obj("shift", prefDto(own(r, 'P', r.str("sftId")))));
        routes.api("linkedShifts/modMulti/", Routes.Auth.SESSION, this::modLinked);
        routes.api("linkedShifts/del/", Routes.Auth.SESSION, r -> delete(r, 'L', false));
        routes.api("linkedShifts/detail/", Routes.Auth.SESSION, r -> Json.obj("shift", linkedDto(own(r, 'L', r.str("sftId")))));
        routes.api("confirmedDayOff/del", Routes.Auth.SESSION, r -> delete(r, 'D', false));
        routes.api("confirmedDayOff/detail", Routes.Auth.SESSION, r -> Json.obj("shift", dayOffDto(own(r, 'D', r.str("sftId")))));
        routes.api("linkedGroup/memList/", Routes.Auth.SESSION, r -> {
            Db.Store st = storeOf(r.str("groupId"));
            if (st == null || !st.staffUserIds.contains(r.user.id)) throw notLinked("groupId");
            List<Object> staffs = new ArrayList<>();
            for (String id : st.staffUserIds) {
                Db.User m = db.users.get(id);
                if (m == null || m == r.user) continue;
                staffs.add(Json.obj("staffId", groups.staffId(st, m), "lastName", m.lastNm, "firstName", m.firstNm,
                        "nickname", null, "image", Db.imageUrl(r, m.imgId)));
            }
            return Json.obj("groupId", r.str("groupId"), "shopNm", st.shopNm, "staffs", staffs);
        });
        controls(routes);
    }

    // ---- the sync list ------------------------------------------------------------------------

    private Object list(Req r) {
        Db.User u = r.user;
        LocalDateTime from = time(r.str("checkStartDt")), to = time(r.str("checkEndDt"));
        Map<String, List<Shift>> lists = new LinkedHashMap<>();
        for (String n : List.of("scheduleList", "prefList", "linkedList", "linkCancelledPrefList", "linkCancelledList", "confirmedDayOffList")) {
            lists.put(n, new ArrayList<>());
        }
        for (Shift s : shifts.values()) {
            if (!u.id.equals(s.userId)) continue;
            LocalDateTime start = startOf(s);
            if (from != null && to != null && (start == null || start.isBefore(from) || start.isAfter(to))) continue;
            boolean cancelled = s.kind != 'S' && linkCancelled(s);
            String n = s.kind == 'S' ? "scheduleList" : s.kind == 'D' ? "confirmedDayOffList"
                    : s.kind == 'P' ? (cancelled ? "linkCancelledPrefList" : "prefList")
                    : cancelled ? "linkCancelledList" : "linkedList";
            lists.get(n).add(s);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        lists.forEach((n, l) -> {
            l.sort(Comparator.comparingLong((Shift s) -> s.updt).thenComparingLong(s -> s.id));
            long cu = num(r.str(n + "BottomUpdtDt"), Long.MIN_VALUE), ci = num(r.str(n + "BottomSftId"), Long.MIN_VALUE);
            long max = Math.max(1, num(r.str(n + "ReturnNum"), 500));
            List<Object> page = new ArrayList<>();
            int rest = 0;
            for (Shift s : l) {
                if (s.updt < cu || (s.updt == cu && s.id <= ci)) continue;
                if (page.size() < max) page.add(dto(s));
                else rest++;
            }
            out.put(n, page);
            out.put(n + "ReturnNum", String.valueOf(page.size()));
            out.put(n + "AllDispF", rest == 0 ? "1" : "0");
        });
        return out;
    }

    // ---- own shifts ---------------------------------------------------------------------------

    /** schedule/add and schedule/modMulti: sftScheduleList×n; the reply lists them in request order. */
    private Object saveSchedules(Req r, boolean modify) {
        List<Map<String, Object>> items = entries(r, "sftScheduleList");
        Api.Errors e = new Api.Errors();
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> m = items.get(i);
            String p = "sftScheduleList[" + i + "].";
            checkTimes(e, p, s(m, "startDt"), s(m, "endDt"));
            if (s(m, "breakTime") != null && num(s(m, "breakTime"), -1) < 0) e.add(p + "breakTime", "format", "休憩時間が正しくありません。");
            if (s(m, "sftNm") != null && s(m, "sftNm").length() > 100) e.add(p + "sftNm", "length", "シフト名は100文字以内で入力してください。");
            if (s(m, "payDay") != null && date(s(m, "payDay")) == null) e.add(p + "payDay", "format", "支払日が正しくありません。");
        }
        e.check();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : items) {
            Shift s = null;
            if (modify) {
                Shift found = shifts.get(num(strip(s(m, "sftId")), -1));
                if (found == null || found.kind != 'S' || !r.user.id.equals(found.userId)) continue; // gone: the next list drops it
                s = found;
            } else {
                String created = s(m, "sftCreatDtLong");
                for (Shift o : shifts.values()) {
                    // A resent add (its reply was lost) names the same creation time: no second copy.
                    if (created != null && !"0".equals(created) && o.kind == 'S' && r.user.id.equals(o.userId)
                            && created.equals(o.f.get("sftCreatDtLong"))) s = o;
                }
                if (s == null) s = add('S', r.user.id, null);
                if (s.f.get("sftCreatDtLong") == null) s.f.put("sftCreatDtLong", created);
            }
            // What the app leaves out (a cleared memo, pay no longer set by hand) is cleared here too.
            String created = s.f.get("sftCreatDtLong"), kind = s.f.get("sftAddKind");
            s.f.clear();
            s.f.put("sftCreatDtLong", created);
            s.f.put("sftAddKind", kind);
            for (String k : List.of("sftNm", "startDt", "endDt", "groupId", "breakTime", "sftAddKind", "sftCmnt", "salary", "salCtgry",
                    "nightSalary", "nightWorkStart", "nightWorkEnd", "payDay", "transp", "presWorkTime", "allowanceKind", "allowance",
                    "sftIndvSalary", "outOfRangeFlg")) {
                if (s(m, k) != null) s.f.put(k, s(m, k));
            }
            touch(s);
            out.add(scheduleDto(s));
        }
        return Json.obj("scheduleList", out, "updtNum", String.valueOf(out.size()));
    }

    // ---- preferred shifts ---------------------------------------------------------------------

    /** prefShifts/add and prefShifts/modMulti: sftPrefList×n for a linked store the caller works at. */
    private Object savePrefs(Req r, boolean modify) {
        List<Map<String, Object>> items = entries(r, "sftPrefList");
        Api.Errors e = new Api.Errors();
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> m = items.get(i);
            String p = "sftPrefList[" + i + "].";
            Db.Store st = storeOf(s(m, "groupId"));
            if (st == null || !st.staffUserIds.contains(r.user.id)) e.add(p + "groupId", "linked", "連携中のバイト先ではありません。");
            checkPref(e, p, m);
        }
        e.check();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : items) {
            Shift s = null;
            if (modify) {
                Shift found = shifts.get(num(strip(s(m, "sftId")), -1));
                if (found == null || found.kind != 'P' || !r.user.id.equals(found.userId)) continue;
                s = found;
            } else {
                String created = s(m, "sftCreatDtLong");
                for (Shift o : shifts.values()) {
                    if (created != null && !"0".equals(created) && o.kind == 'P' && r.user.id.equals(o.userId)
                            && created.equals(o.f.get("sftCreatDtLong"))) s = o;
                }
                if (s == null) {
                    s = add('P', r.user.id, null);
                    s.f.put("status", "0");
                }
            }
            s.storeNo = storeOf(s(m, "groupId")).airStoreNo;
            putPref(s, m);
            for (String k : List.of("sftAddKind", "sftCreatDtLong")) {
                if (s(m, k) != null) s.f.put(k, s(m, k));
            }
            touch(s);
            out.add(prefDto(s));
        }
        return modify ? Json.obj("sftPrefList", out, "updtNum", String.valueOf(out.size())) : Json.obj("sftPrefList", out);
    }

    private static void checkPref(Api.Errors e, String p, Map<String, Object> m) {
        if ("1".equals(s(m, "allDayFlg")) || "1".equals(s(m, "dayOffFlg"))) {
            String day = s(m, "baseDateYmd") != null ? s(m, "baseDateYmd") : s(m, "startDt") == null ? null : s(m, "startDt").replace("-", "");
            if (day == null || date(day.length() >= 8 ? day.substring(0, 8) : day) == null) e.add(p + "baseDateYmd", "format", "日付が正しくありません。");
        } else {
            checkTimes(e, p, s(m, "startDt"), s(m, "endDt"));
        }
    }

    private static void putPref(Shift s, Map<String, Object> m) {
        boolean allDay = "1".equals(s(m, "allDayFlg")), dayOff = !allDay && "1".equals(s(m, "dayOffFlg"));
        s.f.put("allDayFlg", allDay ? "1" : "0");
        s.f.put("dayOffFlg", dayOff ? "1" : "0");
        s.f.put("startDt", s(m, "startDt"));
        s.f.put("endDt", s(m, "endDt"));
        String day = s(m, "baseDateYmd");
        if (day == null && s(m, "startDt") != null) day = time(s(m, "startDt")).format(YMD);
        s.f.put("baseDateYmd", day);
    }

    /**
     * schedule/multiRegister: groupId, shifts×n {sftId?, allDayFlg, dayOffFlg, baseDateYmd or
     * startDt/endDt}. All or nothing: a shift that overlaps a submitted preferred shift (status
     * "0" in the answer) or a shift the store confirmed (status "1") is refused, and then nothing is
     * submitted and the answer is statusCd "604" with the refused shifts. Otherwise every shift is
     * submitted (PrefShiftDto.status "1") and the answer lists them.
     */
    private Object multiRegister(Req r) {
        Db.Store st = storeOf(r.str("groupId"));
        if (st == null || !st.staffUserIds.contains(r.user.id)) throw notLinked("groupId");
        List<Map<String, Object>> items = entries(r, "shifts");
        Api.Errors e = new Api.Errors();
        for (int i = 0; i < items.size(); i++) checkPref(e, "shifts[" + i + "].", items.get(i));
        e.check();
        List<Object> refused = new ArrayList<>();
        List<Shift> targets = new ArrayList<>();
        for (Map<String, Object> m : items) {
            Shift s = shifts.get(num(strip(s(m, "sftId")), -1));
            if (s == null || s.kind != 'P' || !r.user.id.equals(s.userId)) s = null;
            Shift probe = new Shift(s == null ? -1 : s.id, 'P', r.user.id);
            putPref(probe, m);
            LocalDateTime[] span = span(probe);
            String clash = null;
            for (Shift o : shifts.values()) {
                if (!r.user.id.equals(o.userId) || !st.airStoreNo.equals(o.storeNo) || o.id == probe.id || !overlaps(span, span(o))) continue;
                if (o.kind == 'L' && WORKING.contains(o.f.get("status"))) clash = "1";
                else if (o.kind == 'P' && "1".equals(o.f.get("status")) && clash == null) clash = "0";
            }
            if (clash != null) {
                refused.add(Json.obj("sftId", s == null ? null : String.valueOf(s.id), "baseDateYmd", probe.f.get("baseDateYmd"),
                        "startDt", probe.get("startDt"), "endDt", probe.get("endDt"), "allDayFlg", probe.f.get("allDayFlg"),
                        "dayOffFlg", probe.f.get("dayOffFlg"), "status", clash));
            }
            targets.add(s);
        }
        if (!refused.isEmpty()) {
            // Api.ok copies these fields over its own "000": the app reads shifts from this error.
            return Json.obj("statusCd", "604", "title", "提出できません", "msg", "ほかのシフトと重なっている希望シフトがあります。", "shifts", refused);
        }
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Shift s = targets.get(i) != null ? targets.get(i) : add('P', r.user.id, st.airStoreNo);
            s.storeNo = st.airStoreNo;
            putPref(s, items.get(i));
            s.f.put("status", "1");
            touch(s);
            out.add(Json.obj("sftId", String.valueOf(s.id), "baseDateYmd", s.f.get("baseDateYmd"), "startDt", s.get("startDt"),
                    "endDt", s.get("endDt"), "allDayFlg", s.f.get("allDayFlg"), "dayOffFlg", s.f.get("dayOffFlg"), "status", "1"));
        }
        return Json.obj("shifts", out);
    }

    // ---- the store's shifts -------------------------------------------------------------------

    /**
     * linkedShifts/modMulti: shiftlist×n. Without status: the staff's own break, memo and pay
     * (sftIndvSalary); rows not the caller's are left out. With status: "40" answers the store's
     * work request (30) or time change (50), approveFlg "0" declining; "60" asks for a time change
     * (startDtAfter/endDtAfter), "70" for an absence, "80" hands the shift to staffIdAfter. A request
     * on a shift that is no longer confirmed is refused with 608 (801 for a hand-over).
     */
    private Object modLinked(Req r) {
        List<Map<String, Object>> items = entries(r, "shiftlist");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : items) {
            Shift s = shifts.get(num(strip(s(m, "sftId")), -1));
            String status = s(m, "status");
            boolean mine = s != null && s.kind == 'L' && r.user.id.equals(s.userId);
            if (status == null) {
                if (!mine) continue;
                if (s(m, "breakTime") != null) {
                    if (num(s(m, "breakTime"), -1) < 0) throw Api.invalid("breakTime", "format", "休憩時間が正しくありません。");
                    s.f.put("sftBreakTime", s(m, "breakTime"));
                }
                if (m.containsKey("sftCmnt")) s.f.put("sftCmnt", s(m, "sftCmnt"));
                s.f.put("sftIndvSalary", s(m, "sftIndvSalary"));
                touch(s);
                out.add(linkedDto(s));
                continue;
            }
            if (!mine) throw Api.invalid("sftId", "notFound", "シフトが見つかりません。");
            Db.Store st = db.stores.get(s.storeNo);
            String now = s.f.get("status");
            boolean open = "40".equals(now) && !linkCancelled(s) && !time(s.f.get("endDt")).isBefore(LocalDateTime.now(Db.JST));
            switch (status) {
                case "40":
                    if ("30".equals(now)) {
                        if ("0".equals(s(m, "approveFlg"))) {
                            out.add(linkedDto(s));
                            shifts.remove(s.id);
                            continue;
                        }
                    } else if ("50".equals(now)) {
                        if (!"0".equals(s(m, "approveFlg"))) {
                            s.f.put("startDt", s.f.get("startDtAfter"));
                            s.f.put("endDt", s.f.get("endDtAfter"));
                        }
                    } else if (!"40".equals(now)) {
                        throw new Api.Fail("608", "変更できません", "このシフトの状態が変わりました。最新の状態を確認してください。", null);
                    }
                    clearAfter(s);
                    break;
                case "60":
                case "70":
                    if (!open) throw new Api.Fail("608", "申請できません", "確定していないシフトや終わったシフトには申請できません。", null);
                    clearAfter(s);
                    if ("60".equals(status)) {
                        Api.Errors e = new Api.Errors();
                        checkTimes(e, "startDtAfter", "endDtAfter", s(m, "startDtAfter"), s(m, "endDtAfter"));
                        e.check();
                        s.f.put("startDtAfter", s(m, "startDtAfter"));
                        s.f.put("endDtAfter", s(m, "endDtAfter"));
                    }
                    break;
                case "80":
                    if (!open) throw new Api.Fail("801", "申請できません", "このシフトはすでに交代や変更の対象になっています。", null);
                    Db.User to = staffUser(st, s(m, "staffIdAfter"));
                    if (to == null || to.id.equals(s.userId)) throw Api.invalid("staffIdAfter", "notFound", "交代するメンバーが見つかりません。");
                    clearAfter(s);
                    s.f.put("staffIdAfter", s(m, "staffIdAfter"));
                    s.f.put("staffUserIdAfter", to.id);
                    break;
                default:
                    throw Api.invalid("status", "format", "申請の種類が正しくありません。");
            }
            s.f.put("status", status);
            touch(s);
            out.add(linkedDto(s));
        }
        return Json.obj("shiftList", out, "updtNum", String.valueOf(out.size()));
    }

    private static void clearAfter(Shift s) {
        for (String k : List.of("startDtAfter", "endDtAfter", "staffIdAfter", "staffUserIdAfter")) s.f.remove(k);
    }

    // ---- the shift log ------------------------------------------------------------------------

    /**
     * schedule/record: sftId, sftType ("1" a store's shift), noticeReadF. The shift with its worked
     * minutes and pay, the count, minutes and pay of the caller's shifts at that group up to this
     * one, and of the caller's shifts in that month up to this one. Day awards: 1 on every tenth
     * shift at the group, 2 when the group's hours pass a multiple of ten.
     */
    private Object record(Req r) {
        Shift s = shifts.get(num(strip(r.str("sftId")), -1));
        if (s == null || (s.kind != 'S' && s.kind != 'L') || !r.user.id.equals(s.userId)) {
            throw Api.invalid("sftId", "notFound", "シフトが見つかりません。");
        }
        LocalDateTime start = startOf(s);
        String group = groupIdOf(s);
        long gCnt = 0, gMin = 0, gPay = 0, mCnt = 0, mMin = 0, mPay = 0;
        for (Shift o : shifts.values()) {
            if (!r.user.id.equals(o.userId) || !counts(o) || startOf(o).isAfter(start)) continue;
            long min = workMinutes(o), pay = num(salary(o), 0);
            if (group != null && group.equals(groupIdOf(o))) {
                gCnt++;
                gMin += min;
                gPay += pay;
            }
            if (startOf(o).getYear() == start.getYear() && startOf(o).getMonth() == start.getMonth()) {
                mCnt++;
                mMin += min;
                mPay += pay;
            }
        }
        long min = workMinutes(s);
        List<Object> day = new ArrayList<>();
        if (gCnt > 0 && gCnt % 10 == 0) day.add(Json.obj("awardKind", "1", "awardContent", String.valueOf(gCnt)));
        if (gMin / 600 > (gMin - min) / 600) day.add(Json.obj("awardKind", "2", "awardContent", String.valueOf(gMin / 60)));
        Map<String, Object> g = groupTerms(s);
        Map<String, Object> rec = Json.obj("sftId", String.valueOf(s.id), "sftNm", s.kind == 'S' ? s.get("sftNm") : shopNm(s),
                "startDt", s.f.get("startDt"), "endDt", s.f.get("endDt"), "groupId", group,
                "groupNm", g == null ? null : g.get("groupNm"), "shopNm", shopNm(s), "sftCmnt", s.get("sftCmnt"),
                "breakTime", String.valueOf(breakOf(s)), "nightBreakTime", "0", "sftSalary", salary(s),
                "workMinutes", String.valueOf(min), "groupScheduleCnt", String.valueOf(gCnt),
                "groupWorkMinutesSum", String.valueOf(gMin), "groupSalarySum", String.valueOf(gPay),
                "monthScheduleCnt", String.valueOf(mCnt), "monthWorkMinutesSum", String.valueOf(mMin),
                "monthSalarySum", String.valueOf(mPay));
        return Json.obj("scheduleRecord", rec, "scheduleAwardDay", day, "scheduleAwardMon", List.of(),
                "scheduleAwardDayMod", day, "scheduleAwardMonMod", List.of(), "scheduleAwardOther", List.of());
    }

    /** A shift that is work: an own shift, or a store's shift in a working status. */
    private static boolean counts(Shift s) {
        return s.kind == 'S' || (s.kind == 'L' && WORKING.contains(s.f.get("status")));
    }

    // ---- deletes and lookups ------------------------------------------------------------------

    /** sftId×n (and sftCreatDtLong×n for own and preferred shifts); rows not the caller's are ignored. */
    private Object delete(Req r, char kind, boolean byCreated) {
        for (String id : r.all("sftId")) {
            Shift s = shifts.get(num(strip(id), -1));
            if (s != null && s.kind == kind && r.user.id.equals(s.userId)) shifts.remove(s.id);
        }
        if (byCreated) {
            for (String c : r.all("sftCreatDtLong")) {
                shifts.values().removeIf(s -> s.kind == kind && r.user.id.equals(s.userId) && c.trim().equals(s.f.get("sftCreatDtLong")));
            }
        }
        return null;
    }

    private Shift own(Req r, char kind, String id) {
        Shift s = shifts.get(num(strip(id), -1));
        if (s == null || s.kind != kind || !r.user.id.equals(s.userId)) throw Api.invalid("sftId", "notFound", "シフトが見つかりません。");
        return s;
    }

    private Shift add(char kind, String userId, String storeNo) {
        Shift s = new Shift(nextId++, kind, userId);
        s.storeNo = storeNo;
        shifts.put(s.id, s);
        return s;
    }

    /** preUpdtDtLong: the time of the change, strictly increasing so that paging never skips a row. */
    private void touch(Shift s) {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        s.updt = lastStamp;
    }

    Db.Store storeOf(String groupId) {
        if (groupId == null) return null;
        for (Db.Store st : db.stores.values()) {
            if (groupId.equals(groups.groupId(st))) return st;
        }
        return null;
    }

    private Db.User staffUser(Db.Store st, String staffId) {
        if (st == null || staffId == null) return null;
        for (String id : st.staffUserIds) {
            Db.User u = db.users.get(id);
            if (u != null && staffId.equals(groups.staffId(st, u))) return u;
        }
        return null;
    }

    private boolean linkCancelled(Shift s) {
        Db.Store st = s.storeNo == null ? null : db.stores.get(s.storeNo);
        return st == null || !st.staffUserIds.contains(s.userId);
    }

    private String groupIdOf(Shift s) {
        if (s.kind == 'S') return s.get("groupId");
        Db.Store st = s.storeNo == null ? null : db.stores.get(s.storeNo);
        return st == null ? s.storeNo : groups.groupId(st);
    }

    private String shopNm(Shift s) {
        if (s.kind != 'S') {
            Db.Store st = s.storeNo == null ? null : db.stores.get(s.storeNo);
            return st == null ? null : st.shopNm;
        }
        Map<String, Object> g = groupTerms(s);
        return g == null || g.get("shopNm") == null ? null : String.valueOf(g.get("shopNm"));
    }

    private Map<String, Object> groupTerms(Shift s) {
        String gid = groupIdOf(s);
        Db.User u = db.users.get(s.userId);
        return gid == null || u == null ? null : groups.group(db, u, gid);
    }

    // ---- DTOs ---------------------------------------------------------------------------------

    private Map<String, Object> dto(Shift s) {
        return s.kind == 'S' ? scheduleDto(s) : s.kind == 'P' ? prefDto(s) : s.kind == 'L' ? linkedDto(s) : dayOffDto(s);
    }

    /** ScheduleDto: salary fields only for a one-shot shift (payDay set), as the app sent them. */
    private Map<String, Object> scheduleDto(Shift s) {
        Map<String, Object> g = groupTerms(s);
        boolean oneShot = s.get("payDay") != null;
        Map<String, Object> m = Json.obj("dstAccountId", null, "dstSftUserId", null, "dstLastNm", null, "dstFirstNm", null,
                "groupId", s.get("groupId"), "sftChgReqId", null, "changeReqF", "0", "changeCompF", "0",
                "sftRecalcF", s.get("sftIndvSalary") != null ? "1" : "0", "sftId", String.valueOf(s.id), "sftNm", s.get("sftNm"),
                "startDt", s.f.get("startDt"), "endDt", s.f.get("endDt"), "groupNm", g == null ? null : g.get("groupNm"),
                "shopNm", shopNm(s), "sftCmnt", s.get("sftCmnt"), "breakTime", String.valueOf(breakOf(s)), "nightBreakTime", "0",
                "sftSalary", salary(s));
        for (String k : List.of("salary", "transpCalcType", "transp", "allowanceKind", "allowance", "presWorkTime", "salCtgry")) {
            m.put(k, oneShot ? s.get(k) : null);
        }
        m.put("sftAddKind", s.get("sftAddKind"));
        m.put("preUpdtDt", stampText(s.updt));
        m.put("preUpdtDtLong", s.updt);
        m.put("sftCreatDtLong", num(s.get("sftCreatDtLong"), 0));
        for (String k : List.of("nightWorkStart", "nightWorkEnd", "nightSalary", "payDay")) m.put(k, oneShot ? s.get(k) : null);
        return m;
    }

    private Map<String, Object> prefDto(Shift s) {
        Db.Store st = db.stores.get(s.storeNo);
        Db.User u = db.users.get(s.userId);
        return Json.obj("staffId", st == null || u == null ? null : groups.staffId(st, u), "shopNm", shopNm(s),
                "groupId", groupIdOf(s), "status", s.f.getOrDefault("status", "0"), "startDt", s.get("startDt"),
                "endDt", s.get("endDt"), "baseDateYmd", s.get("baseDateYmd"), "preUpdtDt", stampText(s.updt),
                "preUpdtDtLong", s.updt, "sftId", String.valueOf(s.id), "linkCancelledFlag", linkCancelled(s) ? "1" : "0",
                "dayOffFlg", s.f.getOrDefault("dayOffFlg", "0"), "allDayFlg", s.f.getOrDefault("allDayFlg", "0"),
                "sftAddKind", s.get("sftAddKind"), "sftCreatDtLong", s.get("sftCreatDtLong"),
                "copiedFlag", s.f.getOrDefault("copiedFlag", "0"), "sbDelFlg", s.f.getOrDefault("sbDelFlg", "0"));
    }

    private Map<String, Object> linkedDto(Shift s) {
        Db.Store st = db.stores.get(s.storeNo);
        Db.User u = db.users.get(s.userId), to = s.get("staffUserIdAfter") == null ? null : db.users.get(s.get("staffUserIdAfter"));
        return Json.obj("staffId", st == null || u == null ? null : groups.staffId(st, u), "shopNm", shopNm(s),
                "groupId", groupIdOf(s), "airShiftGroupNm", s.get("airShiftGroupNm"), "status", s.f.get("status"),
                "startDt", s.f.get("startDt"), "startDtAfter", s.get("startDtAfter"), "endDt", s.f.get("endDt"),
                "endDtAfter", s.get("endDtAfter"), "baseDateYmd", s.get("baseDateYmd"), "payDay", null,
                "sftBreakTime", String.valueOf(breakOf(s)), "sftSalary", salary(s),
                "sftRecalcF", s.get("sftIndvSalary") != null ? "1" : "0", "sftCmnt", s.get("sftCmnt"),
                "preUpdtDt", stampText(s.updt), "preUpdtDtLong", s.updt, "sftAddKind", s.get("sftAddKind"),
                "sftId", String.valueOf(s.id), "linkCancelledFlag", linkCancelled(s) ? "1" : "0",
                "copiedFlag", s.f.getOrDefault("copiedFlag", "0"), "sbDelFlg", s.f.getOrDefault("sbDelFlg", "0"),
                "staffLastName", u == null ? null : u.lastNm, "staffFirstName", u == null ? null : u.firstNm,
                "staffLastNameAfter", to == null ? null : to.lastNm, "staffFirstNameAfter", to == null ? null : to.firstNm,
                "staffNickname", null, "staffNicknameAfter", null, "staffIdAfter", s.get("staffIdAfter"));
    }

    private Map<String, Object> dayOffDto(Shift s) {
        Db.Store st = db.stores.get(s.storeNo);
        Db.User u = db.users.get(s.userId);
        return Json.obj("shopNm", shopNm(s), "staffId", st == null || u == null ? null : groups.staffId(st, u),
                "groupId", groupIdOf(s), "baseDateYmd", s.get("baseDateYmd"), "sftId", String.valueOf(s.id),
                "linkCancelledFlg", linkCancelled(s) ? "1" : "0", "copiedFlg", s.f.getOrDefault("copiedFlag", "0"),
                "preUpdtDtLong", s.updt);
    }

    // ---- pay ----------------------------------------------------------------------------------

    private int breakOf(Shift s) {
        return (int) Math.max(0, num(s.kind == 'L' ? s.get("sftBreakTime") : s.get("breakTime"), 0));
    }

    long workMinutes(Shift s) {
        LocalDateTime a = time(s.f.get("startDt")), b = time(s.f.get("endDt"));
        return a == null || b == null ? 0 : Math.max(0, java.time.Duration.between(a, b).toMinutes() - breakOf(s));
    }

    /** sftSalary: the staff's own figure when given, else computed from the terms; null without any terms. */
    String salary(Shift s) {
        if (s.kind == 'P' || s.kind == 'D') return null;
        if (s.get("sftIndvSalary") != null) return s.get("sftIndvSalary");
        Map<String, ?> t = terms(s);
        LocalDateTime a = time(s.f.get("startDt")), b = time(s.f.get("endDt"));
        if (t == null || a == null || b == null) return null;
        return String.valueOf(pay(t, a, b, breakOf(s), holiday(t, a.toLocalDate())));
    }

    /** The wage terms that apply to a shift on its day: the one-shot's own, else its group's. */
    Map<String, ?> terms(Shift s) {
        if (s.kind == 'S' && s.get("payDay") != null) return s.f;
        Map<String, Object> g = groupTerms(s);
        if (g == null) return null;
        if (g.get("groupSalaryTermList") instanceof Collection) {
            String day = startOf(s).format(YMD);
            for (Object o : (Collection<?>) g.get("groupSalaryTermList")) {
                if (!(o instanceof Map)) continue;
                Map<?, ?> term = (Map<?, ?>) o;
                String from = digits(term.get("termSalaryStartDate")), to = digits(term.get("termSalaryEndDate"));
                if ((from == null || from.compareTo(day) <= 0) && (to == null || to.compareTo(day) >= 0)) {
                    Map<String, Object> plain = new LinkedHashMap<>();
                    term.forEach((k, v) -> {
                        String n = String.valueOf(k);
                        if (n.startsWith("term") && n.length() > 4) plain.put(Character.toLowerCase(n.charAt(4)) + n.substring(5), v);
                    });
                    return plain;
                }
            }
        }
        return g;
    }

    /** Transport for one shift: once per day and group unless paid monthly (transpCalcType "1"). */
    long transportOf(Shift s) {
        Map<String, ?> t = terms(s);
        if (t == null || "1".equals(text(t.get("transpCalcType"))) || !counts(s)) return 0;
        String g = groupIdOf(s);
        LocalDateTime a = startOf(s);
        for (Shift o : shifts.values()) {
            if (o != s && counts(o) && s.userId.equals(o.userId) && java.util.Objects.equals(g, groupIdOf(o))
                    && startOf(o).toLocalDate().equals(a.toLocalDate()) && (startOf(o).isBefore(a) || (startOf(o).equals(a) && o.id < s.id))) {
                return 0;
            }
        }
        return num(text(t.get("transp")), 0);
    }

    /** A day is a holiday of the terms when holidaySetupF names its weekday, or "7" and it is a public holiday. */
    static boolean holiday(Map<String, ?> t, LocalDate day) {
        Object v = t.get("holidaySetupF");
        List<String> set = new ArrayList<>();
        if (v instanceof Collection) for (Object o : (Collection<?>) v) set.add(String.valueOf(o));
        else if (v != null) for (String p : String.valueOf(v).split("[,\\s]+")) set.add(p);
        if (set.isEmpty() || set.contains("9")) return false;
        return set.contains(String.valueOf(day.getDayOfWeek().getValue() % 7)) || (set.contains("7") && publicHoliday(day));
    }

    /**
     * Pay in yen (floored) for a shift from start to end with breakMin minutes of break. Daily
     * rate (salCtgry "02"): the rate once. Hourly: each worked minute at the day or the night rate
     * by the time of day (breaks come off the start), plus the overtime allowance past presWorkTime.
     */
    static long pay(Map<String, ?> t, LocalDateTime start, LocalDateTime end, int breakMin, boolean holiday) {
        long rate = num(text(holiday && text(t.get("holSalary")) != null ? t.get("holSalary") : t.get("salary")), 0);
        if ("02".equals(text(t.get("salCtgry")))) return rate;
        long night = num(text(holiday && text(t.get("holNightSalary")) != null ? t.get("holNightSalary") : t.get("nightSalary")), rate);
        String ws = text(holiday && text(t.get("holNightWorkStart")) != null ? t.get("holNightWorkStart") : t.get("nightWorkStart"));
        String we = text(holiday && text(t.get("holNightWorkEnd")) != null ? t.get("holNightWorkEnd") : t.get("nightWorkEnd"));
        int a = hhmm(ws), b = hhmm(we);
        long dayMin = 0, nightMin = 0;
        LocalDateTime m = start.plusMinutes(breakMin);
        for (int i = 0; m.isBefore(end) && i < 7 * 1440; i++, m = m.plusMinutes(1)) {
            int t0 = m.getHour() * 60 + m.getMinute();
            boolean inNight = a >= 0 && b >= 0 && a != b && (a < b ? t0 >= a && t0 < b : t0 >= a || t0 < b);
            if (inNight) nightMin++;
            else dayMin++;
        }
        long units = (dayMin * rate + nightMin * night) * 100; // yen × 60 × 100
        long pres = num(text(t.get("presWorkTime")), 0), allowance = num(text(t.get("allowance")), 0);
        long extra = dayMin + nightMin - pres;
        if (pres > 0 && allowance > 0 && extra > 0) {
            units += "0".equals(text(t.get("allowanceKind"))) ? extra * allowance * 100 : extra * rate * allowance;
        }
        return Math.floorDiv(units, 6000);
    }

    private static java.util.TreeMap<?, ?> holidays;

    /** The public holidays the common area computed for common/holidayList. */
    static boolean publicHoliday(LocalDate day) {
        if (holidays == null) {
            for (Routes.Area a : StandInServer.AREAS) {
                if (!(a instanceof CommonArea)) continue;
                try {
                    java.lang.reflect.Field f = CommonArea.class.getDeclaredField("holidays");
                    f.setAccessible(true);
                    holidays = (java.util.TreeMap<?, ?>) f.get(a);
                } catch (ReflectiveOperationException e) {
                    holidays = new java.util.TreeMap<>();
                }
            }
        }
        return holidays != null && holidays.containsKey(day);
    }

    // ---- the store side (control paths, loopback only) -----------------------------------------

    private void controls(Routes routes) {
        // A store's shift for one of its staff: new, or changed when sftId is given (status 30 a work
        // request, 40 confirmed, 50 a time change to approve with startDtAfter/endDtAfter, 90 unlinked).
        routes.control("POST", "linkedShift", r -> {
            Shift s = shifts.get(num(r.str("sftId"), -1));
            if (s == null || s.kind != 'L') {
                Db.Store st = db.stores.get(r.str("airStoreNo"));
                Db.User u = userRef(r.str("staff"));
                if (st == null || u == null || !st.staffUserIds.contains(u.id)) return bad("airStoreNo and staff: a store and one of its staff");
                s = new Shift(-1, 'L', u.id);
                s.storeNo = st.airStoreNo;
                s.f.put("status", "40");
            }
            for (String k : List.of("startDt", "endDt", "startDtAfter", "endDtAfter", "status", "sftCmnt", "airShiftGroupNm", "baseDateYmd", "sftAddKind")) {
                if (r.get(k) != null) s.f.put(k, r.str(k));
            }
            if (r.get("sftBreakTime") != null || r.get("breakTime") != null) s.f.put("sftBreakTime", r.get("sftBreakTime") != null ? r.str("sftBreakTime") : r.str("breakTime"));
            LocalDateTime a = time(s.f.get("startDt")), b = time(s.f.get("endDt"));
            if (a == null || b == null || !b.isAfter(a)) return bad("startDt/endDt: yyyy-MM-ddTHH:mm:ss, end after start");
            if (s.get("baseDateYmd") == null) s.f.put("baseDateYmd", a.format(YMD));
            if (s.id < 0) {
                Shift n = add('L', s.userId, s.storeNo);
                n.f.putAll(s.f);
                s = n;
            }
            touch(s);
            return linkedDto(s);
        });
        // The store's answer to the staff's request (60, 70, 80): answer=approve or deny.
        routes.control("POST", "linkedShift/decide", r -> {
            Shift s = shifts.get(num(r.str("sftId"), -1));
            String st = s == null || s.kind != 'L' ? "" : s.f.get("status");
            if (!Set.of("60", "70", "80").contains(st)) return bad("sftId: a store's shift with a request (60, 70, 80)");
            boolean yes = "approve".equals(r.str("answer"));
            if (yes && "70".equals(st)) {
                shifts.remove(s.id);
                return Json.obj("removed", String.valueOf(s.id));
            }
            if (yes && "60".equals(st)) {
                s.f.put("startDt", s.f.get("startDtAfter"));
                s.f.put("endDt", s.f.get("endDtAfter"));
            }
            if (yes && "80".equals(st)) s.userId = s.f.get("staffUserIdAfter");
            clearAfter(s);
            s.f.put("status", "40");
            touch(s);
            return linkedDto(s);
        });
        routes.control("POST", "confirmedDayOff", r -> {
            Db.Store st = db.stores.get(r.str("airStoreNo"));
            Db.User u = userRef(r.str("staff"));
            if (st == null || u == null || !st.staffUserIds.contains(u.id)) return bad("airStoreNo and staff: a store and one of its staff");
            if (date(r.str("baseDateYmd")) == null) return bad("baseDateYmd: yyyyMMdd");
            Shift s = add('D', u.id, st.airStoreNo);
            s.f.put("baseDateYmd", r.str("baseDateYmd"));
            touch(s);
            return dayOffDto(s);
        });
        // Every row of one user (staff=) or of one store (airStoreNo=), with its kind and pay.
        routes.control("GET", "shifts", r -> {
            Db.User u = userRef(r.str("staff"));
            List<Object> out = new ArrayList<>();
            for (Shift s : shifts.values()) {
                if ((u != null && !u.id.equals(s.userId)) || (!r.str("airStoreNo").isEmpty() && !r.str("airStoreNo").equals(s.storeNo))) continue;
                Map<String, Object> m = Json.obj("kind", String.valueOf(s.kind), "owner", s.userId, "transport", transportOf(s));
                m.putAll(dto(s));
                out.add(m);
            }
            return Json.obj("shifts", out);
        });
    }

    private Db.User userRef(String ref) {
        for (Db.User u : db.users.values()) {
            if (ref.equals(u.id) || ref.equalsIgnoreCase(String.valueOf(u.mailAddr)) || ref.equals(u.accountId) || ref.equals(u.encId)) return u;
        }
        return null;
    }

    private static Routes.Reply bad(String what) {
        return Routes.Reply.json(400, Json.obj("error", what));
    }

    // ---- small helpers ------------------------------------------------------------------------

    /** Repeated key, each value a JSON array (or object) of items. */
    private static List<Map<String, Object>> entries(Req r, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String v : r.all(key)) {
            Object o;
            try {
                o = Json.parse(v);
            } catch (RuntimeException e) {
                throw Api.invalid(key, "format", "送信された内容が正しくありません。");
            }
            for (Object i : o instanceof List ? (List<?>) o : List.of(o)) {
                if (!(i instanceof Map)) throw Api.invalid(key, "format", "送信された内容が正しくありません。");
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) i;
                out.add(m);
            }
        }
        return out;
    }

    private static void checkTimes(Api.Errors e, String p, String start, String end) {
        checkTimes(e, p + "startDt", p + "endDt", start, end);
    }

    /** Both times present, well formed, the end after the start and at most 48 hours later. */
    private static void checkTimes(Api.Errors e, String startName, String endName, String start, String end) {
        LocalDateTime a = time(start), b = time(end);
        if (start == null) e.add(startName, "required", "開始時刻を入力してください。");
        else if (a == null) e.add(startName, "format", "開始時刻が正しくありません。");
        if (end == null) e.add(endName, "required", "終了時刻を入力してください。");
        else if (b == null) e.add(endName, "format", "終了時刻が正しくありません。");
        if (a != null && b != null && !b.isAfter(a)) e.add(endName, "range", "終了時刻は開始時刻より後にしてください。");
        if (a != null && b != null && b.isAfter(a.plusDays(2))) e.add(endName, "range", "シフトは48時間以内にしてください。");
    }

    private LocalDateTime startOf(Shift s) {
        LocalDateTime a = time(s.f.get("startDt"));
        LocalDate d = date(s.get("baseDateYmd"));
        return a != null ? a : d != null ? d.atStartOfDay() : LocalDateTime.MIN;
    }

    /** The time a row covers: its times, or the whole base day. */
    private LocalDateTime[] span(Shift s) {
        boolean whole = s.kind == 'D' || "1".equals(s.f.get("allDayFlg")) || "1".equals(s.f.get("dayOffFlg")) || time(s.f.get("endDt")) == null;
        LocalDateTime a = whole ? date(s.get("baseDateYmd")) == null ? startOf(s) : date(s.get("baseDateYmd")).atStartOfDay() : startOf(s);
        return new LocalDateTime[] {a, whole ? a.plusDays(1) : time(s.f.get("endDt"))};
    }

    private static boolean overlaps(LocalDateTime[] x, LocalDateTime[] y) {
        return x[0].isBefore(y[1]) && y[0].isBefore(x[1]);
    }

    static LocalDateTime time(String s) {
        try {
            return s == null ? null : LocalDateTime.parse(s.trim(), ISO);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate date(String s) {
        try {
            return s == null ? null : LocalDate.parse(s.trim(), YMD);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String stampText(long millis) {
        return java.time.Instant.ofEpochMilli(millis).atZone(Db.JST).toLocalDateTime().format(ISO);
    }

    private static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null || String.valueOf(v).trim().isEmpty() ? null : String.valueOf(v).trim();
    }

    private static String text(Object v) {
        return v == null || String.valueOf(v).trim().isEmpty() ? null : String.valueOf(v).trim();
    }

    private static String digits(Object v) {
        String d = v == null ? "" : String.valueOf(v).replaceAll("\\D", "");
        return d.length() < 8 ? null : d.substring(0, 8);
    }

    private static String strip(String id) {
        return id == null ? null : id.trim().replaceFirst("^(PREF|LINK|DAY_OFF)", "");
    }

    static long num(String v, long dflt) {
        try {
            return v == null ? dflt : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** "HHmm" (or "HH:mm") as minutes of the day; -1 when absent or malformed. */
    private static int hhmm(String v) {
        String d = v == null ? "" : v.replace(":", "");
        if (!d.matches("\\d{3,4}")) return -1;
        int h = Integer.parseInt(d.substring(0, d.length() - 2)), m = Integer.parseInt(d.substring(d.length() - 2));
        return h > 24 || m > 59 ? -1 : (h * 60 + m) % 1440;
    }

    private static Api.Fail notLinked(String param) {
        return Api.invalid(param, "linked", "連携中のバイト先ではありません。");
    }
}
