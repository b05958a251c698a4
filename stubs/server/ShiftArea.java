/*
 * Stand-in server (not the maker's code): shifts. The user's own shifts (schedule/*, ScheduleDto),
 * preferred shifts for a linked store (prefShifts/*, PrefShiftDto), the store's shifts for its staff
 * (linkedShifts/*, LinkedShiftDto), confirmed days off (confirmedDayOff/*, ConfirmedDayOffDto), the
 * paged list the sync reads (schedule/list, ScheduleIndividualListDto), the bulk submit
 * (schedule/multiRegister), the shift log (schedule/record) and the staff list for handing a shift
 * over (linkedGroup/memList). Rules kept for ShiftSyncManager: upload replies in request order,
 * lists ordered by (preUpdtDtLong, sftId) and paged strictly after the cursor, bare ids (the app
 * adds PREF/LINK/DAY_OFF itself). Rows are Db.Shift in db.shifts (kind schedule, pref, linked,
 * dayOff), one id sequence for all, so a bare id names one row only; a row with sbDelFlg "1" counts
 * as deleted.
 *
 * Pay (sftSalary) is the server's, never the app's: the staff's own figure (sftIndvSalary, then
 * sftRecalcF "1"), else SalaryArea.payOf from the shift's wage terms (a one-shot shift's own, else
 * its Db.Group's), so a shift shows the same figure the salary sums count. It is kept in the row
 * and brought up to date whenever a shift is answered here.
 *
 * A worked shift that ends after it was stored gets a shift-log notice (NoticeArea, 04_001 / 04_003,
 * cassetteId = sftId) when the user's list is next read; schedule/record with noticeReadF marks it read.
 *
 * The store side is no app feature: control paths (loopback only) add and change the store's
 * shifts (POST linkedShift), answer the staff's requests (POST linkedShift/decide), add days off
 * (POST confirmedDayOff) and list the rows (GET shifts).
 */
