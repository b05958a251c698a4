/*
 * Stand-in server (not the maker's code): stores and groups. A user's stores (Db.groups) are their
 * own ones (groupType "4") and their side of the linked stores (Db.stores, known by the 13-digit
 * airStoreNo): "2" while the join request waits, "1" once the store took them on, "3" after the
 * store released them. Each carries wage terms: the store's own fields (used before the first
 * term) and later terms from their start dates. DTOs: GroupListDto / GroupDto /
 * GroupSalaryTermDto, GroupDetailDto, ShiftGroupAdd, SalaryModDto, GroupCopyCompleteDto,
 * GroupLinkDto, LinkedGroupDetailAirDto, NoGroupColorRefResponseDto. Names of places and kinds of
 * work come from the app's own master (src/main/assets/db/*.sql) when it is found.
 * Control paths (loopback) stand for the store's side: add a store, take on / release / refuse a
 * user.
 */
package server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StoreArea implements Routes.Area {
    /** The wage fields of GroupDto (a term has the same ones, prefixed "term"). */
    static final List<String> WAGE = List.of("salCtgry", "salary", "transp", "transpCalcType", "holSalary", "holidaySetupF",
            "nightSalary", "nightWorkStart", "nightWorkEnd", "holNightSalary", "holNightWorkStart", "holNightWorkEnd",
            "presWorkTime", "allowanceKind", "allowance");
    private static final Set<String> COLORS = Set.of("0", "1", "2", "3", "4", "5", "6", "7", "8");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** The colour of shifts without a store, per user (noGroup/colorRef|colorMod). */
    private final Map<String, String> noGroupColor = new HashMap<>();
    private long nextSalaryId = 900001;

    @Override
    public void register(Routes routes, Db db) {
        routes.api("linkedGroup/check/", Routes.Auth.OPTIONAL, r -> {
            String no = r.str("airStoreNo");
            if (no.isEmpty()) throw Api.invalid("airStoreNo", "required", "店舗IDがありません。");
            Db.Store store = db.stores.get(no);
            if (store == null) throw Api.invalid("airStoreNo", "notFound", "この店舗IDのお店は見つかりません。");
            boolean linked = r.user != null && store.staffUserIds.contains(r.user.id);
            return Json.obj("linkFg", linked ? "1" : "0");
        });

        routes.api("linkedGroup/detailAir/", Routes.Auth.SESSION, r -> {
            String no = r.str("airStoreNo");
            if (!no.matches("\\d{13}")) throw Api.invalid("airStoreNo", "format", "店舗IDは13桁で入力してください。");
            Db.Store s = db.stores.get(no);
            if (s == null) throw Api.invalid("airStoreNo", "notFound", "この店舗IDのお店は見つかりません。");
            boolean joined = s.staffUserIds.contains(r.user.id) || s.joinRequests.containsKey(r.user.id);
            return Json.obj("groupId", db.groupIdOf(s), "shopNm", s.shopNm, "linkFg", joined ? "1" : "0", "airStoreNo", s.airStoreNo);
        });

        // The user's stores in the order they came; quit ones only with quitGroupFlg=1.
        routes.api("group/listMod/", Routes.Auth.SESSION, r -> {
            sync(db, r.user);
            boolean withQuit = "1".equals(r.str("quitGroupFlg"));
            List<Object> list = new ArrayList<>();
            for (Db.Group g : db.groups.values()) {
                if (r.user.id.equals(g.userId) && (withQuit || !"1".equals(g.quitFlg))) list.add(groupDto(db, g));
            }
            return Json.obj("allDispF", "1", "totalNum", String.valueOf(list.size()), "returnNum", String.valueOf(list.size()), "groupList", list);
        });

        routes.api("group/detailMod/", Routes.Auth.SESSION, r -> {
            sync(db, r.user);
            Db.Group g = find(db, r.user, r.str("groupId"));
            if (g == null) throw Api.invalid("groupId", "notFound", "このバイト先は見つかりません。");
            Db.User u = r.user;
            return Json.obj("group", groupDto(db, g), "inviteUserInfo", Json.obj("sftUserId", u.encId, "firstNm", u.firstNm,
                    "lastNm", u.lastNm, "accountId", u.accountId, "snsAccountImg", Db.imageUrl(r, u.imgId), "snsAccountCoverImg", null));
        });

        // Create or edit one's own store with its wage terms.
        routes.api("group/groupSalary/", Routes.Auth.SESSION, r -> {
            sync(db, r.user);
            Map<String, Object> info = SalaryArea.jsonObject(r.get("groupInfo"));
            Map<String, Object> sal = SalaryArea.jsonObject(r.get("salaryInfo"));
            Api.Errors e = new Api.Errors();
            if (info == null) throw Api.invalid("groupInfo", "required", "バイト先の情報がありません。");
            if (sal == null) throw Api.invalid("salaryInfo", "required", "給与の情報がありません。");
            String groupId = SalaryArea.str(info.get("groupId"));
            Db.Group g = groupId.isEmpty() ? null : db.groups.get(groupId);
            if (!groupId.isEmpty() && (g == null || !r.user.id.equals(g.userId) || g.airStoreNo != null || "1".equals(g.quitFlg))) {
                e.add("groupId", "notFound", "このバイト先は見つかりません。");
            }
            Map<String, Object> f = storeInfo(e, info);
            Map<String, Object> w = wages(e, sal::get);
            payTerms(e, SalaryArea.str(sal.get("cutOffDate")), SalaryArea.str(sal.get("payday")), w);
            e.check();
            boolean first = db.groups.values().stream().noneMatch(x -> r.user.id.equals(x.userId));
            if (g == null) {
                g = new Db.Group(r.user.id, db.newGroupId());
                db.groups.put(g.key(), g);
            }
            g.f.putAll(f);
            g.f.putAll(w);
            g.updt = System.currentTimeMillis();
            return Json.obj("groupId", g.groupId, "staffId", null, "groupEntryFirstF", first ? "1" : "0");
        });

        // Edit one's side of a linked store: its colour and one's wage terms there.
        routes.api("linkedGroup/groupSalary/", Routes.Auth.SESSION, r -> {
            sync(db, r.user);
            Map<String, Object> info = SalaryArea.jsonObject(r.get("groupInfo"));
            Map<String, Object> sal = SalaryArea.jsonObject(r.get("salaryInfo"));
            if (info == null || sal == null) throw Api.invalid("groupInfo", "required", "バイト先の情報がありません。");
            Db.Group g = linked(db, r.user, SalaryArea.str(info.get("staffId")));
            if (!"1".equals(groupType(db, g))) throw Api.invalid("staffId", "linked", "このバイト先は変更できません。");
            Api.Errors e = new Api.Errors();
            String color = SalaryArea.str(info.get("sftGroupColorKbn"));
            if (!color.isEmpty() && !COLORS.contains(color)) e.add("sftGroupColorKbn", "format", "色が正しくありません。");
            Map<String, Object> w = wages(e, sal::get);
            payTerms(e, SalaryArea.str(sal.get("cutOffDate")), SalaryArea.str(sal.get("payday")), w);
            e.check();
            if (!color.isEmpty()) g.f.put("sftGroupColorKbn", color);
            g.f.putAll(w);
            g.updt = System.currentTimeMillis();
            return Json.obj("groupId", g.groupId, "staffId", g.staffId, "groupEntryFirstF", "0");
        });

        // Leave one's own store: it stays for the pay history (quitFlg "1"); its shifts are deleted.
        routes.api("group/quit/", Routes.Auth.SESSION, r -> {
            Db.Group g = db.groups.get(r.str("groupId"));
            if (g == null || !r.user.id.equals(g.userId) || g.airStoreNo != null || "1".equals(g.quitFlg)) {
                throw Api.invalid("groupId", "notFound", "このバイト先は見つかりません。");
            }
            quit(db, g, "groupId", g.groupId);
            return null;
        });

        // Remove a linked store that released the user (groupType "3"), with its shifts.
        routes.api("linkedGroup/del/", Routes.Auth.SESSION, r -> {
            sync(db, r.user);
            Db.Group g = linked(db, r.user, r.str("staffId"));
            if (!"3".equals(groupType(db, g))) throw Api.invalid("staffId", "linked", "連携中のバイト先は削除できません。");
            quit(db, g, "staffId", g.staffId);
            return null;
        });

        routes.api("group/salary/mod/", Routes.Auth.SESSION, r -> modSalary(db, r, own(db, r.user, r.str("groupId"))));
        routes.api("linkedGroup/salary/mod/", Routes.Auth.SESSION, r -> modSalary(db, r, linkedSynced(db, r)));
        routes.api("group/salary/del/", Routes.Auth.SESSION, r -> delSalary(r, own(db, r.user, r.str("groupId"))));
        routes.api("linkedGroup/salary/del/", Routes.Auth.SESSION, r -> delSalary(r, linkedSynced(db, r)));

        // Copy the shifts of a store that released the user into a new store of their own.
        routes.api("group/copyLinkedStore/", Routes.Auth.SESSION, r -> {
            sync(db, r.user);
            Db.Group from = linked(db, r.user, r.str("staffId"));
            if (!"3".equals(groupType(db, from))) throw Api.invalid("staffId", "linked", "連携中のバイト先のシフトはコピーできません。");
            if ("1".equals(from.copiedFlag)) throw Api.invalid("staffId", "copied", "このバイト先のシフトはコピー済みです。");
            Db.Group to = new Db.Group(r.user.id, db.newGroupId());
            to.f.putAll(from.f);
            to.f.put("shopNm", shopNm(db, from));
            for (Map<String, Object> t : from.terms) to.terms.add(new LinkedHashMap<>(t));
            db.groups.put(to.key(), to);
            long now = System.currentTimeMillis();
            int n = 0;
            for (Db.Shift s : new ArrayList<>(db.shifts.values())) {
                if (!"linked".equals(s.kind) || !r.user.id.equals(s.userId) || !from.staffId.equals(s.f.get("staffId"))
                        || !ShiftArea.counts(s) || "1".equals(s.f.get("copiedFlag"))) {
                    continue;
                }
                s.f.put("copiedFlag", "1");
                ShiftArea.touch(s);
                Db.Shift c = new Db.Shift(db.newShiftId(), r.user.id, "schedule");
                c.f.put("sftNm", s.f.getOrDefault("airShiftGroupNm", shopNm(db, from)));
                c.f.put("startDt", s.f.get("startDt"));
                c.f.put("endDt", s.f.get("endDt"));
                c.f.put("groupId", to.groupId);
                c.f.put("breakTime", s.f.getOrDefault("breakTime", s.f.getOrDefault("sftBreakTime", "0")));
                if (s.f.get("sftCmnt") != null) c.f.put("sftCmnt", s.f.get("sftCmnt"));
                c.f.put("sftCreatDtLong", String.valueOf(now));
                ShiftArea.touch(c);
                db.shifts.put(c.sftId, c);
                n++;
            }
            from.copiedFlag = "1";
            NoticeArea.shiftsCopied(db, r.user, db.stores.get(from.airStoreNo), to.groupId, n);
            return Json.obj("copiedShiftNum", String.valueOf(n));
        });

        routes.api("noGroup/colorRef/", Routes.Auth.SESSION, r -> Json.obj("sftGroupColorKbn", noGroupColor.getOrDefault(r.user.id, "0")));

        routes.api("noGroup/colorMod/", Routes.Auth.SESSION, r -> {
            String c = r.str("sftGroupColorKbn");
            if (!COLORS.contains(c)) throw Api.invalid("sftGroupColorKbn", "format", "色が正しくありません。");
            noGroupColor.put(r.user.id, c);
            return null;
        });

        // Control path (loopback only): a store on the business side, which the app can't create.
        routes.control("POST", "store", r -> {
            String no = r.str("airStoreNo");
            if (!no.matches("\\d{13}")) return Routes.Reply.json(400, Json.obj("error", "airStoreNo: 13 digits"));
            Db.Store store = db.stores.computeIfAbsent(no, k -> new Db.Store(k, null));
            store.shopNm = r.str("shopNm");
            return Json.obj("airStoreNo", store.airStoreNo, "shopNm", store.shopNm, "groupId", db.groupIdOf(store),
                    "staff", store.staffUserIds, "joinRequests", store.joinRequests.values());
        });

        // Control path (loopback only): every store of one user (mail= or sftUserId=), left ones too.
        routes.control("GET", "groups", r -> {
            Db.User u = db.users.get(r.str("sftUserId"));
            for (Db.User x : db.users.values()) if (r.str("mail").equalsIgnoreCase(String.valueOf(x.mailAddr))) u = x;
            if (u == null) return Routes.Reply.json(404, Json.obj("error", "mail or sftUserId of a user"));
            sync(db, u);
            List<Object> list = new ArrayList<>();
            for (Db.Group g : db.groups.values()) if (u.id.equals(g.userId)) list.add(groupDto(db, g));
            return Json.obj("groups", list);
        });
    }

    // ------------------------------------------------------------------ groups

    /** Brings the user's side of the linked stores up to date with the stores' own lists. */
    static void sync(Db db, Db.User u) {
        for (Db.Store s : db.stores.values()) {
            boolean known = s.staffUserIds.contains(u.id) || s.releasedUserIds.contains(u.id) || s.joinRequests.containsKey(u.id);
            String staffId = s.staffIds.get(u.id);
            if (!known && staffId == null) continue;
            if (staffId == null) staffId = db.staffIdOf(s, u);
            Db.Group g = db.groups.get(staffId);
            if (g == null) {
                if (!known) continue;
                g = new Db.Group(u.id, db.groupIdOf(s));
                g.staffId = staffId;
                g.airStoreNo = s.airStoreNo;
                g.f.put("sftGroupColorKbn", "0");
                g.f.put("salCtgry", "01");
                g.f.put("salary", "1000");
                g.f.put("transp", "0");
                g.f.put("transpCalcType", "9");
                g.f.put("cutOffDate", "99");
                g.f.put("payday", "99");
                db.groups.put(staffId, g);
            }
            if (!known) {
                g.quitFlg = "1"; // a refused request, or the store forgot the user
            } else if (!s.releasedUserIds.contains(u.id)) {
                g.quitFlg = "0";
                if (s.staffUserIds.contains(u.id)) g.copiedFlag = "0";
            }
        }
    }

    static String groupType(Db db, Db.Group g) {
        if (g.airStoreNo == null) return "4";
        Db.Store s = db.stores.get(g.airStoreNo);
        if (s != null && s.staffUserIds.contains(g.userId)) return "1";
        if (s != null && s.joinRequests.containsKey(g.userId)) return "2";
        return "3";
    }

    static String shopNm(Db db, Db.Group g) {
        Db.Store s = g.airStoreNo == null ? null : db.stores.get(g.airStoreNo);
        return s != null ? s.shopNm : (String) g.f.get("shopNm");
    }

    /** A store of the user by the id the app holds: groupId (own, or a linked store's) or staffId. */
    private static Db.Group find(Db db, Db.User u, String id) {
        Db.Group g = db.groups.get(id);
        if (g != null && u.id.equals(g.userId)) return g;
        for (Db.Group x : db.groups.values()) {
            if (u.id.equals(x.userId) && id.equals(x.groupId) && !"1".equals(x.quitFlg)) return x;
        }
        return null;
    }

    private static Db.Group own(Db db, Db.User u, String groupId) {
        Db.Group g = db.groups.get(groupId);
        if (g == null || !u.id.equals(g.userId) || g.airStoreNo != null || "1".equals(g.quitFlg)) {
            throw Api.invalid("groupId", "notFound", "このバイト先は見つかりません。");
        }
        return g;
    }

    private static Db.Group linked(Db db, Db.User u, String staffId) {
        Db.Group g = db.groups.get(staffId);
        if (g == null || !u.id.equals(g.userId) || g.airStoreNo == null || "1".equals(g.quitFlg)) {
            throw Api.invalid("staffId", "notFound", "このバイト先は見つかりません。");
        }
        return g;
    }

    private static Db.Group linkedSynced(Db db, Req r) {
        sync(db, r.user);
        Db.Group g = linked(db, r.user, r.str("staffId"));
        if (!"1".equals(groupType(db, g))) throw Api.invalid("staffId", "linked", "このバイト先の給与は変更できません。");
        return g;
    }

    /** Marks a store left and deletes its shifts (so the next sync tells the app). */
    private static void quit(Db db, Db.Group g, String field, String id) {
        g.quitFlg = "1";
        g.updt = System.currentTimeMillis();
        for (Db.Shift s : db.shifts.values()) {
            if (g.userId.equals(s.userId) && id.equals(s.f.get(field)) && ShiftArea.live(s)) {
                s.f.put("sbDelFlg", "1");
                ShiftArea.touch(s);
            }
        }
    }

    /** GroupDto as group/listMod and group/detailMod answer it. */
    static Map<String, Object> groupDto(Db db, Db.Group g) {
        Map<String, Object> o = new LinkedHashMap<>();
        Db.Store s = g.airStoreNo == null ? null : db.stores.get(g.airStoreNo);
        String loc = SalaryArea.str(g.f.get("locationCd"));
        String[] place = Master.place(loc);
        o.put("groupId", g.groupId);
        o.put("staffId", g.airStoreNo == null ? null : g.staffId);
        o.put("shopNm", shopNm(db, g));
        o.put("groupNm", g.f.get("groupNm"));
        o.put("locationType", g.f.get("locationType"));
        o.put("locationCd", g.f.get("locationCd"));
        o.put("locationPfeCd", place == null ? null : place[0]);
        o.put("locationNm", place == null ? null : place[1]);
        o.put("bizcndCd", g.f.get("bizcndCd"));
        o.put("bizcndNm", Master.work(SalaryArea.str(g.f.get("bizcndCd"))));
        o.put("telNo", g.f.get("telNo"));
        for (String k : WAGE) o.put(k, g.f.get(k));
        o.put("cutOffDate", g.f.get("cutOffDate"));
        o.put("paymonth", null);
        o.put("payday", g.f.get("payday"));
        o.put("groupType", groupType(db, g));
        o.put("quitFlg", g.quitFlg);
        o.put("copiedFlag", g.copiedFlag);
        o.put("memNum", String.valueOf(s == null ? 1 : s.staffUserIds.size()));
        o.put("sbDelFlg", "0");
        o.put("sftGroupColorKbn", g.f.getOrDefault("sftGroupColorKbn", "0"));
        o.put("preUpdtDt", LocalDateTime.ofInstant(Instant.ofEpochMilli(g.updt), Db.JST).format(ISO));
        o.put("preUpdtDtLong", String.valueOf(g.updt));
        List<Object> terms = new ArrayList<>();
        for (int i = 0; i < g.terms.size(); i++) {
            Map<String, Object> t = g.terms.get(i);
            Map<String, Object> to = Json.obj("termSftSalaryId", t.get("sftSalaryId"), "termSalaryStartDate", t.get("salaryStartDate"),
                    "termSalaryEndDate", i == 0 ? null : LocalDate.parse((String) g.terms.get(i - 1).get("salaryStartDate"), YMD).minusDays(1).format(YMD));
            for (String k : WAGE) to.put("term" + Character.toUpperCase(k.charAt(0)) + k.substring(1), t.get(k));
            terms.add(to);
        }
        o.put("groupSalaryTermList", terms);
        return o;
    }

    // ------------------------------------------------------------------ wage terms

    /** group/salary/mod: the store's own terms (no sftSalaryId, no start), a new term (a start) or a term's change. */
    private Map<String, Object> modSalary(Db db, Req r, Db.Group g) {
        Api.Errors e = new Api.Errors();
        Map<String, Object> w = wages(e, k -> "holidaySetupF".equals(k) ? (r.all(k).isEmpty() ? null : r.all(k)) : r.get(k));
        payTerms(e, r.str("cutOffDate"), r.str("payday"), w);
        String id = r.str("sftSalaryId");
        String start = r.str("salaryStartDate");
        Map<String, Object> term = null;
        if (!id.isEmpty()) {
            for (Map<String, Object> t : g.terms) if (id.equals(t.get("sftSalaryId"))) term = t;
            if (term == null) throw new Api.Fail("515", "給与情報", "この給与情報はすでにありません。", null);
        }
        if (!start.isEmpty()) {
            try {
                LocalDate d = LocalDate.parse(start, YMD);
                if (!SalaryArea.validYear(d.getYear())) e.add("salaryStartDate", "format", "対象期間が正しくありません。");
            } catch (Exception x) {
                e.add("salaryStartDate", "format", "対象期間が正しくありません。");
            }
            for (Map<String, Object> t : g.terms) {
                if (start.equals(t.get("salaryStartDate")) && t != term) e.add("salaryStartDate", "duplicate", "この対象期間の給与はすでにあります。");
            }
        } else if (term != null) {
            e.add("salaryStartDate", "required", "対象期間を選んでください。");
        }
        e.check();
        g.f.put("cutOffDate", w.remove("cutOffDate"));
        g.f.put("payday", w.remove("payday"));
        if (start.isEmpty()) {
            g.f.putAll(w);
        } else {
            if (term == null) {
                term = new LinkedHashMap<>();
                term.put("sftSalaryId", String.valueOf(nextSalaryId++));
                g.terms.add(term);
            }
            term.put("salaryStartDate", start);
            term.putAll(w);
            g.terms.sort((a, b) -> ((String) b.get("salaryStartDate")).compareTo((String) a.get("salaryStartDate")));
        }
        g.updt = System.currentTimeMillis();
        return Json.obj("sftSalaryId", term == null ? null : term.get("sftSalaryId"));
    }

    private static Map<String, Object> delSalary(Req r, Db.Group g) {
        if (!g.terms.removeIf(t -> r.str("sftSalaryId").equals(t.get("sftSalaryId")))) {
            throw new Api.Fail("515", "給与情報", "この給与情報はすでにありません。", null);
        }
        g.updt = System.currentTimeMillis();
        return null;
    }

    /** The store's name, place and kind of work (own stores). */
    private static Map<String, Object> storeInfo(Api.Errors e, Map<String, Object> in) {
        Map<String, Object> f = new LinkedHashMap<>();
        String shopNm = SalaryArea.str(in.get("shopNm"));
        if (shopNm.isEmpty()) e.add("shopNm", "required", "バイト先の名前を入力してください。");
        else if (shopNm.length() > 50) e.add("shopNm", "length", "バイト先の名前は50文字以内で入力してください。");
        String loc = SalaryArea.str(in.get("locationCd"));
        if (loc.isEmpty()) e.add("locationCd", "required", "所在地を選んでください。");
        else if (!loc.matches("[a-z]+_\\d+") || (Master.loaded() && Master.place(loc) == null)) e.add("locationCd", "format", "所在地が正しくありません。");
        String biz = SalaryArea.str(in.get("bizcndCd"));
        if (biz.isEmpty()) e.add("bizcndCd", "required", "業種を選んでください。");
        else if (Master.loaded() && Master.work(biz) == null) e.add("bizcndCd", "format", "業種が正しくありません。");
        String tel = SalaryArea.str(in.get("telNo"));
        AccountArea.checkTel(e, "telNo", tel);
        String color = SalaryArea.str(in.get("sftGroupColorKbn"));
        if (!color.isEmpty() && !COLORS.contains(color)) e.add("sftGroupColorKbn", "format", "色が正しくありません。");
        f.put("shopNm", shopNm);
        f.put("groupNm", in.get("groupNm") == null ? null : SalaryArea.str(in.get("groupNm")));
        f.put("locationType", "01");
        f.put("locationCd", loc);
        f.put("bizcndCd", biz);
        f.put("telNo", tel.isEmpty() ? null : tel);
        f.put("sftGroupColorKbn", color.isEmpty() ? "1" : color);
        return f;
    }

    /** Reads and checks the wage fields; an option left out is cleared. */
    static Map<String, Object> wages(Api.Errors e, Function<String, Object> in) {
        Map<String, Object> w = new LinkedHashMap<>();
        Function<String, String> s = k -> in.apply(k) == null ? "" : SalaryArea.str(in.apply(k));
        String cat = s.apply("salCtgry").isEmpty() ? "01" : s.apply("salCtgry");
        if (!Set.of("01", "02").contains(cat)) e.add("salCtgry", "format", "給与の種類が正しくありません。");
        w.put("salCtgry", cat);
        money(e, w, "salary", s.apply("salary"), true, 7, "給与");
        money(e, w, "transp", s.apply("transp").isEmpty() ? "0" : s.apply("transp"), true, 6, "交通費");
        String tt = s.apply("transpCalcType").isEmpty() ? "9" : s.apply("transpCalcType");
        if (!Set.of("0", "1", "9").contains(tt)) e.add("transpCalcType", "format", "交通費の種類が正しくありません。");
        w.put("transpCalcType", tt);
        money(e, w, "holSalary", s.apply("holSalary"), false, 7, "休日の給与");
        Object days = in.apply("holidaySetupF");
        List<String> set = new ArrayList<>();
        if (days instanceof List) for (Object d : (List<?>) days) set.add(SalaryArea.str(d));
        else if (days != null && !SalaryArea.str(days).isEmpty()) set.add(SalaryArea.str(days));
        for (String d : set) if (!d.matches("[0-79]")) e.add("holidaySetupF", "format", "休日の曜日が正しくありません。");
        w.put("holidaySetupF", set.isEmpty() ? null : set);
        for (String p : List.of("night", "holNight")) {
            String rate = s.apply(p + "Salary"), from = s.apply(p + "WorkStart"), to = s.apply(p + "WorkEnd");
            if (!rate.isEmpty() || !from.isEmpty() || !to.isEmpty()) {
                money(e, w, p + "Salary", rate, true, 7, "深夜の給与");
                for (String[] t : new String[][] {{p + "WorkStart", from}, {p + "WorkEnd", to}}) {
                    if (!t[1].matches("([01]\\d|2[0-3])[0-5]\\d")) e.add(t[0], "format", "深夜の時間帯が正しくありません。");
                    w.put(t[0], t[1]);
                }
            } else {
                w.put(p + "Salary", null);
                w.put(p + "WorkStart", null);
                w.put(p + "WorkEnd", null);
            }
        }
        String pres = s.apply("presWorkTime"), kind = s.apply("allowanceKind"), allowance = s.apply("allowance");
        if (!pres.isEmpty() || !kind.isEmpty() || !allowance.isEmpty()) {
            if (!pres.matches("\\d{1,4}") || Integer.parseInt(pres) < 1 || Integer.parseInt(pres) > 1440) e.add("presWorkTime", "format", "所定労働時間が正しくありません。");
            if (!Set.of("0", "1").contains(kind)) e.add("allowanceKind", "format", "残業手当の種類が正しくありません。");
            money(e, w, "allowance", allowance, true, 5, "残業手当");
            w.put("presWorkTime", pres);
            w.put("allowanceKind", kind);
        } else {
            w.put("presWorkTime", null);
            w.put("allowanceKind", null);
            w.put("allowance", null);
        }
        return w;
    }

    private static void money(Api.Errors e, Map<String, Object> w, String k, String v, boolean required, int digits, String what) {
        if (v.isEmpty()) {
            if (required) e.add(k, "required", what + "を入力してください。");
            w.put(k, null);
        } else if (!v.matches("\\d{1," + digits + "}")) {
            e.add(k, "format", what + "は" + digits + "桁までの数字で入力してください。");
        } else {
            w.put(k, String.valueOf(Long.parseLong(v)));
        }
    }

    /**
     * Cut-off date 1-28 or 99 (month end); payday 1-28 of the closing month (not before the
     * cut-off), 99/90/91 (month end: this, next, after next), 101-128 / 201-228 (a day next month
     * / the month after next). Blank counts as 99, as the app reads it.
     */
    static void payTerms(Api.Errors e, String cutOff, String payday, Map<String, Object> into) {
        int c = SalaryArea.num(cutOff, cutOff.isEmpty() ? 99 : -1);
        int p = SalaryArea.num(payday, payday.isEmpty() ? 99 : -1);
        boolean cutOk = (c >= 1 && c <= 28) || c == 99;
        if (!cutOk) e.add("cutOffDate", "format", "締め日が正しくありません。");
        boolean dayOk = p == 99 || p == 90 || p == 91 || (p >= 101 && p <= 128) || (p >= 201 && p <= 228) || (p >= 1 && p <= 28);
        if (!dayOk) e.add("payday", "format", "給料日が正しくありません。");
        else if (cutOk && p >= 1 && p <= 28 && (c == 99 || p < c)) e.add("payday", "beforeCutOff", "給料日は締め日より後の日を選んでください。");
        into.put("cutOffDate", String.valueOf(c));
        into.put("payday", String.valueOf(p));
    }

    /** The app's own master (prefectures, cities, kinds of work), read from its assets when found. */
    static final class Master {
        private static Map<String, String[]> cities;
        private static Map<String, String> prefs;
        private static Map<String, String> works;

        static boolean loaded() {
            load();
            return !cities.isEmpty();
        }

        /** {prefecture code, prefecture + city name} of a locationCd "<pref in English>_<city code>". */
        static String[] place(String locationCd) {
            load();
            int u = locationCd.indexOf('_');
            String[] c = u < 0 ? null : cities.get(locationCd.substring(u + 1));
            return c == null ? null : new String[] {c[0], prefs.getOrDefault(c[0], "") + c[1]};
        }

        static String work(String code) {
            load();
            return works.get(code);
        }

        private static synchronized void load() {
            if (cities != null) return;
            cities = new HashMap<>();
            prefs = new HashMap<>();
            works = new HashMap<>();
            for (String dir : List.of("src/main/assets/db", "../src/main/assets/db", "../../src/main/assets/db")) {
                Path d = Path.of(System.getProperty("standin.master", dir));
                if (!Files.isDirectory(d)) continue;
                rows(d.resolve("01_mt_pfe.sql"), v -> prefs.put(v.get(0), v.get(1)));
                rows(d.resolve("02_mt_cty.sql"), v -> cities.put(v.get(0), new String[] {v.get(1), v.get(3)}));
                rows(d.resolve("03_mt_wk_gen.sql"), v -> works.put(v.get(0), v.get(1)));
                return;
            }
        }

        private static void rows(Path file, java.util.function.Consumer<List<String>> row) {
            Pattern values = Pattern.compile("VALUES\\((.*)\\);");
            Pattern value = Pattern.compile("'((?:[^']|'')*)'|([^,\\s]+)");
            try {
                for (String line : Files.readAllLines(file)) {
                    Matcher m = values.matcher(line);
                    if (!m.find()) continue;
                    List<String> v = new ArrayList<>();
                    Matcher x = value.matcher(m.group(1));
                    while (x.find()) v.add(x.group(1) != null ? x.group(1).replace("''", "'") : x.group(2));
                    row.accept(v);
                }
            } catch (Exception ignored) {
                // a missing file leaves its names unknown
            }
        }
    }
}