package server;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ShiftArea implements Routes.Area {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** LinkedShiftDto.status values that count as work: confirmed, changed by the store, time change and hand-over asked. */
    static final Set<String> WORKING = Set.of("40", "50", "60", "80");
    static final String[] LISTS = {"scheduleList", "prefList", "linkedList", "linkCancelledPrefList", "linkCancelledList", "confirmedDayOffList"};
    private static long lastStamp;

    private Db db;

    @Override
    public void register(Routes routes, Db db) {
        this.db = db;
        routes.api("schedule/list/", Routes.Auth.SESSION, this::list);
        routes.api("schedule/add/", Routes.Auth.SESSION, r -> saveSchedules(r, false));
        routes.api("schedule/modMulti/", Routes.Auth.SESSION, r -> saveSchedules(r, true));
        routes.api("schedule/del/", Routes.Auth.SESSION, r -> delete(r, "schedule", true));
        routes.api("schedule/detail/", Routes.Auth.SESSION, r -> {
            Db.Shift s = own(r, "schedule", r.str("sftId"));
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
        routes.api("prefShifts/del/", Routes.Auth.SESSION, r -> delete(r, "pref", true));
        routes.api("prefShifts/detail/", Routes.Auth.SESSION, r -> Json.obj("shift", prefDto(own(r, "pref", r.str("sftId")))));
        routes.api("linkedShifts/modMulti/", Routes.Auth.SESSION, this::modLinked);
        routes.api("linkedShifts/del/", Routes.Auth.SESSION, r -> delete(r, "linked", false));
        routes.api("linkedShifts/detail/", Routes.Auth.SESSION, r -> Json.obj("shift", linkedDto(own(r, "linked", r.str("sftId")))));
        routes.api("confirmedDayOff/del", Routes.Auth.SESSION, r -> delete(r, "dayOff", false));
        routes.api("confirmedDayOff/detail", Routes.Auth.SESSION, r -> Json.obj("shift", dayOffDto(own(r, "dayOff", r.str("sftId")))));
        routes.api("linkedGroup/memList/", Routes.Auth.SESSION, r -> {
            Db.Store st = db.storeByGroupId(r.str("groupId"));
            if (st == null || !st.staffUserIds.contains(r.user.id)) throw notLinked("groupId");
            List<Object> staffs = new ArrayList<>();
            for (String id : st.staffUserIds) {
                Db.User m = db.users.get(id);
                if (m == null || m == r.user) continue;
                staffs.add(Json.obj("staffId", db.staffIdOf(st, m), "lastName", m.lastNm, "firstName", m.firstNm,
                        "nickname", null, "image", Db.imageUrl(r, m.imgId)));
            }
            return Json.obj("groupId", r.str("groupId"), "shopNm", st.shopNm, "staffs", staffs);
        });
        controls(routes);
    }

    // ---- the sync list ------------------------------------------------------------------------

    /** Six lists, each ordered by (preUpdtDtLong, sftId), each page strictly after its own cursor. */
    private Object list(Req r) {
        shiftLogNotices(db, r.user);
        LocalDateTime from = time(r.str("checkStartDt")), to = time(r.str("checkEndDt"));
        Map<String, List<Db.Shift>> lists = new LinkedHashMap<>();
        for (String n : LISTS) lists.put(n, new ArrayList<>());
        for (Db.Shift s : db.shifts.values()) {
            if (!live(s) || !r.user.id.equals(s.userId)) continue;
            LocalDateTime start = startOf(s);
            if (from != null && to != null && (start.isBefore(from) || start.isAfter(to))) continue;
            boolean cancelled = linkCancelled(s);
            String n = s.kind.equals("schedule") ? "scheduleList" : s.kind.equals("dayOff") ? "confirmedDayOffList"
                    : s.kind.equals("pref") ? (cancelled ? "linkCancelledPrefList" : "prefList")
                    : cancelled ? "linkCancelledList" : "linkedList";
            lists.get(n).add(s);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        lists.forEach((n, l) -> {
            l.sort(Comparator.comparingLong((Db.Shift s) -> updt(s)).thenComparingLong(s -> num(s.sftId, 0)));
            long cu = num(r.str(n + "BottomUpdtDt"), Long.MIN_VALUE), ci = num(r.str(n + "BottomSftId"), Long.MIN_VALUE);
            long max = Math.max(1, num(r.str(n + "ReturnNum"), 500));
            List<Object> page = new ArrayList<>();
            int rest = 0;
            for (Db.Shift s : l) {
                long u = updt(s), id = num(s.sftId, 0);
                if (u < cu || (u == cu && id <= ci)) continue;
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
            Db.Shift s;
            if (modify) {
                s = find(s(m, "sftId"));
                if (!is(s, "schedule", r.user)) continue; // gone: the next list drops it from the app too
            } else {
                s = null;
                String created = s(m, "sftCreatDtLong");
                for (Db.Shift o : db.shifts.values()) {
                    // A resent add (its reply was lost) names the same creation time: no second copy.
                    if (created != null && !"0".equals(created) && is(o, "schedule", r.user) && created.equals(o.f.get("sftCreatDtLong"))) s = o;
                }
                if (s == null) s = add("schedule", r.user.id);
                if (s.f.get("sftCreatDtLong") == null) s.f.put("sftCreatDtLong", created);
            }
            // What the app leaves out (a cleared memo, pay no longer set by hand) is cleared here too.
            Map<String, String> keep = new LinkedHashMap<>();
            for (String k : List.of("sftCreatDtLong", "sftAddKind", "crtLong", "shiftLogF", "copiedFlag")) keep.put(k, s.f.get(k));
            s.f.clear();
            s.f.putAll(keep);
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

    /** prefShifts/add and prefShifts/modMulti: sftPrefList×n, for a linked store the caller works at. */
    private Object savePrefs(Req r, boolean modify) {
        List<Map<String, Object>> items = entries(r, "sftPrefList");
        Api.Errors e = new Api.Errors();
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> m = items.get(i);
            String p = "sftPrefList[" + i + "].";
            Db.Store st = db.storeByGroupId(s(m, "groupId"));
            if (st == null || !st.staffUserIds.contains(r.user.id)) e.add(p + "groupId", "linked", "連携中のバイト先ではありません。");
            checkPref(e, p, m);
        }
        e.check();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : items) {
            Db.Shift s = null;
            if (modify) {
                s = find(s(m, "sftId"));
                if (!is(s, "pref", r.user)) continue;
            } else {
                String created = s(m, "sftCreatDtLong");
                for (Db.Shift o : db.shifts.values()) {
                    if (created != null && !"0".equals(created) && is(o, "pref", r.user) && created.equals(o.f.get("sftCreatDtLong"))) s = o;
                }
                if (s == null) {
                    s = add("pref", r.user.id);
                    s.f.put("status", "0");
                }
            }
            Db.Store st = db.storeByGroupId(s(m, "groupId"));
            s.f.put("groupId", s(m, "groupId"));
            s.f.put("staffId", db.staffIdOf(st, r.user));
            putPref(s.f, m);
            for (String k : List.of("sftAddKind", "sftCreatDtLong")) {
                if (s(m, k) != null) s.f.put(k, s(m, k));
            }
            touch(s);
            out.add(prefDto(s));
        }
        return modify ? Json.obj("sftPrefList", out, "updtNum", String.valueOf(out.size())) : Json.obj("sftPrefList", out);
    }

    /** A time preference needs both times; an all-day or day-off one its day (baseDateYmd, else the start's day). */
    private static void checkPref(Api.Errors e, String p, Map<String, Object> m) {
        if ("1".equals(s(m, "allDayFlg")) || "1".equals(s(m, "dayOffFlg"))) {
            if (baseDay(m) == null) e.add(p + "baseDateYmd", "format", "日付が正しくありません。");
        } else {
            checkTimes(e, p, s(m, "startDt"), s(m, "endDt"));
        }
    }

    private static String baseDay(Map<String, Object> m) {
        String d = s(m, "baseDateYmd");
        if (d == null && time(s(m, "startDt")) != null) d = time(s(m, "startDt")).format(YMD);
        return date(d) == null ? null : d;
    }

    private static void putPref(Map<String, String> f, Map<String, Object> m) {
        boolean allDay = "1".equals(s(m, "allDayFlg")), dayOff = !allDay && "1".equals(s(m, "dayOffFlg"));
        f.put("allDayFlg", allDay ? "1" : "0");
        f.put("dayOffFlg", dayOff ? "1" : "0");
        f.put("startDt", s(m, "startDt"));
        f.put("endDt", s(m, "endDt"));
        f.put("baseDateYmd", baseDay(m));
    }

    /**
     * schedule/multiRegister: groupId, shifts×n {sftId?, allDayFlg, dayOffFlg, baseDateYmd or
     * startDt/endDt}. All or nothing: a shift that overlaps a preferred shift already submitted
     * (status "0" in the answer) or a shift the store confirmed (status "1") is refused; then
     * nothing is submitted and the answer is statusCd "604" with the refused shifts. Otherwise
     * every shift is submitted (PrefShiftDto.status "1") and the answer lists them.
     */
    private Object multiRegister(Req r) {
        String groupId = r.str("groupId");
        Db.Store st = db.storeByGroupId(groupId);
        if (st == null || !st.staffUserIds.contains(r.user.id)) throw notLinked("groupId");
        List<Map<String, Object>> items = entries(r, "shifts");
        Api.Errors e = new Api.Errors();
        for (int i = 0; i < items.size(); i++) checkPref(e, "shifts[" + i + "].", items.get(i));
        e.check();
        List<Object> refused = new ArrayList<>();
        List<Db.Shift> targets = new ArrayList<>();
        for (Map<String, Object> m : items) {
            Db.Shift s = find(s(m, "sftId"));
            if (!is(s, "pref", r.user)) s = null;
            Db.Shift probe = new Db.Shift(s == null ? "" : s.sftId, r.user.id, "pref");
            putPref(probe.f, m);
            LocalDateTime[] span = span(probe);
            String clash = null;
            for (Db.Shift o : db.shifts.values()) {
                if (!live(o) || !r.user.id.equals(o.userId) || !groupId.equals(o.f.get("groupId")) || o.sftId.equals(probe.sftId)
                        || !overlaps(span, span(o))) continue;
                if (o.kind.equals("linked") && WORKING.contains(o.f.get("status"))) clash = "1";
                else if (o.kind.equals("pref") && "1".equals(o.f.get("status")) && clash == null) clash = "0";
            }
            if (clash != null) refused.add(draft(probe, s == null ? null : s.sftId, clash));
            targets.add(s);
        }
        if (!refused.isEmpty()) {
            // Api.ok copies these fields over its own "000": the app reads the refused shifts from this error.
            return Json.obj("statusCd", "604", "title", "提出できません", "msg", "ほかのシフトと重なっている希望シフトがあります。", "shifts", refused);
        }
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Db.Shift s = targets.get(i) != null ? targets.get(i) : add("pref", r.user.id);
            s.f.put("groupId", groupId);
            s.f.put("staffId", db.staffIdOf(st, r.user));
            putPref(s.f, items.get(i));
            s.f.put("status", "1");
            touch(s);
            out.add(draft(s, s.sftId, "1"));
        }
        return Json.obj("shifts", out);
    }

    /** ScheduleShiftDraftRegsiterErrorShiftDto: the flags and status are always "0" or "1". */
    private static Map<String, Object> draft(Db.Shift s, String sftId, String status) {
        return Json.obj("sftId", sftId, "baseDateYmd", s.f.get("baseDateYmd"), "startDt", get(s, "startDt"), "endDt", get(s, "endDt"),
                "allDayFlg", s.f.get("allDayFlg"), "dayOffFlg", s.f.get("dayOffFlg"), "status", status);
    }

    // ---- the store's shifts -------------------------------------------------------------------

    /**
     * linkedShifts/modMulti: shiftlist×n. Without status: the staff's own break, memo and pay
     * (sftIndvSalary); rows not the caller's are left out. With status: "40" answers the store's
     * work request (30) or time change (50), approveFlg "0" declining; "60" asks for a time change
     * (startDtAfter/endDtAfter), "70" for an absence, "80" hands the shift to staffIdAfter. A request
     * on a shift that is not confirmed, has ended or whose store link is cancelled is refused with
     * 608 (801 for a hand-over).
     */
    private Object modLinked(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : entries(r, "shiftlist")) {
            Db.Shift s = find(s(m, "sftId"));
            String status = s(m, "status");
            boolean mine = is(s, "linked", r.user);
            if (status == null) {
                if (!mine) continue;
                if (s(m, "breakTime") != null) {
                    if (num(s(m, "breakTime"), -1) < 0) throw Api.invalid("breakTime", "format", "休憩時間が正しくありません。");
                    s.f.put("sftBreakTime", s(m, "breakTime"));
                }
                s.f.put("sftCmnt", s(m, "sftCmnt"));
                s.f.put("sftIndvSalary", s(m, "sftIndvSalary"));
                touch(s);
                out.add(linkedDto(s));
                continue;
            }
            if (!mine) throw Api.invalid("sftId", "notFound", "シフトが見つかりません。");
            String now = s.f.get("status");
            boolean open = "40".equals(now) && !linkCancelled(s) && time(s.f.get("endDt")).isAfter(LocalDateTime.now(Db.JST));
            switch (status) {
                case "40":
                    if ("30".equals(now) && "0".equals(s(m, "approveFlg"))) {
                        out.add(linkedDto(s));
                        db.shifts.remove(s.sftId);
                        continue;
                    }
                    if ("50".equals(now) && !"0".equals(s(m, "approveFlg"))) {
                        s.f.put("startDt", s.f.get("startDtAfter"));
                        s.f.put("endDt", s.f.get("endDtAfter"));
                    } else if (!Set.of("30", "40", "50").contains(now)) {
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
                    Db.User to = staffUser(db.storeByGroupId(s.f.get("groupId")), s(m, "staffIdAfter"));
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

    private static void clearAfter(Db.Shift s) {
        for (String k : List.of("startDtAfter", "endDtAfter", "staffIdAfter", "staffUserIdAfter")) s.f.remove(k);
    }

    // ---- the shift log ------------------------------------------------------------------------

    /**
     * schedule/record: sftId, sftType ("1" a store's shift), noticeReadF. The shift with its worked
     * minutes and pay; the count, minutes and pay of the caller's worked shifts at that group up
     * to this one, and in that month up to this one. Day awards: 1 on every tenth shift at the
     * group, 2 when the group's hours pass a multiple of ten. Month awards, the same way: 21 on
     * every tenth shift of the month, 22 when the month's hours pass a multiple of ten. No other awards.
     */
    private Object record(Req r) {
        Db.Shift s = find(r.str("sftId"));
        if (!is(s, "schedule", r.user) && !is(s, "linked", r.user)) throw Api.invalid("sftId", "notFound", "シフトが見つかりません。");
        LocalDateTime start = startOf(s);
        String group = s.f.get("groupId");
        long gCnt = 0, gMin = 0, gPay = 0, mCnt = 0, mMin = 0, mPay = 0;
        for (Db.Shift o : db.shifts.values()) {
            if (!live(o) || !r.user.id.equals(o.userId) || !counts(o) || startOf(o).isAfter(start)) continue;
            long min = workMinutes(o), pay = num(salaryOf(db, o), 0);
            if (group != null && group.equals(o.f.get("groupId"))) {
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
        if ("1".equals(r.str("noticeReadF"))) {
            for (Map<String, Object> n : db.notices) {
                if (s.sftId.equals(n.get("cassetteId")) && r.user.id.equals(n.get("userId")) && String.valueOf(n.get("cassetteKind")).startsWith("04_")
                        && n.get("readBy") instanceof Set) {
                    @SuppressWarnings("unchecked")
                    Set<String> read = (Set<String>) n.get("readBy");
                    read.add(r.user.id);
                }
            }
        }
        long min = workMinutes(s);
        List<Object> day = new ArrayList<>();
        if (gCnt > 0 && gCnt % 10 == 0) day.add(Json.obj("awardKind", "1", "awardContent", String.valueOf(gCnt)));
        if (gMin / 600 > (gMin - min) / 600) day.add(Json.obj("awardKind", "2", "awardContent", String.valueOf(gMin / 60)));
        List<Object> month = new ArrayList<>();
        if (mCnt > 0 && mCnt % 10 == 0) month.add(Json.obj("awardKind", "21", "awardContent", String.valueOf(mCnt)));
        if (mMin / 600 > (mMin - min) / 600) month.add(Json.obj("awardKind", "22", "awardContent", String.valueOf(mMin / 60)));
        Db.Group g = groupOf(db, s);
        Map<String, Object> rec = Json.obj("sftId", s.sftId, "sftNm", s.kind.equals("schedule") ? get(s, "sftNm") : shopNm(db, s),
                "startDt", spaced(s.f.get("startDt")), "endDt", spaced(s.f.get("endDt")), "groupId", group,
                "groupNm", g == null ? null : g.f.get("groupNm"), "shopNm", shopNm(db, s), "sftCmnt", get(s, "sftCmnt"),
                "breakTime", String.valueOf(breakOf(s)), "nightBreakTime", "0", "sftSalary", salaryOf(db, s),
                "workMinutes", String.valueOf(min), "groupScheduleCnt", String.valueOf(gCnt),
                "groupWorkMinutesSum", String.valueOf(gMin), "groupSalarySum", String.valueOf(gPay),
                "monthScheduleCnt", String.valueOf(mCnt), "monthWorkMinutesSum", String.valueOf(mMin),
                "monthSalarySum", String.valueOf(mPay));
        return Json.obj("scheduleRecord", rec, "scheduleAwardDay", day, "scheduleAwardMon", month,
                "scheduleAwardDayMod", day, "scheduleAwardMonMod", month, "scheduleAwardOther", List.of());
    }

    /** The log's times are read as "yyyy-MM-dd HH:mm:ss" (DateUtils.parseDateTime). */
    private static String spaced(String isoTime) {
        return isoTime == null ? null : isoTime.replace('T', ' ');
    }

    /**
     * Shift-log notices (cassetteKind 04_001 an own shift, 04_003 a store's; cassetteId the bare
     * sftId, which the notice list hands to schedule/record): one for each worked shift that ends
     * after it was stored, made when the user's shift list or notice list is next read.
     */
    static void shiftLogNotices(Db db, Db.User u) {
        long now = System.currentTimeMillis();
        for (Db.Shift s : db.shifts.values()) {
            LocalDateTime end = time(s.f.get("endDt"));
            if (!u.id.equals(s.userId) || !counts(s) || end == null || s.f.get("shiftLogF") != null) continue;
            long endMs = end.atZone(Db.JST).toInstant().toEpochMilli();
            if (endMs > now) continue;
            s.f.put("shiftLogF", "1");
            if (num(s.f.get("crtLong"), Long.MAX_VALUE) >= endMs) continue; // stored after it ended: no news
            boolean linked = s.kind.equals("linked");
            Map<String, Object> n = NoticeArea.add(db, u, linked ? "04_003" : "04_001", linked ? 4003 : 4001,
                    linked ? db.storeByGroupId(s.f.get("groupId")) : null,
                    startOf(s).getMonthValue() + "/" + startOf(s).getDayOfMonth() + "のシフトの記録が届きました");
            n.put("cassetteId", s.sftId);
            n.put("shopNm", shopNm(db, s));
        }
    }

    /** Work: an own shift, or a store's shift in a working status. */
    static boolean counts(Db.Shift s) {
        return live(s) && (s.kind.equals("schedule") || (s.kind.equals("linked") && WORKING.contains(s.f.get("status"))));
    }

    // ---- deletes and lookups ------------------------------------------------------------------

    /** sftId×n (and sftCreatDtLong×n for own and preferred shifts); rows not the caller's are ignored. */
    private Object delete(Req r, String kind, boolean byCreated) {
        for (String id : r.all("sftId")) {
            Db.Shift s = find(id);
            if (is(s, kind, r.user)) db.shifts.remove(s.sftId);
        }
        if (byCreated) {
            for (String c : r.all("sftCreatDtLong")) {
                db.shifts.values().removeIf(s -> is(s, kind, r.user) && c.trim().equals(s.f.get("sftCreatDtLong")));
            }
        }
        return null;
    }

    private Db.Shift own(Req r, String kind, String id) {
        Db.Shift s = find(id);
        if (!is(s, kind, r.user)) throw Api.invalid("sftId", "notFound", "シフトが見つかりません。");
        return s;
    }

    private Db.Shift find(String id) {
        return id == null ? null : db.shifts.get(id.trim().replaceFirst("^(PREF|LINK|DAY_OFF)", ""));
    }

    static boolean live(Db.Shift s) {
        return s != null && !"1".equals(s.f.get("sbDelFlg"));
    }

    private static boolean is(Db.Shift s, String kind, Db.User u) {
        return live(s) && kind.equals(s.kind) && u.id.equals(s.userId);
    }

    private Db.Shift add(String kind, String userId) {
        Db.Shift s = new Db.Shift(db.newShiftId(), userId, kind);
        s.f.put("crtLong", String.valueOf(System.currentTimeMillis()));
        db.shifts.put(s.sftId, s);
        return s;
    }

    /** preUpdtDtLong: the time of the change, strictly increasing so that paging never skips a row. */
    static void touch(Db.Shift s) {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        s.f.put("preUpdtDtLong", String.valueOf(lastStamp));
    }

    private static long updt(Db.Shift s) {
        return num(s.f.get("preUpdtDtLong"), 0);
    }

    private Db.User staffUser(Db.Store st, String staffId) {
        if (st == null || staffId == null) return null;
        for (String id : st.staffUserIds) {
            Db.User u = db.users.get(id);
            if (u != null && staffId.equals(db.staffIdOf(st, u))) return u;
        }
        return null;
    }

    /** A preferred or store's shift or day off whose store no longer has this user as staff. */
    private boolean linkCancelled(Db.Shift s) {
        if (s.kind.equals("schedule")) return false;
        Db.Store st = db.storeByGroupId(s.f.get("groupId"));
        return st == null || !st.staffUserIds.contains(s.userId);
    }

    /** The Db.Group of a shift: an own store by groupId, a linked store by the user's staffId there. */
    static Db.Group groupOf(Db db, Db.Shift s) {
        String key = s.kind.equals("schedule") ? s.f.get("groupId") : s.f.get("staffId");
        Db.Group g = key == null ? null : db.groups.get(key);
        return g != null && s.userId.equals(g.userId) ? g : null;
    }

    static String shopNm(Db db, Db.Shift s) {
        Db.Store st = s.kind.equals("schedule") ? null : db.storeByGroupId(s.f.get("groupId"));
        if (st != null) return st.shopNm;
        Db.Group g = groupOf(db, s);
        return g == null ? null : StoreArea.shopNm(db, g);
    }

    // ---- DTOs ---------------------------------------------------------------------------------

    private Map<String, Object> dto(Db.Shift s) {
        switch (s.kind) {
            case "schedule": return scheduleDto(s);
            case "pref": return prefDto(s);
            case "linked": return linkedDto(s);
            default: return dayOffDto(s);
        }
    }

    /** ScheduleDto: the salary fields only for a one-shot shift (payDay set), as the app sent them. */
    private Map<String, Object> scheduleDto(Db.Shift s) {
        Db.Group g = groupOf(db, s);
        boolean oneShot = get(s, "payDay") != null;
        String pay = salaryOf(db, s);
        Map<String, Object> m = Json.obj("dstAccountId", null, "dstSftUserId", null, "dstLastNm", null, "dstFirstNm", null,
                "groupId", get(s, "groupId"), "sftChgReqId", null, "changeReqF", "0", "changeCompF", "0",
                "sftRecalcF", s.f.get("sftRecalcF"), "sftId", s.sftId, "sftNm", get(s, "sftNm"),
                "startDt", s.f.get("startDt"), "endDt", s.f.get("endDt"), "groupNm", g == null ? null : text(g.f.get("groupNm")),
                "shopNm", shopNm(db, s), "sftCmnt", get(s, "sftCmnt"), "breakTime", String.valueOf(breakOf(s)), "nightBreakTime", "0",
                "sftSalary", pay);
        for (String k : List.of("salary", "transpCalcType", "transp", "allowanceKind", "allowance", "presWorkTime", "salCtgry")) {
            m.put(k, oneShot ? get(s, k) : null);
        }
        m.put("sftAddKind", get(s, "sftAddKind"));
        m.put("preUpdtDt", stampText(updt(s)));
        m.put("preUpdtDtLong", updt(s));
        m.put("sftCreatDtLong", num(get(s, "sftCreatDtLong"), 0));
        for (String k : List.of("nightWorkStart", "nightWorkEnd", "nightSalary", "payDay")) m.put(k, oneShot ? get(s, k) : null);
        return m;
    }

    private Map<String, Object> prefDto(Db.Shift s) {
        return Json.obj("staffId", get(s, "staffId"), "shopNm", shopNm(db, s), "groupId", get(s, "groupId"),
                "status", s.f.getOrDefault("status", "0"), "startDt", get(s, "startDt"), "endDt", get(s, "endDt"),
                "baseDateYmd", get(s, "baseDateYmd"), "preUpdtDt", stampText(updt(s)), "preUpdtDtLong", updt(s), "sftId", s.sftId,
                "linkCancelledFlag", linkCancelled(s) ? "1" : "0", "dayOffFlg", s.f.getOrDefault("dayOffFlg", "0"),
                "allDayFlg", s.f.getOrDefault("allDayFlg", "0"), "sftAddKind", get(s, "sftAddKind"),
                "sftCreatDtLong", get(s, "sftCreatDtLong"), "copiedFlag", s.f.getOrDefault("copiedFlag", "0"),
                "sbDelFlg", s.f.getOrDefault("sbDelFlg", "0"));
    }

    private Map<String, Object> linkedDto(Db.Shift s) {
        Db.User u = db.users.get(s.userId), to = get(s, "staffUserIdAfter") == null ? null : db.users.get(get(s, "staffUserIdAfter"));
        String pay = salaryOf(db, s);
        return Json.obj("staffId", get(s, "staffId"), "shopNm", shopNm(db, s), "groupId", get(s, "groupId"),
                "airShiftGroupNm", get(s, "airShiftGroupNm"), "status", s.f.get("status"),
                "startDt", s.f.get("startDt"), "startDtAfter", get(s, "startDtAfter"), "endDt", s.f.get("endDt"),
                "endDtAfter", get(s, "endDtAfter"), "baseDateYmd", get(s, "baseDateYmd"), "payDay", null,
                "sftBreakTime", String.valueOf(breakOf(s)), "sftSalary", pay, "sftRecalcF", s.f.get("sftRecalcF"),
                "sftCmnt", get(s, "sftCmnt"), "preUpdtDt", stampText(updt(s)), "preUpdtDtLong", updt(s),
                "sftAddKind", get(s, "sftAddKind"), "sftId", s.sftId, "linkCancelledFlag", linkCancelled(s) ? "1" : "0",
                "copiedFlag", s.f.getOrDefault("copiedFlag", "0"), "sbDelFlg", s.f.getOrDefault("sbDelFlg", "0"),
                "staffLastName", u == null ? null : u.lastNm, "staffFirstName", u == null ? null : u.firstNm,
                "staffLastNameAfter", to == null ? null : to.lastNm, "staffFirstNameAfter", to == null ? null : to.firstNm,
                "staffNickname", null, "staffNicknameAfter", null, "staffIdAfter", get(s, "staffIdAfter"));
    }

    private Map<String, Object> dayOffDto(Db.Shift s) {
        return Json.obj("shopNm", shopNm(db, s), "staffId", get(s, "staffId"), "groupId", get(s, "groupId"),
                "baseDateYmd", get(s, "baseDateYmd"), "sftId", s.sftId, "linkCancelledFlg", linkCancelled(s) ? "1" : "0",
                "copiedFlg", s.f.getOrDefault("copiedFlag", "0"), "preUpdtDtLong", updt(s));
    }

    // ---- pay ----------------------------------------------------------------------------------

    static int breakOf(Db.Shift s) {
        return (int) Math.max(0, num(get(s, s.kind.equals("linked") ? "sftBreakTime" : "breakTime"), 0));
    }

    /** Minutes worked: from start to end less the break. */
    static long workMinutes(Db.Shift s) {
        LocalDateTime a = time(s.f.get("startDt")), b = time(s.f.get("endDt"));
        return a == null || b == null ? 0 : Math.max(0, Duration.between(a, b).toMinutes() - breakOf(s));
    }

    /**
     * sftSalary of an own or store's shift, brought up to date in the row (with sftRecalcF): the
     * staff's own figure (sftIndvSalary) when given, else what the pay rules make of the wage
     * terms (SalaryArea.payOf, the same figure the salary sums use); null when it earns nothing.
     */
    static String salaryOf(Db db, Db.Shift s) {
        if (!s.kind.equals("schedule") && !s.kind.equals("linked")) return null;
        String own = get(s, "sftIndvSalary");
        s.f.put("sftRecalcF", own != null ? "1" : "0");
        Long pay = own != null ? null : SalaryArea.payOf(db, s);
        String v = own != null ? own : pay == null ? null : String.valueOf(pay);
        s.f.put("sftSalary", v);
        return v;
    }

    // ---- the store side (control paths, loopback only) -----------------------------------------

    private void controls(Routes routes) {
        // A store's shift for one of its staff (airStoreNo, staff = user id, mail or account id): new,
        // or changed when sftId is given. status 30 a work request, 40 confirmed (default), 50 a time
        // change to approve (startDtAfter/endDtAfter), 90 cancelled.
        routes.control("POST", "linkedShift", r -> {
            Db.Shift s = find(r.str("sftId"));
            Db.Shift n = null;
            if (!live(s) || !s.kind.equals("linked")) {
                Db.Store st = db.stores.get(r.str("airStoreNo"));
                Db.User u = userRef(r.str("staff"));
                if (st == null || u == null || !st.staffUserIds.contains(u.id)) return bad("airStoreNo and staff: a store and one of its staff");
                s = n = new Db.Shift("", u.id, "linked");
                s.f.put("groupId", db.groupIdOf(st));
                s.f.put("staffId", db.staffIdOf(st, u));
                s.f.put("status", "40");
            }
            for (String k : List.of("startDt", "endDt", "startDtAfter", "endDtAfter", "status", "sftCmnt", "airShiftGroupNm", "baseDateYmd", "sftAddKind")) {
                if (r.get(k) != null) s.f.put(k, r.str(k));
            }
            if (r.get("sftBreakTime") != null || r.get("breakTime") != null) {
                s.f.put("sftBreakTime", r.get("sftBreakTime") != null ? r.str("sftBreakTime") : r.str("breakTime"));
            }
            LocalDateTime a = time(s.f.get("startDt")), b = time(s.f.get("endDt"));
            if (a == null || b == null || !b.isAfter(a)) return bad("startDt/endDt: yyyy-MM-ddTHH:mm:ss, the end after the start");
            if (get(s, "baseDateYmd") == null) s.f.put("baseDateYmd", a.format(YMD));
            if (n != null) {
                s = add("linked", n.userId);
                s.f.putAll(n.f);
            }
            touch(s);
            return linkedDto(s);
        });
        // The store's answer to a request (60 time change, 70 absence, 80 hand-over): answer=approve or deny.
        routes.control("POST", "linkedShift/decide", r -> {
            Db.Shift s = find(r.str("sftId"));
            String st = live(s) && s.kind.equals("linked") ? s.f.get("status") : "";
            if (!Set.of("60", "70", "80").contains(st)) return bad("sftId: a store's shift with a request (status 60, 70, 80)");
            boolean yes = "approve".equals(r.str("answer"));
            if (yes && "70".equals(st)) {
                db.shifts.remove(s.sftId);
                return Json.obj("removed", s.sftId);
            }
            if (yes && "60".equals(st)) {
                s.f.put("startDt", s.f.get("startDtAfter"));
                s.f.put("endDt", s.f.get("endDtAfter"));
            }
            if (yes && "80".equals(st)) {
                // The shift now belongs to the other staff: same id, new owner.
                Db.Shift moved = new Db.Shift(s.sftId, s.f.get("staffUserIdAfter"), "linked");
                moved.f.putAll(s.f);
                moved.f.put("staffId", s.f.get("staffIdAfter"));
                moved.f.remove("sftIndvSalary");
                db.shifts.put(s.sftId, moved);
                s = moved;
            }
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
            Db.Shift s = add("dayOff", u.id);
            s.f.put("groupId", db.groupIdOf(st));
            s.f.put("staffId", db.staffIdOf(st, u));
            s.f.put("baseDateYmd", r.str("baseDateYmd"));
            touch(s);
            return dayOffDto(s);
        });
        // Every row of one user (staff=) and/or one store (airStoreNo=), with its kind, owner and pay.
        routes.control("GET", "shifts", r -> {
            Db.User u = userRef(r.str("staff"));
            Db.Store st = db.stores.get(r.str("airStoreNo"));
            List<Object> out = new ArrayList<>();
            for (Db.Shift s : db.shifts.values()) {
                if (!live(s) || (u != null && !u.id.equals(s.userId)) || (st != null && !db.groupIdOf(st).equals(s.f.get("groupId")))) continue;
                Map<String, Object> m = Json.obj("kind", s.kind, "owner", s.userId);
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

    /** A repeated key, each value a JSON array (or object) of items. */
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

    /** Both times present and well formed, the end after the start and at most 48 hours later. */
    private static void checkTimes(Api.Errors e, String startName, String endName, String start, String end) {
        LocalDateTime a = time(start), b = time(end);
        if (start == null) e.add(startName, "required", "開始時刻を入力してください。");
        else if (a == null) e.add(startName, "format", "開始時刻が正しくありません。");
        if (end == null) e.add(endName, "required", "終了時刻を入力してください。");
        else if (b == null) e.add(endName, "format", "終了時刻が正しくありません。");
        if (a != null && b != null && !b.isAfter(a)) e.add(endName, "range", "終了時刻は開始時刻より後にしてください。");
        if (a != null && b != null && b.isAfter(a.plusDays(2))) e.add(endName, "range", "シフトは48時間以内にしてください。");
    }

    static LocalDateTime startOf(Db.Shift s) {
        LocalDateTime a = time(s.f.get("startDt"));
        LocalDate d = date(s.f.get("baseDateYmd"));
        return a != null ? a : d != null ? d.atStartOfDay() : LocalDateTime.MIN;
    }

    /** The time a row covers: its times, or its whole base day. */
    private static LocalDateTime[] span(Db.Shift s) {
        boolean whole = s.kind.equals("dayOff") || "1".equals(s.f.get("allDayFlg")) || "1".equals(s.f.get("dayOffFlg"))
                || time(s.f.get("endDt")) == null;
        LocalDate d = date(s.f.get("baseDateYmd"));
        LocalDateTime a = whole && d != null ? d.atStartOfDay() : startOf(s);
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
        return Instant.ofEpochMilli(millis).atZone(Db.JST).toLocalDateTime().format(ISO);
    }

    private static String get(Db.Shift s, String k) {
        return text(s.f.get(k));
    }

    private static String s(Map<String, Object> m, String k) {
        return text(m.get(k));
    }

    private static String text(Object v) {
        return v == null || String.valueOf(v).trim().isEmpty() ? null : String.valueOf(v).trim();
    }

    static long num(String v, long dflt) {
        try {
            return v == null ? dflt : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Api.Fail notLinked(String param) {
        return Api.invalid(param, "linked", "連携中のバイト先ではありません。");
    }
}
